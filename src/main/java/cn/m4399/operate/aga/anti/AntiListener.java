/*
 * Package-private callbacks for dialog visibility and foreground changes, plus an elapsed-time
 * query.
 */
package cn.m4399.operate.aga.anti;

/* package */ interface AntiListener {
    void setDialogShown(boolean shown);

    void onForegroundChanged(boolean foreground);

    int getElapsed();
}
