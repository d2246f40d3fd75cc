package app.base.reader;

import android.app.Activity;

/** Builds the card channel for the OBU type chosen on the connect screen. */
public class DeviceFactory {
    public static CardChannel create(int obuType, Activity activity) {
        throw new IllegalArgumentException("OBU type " + obuType);
    }
}
