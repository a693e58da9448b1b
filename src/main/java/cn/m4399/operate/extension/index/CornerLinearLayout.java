/*
 * LinearLayout whose outline is a rounded rectangle the size of the view, so turning on
 * clip-to-outline rounds its corners.
 */
package cn.m4399.operate.extension.index;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

public class CornerLinearLayout extends LinearLayout {

    public CornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clips the layout to rounded corners (8dp) or not.
     */
    public void setRoundCorner(boolean round) {
        // 8dp converted to pixels: at density 2.0 the radius is 16px.
        final float radius = 8 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // The provider is installed either way and only clipping toggles, so false leaves square
        // corners.
        setClipToOutline(round);
    }
}
