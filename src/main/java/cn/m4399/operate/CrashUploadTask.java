package cn.m4399.operate;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import http.HttpRequest;

/**
 * Uploads the stored crash reports (params: the crash directory and the upload URL) and removes
 * each one the server accepted. The result is the number uploaded.
 */
class CrashUploadTask extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... params) {
        File[] reports = new File(params[0]).listFiles();
        int uploaded = 0;
        for (File report : reports != null ? reports : new File[0]) {
            if (!report.getName().endsWith(".crash")) {
                continue;
            }
            try {
                byte[] data = new byte[(int) report.length()];
                FileInputStream in = new FileInputStream(report);
                in.read(data);
                in.close();
                JSONObject reply = HttpRequest.builder().url(params[1])
                        .param("report", new String(data, "UTF-8")).sync().getJson();
                if (reply != null && "success".equals(reply.optString("stat")) && report.delete()) {
                    uploaded++;
                }
            } catch (IOException e) {
                Logger.warn("Upload %s failed: %s", report, e.getMessage());
            }
        }
        return uploaded;
    }
}
