/*
 * Wraps the single dictionaryKey value; the field is public, so the setter is optional.
 */
package com.wt.sl.sdkep.net.req.mine;

public class AgreementReq {
  public String dictionaryKey;
    public void setDictionaryKey(String dictionaryKey) {
        this.dictionaryKey = dictionaryKey;
    }
}
