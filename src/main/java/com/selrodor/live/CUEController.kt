package com.selrodor.live

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.URL
import kotlin.concurrent.thread

object CUEController {
    // Fetches and stores the client's theme; calls back on the main thread with it, or null
    fun fetchCueTheme(context: Context, apiKey: String?, callback: (String?) -> Unit) {
        val url = URL("${context.getString(R.string.cue_api_url)}/themes/$apiKey")
        thread {
            val theme = try { url.readText() } catch (e: Exception) { null }
            if (theme != null) context.getSharedPreferences("cue", 0).edit().putString("theme", theme).commit()
            Handler(Looper.getMainLooper()).post { callback(theme) }
        }
    }
}
