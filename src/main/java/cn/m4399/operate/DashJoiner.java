/*
 * Builds a key from a resource string, the game key and the user id, joined with no separators,
 * then adds one "-"-prefixed segment per append2 call; build() returns the text so far.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.SdkProvider;

public class DashJoiner {
    StringBuilder builder;

    public String build() {
        return builder.toString();
    }

    public DashJoiner() {
        builder = new StringBuilder(ResUtils.getString("m4399_ope_action_game_key_name")
                + OperateSdk.getInstance().getConfig().getGameKey()
                + SdkProvider.getInstance().getUid());
    }

    public DashJoiner append2(String next) {
        builder.append("-").append(next);
        return this;
    }
}
