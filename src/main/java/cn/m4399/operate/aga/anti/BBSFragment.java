/*
 * Full-screen web page whose script can read the signed-in user through a JavaScript object named
 * operateSDK.
 */
package cn.m4399.operate.aga.anti;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import cn.m4399.operate.Logger;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;

import org.json.JSONException;
import org.json.JSONStringer;

public class BBSFragment extends HtmlFullScreenFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered before super.onViewCreated runs, so the object is in place before the base
        // class finishes setting up the view.
        webView.addJavascriptInterface(new BBSJsInterface(), "operateSDK");
        super.onViewCreated(view, savedInstanceState);
    }

    @Keep
    private static class BBSJsInterface {
        @JavascriptInterface
        public String getUser() {
            UserModel user = SdkProvider.instance().user();
            String json = "";
            try {
                json = new JSONStringer().object()
                        .key("uid").value(user.uid)
                        .key("accessToken").value(user.accessToken)
                        .key("clientId").value(SdkProvider.instance().aga().getClientId())
                        .endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error("");
            }
            return json;
        }
    }
}
