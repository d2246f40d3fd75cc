/*
 * Plain result holder; codes default to zero and strings to empty.
 */
package obu.ble;

public class ServiceStatus {
    public int ServiceCode = 0;
    public String ServiceInfo = "";
    public int ObuCode = 0;
    public String ObuInfo = "";
    public String Message = "";
}
