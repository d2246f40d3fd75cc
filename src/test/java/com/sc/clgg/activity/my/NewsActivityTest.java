/*
 * Starts NewsActivity with the title and position extras and checks the list it fills from
 * HomeApi.news, keyed by category string. One test seeds two categories and checks that only the
 * one named by the position extra is listed. It then checks that tapping a row starts an article
 * page with a URL built from the row's id. The other test leaves the table empty and expects the
 * empty text.
 */
package com.sc.clgg.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config2.EnvConfig;
import server.HomeApi;

/** The news page of a category, started with the extras the News link passes. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest extends AppTestBase {
    @Before
    public void clearHome() {
        // HomeApi's tables are static, so they are emptied before each test.
        HomeApi.clear();
    }

    private static Map<String, Object> row(String id, String title) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("title", title);
        m.put("article", "正文" + id);
        // A fixed creation time of 0 keeps the rows identical between runs.
        m.put("created", 0L);
        return m;
    }

    private static NewsActivity start() {
        // position "1" selects the HomeApi.news key "1". title is passed on as the name extra of
        // the article page.
        return Robolectric.buildActivity(NewsActivity.class,
                new Intent().putExtra("title", "新闻资讯").putExtra("position", "1")).setup().get();
    }

    @Test
    public void showsTheCategoryAndOpensAnArticle() {
        List<Map<String, Object>> news = new ArrayList<>();
        news.add(row("7", "新闻一"));
        news.add(row("8", "新闻二"));
        HomeApi.news.put("1", news);
        List<Map<String, Object>> notices = new ArrayList<>();
        notices.add(row("9", "公告"));
        // The single row under "11" must not show up; the count of 2 below proves the list reads
        // only key "1".
        HomeApi.news.put("11", notices);
        NewsActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.rv_news);
        await(() -> list.getAdapter().getItemCount() == 2);
        List<View> rows = MessageCenterActivityTest.rows(list);
        assertEquals("新闻二", ((TextView) rows.get(1).findViewById(R.id.tv_title_new)).getText().toString());
        // Tapping row 0 (id "7") starts a page with url = FRONT_URL +
        // "favorite/news?code=1001&id=7" and the category title as its name.
        rows.get(0).findViewById(R.id.ll_message_content_new).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnvConfig.FRONT_URL + "favorite/news?code=1001&id=7", started.getStringExtra("url"));
        assertEquals("新闻资讯", started.getStringExtra("name"));
    }

    @Test
    public void noNewsShowsTheEmptyText() {
        NewsActivity activity = start();
        // After clear() there are no rows for key "1", so the list stays empty and tv_no_news
        // becomes visible.
        await(() -> activity.findViewById(R.id.tv_no_news).getVisibility() == View.VISIBLE);
    }
}
