package com.selrodor.live.viewmodel

import android.content.Context
import android.content.Intent

object CueDataRefresher {
    // Tells the app's observers that fresh CUE data is there
    fun refresh(context: Context) = context.sendBroadcast(Intent("com.selrodor.live.REFRESH").setPackage(context.packageName))
}
