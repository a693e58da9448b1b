/*
 * Immutable holder for the account and the slideable flag the SDK was started with; only code in
 * this package can create one.
 */
package cn.m4399.operate;

/**
 * What the SDK was started with.
 */
public class SdkInitInfo {
    private final String account;
    private final boolean slideable;

    SdkInitInfo(String account, boolean slideable) {
        this.account = account;
        this.slideable = slideable;
    }

    public String getAccount() {
        return account;
    }

    public boolean isSlideable() {
        return slideable;
    }
}
