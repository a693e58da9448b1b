/*
 * Shows a banner view as a panel window over the current activity, set up through chained setters
 * before show. Only one banner is on screen at a time: the static bannerShowing flag sends later
 * show calls into BannerQueue, and dismiss removes the view and shows the next queued banner.
 * Optional extras are a slide-in that moves x from -width to a resting offset, a seconds countdown
 * on the negative action that ends in dismissal, and delayed show or dismiss on the main thread.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.provider.SdkProvider;

public class BannerWindow {
    /**
     * Static, so it holds the value from the most recent show call on any instance, and dismiss
     * uses it for the next queued banner.
     */
    private static boolean slideIn;
    /**
     * Shared by all instances: true from a successful addView until dismiss, and while true, show
     * queues instead of adding.
     */
    private static boolean bannerShowing;
    private View bannerView;
    private WindowManager windowManager;
    /**
     * True only while this instance's view is added; dismiss returns early when false, so repeat
     * dismisses do nothing.
     */
    public boolean shown;
    /**
     * Set by showAfter; it stops show from replacing an x of 0 with the default margin, and makes
     * a dismiss that shows this banner from the queue also dismiss it 5 seconds later.
     */
    public boolean dismissPending;
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    private BannerWindow() {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        layoutParams.windowAnimations = ResUtils.style("m4399AnimBanner");
    }

    /**
     * new Handler() uses the calling thread's Looper, so a sliding show needs one. Each 20 ms tick
     * adds distance/8 to x until x reaches -1 or more, then x snaps to target; e.g. width 800
     * steps by 100 from -800 and reaches 0 on the eighth tick.
     */
    private void slideBanner(final int distance, final int target) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutParams.x += distance / 8;
                layoutParams.x = layoutParams.x >= -1 ? target : layoutParams.x;
                try {
                    windowManager.updateViewLayout(bannerView, layoutParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (layoutParams.x < -1) {
                    handler.postDelayed(this, 20);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        }, 10);
    }

    public static BannerWindow create() {
        return new BannerWindow();
    }

    public BannerWindow setGravity(int gravity) {
        layoutParams.gravity = gravity;
        return this;
    }

    public BannerWindow setButtonClick(int id, View.OnClickListener l) {
        if (null != bannerView) {
            View view = bannerView.findViewById(id);
            if (null != view) {
                view.setOnClickListener(l);
            }
        }
        return this;
    }

    public BannerWindow dismissAfter(long duration) {
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, duration);
        return this;
    }

    /**
     * Needs setContentView first, since bannerView is read directly. Whole seconds count: 5500 ms
     * shows 5, then 4, 3, 2, 1 one second apart; the tick after 1 schedules dismissal a second
     * later, about 6 s in all. Under 1000 ms shows 0 and schedules no dismissal.
     */
    public BannerWindow showCountdown(final long msUntilSecond, final boolean countClose) {
        final TextView countdown = bannerView.findViewById(ResUtils.id("m4399_ope_id_banner_action_negative"));
        if (null == countdown) {
            return this;
        }
        final long seconds = msUntilSecond / 1000;
        countdown.setText(ResUtils.format(ResUtils.string("m4399_ope_close_count"), seconds));
        final Runnable runnable = new Runnable() {
            long remaining = seconds;

            @Override
            public void run() {
                if (remaining > 1) {
                    countdown.setText(ResUtils.format(ResUtils.string("m4399_ope_close_count"), --remaining));
                    countdown.postDelayed(this, 1000);
                } else if (remaining == 1) {
                    countdown.removeCallbacks(this);
                    dismissAfter( 1000);
                }
            }
        };
        countdown.postDelayed(runnable, 1000);
        countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The persisted counter rises only while below 3, so it stops at 3.
                if (countClose && PrefStore.getInt("KEY_CLOSE_COUNTER", 0) < 3) {
                    PrefStore.putInt("KEY_CLOSE_COUNTER", PrefStore.getInt("KEY_CLOSE_COUNTER", 0) + 1);
                }
                // Cancels the pending tick so it cannot schedule another dismissal.
                countdown.removeCallbacks(runnable);
                dismiss();
            }
        });
        return this;
    }

    public BannerWindow setPositiveAction(View.OnClickListener l) {
        return setButtonClick(ResUtils.id("m4399_ope_id_banner_action_positive"), l);
    }

    public BannerWindow setContentView(View view) {
        bannerView = view;
        return this;
    }

    public BannerWindow show(boolean slideIn) {
        try {
            this.slideIn = slideIn;
            Activity activity = SdkProvider.getInstance().getActivity();
            // With no view or no valid activity, nothing is shown or queued and shown stays false.
            if (bannerView == null || !ActivityUtils.isValid(activity)) {
                return this;
            }
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            // This banner waits in BannerQueue and is shown by the current banner's dismiss.
            if (bannerShowing) {
                BannerQueue.getInstance().add(this);
                return this;
            }
            if (windowManager == null) {
                return this;
            }
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
            int width = activity.getResources().getDimensionPixelOffset(ResUtils.dimen("m4399_ope_banner_width"));
            // The default margin applies only when no x was set and showAfter was not used; destX
            // keeps the resting x before a slide moves the start to -width.
            if (layoutParams.x == 0 && !dismissPending) {
                layoutParams.x = activity.getResources()
                        .getDimensionPixelOffset(ResUtils.dimen("m4399_ope_banner_margin_left"));
            }
            int destX = layoutParams.x;
            if (slideIn) {
                layoutParams.x = -width;
            }
            layoutParams.y = activity.getResources()
                    .getDimensionPixelOffset(ResUtils.dimen("m4399_ope_banner_margin_left"));
            // Adds the status bar height only when the config has a status bar and the device has
            // a notch or is the listed model.
            if (SdkRuntime.getInstance().getConfig().hasStatusBar()) {
                if (ScreenUtils.getNotchType() != 0) {
                    layoutParams.y += ScreenUtils.getStatusBarHeight(activity); // 状态栏高度
                } else if (DeviceInfo.model.equals("ZTE A7000")) {
                    layoutParams.y += ScreenUtils.getStatusBarHeight(activity); // 兼容 ZTE A7000 机型
                }
            }
            layoutParams.setTitle("BannerNotification:" + System.currentTimeMillis());
            // If this throws, the catch leaves bannerShowing and shown unchanged.
            windowManager.addView(bannerView, layoutParams);
            if (slideIn) {
                slideBanner(width, destX);
            }
            bannerShowing = true;
            shown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Clearing the queue first means dismiss finds no waiting banner to show.
     */
    public void closeAll() {
        BannerQueue.getInstance().clear();
        dismiss();
    }

    public BannerWindow setWindowAnimations(int windowAnimations) {
        layoutParams.windowAnimations = windowAnimations;
        return this;
    }

    /**
     * show(false) runs on the main thread after delay, so a delayed banner never slides in.
     */
    public BannerWindow showAfter( long delay) {
        dismissPending = true;
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        show(false);
                    }
                }, delay);
        return this;
    }

    public BannerWindow dismiss() {
        if (!shown) {
            return this;
        }
        if (windowManager != null && bannerView != null) {
            try {
                windowManager.removeView(bannerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared before polling so next.show adds its view instead of queueing again.
        bannerShowing = false;
        shown = false;
        final BannerWindow next = BannerQueue.getInstance().poll();
        if (next != null) {
            next.show(slideIn);
            // A delayed banner shown from the queue is dismissed 5000 ms later if still on screen.
            if (next.dismissPending) {
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (next.shown) {
                                    next.dismiss();
                                }
                            }
                        }, 5 * 1000);
            }

        }
        return this;
    }

    public BannerWindow setWidth(int width) {
        layoutParams.width = width;
        return this;
    }

    public BannerWindow setX(int x) {
        layoutParams.x = x;
        return this;
    }
}
