package cn.m4399.operate;

/**
 * Data of a result that carries nothing.
 */
public class EmptyData {
}
