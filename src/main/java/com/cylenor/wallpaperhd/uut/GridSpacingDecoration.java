package com.cylenor.wallpaperhd.uut;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the grid's items: half the spacing on each side, so that neighbours are a whole
 * spacing apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacingDp)
    {
        halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
