/*
 * GridLayoutManager that sizes the RecyclerView to its content. onMeasure measures the first item
 * of each line through measureScrapChild, sums those sizes along the scroll axis and multiplies
 * the first item's cross size by the span count. The caller supplies the int[2] buffer that
 * measureScrapChild fills. When the summed size fits the given spec it is used; otherwise normal
 * grid measuring runs.
 */
package org.cyrimex.in.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MyLinearLayoutManager extends GridLayoutManager {
    /**
     * Holds the width at index 0 and the height at index 1 of the last item measured; both
     * constructors replace it with the caller's array.
     */
    private int[] mMeasuredDimension = new int[2];







    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int[] msrDimension) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mMeasuredDimension = msrDimension;

    }

    public MyLinearLayoutManager(Context context, int spanCount, int[] msrDimension) {
        super(context, spanCount);
        mMeasuredDimension = msrDimension;

    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        // Stepping by the span count visits one item per line: with 7 items and 3 spans it
        // measures positions 0, 3 and 6.
        for (int i = 0; i < state.getItemCount(); i += getSpanCount()) {
            measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    mMeasuredDimension);

            if (getOrientation() == HORIZONTAL) {
                width = width + mMeasuredDimension[0];
                if (i == 0) {
                    // Only the first item sets the cross-axis size: a first item 100 px tall with
                    // 3 spans gives a height of 300.
                    height = mMeasuredDimension[1] * getSpanCount();
                }
            } else {
                height = height + mMeasuredDimension[1];
                if (i == 0) {
                    width = mMeasuredDimension[0] * getSpanCount();
                }
            }
        }

        // The content size is used only when it is smaller than the spec in both directions, and a
        // dimension whose mode is EXACTLY still takes the spec size.
        if (height < heightSize && width < widthSize) {
            width = widthMode != View.MeasureSpec.EXACTLY ? width : widthSize;
            height = heightMode != View.MeasureSpec.EXACTLY ? height : heightSize;

            setMeasuredDimension(width, height);
        } else
            super.onMeasure(recycler, state, widthSpec, heightSpec);
    }


    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);

        //For adding Item Decor Insets to view
        super.measureChildWithMargins(view, 0, 0);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(
                    widthSpec,
                    getPaddingLeft() + getPaddingRight() + getLeftDecorationWidth(view) + getRightDecorationWidth(view),
                    p.width
            );
            int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    heightSpec,
                    getPaddingTop() + getPaddingBottom() + getTopDecorationHeight(view) + getBottomDecorationHeight(view),
                    p.height
            );
            view.measure(childWidthSpec, childHeightSpec);

            // The stored sizes include decorations and margins, and the view then goes back to the
            // recycler for reuse.
            measuredDimension[0] = getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
            measuredDimension[1] = getDecoratedMeasuredHeight(view) + p.bottomMargin + p.topMargin;
            recycler.recycleView(view);
        }
    }

}
