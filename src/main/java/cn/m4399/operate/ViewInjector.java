package cn.m4399.operate;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills a row holder's view fields: each field of a View type gets the row's view whose id has
 * the field's name.
 */
public abstract class ViewInjector {

    /**
     * A row holder, which binds an item to the views injected into it.
     */
    public interface Holder {
        void bind(Object item);
    }

    public static void inject(Object holder, View row) {
        for (Field field : holder.getClass().getDeclaredFields()) {
            if (View.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    field.set(holder, row.findViewById(ResUtils.id(field.getName())));
                } catch (IllegalAccessException e) {
                    Logger.warn("Inject %s failed: %s", field.getName(), e.getMessage());
                }
            }
        }
    }
}
