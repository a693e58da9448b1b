/*
 * Holds a value with a timestamp; isExpired is true when value is null or older than lifetime
 * milliseconds.
 */
package cn.m4399.operate;

abstract class ExpiringValue {
    final long lifetime;
    volatile Object value;
    long timestamp;

    public ExpiringValue(long lifetime) {
        this.lifetime = lifetime;
    }

    protected boolean isExpired() {
        return value == null || System.currentTimeMillis() - timestamp > lifetime;
    }
}
