/*
 * Drives both OBU card channels that DeviceFactory creates, end to end against an ObuDevice served
 * by ObuRadio. Each test puts one file record on the device, starts the radio, creates the channel
 * for an OBU type and connects. It then reads the OBU info, edits its dates and state, builds and
 * sends the write command, and reads the change back. The radio sits in a field so tearDown can
 * stop it. The JY channel's calls all go through offMain, because that channel waits on broadcasts
 * that only the main looper delivers.
 */
package app.base.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.wt.sl.sdk.bean.http.req.Param1009;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.common.AppConfig;
import device.standin.ObuDevice;
import device.standin.ObuRadio;
import obu.card.codec.CardCodec;
import obu.card.codec.ObuCodec;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactoryTest {
    /**
     * Kept in a field rather than a local so tearDown stops it even when an assertion fails
     * partway. It stays null if a test fails before starting it.
     */
    private ObuRadio radio;

    @After
    public void tearDown() {
        if (radio != null) radio.stop();
    }

    /** QF OBU: connect, read the OBU file, write its validity, read it back, lose the link. */
    @Test
    public void qfChannelReadsAndWritesTheObu() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The record at esam/mf/01, offset 0, is what readObuInfo parses: the asserts below expect
        // the obuId and end date among its fields, and the write later replaces that end date.
        ObuDevice obu = new ObuDevice("QF-OBU-01", "12:34:56:78:9A:BC", ObuDevice.Link.QF)
                .put("esam/mf/01", 0, "51464F4255303031 01 10 3701020304050607 20240101 20340101 00");
        radio = ObuRadio.start(activity, obu);

        CardChannel channel = DeviceFactory.create(AppConfig.OBU_TYPE_QF, activity);
        assertTrue(channel.connect().isSuccess());
        ObuInfoBean info = ObuCodec.readObuInfo(channel);
        assertEquals("3701020304050607", info.obuId);
        assertEquals("20340101", info.obuEnd);
        assertEquals(8, CardCodec.readCardString(channel).length());

        info.startTime = "20250601";
        info.endTime = "20350601";
        info.stateStr = "01";
        // buildObuRequest only turns the edited start, end and state into request.cmd. Nothing
        // reaches the OBU until send is called with it.
        Param1009 request = ObuCodec.buildObuRequest(channel, info);
        assertEquals("3701020304050607", request.obuId);
        assertTrue(channel.send(CardChannel.TARGET_OBU, request.cmd).isSuccess());
        ObuInfoBean after = ObuCodec.readObuInfo(channel);
        assertEquals("20350601", after.obuEnd);
        // Reading back proves the write landed: obuEnd becomes the new endTime and isActivition
        // becomes the stateStr "01".
        assertEquals("01", after.isActivition);

        radio.drop();
        // Disconnection is noticed asynchronously, so this polls for up to 100 × 20 ms = 2 s
        // before asserting.
        for (int i = 0; i < 100 && channel.isConnected(); i++) Thread.sleep(20);
        assertFalse(channel.isConnected());
    }

    /** JY OBU: the vendor service binds, scans, shakes hands over FEE7, then reads and writes the OBU file. */
    @Test
    public void jyChannelReadsAndWritesTheObu() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObuDevice obu = new ObuDevice("JY-OBU-02", "12:34:56:78:9A:BD", ObuDevice.Link.JY)
                .put("esam/mf/01", 0, "4A594F4255303032 01 10 3702030405060708 20240101 20340101 00");
        radio = ObuRadio.start(activity, obu);

        CardChannel channel = DeviceFactory.create(AppConfig.OBU_TYPE_JY, activity);
        // Runs what creating the channel posted to the main looper before connect is tried.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offMain(channel::connect).isSuccess());
        ObuInfoBean info = offMain(() -> ObuCodec.readObuInfo(channel));
        assertEquals("3702030405060708", info.obuId);
        info.startTime = "20250601";
        info.endTime = "20350601";
        info.stateStr = "01";
        Param1009 request = offMain(() -> ObuCodec.buildObuRequest(channel, info));
        assertTrue(offMain(() -> channel.send(CardChannel.TARGET_OBU, request.cmd)).isSuccess());
        assertEquals("20350601", offMain(() -> ObuCodec.readObuInfo(channel)).obuEnd);
    }

    /** Runs a blocking device call on a worker, as the presenters do, while the main looper delivers the service's broadcasts. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // The call runs on its own thread while this thread advances the main looper 10 ms at a
        // time, so the broadcasts the call waits for get delivered. Calling it on the test thread
        // would stall the very looper it needs. task.get rethrows any failure of the call wrapped
        // in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return task.get();
    }
}
