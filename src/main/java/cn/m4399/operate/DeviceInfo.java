/*
 * The device model name, read once when the class is first loaded.
 */
package cn.m4399.operate;

import android.os.Build;

public abstract class DeviceInfo {
    public static final String model = Build.MODEL;
}
