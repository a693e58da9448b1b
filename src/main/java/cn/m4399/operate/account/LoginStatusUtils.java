/*
 * Classifies login results by code and success flag, and forwards logout to AccountManager.
 */
package cn.m4399.operate.account;

import result.Result;

public abstract class LoginStatusUtils {
    public static boolean isLoginSucceeded(Result result) {
        return result.getCode() == 100 || result.getCode() == 200;
    }

    public static boolean isRetryable(Result result) {
        int resCode = result.getCode();
        // Every failed result is retryable, and so are codes 401 to 403 even when marked
        // successful; a successful result with code 100 is not.
        return !result.isSuccess() ||
                resCode == 401 || resCode == 402 ||
                resCode == 403;
    }

    public static boolean isLoginOrRegisterSuccess(Result result) {
        return result.getCode() == 100 || result.getCode() == 200 ||
                result.getCode() == 201 ||
                result.getCode() == 202;
    }

    public static void logout() {
        AccountManager.instance().logout();
    }
}
