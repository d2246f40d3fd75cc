package com.sc.clgg

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives the push service's notification broadcasts and counts them for the launcher badge. */
class PushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == NOTIFICATION_RECEIVED) badgeCount++
    }

    companion object {
        const val NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED"
        var badgeCount = 0
    }
}
