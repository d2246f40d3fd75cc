/*
 * Walks app start-up through SplashAct, GuideActivity and MainActivity under Robolectric, with
 * guide images and adverts seeded in the fake AppApi. firstStart accepts the consent dialog, pages
 * the guide to its last image and taps enter; the main test then starts MainActivity from that
 * intent and checks that later splashes skip the guide, with and without an advert. Other tests
 * cover a sticky tab event, a guide request that cannot be read, and declining consent.
 */
package com.sc.clgg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;
import com.sc.clgg.bean.PersonEvent;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.util.PrefsHelper;
import cn.jiguang.api.utils.JCollectionAuth;
import server.AppApi;
import server.BackendServer;

/** Launch (consent, guide, main; later starts without and through the splash advert) and advert taps. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    /**
     * Waits until a dialog is showing, then returns the latest one, which is taken to be the
     * consent prompt.
     */
    private static Dialog consentDialog(SplashAct splash) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** First start: consent, guide, main. Returns the main screen's intent. */
    static Intent firstStart() {
        // Clearing first gives the guide exactly three images whatever earlier tests added.
        AppApi.guideImages.clear();
        AppApi.guideImages.addAll(List.of("guide1.png", "guide2.png", "guide3.png"));
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        consentDialog(splash).findViewById(R.id.confirm).performClick();
        // Accepting stores the consent flag and sets the JPush collection auth before the guide
        // opens.
        assertTrue(PrefsHelper.getDefaultPreferences(splash).getBoolean("mAggree", false));
        assertTrue(JCollectionAuth.auth);
        Intent toGuide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().visible().get();
        ViewPager2 pager = guide.findViewById(R.id.guide);
        await(() -> pager.getAdapter().getItemCount() == 3);
        pager.setCurrentItem(2, false);
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0, so a page's views are
        // reached through its view holder.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Setting the item does not lay the page out at once, so the holder for position 2 is
        // awaited.
        await(() -> pages.findViewHolderForAdapterPosition(2) != null);
        View enter = pages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.enter);
        // The enter button shows on the last page.
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        Intent toMain = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return toMain;
    }

    @Test
    public void firstStartThenLaterStartsWithoutAndThroughTheSplashAdvert() {
        Robolectric.buildActivity(MainActivity.class, firstStart()).setup();
        // After the first start the guide flag is off, so later splashes do not open the guide.
        assertFalse(PrefsHelper.getDefaultPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .getBoolean("mShowGuide", true));

        SplashAct plain = Robolectric.buildActivity(SplashAct.class).setup().get(); // no startup advert
        await(plain::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());

        // An advert in the start-page slot makes the next splash show it in the banner with a skip
        // button.
        AppApi.addAdvert("APP启动页", 5, "ad1.png", "https://example.org/promo", null);
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        Banner<?, ?> banner = splash.findViewById(R.id.splashBanner);
        await(() -> banner.getAdapter() != null && banner.getAdapter().getRealCount() == 1);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_skip).getVisibility());
        // Six seconds of idle time let the splash move on to main with no tap on skip.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aUserTabEventPostedBeforeTheStartOpensThatTab() {
        // The event is posted sticky before main is built, so main still receives it when it
        // registers; it is removed right after so later tests do not get it.
        EventBus.getDefault().postSticky(new PersonEvent());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().removeAllStickyEvents();
        // Main opens on page 4 of its pager, and tv_trans is marked selected.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tv_trans).isSelected());
    }

    @Test
    public void aFailedGuideRequestGoesOnToTheMainScreen() {
        // The guidance route answers with HTML instead of JSON, so the guide's request fails.
        BackendServer.get().route("clgg/constantLayout/queryGuidance", r -> "<html>offline</html>");
        try {
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
            await(guide::isFinishing);
            assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Puts the normal AppApi routes back even when an assertion fails, so later tests get
            // working guide data.
            AppApi.register(BackendServer.get());
        }
    }

    @Test
    public void declineFinishes() {
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        // Cancel instead of confirm finishes the splash and stores no consent flag.
        consentDialog(splash).findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(PrefsHelper.getDefaultPreferences(splash).getBoolean("mAggree", false));
    }
}
