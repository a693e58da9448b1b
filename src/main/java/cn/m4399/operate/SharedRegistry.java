/*
 * Exposes one static raw-typed HashSet shared across the package and subclasses.
 */
package cn.m4399.operate;

import java.util.HashSet;
import java.util.Set;

class SharedRegistry {
    protected static final Set entries = new HashSet();
}
