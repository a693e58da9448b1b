/*
 * ScrollView whose measured height is capped by an AT_MOST spec when a positive max height is set.
 */
package cn.m4399.operate.support.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param maxHeight the height cap in px (0: none)
     */
    public void setMaxHeightIntValue(int maxHeight) {
        this.maxHeight = maxHeight;
        // Requests layout so the new cap applies at the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, not combined: with maxHeight 300 the view measures
        // up to 300px whatever the parent allowed.
        super.onMeasure(widthMeasureSpec, maxHeight > 0
                ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }
}
