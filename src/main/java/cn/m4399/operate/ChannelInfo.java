/*
 * Thin lookups into the resources; of the three, only versionCode copes with a missing value.
 */
package cn.m4399.operate;

import android.content.res.Resources;

/**
 * The release's channel, SDK name and version code, from the settings in res/values.
 */
abstract class ChannelInfo {
    static String channelName() {
        return ResUtils.getString("m4399_ope_channel");
    }

    static String sdkName() {
        return ResUtils.getString("m4399_ope_sdk_name");
    }

    static Integer versionCode() {
        try {
            // getIdentifier gives 0 when the integer is absent, and getInteger then throws
            // NotFoundException, which is turned into a null return here.
            return ResUtils.getResources().getInteger(
                    ResUtils.getResources().getIdentifier("m4399_ope_sdk_version_code", "integer",
                            AppContext.getContext().getPackageName()));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
