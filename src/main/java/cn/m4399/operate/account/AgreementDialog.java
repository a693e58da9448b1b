package cn.m4399.operate.account;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.component.AgreementViewer;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.support.app.BaseDialog;
import cn.m4399.operate.support.app.DialogFactory;
import cn.m4399.operate.support.component.MaxHeightScrollView;
import result.Result;

/**
 * Also serves as its own ResultCallback: a result carrying text opens the agreement viewer.
 */
class AgreementDialog extends BaseDialog implements ResultCallback {

    AgreementDialog(final Activity activity, BaseListener listener, ResultCallback callback) {
        super(null, null);

        int layout = ResUtils.layoutId("m4399_ope_account_agreement_dialog");
        final int width = ResUtils.dimenId("m4399_dialog_width_medium");
        DialogFactory.Builder builder = new DialogFactory.Builder().setLayout(layout).setWidth(width);
        throw null;
    }

    @Override
    protected void initViews() {
        MaxHeightScrollView mhsv = (MaxHeightScrollView) findViewById(ResUtils.viewId("m4399_ope_id_msv_read"));
        // Caps the scroll area at 70dp in pixels; at density 3.0 that is 210 px.
        mhsv.setMaxHeightIntValue((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 70, ResUtils.getResources().getDisplayMetrics()));

        AlignTextView title = (AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_title"));

        AlignTextView content = (AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_content"));

        AlignTextView read = (AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_read"));
        throw null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Hide the placeholder and show it again after a short delay.
        final View placeholder = findViewById(ResUtils.viewId("m4399_ope_id_agreement_placeholder"));
        placeholder.setVisibility(View.GONE);
        placeholder.postDelayed(new Runnable() {
            @Override
            public void run() {
                placeholder.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    public void onResult(Result result) {
        // The data must be a String, or the cast throws ClassCastException.
        AgreementViewer.show(getOwnerActivity(), this, (String) result.getData());
    }
}
