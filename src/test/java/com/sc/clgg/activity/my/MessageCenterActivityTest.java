/*
 * Builds MessageCenterActivity against message lists stored in HomeApi and checks its tabs through
 * their RecyclerViews. Each message is a plain map made by message(), and the activity reads it
 * from HomeApi by a numeric tab key. rows() forces a layout pass so row views exist to be read and
 * clicked. Because the test keeps references to the same maps it stored, it can see the server
 * change a message's isRead flag.
 */
package com.sc.clgg.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;
import com.sc.clgg.activity.WebActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.HomeApi;

/** The messages centre lists, pages, opens a message and reports it read. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest extends AppTestBase {
    @Before
    public void clearHome() {
        // HomeApi's tables are static and outlive a single test, so they are emptied before each
        // one.
        HomeApi.clear();
    }

    /**
     * jumpParams is a JSON object with one id field; the first test expects it to become the query
     * "?id=s1" on androidUrl when the message is opened.
     */
    static Map<String, Object> message(String id) {
        Map<String, Object> m = new HashMap<>();
        m.put("batchId", id);
        m.put("msgTitle", "通知" + id);
        m.put("msgGeneralize", "内容" + id);
        m.put("isRead", false);
        m.put("jumpType", 1);
        m.put("triggerType", 5);
        m.put("androidUrl", "http://127.0.0.1/page");
        m.put("jumpParams", "{\"id\":\"" + id + "\"}");
        return m;
    }

    /** Lays the list out and returns its rows. */
    static List<View> rows(RecyclerView list) {
        // Robolectric does no real layout pass, so the list is measured and laid out by hand at a
        // fixed 1080 by 20000 size; only rows that fit in that height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        // getChildCount counts the row views that were laid out, not the adapter's items.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    @Test
    public void listsPagesOpensAndMarksRead() {
        List<Map<String, Object>> system = new ArrayList<>();
        for (int i = 1; i <= 12; i++) system.add(message("s" + i));
        // Twelve messages under key 3 fill the systemMessaRv list. The first load shows 10, and
        // the manual load-more brings the count to 12.
        HomeApi.messages.put(3, system);
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.systemMessaRv);
        await(() -> list.getAdapter().getItemCount() == 10);
        ((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoLoadMore();
        await(() -> list.getAdapter().getItemCount() == 12);
        View first = rows(list).get(0);
        assertEquals("通知s1", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());

        first.findViewById(R.id.consMessageContent).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page?id=s1", started.getStringExtra("url"));
        await(() -> Boolean.TRUE.equals(system.get(0).get("isRead")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherTabsListTheirMessagesAndEmptyShowsNoMessage() {
        List<Map<String, Object>> acts = new ArrayList<>();
        acts.add(message("a1"));
        acts.add(message("a2"));
        HomeApi.messages.put(5, acts);
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // Nothing is stored under key 3 here, so the system tab shows its empty view before the
        // activity tab is opened.
        await(() -> activity.findViewById(R.id.noMessageSystem).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tab_activity).performClick();
        RecyclerView list = activity.findViewById(R.id.activityMessaRv);
        await(() -> list.getAdapter().getItemCount() == 2);
        // Rows follow the stored order, so row 1 is the second message, "a2".
        assertEquals("通知a2", ((TextView) rows(list).get(1).findViewById(R.id.tvTitleActy)).getText().toString());

        Map<String, Object> etc = new HashMap<>();
        etc.put("topic", "退回补件");
        etc.put("content", "资料需补充，请查看开卡进度");
        etc.put("messageTime", "2026-12-01 10:00");
        // ETC messages use their own list in HomeApi, not the keyed message map.
        HomeApi.etcMessages.add(etc);
        activity.findViewById(R.id.tab_etc).performClick();
        RecyclerView etcList = activity.findViewById(R.id.rv_etc_message);
        await(() -> etcList.getAdapter().getItemCount() == 1);
        assertEquals("退回补件", ((TextView) rows(etcList).get(0).findViewById(R.id.tv_type)).getText().toString());
    }
}
