/*
 * Covers three screens fed by app entries: the menu editor opened from the home grid, the menu
 * search and the one-stop service list. The editor test seeds HomeApi with three apps and a user
 * menu, opens the editor through the grid's "all" entry and checks that the saved order reaches
 * both the server and the home grid. Search and the service list get their apps as JSON in the
 * "common_field" extra, and a tap on an entry either starts a screen or finishes with a "type"
 * result. RecyclerViews are measured and laid out by hand so their view holders exist before a
 * click.
 */
package com.sc.clgg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;
import com.sc.clgg.activity.my.NewsActivity;
import com.sc.clgg.activity.my.StationServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.login.TestLogin;
import app.ui.fragment.HomeTabTest;
import server.HomeApi;

/** Menu editor (from the home grid's "all" entry), menu search, one-stop service list. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest extends AppTestBase {
    /**
     * AppTestBase.reset clears AppApi but not HomeApi, so the menu data is cleared here before
     * every test.
     */
    @Before
    public void clearHome() {
        HomeApi.clear();
    }

    /**
     * Without a measure and layout pass the RecyclerView has no view holders, and
     * findViewHolderForAdapterPosition returns null; the fixed 1080×4000 size leaves room for
     * every row these tests click.
     */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void editorSavesTheMenuAndTheHomeGridShowsIt() {
        // Three apps exist, but the user's menu holds only "m1" and "all", so the home grid first
        // shows two entries.
        HomeApi.menuApps.add(HomeTabTest.app("m1", "菜单1", "CLGG://News"));
        HomeApi.menuApps.add(HomeTabTest.app("m2", "菜单2", "CLGG://Notice"));
        HomeApi.menuApps.add(HomeTabTest.app("all", "全部", null));
        HomeApi.userMenuIds.add("m1");
        HomeApi.userMenuIds.add("all");
        TestLogin.logIn("13800000041");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = HomeTabTest.home(main);
        await(() -> HomeTabTest.count(home, R.id.rv_home_app) == 2);
        // Position 1 is the "all" entry, which starts MenuEditActivity for a result instead of an
        // app.
        HomeTabTest.row(home, R.id.rv_home_app, 1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MenuEditActivity.class.getName(), request.intent.getComponent().getClassName());

        MenuEditActivity editor = Robolectric.buildActivity(MenuEditActivity.class, request.intent).setup().get();
        // Both lists load from the server: three apps in all, two in the user's menu.
        await(() -> ((RecyclerView) editor.findViewById(R.id.rv_all_menu)).getAdapter().getItemCount() == 3
                && ((RecyclerView) editor.findViewById(R.id.rv_my_menu)).getAdapter().getItemCount() == 2);
        // The first tap on tv_menu_edit switches to editing; only in that mode does tapping "m2"
        // in the full list add it to the user's menu, which then holds 3.
        editor.findViewById(R.id.tv_menu_edit).performClick();
        row(editor, R.id.rv_all_menu, 1).performClick();
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.rv_my_menu)).getAdapter().getItemCount());
        // The second tap saves and finishes; the new entry is added at the end, giving m1, all, m2
        // on the server.
        editor.findViewById(R.id.tv_menu_edit).performClick();
        await(editor::isFinishing);
        assertEquals(List.of("m1", "all", "m2"), HomeApi.userMenuIds);

        // Robolectric does not return results by itself, so the editor's result intent is handed
        // to MainActivity by hand, after which the grid shows three entries with 菜单2 at position
        // 2.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(3, HomeTabTest.count(home, R.id.rv_home_app));
        assertEquals("菜单2", ((TextView) HomeTabTest.row(home, R.id.rv_home_app, 2).findViewById(R.id.tv_item_menu_title)).getText().toString());
    }

    @Test
    public void searchFindsAppsByNameAndReturnsTheTab() {
        // Names are matched by substring: "车辆" finds 车辆定位 and 车辆保险, "没有" finds nothing and hides
        // the list, "定位" finds only 车辆定位.
        List<Map<String, Object>> apps = new ArrayList<>();
        apps.add(HomeTabTest.app("1", "车辆定位", "CLGG://CarNetworking"));
        apps.add(HomeTabTest.app("2", "新闻资讯", "CLGG://News"));
        apps.add(HomeTabTest.app("3", "车辆保险", "CLGG://Insurance"));
        MenuSearchActivity search = Robolectric.buildActivity(MenuSearchActivity.class,
                new Intent().putExtra("common_field", new Gson().toJson(apps))).setup().get();
        ((EditText) search.findViewById(R.id.et_menu_search)).setText("车辆");
        search.findViewById(R.id.tv_menu_search).performClick();
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.rv_menu_search)).getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.et_menu_search)).setText("没有");
        search.findViewById(R.id.tv_menu_search).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.rv_menu_search).getVisibility());

        ((EditText) search.findViewById(R.id.et_menu_search)).setText("定位");
        search.findViewById(R.id.tv_menu_search).performClick();
        row(search, R.id.rv_menu_search, 0).performClick();
        assertTrue(search.isFinishing());
        assertEquals(3, shadowOf(search).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void oneStopListOpensAnAppOrReturnsTheTab() {
        // Mirrors a service answer: "success" true and "data" holding two tabs, each with a news
        // app and a car-networking app.
        Map<String, Object> service = new HashMap<>();
        List<Map<String, Object>> tabs = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> tab = new HashMap<>();
            tab.put("serviceName", "服务" + i);
            List<Map<String, Object>> entries = new ArrayList<>();
            entries.add(HomeTabTest.app("n" + i, "资讯" + i, "CLGG://News"));
            entries.add(HomeTabTest.app("c" + i, "车联网" + i, "CLGG://CarNetworking"));
            tab.put("appEntities", entries);
            tabs.add(tab);
        }
        service.put("success", true);
        service.put("data", tabs);
        StationServiceActivity list = Robolectric.buildActivity(StationServiceActivity.class,
                new Intent().putExtra("common_field", new Gson().toJson(service))).setup().get();
        ViewGroup sections = list.findViewById(R.id.stationSerLinelayout);
        // One section is added per tab, in the order of "data", so the second section carries 服务2.
        assertEquals(2, sections.getChildCount());
        assertEquals("服务2", ((TextView) sections.getChildAt(1).findViewById(R.id.name_station_service)).getText().toString());
        RecyclerView first = sections.getChildAt(0).findViewById(R.id.rv_station_service);
        first.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        first.layout(0, 0, 1080, 4000);
        // The news entry starts NewsActivity and leaves the list open; the car-networking entry
        // finishes it with type 3, as in the search.
        first.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(NewsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        first.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(list.isFinishing());
        assertEquals(3, shadowOf(list).getResultIntent().getIntExtra("type", 0));
    }
}
