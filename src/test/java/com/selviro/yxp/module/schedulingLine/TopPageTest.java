/*
 * Walks the scheduled-line booking flow from the top page: the search confirm button opens
 * SearchResult, and its order button opens ConfirmOrder, whose content starts with a "确认订单" title.
 * next checks each hand-off and builds the following screen from the exact intent that was sent.
 */
package com.selviro.yxp.module.schedulingLine;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopPageTest {

    /**
     * Fails unless the next started intent targets cls, then builds and sets up that activity from
     * the same intent so any extras reach it.
     */
    private static Activity next(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void searchThenOrderReachesConfirmOrder() throws Exception {
        TopPage top = TestSupport.start(TopPage.class);
        TestSupport.click(top.findViewById(R.id.search_confirm));
        Activity result = next(top, SearchResult.class);
        TestSupport.click(result.findViewById(R.id.order));
        Activity confirm = next(result, ConfirmOrder.class);
        assertFalse(confirm.isFinishing());
        // The title is the first child of the page's root view inside android.R.id.content,
        // because it has no id of its own.
        ViewGroup page = (ViewGroup) ((ViewGroup) confirm.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("确认订单", ((TextView) page.getChildAt(0)).getText().toString());
    }
}
