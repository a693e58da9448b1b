/*
 * Wraps three OperateManager calls as small action objects that report through ActionCallback.
 * StatusQuery and ErrorStatusAction turn the ResultCallback's Result into the callback's code and
 * message. StatusAction passes the callback straight to checkStatus. The status pages in
 * PayStatusFactory create a new one for each use.
 */
package cn.m4399.operate.recharge.status;

import cn.m4399.operate.ActionCallback;
import cn.m4399.operate.OperateManager;
import cn.m4399.operate.ResultCallback;

import result.Result;

public abstract class PayStatusActions {

    private static final OperateManager sdk = OperateManager.instance();

    static class StatusQuery {

        public void query(final ActionCallback callback) {
            // Requests the service info. AbnormalStatus reads the returned code and rebinds its
            // tips only on 0.
            sdk.getService().request(new ResultCallback() {

                @Override
                public void onResult(Result result) {
                    callback.onResult(result.code(), result.message());
                }
            });
        }
    }

    static class StatusAction {

        public void perform(ActionCallback callback) {
            sdk.checkStatus(callback);
        }
    }

    static class ErrorStatusAction extends StatusAction {

        @Override
        public void perform(final ActionCallback callback) {
            OperateManager.instance().dismissOverlay();
            sdk.queryStatus(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    callback.onResult(result.code(), result.message());
                }
            });
        }
    }
}
