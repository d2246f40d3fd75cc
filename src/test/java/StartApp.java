/*
 * Fills the static data of AppApi and HomeApi, then drives the app's screens under Robolectric. It
 * opens SplashAct and confirms consent, builds each next activity from the intent the previous one
 * started, and shows every guide page and three main tabs. A second SplashAct run is then followed
 * to MainActivity. show prints each screen's texts and draws its root view into a PNG file.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;
import com.sc.clgg.activity.GuideActivity;
import com.sc.clgg.activity.MainActivity;
import com.sc.clgg.activity.SplashAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.adapter.MainPagerAdapter;

import server.AppApi;
import server.HomeApi;
import server.BackendServer;

/**
 * Starts the app the way the host does (not a test; `mvn -B test -Pstart`): the backend stand-in, then App and the
 * launcher SplashAct under Robolectric; goes through consent, the guide and the main screen's tabs, then a second
 * start through the splash advert. Prints the texts of each screen and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        // BackendServer.get() is reached before any activity is built.
        System.out.println("Backend stand-in: " + BackendServer.get().baseUrl);
        // Three guide images are added, which the itemCount check below waits for.
        AppApi.guideImages.addAll(List.of("guide1.png", "guide2.png", "guide3.png"));
        AppApi.addAdvert("APP启动页", 5, "splash.png", "https://example.org/promo", null);
        AppApi.addAdvert("车轮滚滚首页", 5, "banner.png", "https://example.org/banner", null);
        HomeApi.notices.add(Map.of("id", "1", "top", "春运期间高速通行提示"));
        HomeApi.news.put("1", List.of(Map.of("id", "n1", "title", "ETC 新功能上线", "article", "…", "created", 1700000000000L)));
        // Map.of gives maps that cannot be changed and rejects null values, so every field here
        // must have a value. Each of a1 to a3 goes into both the menu and the user's menu ids.
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> app = Map.of("constantAppId", "a" + i, "appName", "应用" + i, "title", "应用" + i,
                    "appLink", "CLGG://ETC", "androidApplyVersion", 0, "isEnable", 1);
            HomeApi.menuApps.add(app);
            HomeApi.userMenuIds.add("a" + i);
        }
        HomeApi.layoutApps.put(1, List.of(Map.of("name", "车辆定位", "title", "车辆定位", "appLink", "CLGG://CarGPS",
                "androidApplyVersion", 0, "isEnable", 1)));
        // oneStop holds the menuApps list itself, so it lists the same three apps.
        HomeApi.oneStop.add(Map.of("serviceName", "ETC服务", "appEntities", HomeApi.menuApps));

        // setup() takes the activity through its create and resume steps, and visible() attaches
        // its window so views are laid out before drawing.
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().visible().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog consent = ShadowDialog.getLatestDialog();
        show("consent dialog", consent.getWindow().getDecorView());
        // Confirming lets the splash start its next activity, which next(splash) then takes.
        consent.findViewById(R.id.confirm).performClick();

        // Robolectric does not launch started activities itself, so each one is built from the
        // intent the previous screen sent.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(splash)).setup().visible().get();
        ViewPager2 pager = guide.findViewById(R.id.guide);
        await(() -> pager.getAdapter().getItemCount() == 3);
        // ViewPager2's first child is its internal RecyclerView, which is needed to reach the page
        // views.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        for (int i = 0; i < 3; i++) {
            // Switching without smooth scroll is immediate; the holder for that position has to
            // exist before the page is drawn.
            pager.setCurrentItem(i, false);
            int page = i;
            await(() -> pages.findViewHolderForAdapterPosition(page) != null);
            show("guide page " + (i + 1), guide);
        }
        // The enter button is taken from the last page, index 2.
        pages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.enter).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(guide)).setup().visible().get();
        MainPagerAdapter tabs = (MainPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
        for (int tab : new int[]{2, 3, 4}) {
            main.showTab(tab);
            // Running two seconds of the main looper's queued and delayed work lets the tab load
            // before it is drawn.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            show("main, tab " + tab + " (" + tabs.getItem(tab).getClass().getSimpleName() + ")", tabs.getItem(tab).getView());
        }

        System.out.println("== second start");
        SplashAct again = Robolectric.buildActivity(SplashAct.class).setup().visible().get();
        await(() -> again.findViewById(R.id.tv_skip).getVisibility() == View.VISIBLE);
        show("splash advert", again);
        // Six seconds of looper time lets the splash move on to MainActivity, whose intent
        // next(again) takes.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        show("main", Robolectric.buildActivity(MainActivity.class, next(again)).setup().visible().get());
    }

    /**
     * peek leaves the intent queued while waiting, and getNextStartedActivity removes it, so the
     * next call sees the following one.
     */
    private static Intent next(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void show(String screen, Activity activity) {
        show(screen + " (" + activity.getClass().getSimpleName() + ")", activity.getWindow().getDecorView());
    }

    private static void show(String screen, View root) {
        System.out.println("== " + screen + ": " + String.join(" | ", texts(root)));
        try {
            // Views that were never laid out have size 0, and createBitmap throws on a width or
            // height of 0, hence the minimum of 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Each run of characters that are not ASCII letters or digits becomes one underscore:
            // "guide page 1 (GuideActivity)" gives guide_page_1_GuideActivity_.png.
            File file = new File("target/screens/" + screen.replaceAll("[^A-Za-z0-9]+", "_") + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            System.out.println("   (no PNG: " + e + ")");
        }
    }
}
