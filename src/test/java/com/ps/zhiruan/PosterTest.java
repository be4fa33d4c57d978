/*
 * Checks the template grid and category list of MainActivity against a Backend started for each
 * test, whose signing secret setUp sets and one test changes. open builds the activity and looks
 * up the grid and the list, count and title read the grid through its adapter and its bound rows,
 * and drag sends a down, move and up gesture to the refresh layout. Requests answer on other
 * threads, so each test polls with Screens.waitFor before it checks.
 */
package com.ps.zhiruan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.SPUtils;
import com.ps.zhiruan.adapter.HbLeftListAdapter;
import com.ps.zhiruan.fragment.ui.BillFragment;
import com.ps.zhiruan.view.ui.WebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zhiruan.backend.Backend;

/** The home tab: templates by category, search, paging, and a template's page. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest {
    private Backend backend;
    private Application app;
    private ActivityController<MainActivity> main;
    /**
     * Set by open; null until a test calls it.
     */
    private RecyclerView grid;
    private ListView kinds;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // badSignToastsAndACategoryTapAsksAgain changes only the secret to make the backend answer
        // with a signature error, then puts this pair back.
        backend.setTemplateSecret("YOUR_API_ID", "YOUR_API_SECRET");
        app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "isfirstu", "0");
        SPUtils.put(app, "miok", "1");
    }

    @After
    public void tearDown() {
        // Assumes open ran, as every test here does.
        main.pause().stop().destroy();
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        grid = main.get().findViewById(R.id.hb_rectcleview);
        kinds = main.get().findViewById(R.id.id_listview_list);
    }

    private int count() {
        return grid.getAdapter().getItemCount();
    }

    private String title(int position) {
        // Scrolling and a fixed-size layout make the grid bind the row;
        // findViewHolderForAdapterPosition gives null for a row that is not bound.
        grid.scrollToPosition(position);
        Screens.layout(grid);
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.hb_title)).getText().toString();
    }

    /** A drag on the refresh layout from y0 to y1. */
    private void drag(float y0, float y1) {
        View refresh = main.get().findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        // Down at y0, move to y1 after 50 ms, up after 100 ms, all at x 50: 900 to 300 pulls up,
        // 300 to 900 pulls down.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y1, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    @Test
    public void opensWithTheFirstCategorysFirstPage() {
        open();
        Screens.waitFor(() -> count() == 10);
        assertEquals("开业手机海报", title(0));
        assertEquals(46, kinds.getAdapter().getCount());
        assertTrue(kinds.getAdapter().getView(0, null, kinds).isSelected());
    }

    @Test
    public void categoryTapLoadsItsFirstPage() {
        open();
        Screens.waitFor(() -> count() == 10);
        shadowOf(kinds).performItemClick(2);
        Screens.waitFor(() -> count() == 2);
        assertEquals("早安每日一签", title(0));
        assertEquals(2, ((HbLeftListAdapter) kinds.getAdapter()).getmCurrentItem());
        assertTrue(kinds.getAdapter().getView(2, null, kinds).isSelected());
    }

    @Test
    public void searchRefreshesWithTheKeyword() {
        open();
        Screens.waitFor(() -> count() == 10);
        ((EditText) main.get().findViewById(R.id.et_four)).setText("促销");
        main.get().findViewById(R.id.search_tv).performClick();
        Screens.waitFor(() -> count() == 1);
        assertEquals("促销手机海报", title(0));
        ((EditText) main.get().findViewById(R.id.et_four)).setText("没有这个");
        main.get().findViewById(R.id.search_tv).performClick();
        // A search with no match empties the grid instead of keeping the old rows.
        Screens.waitFor(() -> count() == 0);
    }

    @Test
    public void pullUpAtTheEndAppendsAndPullDownReloads() {
        open();
        Screens.waitFor(() -> count() == 10);
        int[] inserted = new int[2];
        // Records the last inserted range, to tell an append from a full reload.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int n) {
                inserted[0] = start;
                inserted[1] = n;
            }
        });
        // Scrolls to the last row so the pull-up happens at the end of the list.
        title(9);
        drag(900, 300);
        Screens.waitFor(() -> count() == 14);
        // Page 2 adds four rows at positions 10 to 13.
        assertArrayEquals("page 2 is inserted after page 1", new int[]{10, 4}, inserted);
        assertEquals("健身手机海报", title(13));
        drag(900, 300);
        // There is no further page: the grid stays at 14 after the looper settles.
        Screens.settle();
        assertEquals(14, count());
        // Back at the top, a pull-down reloads only the first page of 10 rows.
        title(0);
        drag(300, 900);
        Screens.waitFor(() -> count() == 10);
    }

    @Test
    public void badSignToastsAndACategoryTapAsksAgain() {
        backend.setTemplateSecret("YOUR_API_ID", "changed");
        open();
        // The secret no longer matches, so the first load is refused.
        Screens.waitFor(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        backend.setTemplateSecret("YOUR_API_ID", "YOUR_API_SECRET");
        shadowOf(kinds).performItemClick(1);
        // Read right after the tap with no looper run in between; the new list arrives only later.
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
        Screens.waitFor(() -> count() == 3);
        assertEquals("年终总结长图海报", title(0));
    }

    @Test
    public void badTokenToastsTheServicesMessage() throws Exception {
        open();
        Screens.waitFor(() -> count() == 10);
        java.lang.reflect.Field token = BillFragment.class.getDeclaredField("accessToken");
        token.setAccessible(true);
        // Overwrites the private accessToken of the fragment at R.id.two by reflection, so the
        // next request carries a token the backend rejects.
        token.set(main.get().getSupportFragmentManager().findFragmentById(R.id.two), "expired");
        shadowOf(kinds).performItemClick(3);
        Screens.waitFor(() -> "api_token无效".equals(ShadowToast.getTextOfLatestToast()));
        // The failed request leaves the first category's ten rows in place.
        assertEquals(10, count());
    }

    @Test
    public void templateTapLogsInFirstThenOpensTheTemplate() {
        open();
        Screens.waitFor(() -> count() == 10);
        title(0);
        // setUp stores no token, so this first tap must log in and save one.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.waitFor(() -> !"".equals(SPUtils.get(app, "token", "")));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The next started screen is the template page, so the first tap started none.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("开业手机海报", intent.getStringExtra("title"));
        assertEquals("1001", intent.getStringExtra("kindId"));
        assertEquals(backend.base() + "/img/t1001.png", intent.getStringExtra("url"));

        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("开业手机海报", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        // The page shows the template title and loads the template's image URL in its WebView.
        assertEquals(backend.base() + "/img/t1001.png", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.txt_back).performClick();
        assertTrue(page.isFinishing());
        // A new instance, since the first one finished; this one is closed with the hardware back
        // key, down then up.
        WebviewActivity back = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
    }
}
