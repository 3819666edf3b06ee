/*
 * Loads a video's first-frame thumbnail off the main thread and keeps it in a memory cache keyed
 * by the URI string, held in the companion object so every caller shares it. A separate map marks
 * URIs whose load is running, so a second caller waits for that load and reads the cache rather
 * than decoding again. Cached entries stay until clearCache or removeCache drops them. The
 * companion also builds MediaStore content URIs from a type string and a row ID.
 */
package cn.galvadex.aviewer.utils

import android.content.ContentUris
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Singleton
class MediaUtil @Inject constructor(
    @ApplicationContext private val context: Context
) {

    companion object {
        // 内存缓存
        private val cache: MutableMap<String, ImageBitmap> = mutableMapOf()

        // 正在加载的缩略图标记
        private val loadingStates: MutableMap<String, Boolean> = mutableMapOf()

        /**
         * 从内存缓存中获取缩略图
         */
        private fun getCachedThumbnail(uri: String): ImageBitmap? {
            return cache[uri]
        }

        /**
         * 将缩略图添加到内存缓存
         */
        private fun putCachedThumbnail(uri: String, thumbnail: ImageBitmap) {
            cache[uri] = thumbnail
        }

        /**
         * 检查缩略图是否正在加载
         */
        private fun isLoadingThumbnail(uri: String): Boolean {
            // A URI absent from the map gives null here, and comparing with true turns that into
            // false.
            return loadingStates[uri] == true
        }

        /**
         * 设置缩略图加载状态
         */
        private fun setLoadingThumbnail(uri: String, isLoading: Boolean) {
            // Clearing removes the key rather than storing false, so the map holds only URIs whose
            // load is still running.
            if (isLoading) {
                loadingStates[uri] = true
            } else {
                loadingStates.remove(uri)
            }
        }

        /**
         * 获取缓存的缩略图，不触发异步加载
         *
         * @param uri 资源URI
         * @return 如果缓存中有则返回缩略图，否则返回null
         */
        fun getCached(uri: String): ImageBitmap? {
            return cache[uri]
        }

        /**
         * 检查图片是否已在缓存中
         *
         * @param uri 资源URI
         * @return 如果图片已在缓存中返回true，否则返回false
         */
        fun isCached(uri: String): Boolean {
            return cache.containsKey(uri)
        }

        /**
         * 清除缓存
         */
        fun clearCache() {
            cache.clear()
            // Clearing the loading flags also ends any wait loop in getVideoThumbnail; that waiter
            // then finds the cache empty and returns null.
            loadingStates.clear()
        }

        /**
         * 移除特定URI的缓存
         */
        fun removeCache(uri: String) {
            cache.remove(uri)
            loadingStates.remove(uri)
        }

        /**
         * 根据媒体存储类型和ID创建媒体URI
         */
        fun getMediaStoreUri(mediaStoreType: String, mediaStoreId: Long): Uri? {
            // For example ("video", 42) appends 42 to the video collection URI; any other type
            // string, such as "image", gives null.
            return when (mediaStoreType) {
                "images" -> ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    mediaStoreId
                )

                "video" -> ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mediaStoreId
                )

                else -> null
            }
        }
    }

    /**
     * 获取视频缩略图
     * 支持file://、content://以及其他Uri
     */
    suspend fun getVideoThumbnail(uri: Uri): ImageBitmap? {
        // Both maps are keyed by this string, so two Uri objects with the same text share one
        // cache entry and one loading flag.
        val uriString = uri.toString()

        // 首先检查缓存
        getCachedThumbnail(uriString)?.let { return it }

        // 如果正在加载中，等待加载结束后读取缓存
        if (isLoadingThumbnail(uriString)) {
            // Polls every 100 ms until the other load clears its flag. The cache may still be
            // empty then, because a failed load stores nothing.
            while (isLoadingThumbnail(uriString)) {
                delay(100)
            }
            return getCachedThumbnail(uriString)
        }

        // The flag is set before the IO work and cleared in the finally block, so a throw or
        // cancellation cannot leave waiters polling forever.
        setLoadingThumbnail(uriString, true)
        try {
            val thumbnail = withContext(Dispatchers.IO) {
                val retriever = try {
                    MediaMetadataRetriever()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If the retriever cannot be built, every later step is skipped and the result
                    // is null.
                    null
                }

                try {
                    // 优先尝试设置数据源
                    retriever?.let { metadataRetriever ->
                        when (uri.scheme) {
                            "content" -> metadataRetriever.setDataSource(
                                context,
                                uri
                            )

                            "file" -> {
                                // 对于file://协议，尝试转换为路径
                                val path =
                                    uri.path ?: return@withContext null
                                // A file URI with no path makes the withContext block return null
                                // early; the finally block still runs.
                                metadataRetriever.setDataSource(path)
                            }

                            else -> {
                                // 尝试作为普通URI处理
                                metadataRetriever.setDataSource(
                                    context,
                                    uri
                                )
                            }
                        }
                    }

                    // 从第一帧获取缩略图
                    val bitmap =
                        retriever?.getFrameAtTime(
                            0,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                        )
                    // Time 0 with OPTION_CLOSEST_SYNC asks for the sync frame nearest the start; a
                    // null frame gives a null thumbnail.
                    bitmap?.asImageBitmap()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                } finally {
                    // Runs on success, on exception and on the early return, so the retriever is
                    // released on every path.
                    retriever?.release()
                }
            }

            // 缓存结果
            thumbnail?.let { putCachedThumbnail(uriString, it) }

            // Only a non-null thumbnail is cached, so a URI that failed is tried again on the next
            // call.
            return thumbnail
        } finally {
            setLoadingThumbnail(uriString, false)
        }
    }
}
