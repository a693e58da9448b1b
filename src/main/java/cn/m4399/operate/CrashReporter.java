/*
 * Installs a process-wide uncaught exception handler that only records crashes whose stack trace
 * mentions the SDK's own package prefix. Each recorded crash becomes one file in a "crash"
 * directory under the app root, made of key=value lines with device, app, user and trace details.
 * After writing, the handler always passes the exception on to whatever default handler was
 * installed before it. At crash time it reads app info, user and context from AppContext. In
 * non-debug builds, install() also starts a CrashUploadTask on the thread-pool executor with the
 * crash directory and a report endpoint.
 */
package cn.m4399.operate;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;

import cn.m4399.operate.provider.SdkProvider;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Space-separated ABI list, computed once per process and shared by all instances; an empty
     * value counts as not yet computed.
     */
    private static String cachedAbis;

    private final String crashDir;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashReporter(String crashDir, Thread.UncaughtExceptionHandler h) {
        this.crashDir = crashDir;
        this.defaultHandler = h;
    }

    public static void install() {
        String crashDir = AppContext.getAppInfo().getRootDir() + File.separator + "crash";
        // If the directory can't be created, no handler is installed and no upload starts.
        if (FileUtils.ensureDir(crashDir)) {
            // The previous default handler is read before being replaced, so crashes keep reaching
            // it.
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashReporter(crashDir, Thread.getDefaultUncaughtExceptionHandler()));
            if (!AppContext.isDebug()) {
                new CrashUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, crashDir,
                        "https://api.example/openapiv2/report-index.html");
            }
        }
    }

    private String abiList() {
        if (!TextUtils.isEmpty(cachedAbis)) {
            return cachedAbis;
        }

        String[] androidAbi = Build.SUPPORTED_ABIS;
        StringBuilder abisBuilder = new StringBuilder();
        // Example: ABIs arm64-v8a and armeabi-v7a give "arm64-v8a armeabi-v7a", with a separator
        // only before entries after the first.
        for (int i = 0; i < androidAbi.length; i++) {
            if (i > 0) {
                abisBuilder.append(" ");
                abisBuilder.append(androidAbi[i]);
            } else {
                abisBuilder.append(androidAbi[i]);
            }
        }

        cachedAbis = abisBuilder.toString();
        return cachedAbis;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        String stackTraceMsg = stackTraceOf(e);
        // Crashes that don't mention the SDK package skip the report but still reach the previous
        // handler below.
        if (isSdkCrash(stackTraceMsg)) {
            try {
                long timestamp = System.currentTimeMillis();
                AppContext.User user = AppContext.getUser();
                AppContext.AppInfo app = AppContext.getAppInfo();
                Params.Builder report = new Params.Builder()
                        .put("device_id", SdkProvider.getInstance().getDeviceId())
                        .put("device_model", Build.MODEL)
                        .put("device_model_version", Build.VERSION.RELEASE)
                        .put("device_plateform_type", "Android")
                        .put("device_network_type", NetworkUtils.getNetworkType())
                        .put("device_abi_list", abiList())
                        .put("app_game_key", app.gameKey)
                        .put("app_version", AppPackageUtils.getSdkName() + "+" + AppPackageUtils.getVersionCode())
                        .put("app_pkg_name", AppContext.getContext().getPackageName())
                        .put("app_runtime", AppPackageUtils.getPlatformName())
                        .put("sdk_name", app.sdkName)
                        .put("sdk_version", app.sdkVersion)
                        .put("user_id", user.getId())
                        .put("user_name", user.name())
                        .put("user_state", user.getState())
                        .put("error_time", String.valueOf(timestamp))
                        .put("error_msg", stackTraceMsg);
                // One file per crash, named by its millisecond timestamp; false means a file with
                // the same name is overwritten, not appended to.
                Writer writer = new FileWriter(crashFilePath(timestamp), false);
                try {
                    // Each pair becomes a key=value line; the multi-line trace in error_msg
                    // continues on the lines after its key.
                    writer.write(report.join("%s=%s", "\n"));
                } finally {
                    writer.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.error("Write trace message failed, %s", ex.getMessage());
            }
        }

        // Forwarding comes last, so the earlier handler runs only after the report has been
        // written or has failed.
        if (null != defaultHandler) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

    private String crashFilePath(long timestamp) {
        return crashDir + File.separator + timestamp + ".crash";
    }

    /**
     * Captures the full printStackTrace output, causes included, in memory and decodes it with the
     * platform default charset.
     */
    private String stackTraceOf(Throwable t) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            t.printStackTrace(new PrintStream(outputStream));
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger.error("Close stream failed: %s", e.getMessage());
            }
        }
        return outputStream.toString();
    }

    private boolean isSdkCrash(String stackTraces) {
        // Also re-creates the crash directory if it vanished after install; if that fails, the
        // crash is not recorded.
        return stackTraces.contains("cn.m4399") && FileUtils.ensureDir(crashDir);
    }
}
