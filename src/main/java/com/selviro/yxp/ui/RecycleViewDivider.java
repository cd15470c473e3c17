/*
 * getItemOffsets reserves height px after every item and onDraw paints that same strip in the
 * paint colour, so both methods must follow the same geometry.
 */
package com.selviro.yxp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given height (px) and colour after each item: below it for VERTICAL lists, to its
 * right for HORIZONTAL ones.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final boolean vertical;
    private final int height;

    public RecycleViewDivider(Context context, int orientation, int height, int color) {
        // Any orientation other than VERTICAL is drawn as horizontal.
        this.vertical = orientation == LinearLayoutManager.VERTICAL;
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With height 2 in a vertical list this gives Rect(0, 0, 0, 2): a 2 px gap below every
        // item, the last one included.
        outRect.set(0, 0, vertical ? 0 : height, vertical ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only children currently attached are painted, which covers the items on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (vertical) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + height, child.getBottom(), paint);
            }
        }
    }
}
