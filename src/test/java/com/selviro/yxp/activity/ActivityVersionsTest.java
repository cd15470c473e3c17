/*
 * Robolectric tests of the version history list's paging, run for a logged-in passenger. The list
 * fills itself until the screen is full, loads the next page when the last row is bound, starts
 * over from page 1 on a pull, and asks again for a page that failed. The backend serves seven
 * versions, newest first, three to a page.
 */
package com.selviro.yxp.activity;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;
import com.selviro.yxp.adapter.VersionAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;

import static com.selviro.yxp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityVersionsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.login("13900000061");
    }

    /**
     * Version code of the row's item; the cast assumes the list uses VersionAdapter.
     */
    private static String row(RecyclerView list, int position) {
        return ((VersionAdapter) list.getAdapter()).getItem(position).getVersionCode();
    }

    @Test
    public void pagesThroughTheHistoryAndStartsOverOnPull() throws Exception {
        ActivityVersions versions = TestSupport.start(ActivityVersions.class);
        RecyclerView list = versions.findViewById(R.id.act_versions);
        SwipeRefreshLayout swipe = versions.findViewById(R.id.swipeLayout);
        // page 1 (three rows, newest first) leaves the screen unfilled, so page 2 follows by itself
        idleUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("1.0.6.0", row(list, 0));
        assertEquals("1.0.3.0", row(list, 3));
        assertFalse(swipe.isRefreshing());
        // scrolled to the bottom, the last row is bound and asks for the next page
        list.scrollToPosition(5);
        // Gives the list time to lay out and bind the last row before waiting for the seventh
        // item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idleUntil(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("1.0.0.0", row(list, 6));

        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // is read and called the way a pull would call it.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        list.scrollBy(0, -500); // before page 1 is back: the emptied list binds no old rows
        // The refresh empties the adapter at once, before the server replies.
        assertEquals(0, list.getAdapter().getItemCount());
        idleUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("1.0.6.0", row(list, 0));
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        BackendServer server = TestSupport.server();
        ActivityVersions versions = TestSupport.start(ActivityVersions.class);
        RecyclerView list = versions.findViewById(R.id.act_versions);
        idleUntil(() -> list.getAdapter().getItemCount() == 6);
        // With the server stopped the page request fails and a toast is shown. The finally block
        // restarts the server even if that wait fails, so later tests still have a backend.
        server.stop();
        try {
            list.scrollToPosition(5);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            server.restart();
        }
        // each failure redraws the rows, and the bound last row asks again
        idleUntil(() -> {
            // Idling inside the condition lets the redraw and rebind that trigger the retry happen
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 7;
        });
        assertEquals("1.0.0.0", row(list, 6));
    }
}
