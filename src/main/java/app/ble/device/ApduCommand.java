/*
 * Holds two byte and three int public fields, with no behavior of its own.
 */
package app.ble.device;

public class ApduCommand {
    public byte cla;
    public byte ins;
    public int p1;
    public int p2;
    public int lc;
}
