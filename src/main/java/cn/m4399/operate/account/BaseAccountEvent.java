/*
 * Empty abstract Event that is also Serializable; LoginWebFragment passes its class to
 * HttpRequest.on.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.Event;

import java.io.Serializable;

public abstract class BaseAccountEvent implements Event, Serializable {

}
