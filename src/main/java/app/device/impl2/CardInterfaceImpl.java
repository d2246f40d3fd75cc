/*
 * Single-instance device interface that adds KeyApi operations to the inherited DeviceApi ones. It
 * uses the same once-only constructor and lazy holder scheme as the other singletons. Its key
 * methods still require the static sdk inherited from BaseDeviceInterface to be non-null. Most of
 * them, however, hand exdata to static ObuAuthCommands helpers rather than to the controller.
 * Their results go to the per-instance field lastResult2, so these calls leave the shared
 * lastResult untouched.
 */
package app.device.impl2;

import app.ble.device.DebugUtil;
import app.ble.device.ObuAuthCommands;
import app.device.api.KeyApi;
import obu.sdk.model.ServiceStatus;

public class CardInterfaceImpl extends BaseDeviceInterface implements KeyApi {
    /**
     * Set by the first successful constructor call, and never reset in this class.
     */
    public static boolean created;  //表示类是否被实例化过一次
    /**
     * Result of the latest key operation on this instance. It is kept apart from the static
     * lastResult used by the DeviceApi methods.
     */
    public ServiceStatus lastResult2 = null;

    private static CardInterfaceImpl first;

    public CardInterfaceImpl() {
        synchronized (CardInterfaceImpl.class) {
            // A second constructor call on this class throws RuntimeException, whether it is made
            // directly or through firstOrNew.
            if (created) {
                throw new RuntimeException("单例模式被攻击");
            } else {
                created = !created;
                first = this;
            }
        }
    }

    public static CardInterfaceImpl getInstance() {
        // Loading InstanceHolder on its first use runs firstOrNew, so the instance is created on
        // the first getInstance call unless it was constructed earlier.
        return InstanceHolder.get();
    }

    private static CardInterfaceImpl firstOrNew() {
        synchronized (CardInterfaceImpl.class) {
            // Returns the directly constructed object if one exists, so getInstance never triggers
            // the throwing path.
            return created ? first : new CardInterfaceImpl();
        }
    }

    public static class InstanceHolder {
        public static CardInterfaceImpl instance = firstOrNew();

        public static CardInterfaceImpl get() {
            return instance;
        }
    }

    /**
     * 获取设备密钥
     */
    @Override
    public ServiceStatus getKeyInfo(String exdata) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult2 = serviceStatus;
        try {
            if (sdk != null) {
                String result = ObuAuthCommands.activateObu(exdata);
                // Unlike the other key methods, an empty string also counts as failure here.
                if (result != null && result.length() > 0) {
                    lastResult2.setStatus(0);
                    lastResult2.setData(result);
                    lastResult2.setMessage("激活成功");
                } else {
                    lastResult2.setMessage(lastResult2.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult2;
    }

    /**
     * 密钥初始化
     */
    @Override
    public ServiceStatus encryptKey(String exdata) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult2 = serviceStatus;
        try {
            if (sdk != null) {
                String result = ObuAuthCommands.initCard(exdata);
                // Only null is rejected here, so an empty result still gives status 0 and the
                // "圈存初始化成功" message.
                if (result != null) {
                    lastResult2.setStatus(0);

                    lastResult2.setData(result);
                    lastResult2.setMessage("圈存初始化成功");
                } else {
                    lastResult2.setMessage(lastResult2.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult2;
    }

    @Override
    public ServiceStatus checkKey(String exdata) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult2 = serviceStatus;
        try {
            if (sdk != null) {
                String result = ObuAuthCommands.activateCard(exdata);
                if (result != null) {
                    lastResult2.setStatus(0);
                    lastResult2.setData(result);
                } else {
                    lastResult2.setMessage(lastResult2.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult2;
    }

    public ServiceStatus decryptData(String keyType, String exdata) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult2 = serviceStatus;
        try {
            if (sdk != null) {
                // keyType is parsed as a decimal int and narrowed to a byte, so "300" becomes 44.
                // A non-numeric keyType throws NumberFormatException, which is caught and leaves
                // the status unset.
                String result = ObuAuthCommands.transparentTransmit((byte) 0, (byte) Integer.parseInt(keyType), exdata);
                if (result != null) {
                    lastResult2.setStatus(0);
                    lastResult2.setData(result);
                } else {
                    lastResult2.setMessage(lastResult2.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult2;
    }

    @Override
    public ServiceStatus deriveKey(String keyType, String exdata) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult2 = serviceStatus;
        try {
            if (sdk != null) {
                // Same call as decryptData except that the first byte argument is 1 instead of 0.
                String result = ObuAuthCommands.transparentTransmit((byte) 1, (byte) Integer.parseInt(keyType), exdata);
                if (result != null) {
                    lastResult2.setStatus(0);
                    lastResult2.setData(result);
                } else {
                    lastResult2.setMessage(lastResult2.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult2;
    }

    /**
     * 重置圈存密钥
     */
    @Override
    public ServiceStatus resetKeys() {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult2 = serviceStatus;
        try {
            if (sdk != null) {
                // The only method in this class that calls the controller directly. Its
                // readDeviceString output becomes the data.
                String result = sdk.readDeviceString();
                if (result != null) {
                    lastResult2.setStatus(0);
                    lastResult2.setData(result);
                } else {
                    lastResult2.setMessage(lastResult2.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult2;
    }


}
