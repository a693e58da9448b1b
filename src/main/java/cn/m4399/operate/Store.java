package cn.m4399.operate;

/**
 * In-memory stores.
 */
public abstract class Store {
    /**
     * A holder's own data.
     */
    public static class Data {
    }
}
