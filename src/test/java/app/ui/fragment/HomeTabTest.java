/*
 * Starts MainActivity against HomeApi's in-memory home data and checks what the home tab shows and
 * opens. It covers the top, menu, notice, one-stop and news lists, pull-to-refresh, an empty home,
 * a login-gated menu item, customer service and an authorization-gated link. The static helpers
 * app, home, count and row are public so other tests can build menu entries and reach list rows.
 * The tab loads its data asynchronously after the activity starts, so every check on list contents
 * goes through await.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;
import com.sc.clgg.activity.MainActivity;
import com.sc.clgg.activity.WebActivity;
import com.sc.clgg.activity.login.InputPhoneNumActivity;
import com.sc.clgg.activity.my.MessageCenterActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.login.TestLogin;
import server.HomeApi;

/** Home tab lists, a menu item through DeepLinkRouter, customer service, finance link authorization. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends AppTestBase {
    @Before
    public void clearHome() {
        // HomeApi keeps static lists, so they are cleared before each test to stop one test's
        // entries showing up in the next.
        HomeApi.clear();
    }

    /**
     * Builds one app entry as HomeApi serves it. It holds the id, the name under both appName and
     * name, the link that DeepLinkRouter follows, isShow "1" and androidApplyVersion 0. fill uses
     * the same shape for top, menu and one-stop apps.
     */
    public static Map<String, Object> app(String id, String name, String link) {
        Map<String, Object> m = new HashMap<>();
        m.put("constantAppId", id);
        m.put("appName", name);
        m.put("name", name);
        m.put("appLink", link);
        m.put("isShow", "1");
        m.put("androidApplyVersion", 0);
        return m;
    }

    /** Two of everything on the home tab. */
    private static void fill() {
        for (int i = 1; i <= 2; i++) {
            // Top apps are filed under layout key 1 and news under category "1". computeIfAbsent
            // creates each list on the first pass, so both rounds add to the same list and each
            // ends with two items.
            HomeApi.layoutApps.computeIfAbsent(1, k -> new ArrayList<>()).add(app("t" + i, "顶部" + i, "CLGG://News"));
            HomeApi.menuApps.add(app("m" + i, "菜单" + i, "CLGG://User/Message"));
            // Each menu app also goes into userMenuIds, as every menu test here does.
            HomeApi.userMenuIds.add("m" + i);
            Map<String, Object> notice = new HashMap<>();
            notice.put("top", "公告" + i);
            HomeApi.notices.add(notice);
            Map<String, Object> tab = new HashMap<>();
            tab.put("serviceName", "服务" + i);
            List<Map<String, Object>> apps = new ArrayList<>();
            apps.add(app("s" + i, "服务应用" + i, "CLGG://ETC"));
            // Each one-stop tab carries a single app in appEntities.
            tab.put("appEntities", apps);
            HomeApi.oneStop.add(tab);
            Map<String, Object> row = new HashMap<>();
            row.put("id", String.valueOf(i));
            row.put("title", "新闻" + i);
            row.put("created", 0L);
            HomeApi.news.computeIfAbsent("1", k -> new ArrayList<>()).add(row);
        }
    }

    /**
     * Returns the HomeFragment's view from the fragment manager and fails the test if the tab is
     * absent.
     */
    public static View home(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) return f.requireView();
        throw new AssertionError("no home tab");
    }

    public static int count(View home, int id) {
        // The lookup starts from the window's root view, so it covers the whole screen, not only
        // the fragment's view. A list with no adapter yet counts as empty.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) home.getRootView().findViewById(id)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public static View row(View home, int id, int position) {
        RecyclerView list = home.getRootView().findViewById(id);
        // Measures and lays out the list at a fixed 1080 × 4000 px so it binds its rows; with no
        // layout pass no view holder exists and the lookup returns null. A row beyond that height
        // is not bound either, and reading itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsTheListsAndRefreshReloads() {
        fill();
        MainActivity activity = start();
        View home = home(activity);
        // Waits for every section at once: two top apps, two menu apps, two news rows, one notice
        // view and two one-stop service views.
        await(() -> count(home, R.id.rv_home_top) == 2 && count(home, R.id.rv_home_app) == 2 && count(home, R.id.rv_news) == 2
                && ((ViewGroup) home.findViewById(R.id.rv_notice)).getChildCount() == 1
                && ((ViewGroup) home.getRootView().findViewById(R.id.linearlayoutStationServ)).getChildCount() == 2);
        assertEquals("菜单2", ((TextView) row(home, R.id.rv_home_app, 1).findViewById(R.id.tv_item_menu_title)).getText().toString());
        // Both notices are shown in a single text view, one per line.
        assertEquals("公告1\n公告2", ((TextView) ((ViewGroup) home.findViewById(R.id.rv_notice)).getChildAt(0)).getText().toString());
        assertEquals(1, count(home, R.id.rv_car));

        HomeApi.menuApps.add(app("m3", "菜单3", "CLGG://News"));
        HomeApi.userMenuIds.add("m3");
        ((SmartRefreshLayout) home.findViewById(R.id.homeRefreshLayout)).autoRefresh();
        await(() -> count(home, R.id.rv_home_app) == 3);
    }

    @Test
    public void emptyListsShowNothing() {
        MainActivity activity = start();
        View home = home(activity);
        // With no data the notice section is hidden and the menu list stays empty. Both are polled
        // because loading is asynchronous.
        await(() -> home.findViewById(R.id.ll_fg_home_notice).getVisibility() == View.GONE && count(home, R.id.rv_home_app) == 0);
        assertEquals(0, count(home, R.id.rv_news));
        assertEquals(0, ((ViewGroup) home.getRootView().findViewById(R.id.linearlayoutStationServ)).getChildCount());
    }

    @Test
    public void menuItemOpensItsScreenBehindTheLogin() {
        fill();
        MainActivity activity = start();
        View home = home(activity);
        await(() -> count(home, R.id.rv_home_app) == 2);
        // Logged out, the menu item opens the phone-number login instead of its own screen.
        row(home, R.id.rv_home_app, 0).performClick();
        assertEquals(InputPhoneNumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestLogin.logIn("13800000031");
        row(home, R.id.rv_home_app, 0).performClick();
        assertEquals(MessageCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customerServiceOpensTheChatWithTheUser() {
        TestLogin.logIn("13800000032");
        MainActivity activity = start();
        // The customer-service view opens a web chat whose URL ends with the logged-in phone.
        home(activity).findViewById(R.id.tv_fg_home_user).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("url").endsWith("13800000032"));
    }

    @Test
    public void financeLinkAsksForAuthorization() {
        HomeApi.menuApps.add(app("f", "金融", "CLGG://Insurance"));
        HomeApi.userMenuIds.add("f");
        TestLogin.logIn("13800000033");
        MainActivity activity = start();
        View home = home(activity);
        await(() -> count(home, R.id.rv_home_app) == 1);
        row(home, R.id.rv_home_app, 0).performClick();
        // Without an authorized link, the tap only shows the no-permission toast and starts
        // nothing.
        await(() -> "暂无权限".equals(ShadowToast.getTextOfLatestToast()));

        // Once zulinH5 is authorized, the same tap must open a screen on that URL.
        HomeApi.authorizedLinks.put("zulinH5", "http://127.0.0.1/lease");
        row(home, R.id.rv_home_app, 0).performClick();
        await(() -> {
            // peek reads the queue without removing from it, so repeated polls keep looking at the
            // same head until the router's start arrives.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && "http://127.0.0.1/lease".equals(next.getStringExtra("url"));
        });
    }
}
