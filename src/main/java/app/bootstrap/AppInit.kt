/*
 * Extension functions set up the application at startup. init installs the Glide loader for
 * nine-grid images and registers lifecycle callbacks that fill in each activity's toolbar title
 * and hook up its back button. initBugly sets up crash reporting so that reports upload only from
 * the main process, which it finds by reading the current process name from /proc.
 */
package app.bootstrap

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.util.Logger
import com.lzy.ninegrid.NineGridView
import com.sc.clgg.R
import com.tencent.bugly.crashreport.CrashReport
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

fun Application.init() {
    // 关闭日志
    Logger.setEnabled(false)
    // 图片加载器
    NineGridView.setImageLoader(GlideImageLoader())
    // Activity生命周期
    this.registerActivityLifecycleCallbacks()
}

/**
 * 初始化Bugly
 */
fun Application.initBugly() {
    val packageName = packageName
    val processName = getProcessName(Process.myPid())
    val strategy = CrashReport.UserStrategy(applicationContext)
    // A null name, which comes back when /proc cannot be read, counts as the main process. A
    // secondary process such as "pkg:remote" does not match the package name, so it does not
    // upload.
    strategy.isUploadProcess = processName == null || processName == packageName
    CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true, strategy)
}

/**
 * 注册Activity生命周期
 */
fun Application.registerActivityLifecycleCallbacks() {
    this.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            Logger.verbose("activity", "onActivityCreated    " + activity.localClassName)
            // Activities without these views are skipped. The title shown is the activity's own
            // title.
            if (activity.findViewById<View>(R.id.toolbar_title) != null) {
                val textView = activity.findViewById<View>(R.id.toolbar_title) as TextView
                textView.text = activity.title
            }
            if (activity.findViewById<View>(R.id.iv_back) != null) {
                // Each back button gets its own listener bound to that activity, so a tap finishes
                // only that screen.
                activity.findViewById<View>(R.id.iv_back).setOnClickListener(FinishOnClickListener(activity))
            }
        }

        override fun onActivityResumed(activity: Activity) {
            Logger.verbose("activity", "onActivityResumed    " + activity.localClassName)
        }

        override fun onActivityStarted(activity: Activity) {
            Logger.verbose("activity", "onActivityStarted    " + activity.localClassName)
        }

        override fun onActivityStopped(activity: Activity) {
            Logger.verbose("activity", "onActivityStopped    " + activity.localClassName)
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
            Logger.verbose("activity", "onActivitySaveInstanceState    " + activity.localClassName)
        }

        override fun onActivityPaused(activity: Activity) {
            Logger.verbose("activity", "onActivityPaused    " + activity.localClassName)
        }

        override fun onActivityDestroyed(activity: Activity) {
            Logger.verbose("activity", "onActivityDestroyed    " + activity.localClassName)
        }
    })
}

/**
 * 获取进程号对应的进程名
 *
 * @param pid 进程号
 * @return 进程名
 */
fun getProcessName(pid: Int): String? {
    var reader: BufferedReader? = null
    try {
        // cmdline holds the process's arguments separated by NUL bytes, and readLine returns them
        // as one line. The trim strips trailing characters at or below space, which includes those
        // NULs.
        reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
        var processName = reader.readLine()
        // An empty file makes readLine return null, which the check lets through and the function
        // returns unchanged.
        if (!TextUtils.isEmpty(processName)) {
            processName = processName.trim { it <= ' ' }
        }
        return processName
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
    } finally {
        try {
            if (reader != null) {
                reader.close()
            }
        } catch (exception: IOException) {
            exception.printStackTrace()
        }

    }
    return null
}
