package com.wt.sl.sdkep.net.req.card;

import java.util.List;

/**
 * Carries a state, a description and a list of picture URLs together with order, company and car
 * identifiers.
 */
public class EpParam8002 {
    public Integer state;
    public String description;
    public String companyId;
    public List<String> picUrls;
    public String unifiedOrderId;
    public String carId;
}
