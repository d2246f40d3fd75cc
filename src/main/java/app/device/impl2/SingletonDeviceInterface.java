/*
 * Single-instance subclass of BaseCardCommands that also holds one static ResultCallback. The
 * constructor succeeds only once, and getInstance returns that object through a lazily loaded
 * holder class.
 */
package app.device.impl2;

import app.callback.ResultCallback;
import app.device.impl.BaseCardCommands;

public class SingletonDeviceInterface extends BaseCardCommands {
    public static boolean created;  //表示类是否被实例化过一次

    public static ResultCallback listener;

    private static SingletonDeviceInterface first;

    /**
     * Replaces any earlier callback for the whole class, and stores null as given.
     */
    public static void setListener(ResultCallback listener) {
        SingletonDeviceInterface.listener = listener;
    }

    public SingletonDeviceInterface() {
        synchronized (SingletonDeviceInterface.class) {
            if (created) {
                throw new RuntimeException("单例模式被攻击");
            } else {
                created = !created;
                first = this;
            }
        }
    }

    public static SingletonDeviceInterface getInstance() {
        return InstanceHolder.get();
    }

    private static SingletonDeviceInterface firstOrNew() {
        synchronized (SingletonDeviceInterface.class) {
            // Reuses a directly constructed instance so that holder initialisation does not hit
            // the throwing constructor path.
            return created ? first : new SingletonDeviceInterface();
        }
    }

    public static class InstanceHolder {
        public static SingletonDeviceInterface instance = firstOrNew();

        public static SingletonDeviceInterface get() {
            return instance;
        }
    }
}
