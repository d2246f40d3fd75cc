package com.alvebex.etc.obulib;

import android.content.Context;

import obu.ble.BleObuClient;
import obu.ble.ServiceStatus;
import obu.ble.link.HexUtil;

/**
 * The QF reader as the equipment screen uses it: the frame-channel client plus the OBU's vehicle file (ESAM DF01,
 * short id 1, 79 bytes), whose truck layout carries the 17-byte VIN at offset 32 (the layout ObuCodec writes).
 */
public class ShaanxiImpl extends BleObuClient {
    public static final int VIN_OFFSET = 32;
    public static final int VIN_LENGTH = 17;

    public ShaanxiImpl(Context context) {
        super(context);
    }

    /** Reads the vehicle file; null when not connected or the ESAM refuses the read. */
    public VehicleInformation getVehicleInformation() {
        if (!isConnect()) {
            return null;
        }
        String rsp = readVehicleFile();
        if (rsp == null || !rsp.endsWith("9000") || rsp.length() < 2 * (VIN_OFFSET + VIN_LENGTH) + 4) {
            return null;
        }
        VehicleInformation info = new VehicleInformation();
        info.FileData = rsp.substring(0, rsp.length() - 4);
        info.VehicleVIN = HexUtil.bytesToAscii(HexUtil.hexToBytes(info.FileData), VIN_OFFSET, VIN_LENGTH).trim();
        return info;
    }

    /** Writes the VIN of the given information into the vehicle file. */
    public ServiceStatus writeVehicleInformation(VehicleInformation info) {
        if (!isConnect()) {
            return BuildServiceStatus(-3, "", 0, "", "设备未连接");
        }
        byte[] vin = new byte[VIN_LENGTH];
        byte[] text = info.VehicleVIN.getBytes();
        System.arraycopy(text, 0, vin, 0, Math.min(text.length, VIN_LENGTH));
        easmCommand("00A4000002DF01");
        String rsp = easmCommand(String.format("00D681%02X%02X", VIN_OFFSET, VIN_LENGTH) + HexUtil.bytesToHex(vin));
        if (rsp == null || !rsp.endsWith("9000")) {
            return BuildServiceStatus(-2, "", 0, "", "写入车辆信息失败");
        }
        return BuildServiceStatus(0, "", 0, "", "成功");
    }

    private String readVehicleFile() {
        easmCommand("00A4000002DF01");
        return easmCommand("00B081004F");
    }
}
