/*
 * Adapts an ObuServiceController to DeviceApi. Most methods check the shared static controller,
 * make one controller call, and wrap the outcome in a fresh ServiceStatus. That ServiceStatus
 * becomes the static lastResult and is returned. Status 0 marks success, and messages come from
 * the ServiceStatus presets or from BleApi.result. initialize must run first to create the
 * controller. release stops and clears it, after which most calls only report nullMessage.
 * Exceptions are caught and logged through DebugUtil, and the ServiceStatus built up to that point
 * is still returned.
 */
package app.device.impl2;

import android.content.Context;
import android.util.Log;

import com.lannovio.obusdk.data.CardInformation;
import com.lannovio.obusdk.data.DeviceInformation;

import app.ble.device.BleApi;
import app.ble.device.DebugUtil;
import app.crypto.ObuServiceController;
import app.device.api.DeviceApi;
import obu.sdk.model.CardOwner;
import obu.sdk.model.CardRecord;
import obu.sdk.model.ObuDeviceInfo;
import obu.sdk.model.ObuSystemInformation;
import obu.sdk.model.RequestResult;
import obu.sdk.model.ResultCode;
import obu.sdk.model.ServiceStatus;
import obu.sdk.model.TransactionRecord;

import java.util.List;

public abstract class BaseDeviceInterface implements DeviceApi
{
    /**
     * Controller shared by every instance of every subclass. It is null until initialize runs and
     * again after release.
     */
    public static ObuServiceController sdk;
    /**
     * Static result of the most recent call on any instance. Each call replaces it with a new
     * object rather than reusing the old one.
     */
    public static ServiceStatus lastResult;
    /**
     * Number of attempts made by connectDevice() with no address. The default of 1 means a single
     * try and no retry.
     */
    public static int retryCount = 1;
    /**
     * Per-instance ResultCode from the latest connect attempt. It is preset to FAIL before each
     * connect.
     */
    public ResultCode connectStatus = null;


    /**
     * 释放资源
     */
    @Override
    public void release() {
        Log.e("BasicInterface","releaseResources");
        try {
            // If stopService throws, the null assignment below is skipped and sdk keeps the old
            // controller.
            if (sdk != null) {
                sdk.stopService();
                sdk = null;
            }
            if (lastResult != null) {
                lastResult = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
    }

    /**
     * 初始化
     */
    @Override
    public void initialize(Context context) {
        try {
            DebugUtil.ensureBleLogDir();
            // The new controller is kept even when openService returns false, so sdk is non-null
            // afterwards. Readiness is then only visible through isConnected.
            sdk = new ObuServiceController();
            if (sdk.openService(context)) {
                DebugUtil.writeBleLog("打开服务成功");
            } else {
                DebugUtil.writeBleLog("打开服务失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
    }

    /**
     * 检查蓝牙是否已连接
     * @return true：已连接  false：未连接
     */
    @Override
    public boolean isConnected()
    {
        // Stays false both when there is no controller and when isServicesReady throws.
        boolean flag = false;
        try{
            if (sdk != null) {
                flag = sdk.isServicesReady();
            }
        }catch (Exception e){
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return flag;
    }

    /**
     * 查找并连接蓝牙
     * @return ServiceStatus数据类，status属性为result参数，0为连接成功，-3为未找到设备，-4为蓝牙不可用，其他失败为-1
     */
    @Override
    public ServiceStatus connectDevice() {

        // The FAIL preset matters when retryCount is 0 or less: the loop is skipped and the
        // mapping below yields -1.
        lastResult = new ServiceStatus(DebugUtil.currentMethodName());
        connectStatus = ResultCode.FAIL;
        try {
            if (sdk != null) {
                DebugUtil.writeBleLog("BasicInterface.connectDevice()");
                Log.e("BasicInterface","connectDevice");
                // Stops at the first SUCCESS. With retryCount 3 and two failures, the log gets
                // "reConnect第1次!" and "reConnect第2次!" before the third, successful try.
                for (int i=0; i<retryCount; i++){
                    connectStatus = sdk.connectDevice();
                    if (i != 0) {
                        DebugUtil.writeBleLog("reConnect第"+i+"次!");
                    }
                    if (connectStatus == ResultCode.SUCCESS){
                        break;
                    } else {
                        Log.e("BasicInterface","FunctionStatus error");
                    }
                }

                // Only the code from the last attempt made is mapped to a status.
                if(connectStatus == ResultCode.SUCCESS){
                    lastResult.setStatus(0);
                }else if(connectStatus == ResultCode.NO_FIND_DEVICE){
                    lastResult.setStatus(-3);
                }else if(connectStatus == ResultCode.BLE_INVALID){
                    lastResult.setStatus(-4);
                }else{
                    lastResult.setStatus(-1);
                }
                // The message is read from the static BleApi.result after the controller call, on
                // success and failure alike.
                lastResult.setMessage(BleApi.result.getMessage());
            } else {
                // Without a controller the status is left at whatever the ServiceStatus
                // constructor set.
                lastResult.setMessage(lastResult.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 连接指定蓝牙
     * @return ServiceStatus数据类，status属性为result参数，0为连接成功，-2为参数无效，-3为未找到设备，-4为蓝牙不可用，其他失败为-1
     */
    @Override
    public ServiceStatus connectDevice(String addr) {
        // Makes a single attempt with no retry loop, so retryCount has no effect here. An empty
        // string is passed as the first argument to connectByAddress.
        lastResult = new ServiceStatus(DebugUtil.currentMethodName());

        connectStatus = ResultCode.FAIL;

        try {
            if (sdk != null) {
                DebugUtil.writeBleLog("BasicInterface.connectDevice(String addr)");
                connectStatus = sdk.connectByAddress("", addr);
                if(connectStatus == ResultCode.SUCCESS){
                    lastResult.setStatus(0);
                }else if(connectStatus == ResultCode.NO_FIND_DEVICE){
                    lastResult.setStatus(-3);
                }else if(connectStatus == ResultCode.BLE_INVALID){
                    lastResult.setStatus(-4);
                }else if(connectStatus == ResultCode.PARA_INVALID){
                    lastResult.setStatus(-2);
                }else{
                    lastResult.setStatus(-1);
                }
                lastResult.setMessage(BleApi.result.getMessage());
            } else {
                lastResult.setMessage(lastResult.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;

    }

    /**
     * 断开蓝牙连接
     */
    @Override
    public void disconnectDevice() {
        try {
            if (sdk != null) {
                DebugUtil.writeBleLog("BasicInterface disconnectDevice");
                Log.e("BasicInterface","BasicInterface disconnectDevice");
                sdk.disconnectDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
    }

    /**
     * 查询状态，成功时status为0
     */
    @Override
    public ServiceStatus getStatus() {
        // serviceStatus and lastResult refer to the same object. On failure only the message
        // changes, and the status keeps its constructed value.
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                if (sdk.isSuccessStatus()) {
                    lastResult.setStatus(0);
                } else {
                    lastResult.setMessage(lastResult.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;

    }

    /**
     * 获取蓝牙设备信息
     */
    @Override
    public ServiceStatus getDeviceInformation() {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {

            if (sdk != null) {
                // The DeviceInformation object itself becomes the result data. A null return
                // counts as failure.
                DeviceInformation deviceInformation = sdk.getDeviceInfo();
                if (deviceInformation != null) {
                    lastResult.setStatus(0);
                    lastResult.setData(deviceInformation);
                } else {
                    lastResult.setMessage(lastResult.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;

    }

    /**
     * 更新密钥
     */
    @Override
    public ServiceStatus updateKey(String param) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                // param goes to the controller's single-argument readCardInfo, and the returned
                // string becomes the data. A null string means failure.
                String result = sdk.readCardInfo(param);
                if (result != null) {
                    lastResult.setStatus(0);
                    lastResult.setData(result);
                } else {
                    lastResult.setMessage(lastResult.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 设置电子标签 的状态
     */
    @Override
    public ServiceStatus setState(byte state) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                // The state byte is handed unchanged to setMode, whose boolean decides success.
                boolean isSuccess = sdk.setMode(state);
                if (isSuccess) {
                    lastResult.setStatus(0);
                } else {
                    lastResult.setMessage(lastResult.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 设置电子标签 的状态前置带参数
     */
    @Override
    public ServiceStatus setStateWithData(byte data, String param) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                // The reply string from sendCommand is the data. A null reply is the only failure
                // case.
                String result = sdk.sendCommand(data, param);
                if (result != null) {
                    lastResult.setStatus(0);
                    lastResult.setData(result);
                } else {
                    lastResult.setMessage(lastResult.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 更新电子标签的数据
     */
    @Override
    public ServiceStatus loadCardInfo(CardInformation cardInformation) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                // Status becomes 0 only on success, but the BleApi.result message is set in both
                // outcomes.
                boolean isSuccess = sdk.queryByAddr(cardInformation);
                if (isSuccess) {
                    lastResult.setStatus(0);
                }
                lastResult.setMessage(BleApi.result.getMessage());
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 读取电子标签的数据
     */
    @Override
    public ServiceStatus readStatus() {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                // Same pattern as loadCardInfo: a non-null ObuSystemInformation means success, and
                // the message always comes from BleApi.result.
                ObuSystemInformation cardInformation = sdk.getSystemInformation();
                if (cardInformation != null) {
                    lastResult.setStatus(0);
                    lastResult.setData(cardInformation);
                }
                lastResult.setMessage(BleApi.result.getMessage());
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }


    /**
     * 返回批量消费记录
     */
    @Override
    public ServiceStatus sendBatch(String timesTamp, int readType, List<TransactionRecord> transactionRecordList) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                // The caller's list is handed to queryCard together with timesTamp and readType.
                // Only the boolean outcome is recorded here.
                boolean isSuccess = sdk.queryCard(timesTamp, readType, transactionRecordList);
                if (isSuccess) {
                    lastResult.setStatus(0);
                }
                lastResult.setMessage(BleApi.result.getMessage());
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }


    /**
     * 返回批量的记录
     */
    @Override
    public ServiceStatus writeRecords(int cardType, List<CardRecord> cardRecords) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                // The caller's CardRecord list and cardType are passed straight to queryByIndex.
                boolean isSuccess = sdk.queryByIndex(cardType, cardRecords);
                if (isSuccess) {
                    lastResult.setStatus(0);
                }
                lastResult.setMessage(BleApi.result.getMessage());
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 请求配置信息
     */
    @Override
    public ServiceStatus applyConfig(String orderId, CardOwner cardOwner) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                // orderId and cardOwner go to queryCardInfo. The message is taken from
                // BleApi.result whatever the outcome.
                boolean isSuccess = sdk.queryCardInfo(orderId, cardOwner);
                if (isSuccess) {
                    lastResult.setStatus(0);
                }
                lastResult.setMessage(BleApi.result.getMessage());
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 批量写入结果数据
     */
    @Override
    public ServiceStatus sendResults(List<RequestResult> results, long value) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                // Unlike the methods above, success reports successMessage, and the BleApi.result
                // message is used only on failure.
                if (sdk.scanDevice(results, value)) {
                    lastResult.setStatus(0);
                    lastResult.setMessage(lastResult.successMessage);
                } else {
                    lastResult.setMessage(BleApi.result.getMessage());
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 发送一条apdu指令（非卡片通道），并接收返回数据
     */
    @Override
    public ServiceStatus obuCommand(String param) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                // The false flag is the only difference from cardCommand's call, which passes
                // true.
                String result = sdk.readCardInfo(false, param);
                if (result != null) {
                    lastResult.setStatus(0);
                    lastResult.setData(result);
                } else {
                    lastResult.setMessage(lastResult.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 简单发送一条apdu指令给电子标签，并接收电子标签返回数据
     */
    @Override
    public ServiceStatus cardCommand(String param) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                String recvHexAndSw = sdk.readCardInfo(true, param);
                if (recvHexAndSw != null) {
                    // Only an exact reply of "9406" gets status 37894, the decimal value of hex
                    // 9406 (9×4096 + 4×256 + 6). The reply is still stored as data, and any other
                    // non-null reply gets 0.
                    if (recvHexAndSw.equals("9406")) {
                        lastResult.setStatus(37894);
                    } else {
                        lastResult.setStatus(0);
                    }
                    lastResult.setData(recvHexAndSw);
                } else {
                    lastResult.setMessage(lastResult.failureMessage);
                }
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 复杂逻辑，第一步获取mac1
     */
    @Override
    public ServiceStatus loadCreditGetMac1(String a_cid, int a_pt, String a_td, String a_tt, String a_tac, String a_srn) {
        lastResult = new ServiceStatus(DebugUtil.currentMethodName());
        // This empty ObuDeviceInfo is passed to sendOperationCommand, and its getters are read
        // only after a successful call.
        ObuDeviceInfo obuDeviceInfo = new ObuDeviceInfo();
        try {
            if (sdk != null) {
                boolean isSuccess = sdk.sendOperationCommand(a_pt, a_td, a_tt, a_tac, a_srn, obuDeviceInfo);
                if (isSuccess) {
                    String battery = obuDeviceInfo.getBattery();
                    String cardValidCount = obuDeviceInfo.getCardValid();
                    String deviceNo = obuDeviceInfo.getDeviceNo();
                    String deviceType = obuDeviceInfo.getDeviceType();
                    // deviceType is turned from a hex string into bytes, then into an int by
                    // bytesToIntBe with 4 as its second argument.
                    int a_cbb = DebugUtil.bytesToIntBe(DebugUtil.hexStringToBytes(deviceType),4);
                    String a_cidHex = "";
                    // A 16-character a_cid is used whole. Otherwise the first 4 characters are
                    // dropped, so a 20-character value keeps its last 16. Fewer than 4 characters
                    // makes substring throw, which is caught and leaves the status unset.
                    if (a_cid.length() == 16){
                        a_cidHex = "a_cid=" + a_cid;
                    } else {
                        a_cidHex = "a_cid=" + a_cid.substring(4, a_cid.length());
                    }
                    // The result looks like
                    // "a_cid=…&a_pt=…&a_rnd=<battery>&a_cbb=<int>&a_m1=<cardValid>&a_on=<deviceNo>".
                    // a_td, a_tt, a_tac and a_srn reach only the controller.
                    a_cidHex = a_cidHex + "&a_pt=" + a_pt;
                    a_cidHex = a_cidHex + "&a_rnd=" + battery;
                    a_cidHex = a_cidHex + "&a_cbb=" + a_cbb;
                    a_cidHex = a_cidHex + "&a_m1=" + cardValidCount;
                    a_cidHex = a_cidHex + "&a_on=" + deviceNo;
                    lastResult.setStatus(0);
                    lastResult.setData(a_cidHex);
                } else {
                    lastResult.setMessage(BleApi.result.getMessage());
                }
            } else {
                lastResult.setMessage(lastResult.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 复杂逻辑，第二步写卡
     */
    @Override
    public ServiceStatus loadCreditWriteCard(String a_crn) {
        lastResult = new ServiceStatus(DebugUtil.currentMethodName());
        ObuDeviceInfo obuDeviceInfo = new ObuDeviceInfo();

        try {
            // The short-circuit order avoids calling length on a null a_crn. A missing controller
            // gets this same "参数不正确" message instead of nullMessage.
            if (a_crn == null || a_crn.length() == 0 || sdk == null) {
                lastResult.setMessage("参数不正确");
            } else {
                boolean isSuccess = sdk.sendRefundCommand(a_crn, obuDeviceInfo);
                if (isSuccess) {
                    // On success the data is the obuActived value read back from the ObuDeviceInfo
                    // filled by sendRefundCommand.
                    String obuActived = obuDeviceInfo.getObuActived();
                    lastResult.setStatus(0);
                    lastResult.setData(obuActived);
                } else {
                    lastResult.setMessage(BleApi.result.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }
        return lastResult;
    }

    /**
     * 发送透传指令
     * @param isScard 芯片选择
     * @param cla 指令头
     * @param apdu 发送的指令
     * @param len 长度
     * @param recvBuf 接收数据的byte数组
     */
    @Override
    public ServiceStatus transCommand(boolean isScard, byte cla, byte[] apdu, int len, byte[] recvBuf) {
        ServiceStatus serviceStatus = new ServiceStatus(DebugUtil.currentMethodName());
        lastResult = serviceStatus;
        try {
            if (sdk != null) {
                // Any non-negative return collapses to status 0, so its exact value is not kept. A
                // negative code such as -5 becomes the status as-is.
                int result = sdk.transCommand(isScard, cla, apdu, len, recvBuf);
                if (result >= 0) {
                    lastResult.setStatus(0);
                } else {
                    lastResult.setStatus(result);
                }
                // The BleApi.result message is set for both success and failure.
                lastResult.setMessage(BleApi.result.getMessage());
            } else {
                serviceStatus.setMessage(serviceStatus.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName()+"   捕捉异常");
        }

        return lastResult;
    }
}
