/*
 * Records a tracking event only by logging its number at info level.
 */
package cn.m4399.operate;

/**
 * 统计事件记录
 */
public abstract class Tracker {
    public static void record(int event) {
        Logger.info("Track event: %d", event);
    }
}
