/*
 * Empty package-private abstract Event; AgreementDialog takes one, and LoginRetryCallback passes
 * null.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.Event;

abstract class BaseListener implements Event {

}
