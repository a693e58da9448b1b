/*
 * Headless fragment that drives login through OAuth. It has no layout and no view, starts the
 * OAuth flow in onCreate when SDK init info exists and the config is open, and forwards activity
 * results to the same LoginHelper. When those conditions fail, it restarts AppContext from the
 * init info, shows a toast, fails the pending login through AccountManager with code 5 and closes
 * itself. An exception also fails the login with code 5 and closes the fragment.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkInitInfo;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.provider.SdkProvider;
import result.Result;

public class GameBoxFragment extends OperateFragment {
    /**
     * One helper per fragment, so the activity result reaches the helper that started the OAuth
     * request.
     */
    private final LoginHelper loginHelper = new LoginHelper();

    @Override
    protected int getLayoutId() {
        // A layout id of 0 and a null view mean the fragment draws nothing; it only hosts the
        // OAuth request and its result.
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        loginHelper.handleActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkInitInfo initInfo = SdkManager.getInstance().getInitInfo();
        try {
            // With no init info, the short-circuit means getConfig() is never called.
            if ((initInfo != null) && getConfig().isOpen()) {
                if (getArguments() != null) {
                    // The action comes from the arguments, with the default action string when the
                    // key is absent. Without arguments nothing starts and the fragment is left
                    // open.
                    loginHelper.startOauth(this, getArguments().getString(
                            "LoginRelayFragment.KEY_ACTION_OAUTH", "com.m4399.gamecenter.action.OAUTH"));
                } else {
                    Logger.info("GameBoxFragment onCreate getArguments is null");
                }
            } else {
                if (getContext() != null) {
                    // Rebuilds AppContext from the application context. With no init info, the
                    // account is null and slideable is false.
                    AppContext.Builder builder =
                            new AppContext.Builder(getContext().getApplicationContext());
                    builder.setAccount(initInfo == null ? null : initInfo.getAccount())
                            .setName(SdkProvider.SDK_NAME)
                            .setTitle(ResUtils.getString(ResUtils.stringId("m4399_ope_init_prompt_sdk_name")))
                            .setSubtitle(SdkProvider.getChannelName())
                            .setEnv("release")
                            .setTag("operate")
                            .setThemeRes(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                            .setEnterAnim(ResUtils.animId("m4399_ope_support_slide_in_right"))
                            .setExitAnim(ResUtils.animId("m4399_ope_support_slide_out_left"))
                            .setPopEnterAnim(ResUtils.animId("m4399_ope_support_slide_in_left"))
                            .setPopExitAnim(ResUtils.animId("m4399_ope_support_slide_out_right"))
                            .setAnimStyle(ResUtils.styleId("m4399.Anim.Slide"))
                            .setSlideable(initInfo != null && initInfo.isSlideable())
                            .setFullScreen(true);
                    AppContext.start(builder);

                    ToastUtils.showRes(ResUtils.stringId("m4399_error_broken_state"));
                    // Code 5 is delivered with the broken-state message, so the caller of the
                    // pending login receives a failure.
                    AccountManager.instance().deliver(new Result(5, false,
                            ResUtils.stringId("m4399_error_broken_state")));
                    finishFragment();
                } else {
                    // Without a context, nothing is delivered and the fragment is not finished.
                    Logger.info("GameBoxFragment onCreate getContext is null");
                }
            }

        } catch (Exception e) {
            // An exception fails the pending login like a broken state, and the fragment closes.
            e.printStackTrace();
            AccountManager.instance().deliver(new Result(5, false,
                    ResUtils.stringId("m4399_error_broken_state")));
            finishFragment();
        }
    }
}
