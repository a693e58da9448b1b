package cn.m4399.operate;

/**
 * A value computed again once its lifetime has passed.
 */
abstract class ExpiringCache extends ExpiringValue {
    ExpiringCache(long lifetime) {
        super(lifetime);
    }

    protected abstract Object compute();

    synchronized Object get() {
        if (isExpired()) {
            value = compute();
            timestamp = System.currentTimeMillis();
        }
        return value;
    }
}
