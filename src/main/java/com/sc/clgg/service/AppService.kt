/*
 * A started service that cannot be bound and that the system will not recreate after killing it
 * (START_NOT_STICKY). start() uses startService, which Android 8 and later refuse while the app is
 * in the background.
 */
package com.sc.clgg.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/** The app's background service, started once privacy consent is given; it keeps no work of its own yet. */
class AppService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, AppService::class.java))
        }
    }
}
