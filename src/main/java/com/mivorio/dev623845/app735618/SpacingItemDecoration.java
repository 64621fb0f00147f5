/*
 * Converts a dp gap to pixels once and gives every item half of it on each side, so two neighbours
 * end up one full gap apart.
 */
package com.mivorio.dev623845.app735618;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces grid items by the given number of dp, converted at the screen's density.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(Context context, float dp) {
        // The cast truncates: 2.5 dp at density 1.5 is 3.75 px, stored as 3.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: 8 dp at density 2 is 16 px, so 8 px per side; with an odd total such as 7, each
        // side gets 3 and the pair is 6 apart.
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
    }
}
