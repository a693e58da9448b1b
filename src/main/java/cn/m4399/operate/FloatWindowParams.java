/*
 * Builds layout params for a floating window: create sets non-focusable, no-limits flags, an
 * application window type, RGBA_8888 format, top-start gravity and wrap-content size, then titles
 * the window with a brand-specific name and applies cutout handling. recorderNameFor picks that
 * name from Build.BRAND and, for some brands, also changes the params, ORing in extra flag bits
 * for three brand strings or attaching a reflected vendor params object for one brand.
 */
package cn.m4399.operate;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;

public abstract class FloatWindowParams {

    /**
     * Matching is exact and case-sensitive; a null or unlisted brand gives an empty title. Since
     * two cases change params here, create must call this after assigning flags, or its plain
     * assignment would overwrite the added bits.
     */
    private static String recorderNameFor(WindowManager.LayoutParams params, String brand) {
        if (brand == null) {
            return "";
        }
        switch (brand) {
            case "HUAWEI":
            case "HONOR":
                return "ScreenRecoderTimer";
            case "Meizu":
                setMeizuFlags(params, 8192);
                return "SysScreenRecorder";
            case "Xiaomi":
            case "xiaomi":
            case "blackshark":
                params.flags |= 0x1028;
                return "com.miui.screenrecorder";
            case "OPPO":
                return "com.coloros.screenrecorder.FloatView";
            case "vivo":
                return "screen_record_menu";
            default:
                break;
        }
        return "";
    }

    /**
     * Reflectively builds the vendor class instance, writes its flags field and stores it in
     * params' public meizuParams field; where the class or field is absent, the exception is
     * printed and params keep no vendor object.
     */
    private static void setMeizuFlags(WindowManager.LayoutParams params, int flags) {
        try {
            Class<?> meizuParamsClass = Class.forName("android.view.MeizuLayoutParams");

            Field flagsField = meizuParamsClass.getDeclaredField("flags");
            flagsField.setAccessible(true);

            Object meizuLayoutParams = meizuParamsClass.newInstance();
            flagsField.setInt(meizuLayoutParams, flags);

            Field meizuParam = params.getClass().getField("meizuParams");
            meizuParam.set(params, meizuLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WindowManager.LayoutParams create() {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        String brand = Build.BRAND;
        // Brand and manufacturer are checked separately, so either match adds translucent
        // navigation.
        if ("blackshark".equals(brand) || "HUAWEI".equals(Build.MANUFACTURER)) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // 设置悬浮窗的长宽
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 以厂商录屏组件名作为窗口标题
        layoutParams.setTitle(recorderNameFor(layoutParams, brand));
        // 兼容异形屏
        ScreenUtils.adaptCutout(layoutParams);
        return layoutParams;
    }
}
