// Stand-in for the AMap search SDK's PoiSearch: keyword search in a city over the stand-in table of places (see Places).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Places whose name or snippet holds the keyword, in the query's city (any city when it is empty); on the main thread. */
    public void searchPOIAsyn() {
        final ArrayList<PoiItem> pois = new ArrayList<>();
        for (String[] row : Places.rows()) {
            if (row[0].equals("poi") && row[3].startsWith(query.city) && !query.keyword.isEmpty()
                    && (row[1].contains(query.keyword) || row[2].contains(query.keyword))) {
                pois.add(new PoiItem(row[1], row[2], row[3], row[4], Places.point(row), -1));
            }
        }
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onPoiSearched(new PoiResult(pois), AMapException.CODE_AMAP_SUCCESS));
    }

    public static class Query {
        final String keyword;
        final String city;

        /** category is empty at every call site, so the keyword alone selects. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }
}
