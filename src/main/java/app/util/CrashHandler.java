/*
 * Installs itself as the default handler for uncaught exceptions in the process. On a crash it
 * shows a toast, waits, schedules restartIntent through AlarmManager and exits the process. init
 * must run before any crash, because the crash path reads context and restartIntent.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public PendingIntent restartIntent;
    public Context context;

    public static CrashHandler instance;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * The context is kept for as long as the handler lives, and it is later read on the crashing
     * thread and on the toast thread.
     */
    public void init(Context context, PendingIntent restartIntent) {
        this.restartIntent = restartIntent;
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!showCrashToast(ex) && instance != null) {
            instance.uncaughtException(thread, ex);
        } else {
            try {
                // The 2000 ms pause gives the toast thread time to show its message before the
                // process exits.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC uses wall-clock time. The alarm is held by the system outside this process,
            // which is why it can still fire restartIntent after System.exit below.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                    restartIntent); // 1秒钟后重启应用
            System.exit(0);
        }
    }

    private boolean showCrashToast(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        // Toast needs a thread with a prepared Looper, so a fresh thread prepares one and loops
        // until the process exits. As a result, any non-null ex makes this return true.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context.getApplicationContext(), "很抱歉,程序出现异常,一秒钟后重启", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        return true;
    }
}
