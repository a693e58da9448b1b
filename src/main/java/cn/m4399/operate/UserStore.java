package cn.m4399.operate;

/**
 * Keeps the current user as AppContext's user.
 */
public abstract class UserStore {
    /**
     * An invalid user leaves an empty user in its place.
     */
    public static void saveUser(boolean valid, AppContext.User user) {
        AppContext.user = valid ? user : new AppContext.User("", "", 0);
    }
}
