package com.sc.clgg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import server.AppApi;

/** A splash advert tap opens its poster and reports the click; a newer version is downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class AdvertAndUpdateTest extends AppTestBase {

    @Test
    public void splashAdvertTapOpensItsPoster() {
        // The first start stores consent and the finished guide, so the splash built below shows
        // its advert instead of the consent dialog.
        LaunchTest.firstStart();
        // The advert's 5, link and poster name come back below as the intent's type, path and
        // imgUrl.
        AppApi.addAdvert("APP启动页", 5, "ad1.png", "https://example.org/promo", "poster1.png");
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().visible().get();
        Banner<?, ?> banner = splash.findViewById(R.id.splashBanner);
        // The banner's ViewPager2 keeps its pages in a RecyclerView as its first child; that is
        // where the page's view holder is found.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // The page exists only after the advert list has arrived from the server and been laid
        // out.
        await(() -> pages.findViewHolderForAdapterPosition(0) != null);
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(5, toMain.getIntExtra("type", 0));
        assertEquals("https://example.org/promo", toMain.getStringExtra("path"));
        // MainActivity is started with the splash's intent, and it is MainActivity, not the
        // splash, that opens the poster.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent poster = shadowOf(main).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals("poster1.png", poster.getStringExtra("imgUrl"));
        // The click report is sent asynchronously, so the test waits for one whose JSON holds
        // "briedPointType":1.
        await(() -> AppApi.advertReports.stream().anyMatch(r -> r.contains("\"briedPointType\":1")));
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // The published package body is the plain string apk-bytes-2.0.0, which is compared with
        // the downloaded file's bytes below.
        AppApi.publish("2.0.0", 2, "faster", false, "apk-bytes-2.0.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version check answers from another thread, so the offer dialog appears only after
        // some looper rounds.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // peekType does not consume the started intent, so getNextStartedActivity below can still
        // take the install intent.
        await(() -> "application/vnd.android.package-archive".equals(peekType(main)));
        Uri apk = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("com.sc.clgg.custom.fileProvider", apk.getAuthority());
        // The download is saved under the app's external files directory as
        // Download/clgg_<version>.apk, here clgg_2.0.0.apk.
        File file = new File(main.getExternalFilesDir(null), "Download/clgg_2.0.0.apk");
        assertEquals("apk-bytes-2.0.0", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertFalse(main.isFinishing());
    }

    /**
     * Returns null while nothing has been started yet, otherwise the MIME type of the next started
     * intent.
     */
    private static String peekType(MainActivity main) {
        Intent next = shadowOf(main).peekNextStartedActivity();
        return next == null ? null : next.getType();
    }
}
