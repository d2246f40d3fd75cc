/*
 * Holds a trade number, an int user type, device and card identifiers, a nested VehicleBean, a
 * time range and an int charge, with no methods.
 */
package com.wt.sl.sdk.bean.http.res;

import com.wt.sl.sdk.bean.obu.VehicleBean;

public class ActivationInfo {

    public String tradeNo;

    public int userType;

        public String obuNo;
        public String obuId;
        public String cardNo;

        public VehicleBean vehicle;

        public String startTime;
        public String endTime;

        public int obuCharge;
}
