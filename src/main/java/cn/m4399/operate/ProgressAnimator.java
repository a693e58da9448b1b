/*
 * Starts an endless spinner on an image view: the view is tinted, then turned a full circle about
 * its own centre once a second at even speed, beginning after the given delay in milliseconds.
 */
package cn.m4399.operate;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 转圈进度动画
 */
public abstract class ProgressAnimator {
    public static void start(ImageView view, int color, int delay) {
        view.setColorFilter(color);
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        spin.setStartOffset(delay);
        view.startAnimation(spin);
    }
}
