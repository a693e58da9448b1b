package cn.m4399.operate;

/**
 * Marks a type whose instances are delivered as events, such as a server reply.
 */
public interface Event {
}
