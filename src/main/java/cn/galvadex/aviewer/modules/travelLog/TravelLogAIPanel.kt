/*
 * Builds a full-screen panel where the user picks a track's travel labels and prompt words, asks a
 * chat-completion service for a written log of the trip, and returns the text through onConfirm.
 * The composable reads labels, a loading flag and settings from two view models and seeds its own
 * selection lists from them once. The generate button sets isGenerating, and a LaunchedEffect
 * turns that into one loadAI call using snapshots of the selection. loadAI builds the prompt from
 * the track's statistics, posts it, and turns failed statuses and caught exceptions into message
 * text instead of throwing.
 */
package cn.galvadex.aviewer.modules.travelLog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.composes.ShowLoading
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.modules.ai.DeepSeekRequest
import cn.galvadex.aviewer.modules.ai.DeepSeekResponse
import cn.galvadex.aviewer.modules.ai.Message
import cn.galvadex.aviewer.modules.settings.AppSettingViewModel
import cn.galvadex.aviewer.modules.settings.AppSettings
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelViewModel
import cn.galvadex.aviewer.utils.DateTimeFormatDetector
import cn.galvadex.aviewer.utils.getMotionTypeName
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json

/**
 * onConfirm receives whatever aiLogContent holds when pressed, which may be empty, the waiting
 * message or an error text returned by loadAI.
 */
@Composable
fun TravelLogAIPanel(
    trackEntity: TrackEntity,
    travelLabelViewModel: TravelLabelViewModel = hiltViewModel(),
    appSettingViewModel: AppSettingViewModel = hiltViewModel(),
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val isLoading by travelLabelViewModel.isLoading.collectAsState()
    val travelLabels by travelLabelViewModel.travelLabels.collectAsState()
    // Until the settings flow emits, a default AppSettings supplies aiWords and aiAPIKey.
    val appSettings by appSettingViewModel.appSettings.collectAsState(initial = AppSettings())
    var aiLogContent by remember { mutableStateOf<String>("") }
    var isExpanded by remember { mutableStateOf(false) }
    var isGenerating by remember { mutableStateOf(false) }
    // The selections are snapshot state lists, so edits made inside PromptItemContent recompute
    // displayItems and recompose the list.
    val selectedTravelLabels = remember { mutableStateListOf<TravelLabelEntity>() }
    // Rebuilt from zero on every generation: labels with expenses 12.5, null and 30 give 42.5,
    // because null expenses are skipped.
    var selectedMoney by remember { mutableDoubleStateOf(0.0) }
    val selectedAIWords = remember { mutableStateListOf<String>() }
    // Resolved during composition because stringResource is composable and cannot be called from
    // the suspend function loadAI.
    val motionName = stringResource(getMotionTypeName(trackEntity.motionType))

    // Clears the selection and reloads labels whenever the track changes, so the panel never shows
    // labels from a previously shown track.
    LaunchedEffect(trackEntity.uuid) {
        selectedTravelLabels.clear()
        travelLabelViewModel.loadEntities(trackEntity.uuid.toString())
    }

    //同步travelLabels至已选Label列表
    LaunchedEffect(travelLabels) {
        // Seeds only an empty selection, so labels the user removed stay removed when the flow
        // re-emits; if every label was removed, a new emission restores all of them.
        if (selectedTravelLabels.isEmpty() && travelLabels.isNotEmpty()) {
            selectedTravelLabels.clear()
            selectedMoney = 0.0
            selectedTravelLabels.addAll(travelLabels)
        }
    }

    //同步默认Word至已选Word列表
    LaunchedEffect(appSettings.aiWords) {
        // Same seeding rule as for labels: default words are copied in only while no word is
        // selected.
        if (selectedAIWords.isEmpty() && appSettings.aiWords.isNotEmpty()) {
            selectedAIWords.clear()
            selectedAIWords.addAll(appSettings.aiWords)
        }
    }
    // 生成逻辑
    LaunchedEffect(isGenerating) {
        if (isGenerating) {
            aiLogContent = "正在生成中，请稍候..."

            selectedMoney = 0.0
            selectedTravelLabels.forEach { it.expense?.let { e -> selectedMoney += e } }
            // Suspending here lets recomposition show the waiting text before the request begins.
            delay(100L)
            // 执行实际的 AI 日志生成
            aiLogContent = loadAI(
                trackEntity = trackEntity,
                motionName = motionName,
                labels = selectedTravelLabels.toList(),
                money = selectedMoney,
                words = selectedAIWords.toList(),
                apiKey = appSettings.aiAPIKey
            )
            // Clearing the flag lets the generate button start another request.
            isGenerating = false
        }
    }
    val displayItems by remember {
        // Labels are listed before words; the label_ and word_ prefixes keep the two kinds of keys
        // from clashing in the LazyColumn.
        derivedStateOf {
            val items = mutableListOf<AIPromptItem>()
            // 添加标签项
            selectedTravelLabels.forEach { label ->
                items.add(AIPromptItem.LabelItem(label, "label_${label.uuid}"))
            }
            // 添加词条项
            selectedAIWords.forEach { word ->
                items.add(AIPromptItem.WordItem(word, "word_${word.hashCode()}"))
            }
            items
        }
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        // The clickable with no indication and an empty handler absorbs taps on empty areas of the
        // panel without a ripple.
        val interactionSource = remember { MutableInteractionSource() }
        // 主内容
        Box(
            modifier = Modifier.fillMaxSize().clickable(
                interactionSource = interactionSource, indication = null
            ) {}, contentAlignment = Alignment.TopStart
        ) {
            when {
                // While labels load, the whole panel is replaced by the loading view, including
                // the dismiss button.
                isLoading == true -> {
                    ShowLoading()
                }

                else -> {
                    Column(modifier = Modifier.fillMaxSize()) {
                        // 顶部按钮栏
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            IconButton(
                                { onDismiss() }, modifier = Modifier.clip(CircleShape)
                            ) {
                                DismissIcon()
                            }
                            Spacer(modifier = Modifier.weight(1f))
                            Row(
                                verticalAlignment = Alignment.Top,
                                modifier = Modifier.align(Alignment.CenterVertically)
                            ) {
                                IconButton(
                                    { onConfirm(aiLogContent) }, modifier = Modifier.clip(CircleShape)
                                ) {
                                    ConfirmIcon()
                                }
                            }
                        }
                        // 标签列表
                        LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                            // 标题
                            item {
                                HeaderItem()
                            }
                            if (displayItems.isEmpty()) {
                                item { EmptyItem() }
                            } else {
                                // 显示控制项
                                val itemsToShow = if (isExpanded) {
                                    displayItems.size
                                } else {
                                    // Collapsed view shows at most two entries: five entries give
                                    // itemsToShow 2 and hiddenCount 3; expanded gives 5 and 0.
                                    minOf(2, displayItems.size)
                                }

                                val hiddenCount =
                                    displayItems.size - itemsToShow

                                val displaySubset = displayItems.take(itemsToShow)

                                itemsIndexed(
                                    displaySubset, key = { _, item -> item.id }) { _, item ->
                                    PromptItemContent(
                                        item, selectedTravelLabels, selectedAIWords
                                    )
                                }
                                // 显示更多/收起按钮
                                if (displayItems.size > 2) {
                                    item {
                                        ShowMoreItem(
                                            hiddenCount, isExpanded, onToggle = {
                                                isExpanded = !isExpanded
                                            })
                                    }
                                }
                            }

                            // 生成按钮
                            item {
                                // Setting the flag is the only trigger for generation; setting it
                                // again while already true changes no state, so a second press
                                // during a request starts nothing new.
                                GenerateItem(isGenerating, displayItems, onGenerate = {
                                    isGenerating = true
                                })
                            }

                            // AI 日志展示项
                            item {
                                AiLogItem(aiLogContent)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns either a dated log wrapping the model's answer or a readable error text; callers show
 * the result directly in the panel.
 */
private suspend fun loadAI(
    trackEntity: TrackEntity,
    motionName: String,
    labels: List<TravelLabelEntity>,
    money: Double = 0.0,
    words: List<String>,
    apiKey: String
): String {
    // A client is created per call and closed in the finally block, so nothing stays open between
    // generations.
    val client = HttpClient(CIO) {
        install(ContentNegotiation) {
            json(
                Json {
                    // ignoreUnknownKeys lets responses with fields that DeepSeekResponse lacks
                    // still parse; encodeDefaults sends request fields even when they hold default
                    // values.
                    ignoreUnknownKeys = true
                    isLenient = true
                    encodeDefaults = true
                }
            )
        }
        install(HttpTimeout) {
            // Generation can take long, so a request may wait up to a minute before HttpTimeout
            // fails it and the generic catch turns that into text.
            requestTimeoutMillis = 60_000
            connectTimeoutMillis = 30_000
            socketTimeoutMillis = 60_000
        }
        defaultRequest {
            // Every request made by this client carries the key as a bearer token and declares a
            // JSON body.
            header(HttpHeaders.Authorization, "Bearer $apiKey")
            header(HttpHeaders.ContentType, ContentType.Application.Json)
            header(HttpHeaders.Accept, "application/json")
        }
    }

    return try {
        // Selections are joined with commas; an empty list leaves its field blank, and the prompt
        // tells the model to skip blank fields.
        val myLabelsWords = labels.joinToString(",") { it.content }
        val myPrompts = words.joinToString(",")
        val endTime = DateTimeFormatDetector.formatLocalDateTime(trackEntity.endTime)
        // trimIndent strips the common indent of the template; the tab-indented lines count toward
        // that minimum.
        val content: String = """
            你是文字编辑，基于以下信息生成户外活动日志：
                交通方式：$motionName
                出发时间：${DateTimeFormatDetector.formatLocalDateTime(trackEntity.startTime)}
                结束时间：$endTime
                里程：${trackEntity.distance}m
                最快速度：${trackEntity.maxSpeed}m/s
                最高海拔：${trackEntity.maxAltitude}m
                最陡上坡：${trackEntity.maxUpSlope}%
                最陡下坡：${trackEntity.maxDownSlope}%
                累计爬升：${trackEntity.cumulativeClimb}m
                见闻所想：$myLabelsWords
                消费：${money}
            要求：
                $myPrompts
	            不要提各项中有空项的
                不要编纂未提到的事情或情景
	            输出中文，最多不超过500字
        """.trimIndent()

        // Arguments are positional, so their order must match the DeepSeekRequest constructor.
        val request = DeepSeekRequest(
            "deepseek-chat",
            listOf(Message("user", content)),
            800,
            0.8,
            false
        )

        val response: HttpResponse = client.post(SysConfig.aiChatUrl) {
            setBody(request)
        }

        // Any non-2xx status returns here: 402 gives a short balance message, other codes include
        // the status and raw body text.
        if (!response.status.isSuccess()) {
            if (response.status.value == 402) return "余额不足"
            return "API 请求失败，状态码：${response.status.value}，响应：${response.bodyAsText()}"
        }

        val deepSeekResponse = response.body<DeepSeekResponse>()
        // With no choices, the service's error message is shown when present, otherwise a generic
        // no-response text.
        if (deepSeekResponse.choices.isNullOrEmpty()) {
            return deepSeekResponse.error?.let { "DeepSeek API 返回错误：${it.message}" }
                ?: "未收到有效的 AI 响应"
        }

        // Only the first choice is used; any others are ignored.
        val aiContent = deepSeekResponse.choices[0].message.content
        // Formats the end time as year.month.day for the heading line.
        val time = trackEntity.endTime?.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))
        // Built without trimIndent, which would keep the indent once the answer has lines of its own
        "🌟 ${time} 🌟\n\n$aiContent\n"
    } catch (e: ClientRequestException) {
        "客户端请求错误：${e.message}。请检查 API Key 和请求参数。"
    } catch (e: ServerResponseException) {
        "服务器响应错误：${e.message}。请稍后重试。"
    } catch (e: Exception) {
        "调用 DeepSeek 服务时发生错误：${e.message ?: "未知错误"}"
    } finally {
        // Runs on every path, including the early returns above and the caught exceptions.
        client.close()
    }
}
