/*
 * Reads the first signing certificate of an installed package as bytes, but only for the calling
 * app's own package.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class SignatureUtils {

    /**
     * 获取安装包的签名消息
     *
     * @param ctx           上下文
     * @param thirdPkgName  签名的pkg包名
     * @return              签名消息
     */
    public static byte[] getSignature(Context ctx, String thirdPkgName) {
        PackageManager pm = ctx.getPackageManager();
        // A name that differs from this app's package, compared ignoring case, returns null
        // without any lookup.
        if (!ctx.getPackageName().equalsIgnoreCase(thirdPkgName)) {
            return null;
        }
        PackageInfo pkgInfo;
        try {
            pkgInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // The lookup used the context's own name, so this exact, case-sensitive comparison rejects
        // a name that matched only when case was ignored.
        if (pkgInfo.packageName.equals(thirdPkgName)) {// 判断PackageName是否相同
            return pkgInfo.signatures[0].toByteArray();
        }
        return null;
    }

}
