package cn.m4399.operate.account;

/**
 * Whether the game's account is in use; auth errors and logout clear it.
 */
public abstract class LoginFlags {
    private static volatile boolean flag;

    public static void setFlag(boolean used) {
        flag = used;
    }

    public static boolean getFlag() {
        return flag;
    }
}
