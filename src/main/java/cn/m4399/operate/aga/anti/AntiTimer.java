/*
 * Polls the app's foreground state on the main thread at a fixed delay and reports it to the
 * listener on every poll until stop clears the queue.
 */
package cn.m4399.operate.aga.anti;

import cn.m4399.operate.provider.SdkProvider;

/**
 * 定时器
 */
/* package */ class AntiTimer {
    private final MainHandler handler = new MainHandler();
    private final AntiListener host;
    private long delay;
    // 定时检测前后台
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            host.onForegroundChanged(!SdkProvider.instance().isBackground());
            // Reposting itself keeps the poll going; only stop ends the chain.
            handler.postDelayed(this, delay);
        }
    };

    /* package */ void start(int seconds) {
        // Seconds become milliseconds, e.g. 5 gives 5000.
        delay = seconds * 1000L;
        handler.postDelayed(pollRunnable, delay);
    }

    /* package */ void stop() {
        handler.cancelAll();
    }

    /* package */ AntiTimer(AntiListener host) {
        this.host = host;
    }
}
