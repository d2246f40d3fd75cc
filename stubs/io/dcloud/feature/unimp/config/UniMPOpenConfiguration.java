// Stand-in for the uni-app mini-program SDK (not served by the registry): the options of an openUniMP call.
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public Class splashClass;
    /** The page to open; null opens the mini program where it was left. */
    public String path;
    public JSONObject extraData = new JSONObject();
}
