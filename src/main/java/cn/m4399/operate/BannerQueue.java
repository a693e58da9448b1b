package cn.m4399.operate;

import java.util.LinkedList;

/**
 * Banners waiting for the one on screen to close, in the order they asked to show.
 */
class BannerQueue {
    private static final BannerQueue instance = new BannerQueue();
    private final LinkedList<BannerWindow> banners = new LinkedList<>();

    static BannerQueue getInstance() {
        return instance;
    }

    synchronized void add(BannerWindow banner) {
        banners.add(banner);
    }

    synchronized BannerWindow poll() {
        return banners.poll();
    }

    synchronized void clear() {
        banners.clear();
    }
}
