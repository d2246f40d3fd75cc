package app.device.impl2;

import app.device.impl.BaseCardCommands;

public class BackupDeviceInterface extends BaseCardCommands {
    public static boolean created;  //表示类是否被实例化过一次

    /**
     * The same single-construction guard as SingletonDeviceInterface. Its own created flag allows
     * one instance of each class.
     */
    public BackupDeviceInterface() {
        synchronized (BackupDeviceInterface.class) {
            if (created) {
                throw new RuntimeException("单例模式被攻击");
            } else {
                created = !created;
            }
        }
    }

    public static BackupDeviceInterface getInstance() {
        return InstanceHolder.get();
    }

    public static class InstanceHolder {
        public static BackupDeviceInterface instance = new BackupDeviceInterface();

        public static BackupDeviceInterface get() {
            return instance;
        }
    }
}
