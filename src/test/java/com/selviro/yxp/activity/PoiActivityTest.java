/*
 * Tests the place-search screen in its two modes, start ("1") and destination ("2"). Setup logs in
 * a passenger and places an order between the two Zhengzhou stations, and the tests expect those
 * places at the top of the list. Helpers force a full layout of a RecyclerView so its rows can be
 * read or tapped, and they drive the city picker. The tests cover the search box, the category
 * buttons, switching city, and the AddressModel JSON returned when a row is tapped.
 */
package com.selviro.yxp.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;
import com.selviro.yxp.bean.AddressModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoiActivityTest {
    private PoiActivity poi;

    @Before
    public void setUp() throws Exception {
        TestSupport.login("13800000002");
        MapCallActivityTest.order();
    }

    /** The list (or the city picker's list) laid out whole. */
    private RecyclerView list(int id) {
        View view = poi.findViewById(id);
        RecyclerView list = (RecyclerView) (view instanceof RecyclerView ? view : ((ViewGroup) view).getChildAt(0));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }

    private List<String> rows(int id) {
        RecyclerView list = list(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is either a TextView or a group whose first child is the TextView that holds
            // its label.
            texts.add(((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0))).getText().toString());
        }
        return texts;
    }

    private void tap(int id, int row) throws Exception {
        TestSupport.click(list(id).getChildAt(row));
    }

    /**
     * The helper opens the city picker, taps the given row, and waits until the place list equals
     * exactly the given names. With no names it waits for an empty list. It then returns the city
     * label.
     */
    private String city(int row, String... first) throws Exception {
        TestSupport.click(poi.findViewById(R.id.poi_city));
        tap(R.id.indexableLayout, row);
        TestSupport.idleUntil(() -> rows(R.id.poi_list).equals(Arrays.asList(first)));
        return ((TextView) poi.findViewById(R.id.poi_city)).getText().toString();
    }

    @Test
    public void showsHistorySearchesPicksCityAndReturnsAddress() throws Exception {
        MapActivityTest.locate(34.7541, 113.6655);
        poi = TestSupport.start(PoiActivity.class, "type", "1");
        assertEquals("您从哪儿上车？", ((EditText) poi.findViewById(R.id.poi_search)).getHint().toString());
        TestSupport.idleUntil(() -> rows(R.id.poi_list).indexOf("郑州火车站") == 0);
        ((EditText) poi.findViewById(R.id.poi_search)).setText("火车站");
        TestSupport.idleUntil(() -> rows(R.id.poi_list).equals(Arrays.asList("郑州火车站")));
        // Each category button is expected to fill the list with places whose names contain its
        // keyword. The buttons and keywords are matched by index.
        int[] buttons = {R.id.poi_radio_1, R.id.poi_radio_2, R.id.poi_radio_3, R.id.poi_radio_4, R.id.poi_radio_5};
        String[] keywords = {"商场", "医院", "汽车站", "学校", "酒店"};
        for (int i = 0; i < buttons.length; i++) {
            String keyword = keywords[i];
            TestSupport.click(poi.findViewById(buttons[i]));
            TestSupport.idleUntil(() -> !rows(R.id.poi_list).isEmpty()
                    && rows(R.id.poi_list).stream().allMatch(t -> t.contains(keyword)));
        }

        TestSupport.click(poi.findViewById(R.id.poi_city));
        assertEquals(View.GONE, poi.findViewById(R.id.poi_list).getVisibility());
        List<String> cities = rows(R.id.indexableLayout);
        // Row 0 is the current-city header, row 1 the located city, and row 2 the hot-city header.
        // Further down, rows 15 to 17 are the "L" section header and its cities.
        assertEquals(Arrays.asList("当前城市", "郑州市", "★热门城市", "郑州市", "开封市"), cities.subList(0, 5));
        assertEquals(Arrays.asList("L", "漯河市", "洛阳市"), cities.subList(15, 18));
        assertEquals("开封市", city(4, "开封火车站"));
        assertEquals("洛阳市", city(17, "洛阳火车站"));
        assertEquals("郑州市", city(1, "郑州火车站"));
        assertEquals(View.GONE, poi.findViewById(R.id.indexableLayout).getVisibility());

        // Tapping the first row returns RESULT_OK with the place as AddressModel JSON under
        // "address", and closes the screen.
        tap(R.id.poi_list, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(poi).getResultCode());
        AddressModel picked = new Gson().fromJson(shadowOf(poi).getResultIntent().getStringExtra("address"), AddressModel.class);
        assertEquals(Arrays.asList("郑州火车站", "二七区二马路82号", "113.6589,34.7458", "郑州市"),
                Arrays.asList(picked.getAddr(), picked.getAddrDetail(), picked.getPosition(), picked.getCityName()));
        assertTrue(poi.isFinishing());
    }

    @Test
    public void destinationHistoryAndCityChoiceWithoutFixOrText() throws Exception {
        poi = TestSupport.start(PoiActivity.class, "type", "2");
        assertEquals("去哪儿？", ((EditText) poi.findViewById(R.id.poi_search)).getHint().toString());
        TestSupport.idleUntil(() -> rows(R.id.poi_list).indexOf("郑州东站") == 0);
        TestSupport.click(poi.findViewById(R.id.poi_city));
        // No fix is set in this test, so the current-city row still reads "定位中...".
        assertEquals("定位中...", rows(R.id.indexableLayout).get(1));
        assertEquals("郑州市", city(1, "郑州东站"));
        // After switching to 开封市 the list is expected to be empty.
        assertEquals("开封市", city(4));
    }
}
