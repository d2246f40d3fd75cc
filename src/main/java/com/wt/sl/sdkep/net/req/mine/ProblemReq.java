/*
 * Carries a problem report's text, contact information, picture URLs and type code, where
 * problemType defaults to 0 when not set.
 */
package com.wt.sl.sdkep.net.req.mine;

import java.util.List;

public class ProblemReq {
    public List<String> picUrls;
    public String content;
    public String contactInformation;
    public int problemType;
}
