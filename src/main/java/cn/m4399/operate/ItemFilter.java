/*
 * Predicate that accepts or rejects an untyped item.
 */
package cn.m4399.operate;

public interface ItemFilter {
    boolean test(Object item);
}
