/*
 * Single-instance subclass of BaseCardCommands. The static created flag allows the constructor to
 * succeed once only, and getInstance hands out that one object through a lazily initialised holder
 * class.
 */
package app.device.impl2;

import app.device.impl.BaseCardCommands;

public class BackupDeviceInterface extends BaseCardCommands {
    public static boolean created;  //表示类是否被实例化过一次

    private static BackupDeviceInterface first;

    public BackupDeviceInterface() {
        synchronized (BackupDeviceInterface.class) {
            if (created) {
                throw new RuntimeException("单例模式被攻击");
            } else {
                created = !created;
                first = this;
            }
        }
    }

    public static BackupDeviceInterface getInstance() {
        return InstanceHolder.get();
    }

    private static BackupDeviceInterface firstOrNew() {
        synchronized (BackupDeviceInterface.class) {
            // If the constructor was already called directly, that first object is reused here
            // instead of building a second one, which would throw.
            return created ? first : new BackupDeviceInterface();
        }
    }

    public static class InstanceHolder {
        public static BackupDeviceInterface instance = firstOrNew();

        public static BackupDeviceInterface get() {
            return instance;
        }
    }
}
