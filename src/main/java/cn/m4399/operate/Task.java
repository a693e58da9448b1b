package cn.m4399.operate;

/**
 * A unit of work run once.
 */
public abstract class Task implements Runnable {
    protected abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
