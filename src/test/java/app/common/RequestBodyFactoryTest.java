/*
 * Checks the JSON envelope RequestBodyFactory builds. The OkHttp body is written into an okio
 * buffer, read as UTF-8 and parsed with Gson, then each field is read.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wt.sl.sdk.core.net.BaseReq;
import com.wt.sl.sdkep.EpConfig;

import org.junit.Test;

import okio.Buffer;

/** The envelope that every TransmitCardApi message code travels in. */
public class RequestBodyFactoryTest {

    private static JsonObject read(okhttp3.RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return JsonParser.parseString(buffer.readUtf8()).getAsJsonObject();
    }

    @Test
    public void envelopeCarriesCodeDataAndBusinessType() throws Exception {
        EpConfig.getIns().setDebugMode(false);
        // reqData comes back as a string holding the JSON, not as a nested object. sqBusinessType
        // is the enum constant's name and accessKey the app id.
        JsonObject json = read(RequestBodyFactory.createJsonBodyWithType("8001", "{\"page\":1}", BaseReq.BusinessCode.HK));
        assertEquals("8001", json.get("businessType").getAsString());
        assertEquals("{\"page\":1}", json.get("reqData").getAsString());
        assertEquals("HK", json.get("sqBusinessType").getAsString());
        assertEquals(AppConfig.getAppId(), json.get("accessKey").getAsString());
    }
}
