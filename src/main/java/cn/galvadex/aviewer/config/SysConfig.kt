package cn.galvadex.aviewer.config

object SysConfig {
    /**
     * Stays false until some caller sets it.
     */
    var hasBarometer:Boolean = false

    /**
     * Shared log tag.
     */
    val TAG = "aviewer"

    /**
     * The AI service that TravelLogAIPanel posts to; a stand-in on this machine can be set here.
     */
    var aiChatUrl: String = "https://api.deepseek.com/chat/completions"

    /**
     * Base URL of the app server that WebUtil calls; a stand-in on this machine can be set here.
     */
    var appServerUrl: String = "https://www.app-service.example/api/app"
}
