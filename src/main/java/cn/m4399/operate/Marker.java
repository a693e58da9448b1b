/*
 * Declares no members, so implementing it only tags a type with this interface.
 */
package cn.m4399.operate;

public interface Marker {

}
