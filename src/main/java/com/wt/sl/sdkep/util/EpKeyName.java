/*
 * Key-name constants, each valued as its own name, so code that writes an entry and code that
 * reads it share one spelling instead of repeating literals.
 */
package com.wt.sl.sdkep.util;

public class EpKeyName {

    public static final String order = "order";

    public static final String res2140 = "res2140";

    public static final String obuInfoBean = "obuInfoBean";

    public static final String cardPubBaseInfo = "cardPubBaseInfo";

    public static final String epActivationInfo = "epActivationInfo";

    public static final String obuType = "obuType";

    public static final String action = "action";
}
