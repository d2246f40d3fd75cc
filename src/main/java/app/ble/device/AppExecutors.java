/*
 * Bundles three executors so callers can send disk work, network work and UI work to separate
 * threads. The no-argument constructor gives disk work one background thread that runs tasks in
 * submission order, network work a pool of three threads, and UI work a MainThreadExecutor that
 * posts each task to a Handler on the main looper. The other constructor accepts any three
 * executors instead.
 */
package app.ble.device;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    public final Executor diskIO;
    public final Executor networkIO;
    public final Executor mainThread;

    public AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public Executor getDiskIO() {
        return diskIO;
    }

    public Executor getMainThread() {
        return mainThread;
    }

    public Executor getNetworkIO() {
        return networkIO;
    }

    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }

    public static class MainThreadExecutor implements Executor {
        public Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        @Override
        public void execute(@NonNull Runnable command) {
            mainThreadHandler.post(command);
        }
    }
}
