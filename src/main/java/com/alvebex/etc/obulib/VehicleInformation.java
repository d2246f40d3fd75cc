package com.alvebex.etc.obulib;

/** The OBU's vehicle file as ShaanxiImpl reads it: the file bytes (hex) and the VIN they carry. */
public class VehicleInformation {
    public String VehicleVIN = "";
    public String FileData = "";
}
