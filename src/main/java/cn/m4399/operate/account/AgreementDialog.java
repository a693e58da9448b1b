/*
 * Modal dialog that shows agreement text with a link and agree and refuse buttons, and reports the
 * choice through the callback given to its constructor. Tapping the link goes through the dialog's
 * own onResult, which opens AgreementViewer for the agreement URL with this dialog as its result
 * callback. The dialog cannot be cancelled, so only the agree and refuse buttons call the
 * constructor's callback.
 */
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

class AgreementDialog extends BaseDialog implements ResultCallback {
    private final BaseListener listener;
    private final ResultCallback callback;

    AgreementDialog(final Activity activity, BaseListener listener, ResultCallback callback) {
        super(activity, builder());
        this.listener = listener;
        this.callback = callback;
        setCancelable(false);
    }

    /**
     * Static because it runs inside the super(...) call, before any instance field is set.
     */
    private static DialogFactory.Builder builder() {
        int layout = ResUtils.layoutId("m4399_ope_account_agreement_dialog");
        final int width = ResUtils.dimenId("m4399_dialog_width_medium");
        return new DialogFactory.Builder().setLayout(layout).setWidth(width);
    }

    @Override
    protected void initViews() {
        MaxHeightScrollView mhsv = findViewById(ResUtils.viewId("m4399_ope_id_msv_read"));
        // Caps the scroll area at 70 dp converted to pixels for the screen's density; at density
        // 2.0 that is 140 px.
        mhsv.setMaxHeightIntValue((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 70, ResUtils.getResources().getDisplayMetrics()));

        AlignTextView title = findViewById(ResUtils.viewId("m4399_ope_id_atv_title"));
        title.setText(ResUtils.stringId("m4399_ope_account_agreement_title"));

        AlignTextView content = findViewById(ResUtils.viewId("m4399_ope_id_atv_content"));
        content.setText(ResUtils.stringId("m4399_ope_account_agreement_content"));

        AlignTextView read = findViewById(ResUtils.viewId("m4399_ope_id_atv_read"));
        read.setText(ResUtils.stringId("m4399_ope_account_agreement_read"));
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Result carries the agreement URL string as its data, and onResult below
                // casts it back to String.
                onResult(new Result(0, true, null, ResUtils.getString(ResUtils.stringId("m4399_ope_account_agreement_url"))));
            }
        });
        // Agree reports success; refuse reports code 5.
        View.OnClickListener answer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Any clicked view whose id is not the agree button counts as a refusal. The
                // dialog is dismissed before the callback runs.
                callback.onResult(v.getId() == ResUtils.viewId("m4399_ope_id_agreement_agree")
                        ? new Result(0, true, ResUtils.stringId("m4399_ope_account_agreement_agree"))
                        : new Result(5, false, ResUtils.stringId("m4399_ope_account_agreement_refuse")));
            }
        };
        findViewById(ResUtils.viewId("m4399_ope_id_agreement_agree")).setOnClickListener(answer);
        findViewById(ResUtils.viewId("m4399_ope_id_agreement_refuse")).setOnClickListener(answer);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Hide the placeholder and show it again after a short delay.
        final View placeholder = findViewById(ResUtils.viewId("m4399_ope_id_agreement_placeholder"));
        placeholder.setVisibility(View.GONE);
        // This runs on every focus change, whether focus is gained or lost, and the view returns
        // 500 ms later each time.
        placeholder.postDelayed(new Runnable() {
            @Override
            public void run() {
                placeholder.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    public void onResult(Result result) {
        // Opens the agreement page for the URL held in the result's data, with this dialog as
        // AgreementViewer's callback.
        AgreementViewer.show(getOwnerActivity(), this, (String) result.getData());
    }
}
