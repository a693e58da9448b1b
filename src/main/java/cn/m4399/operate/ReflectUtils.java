package cn.m4399.operate;

import java.lang.reflect.Constructor;

public abstract class ReflectUtils {
    /**
     * Calls the no-argument constructor, even a private one; null when that fails.
     */
    public static Object newInstance(Class clazz) {
        try {
            Constructor c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            Logger.warn("Create %s failed: %s", clazz, e);
            return null;
        }
    }
}
