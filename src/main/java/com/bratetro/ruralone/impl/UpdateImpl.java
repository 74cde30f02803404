/*
 * Decides whether to offer an update from JSON handed in at construction. checkUpdate reads the
 * offered versionCode, versionName, url and optional details, compares the code with the installed
 * package's versionCode, and then, on the UI thread, shows either a dialog whose confirm button
 * opens url or a toast that the app is current.
 */
package com.bratetro.ruralone.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bratetro.ruralone.util.LoggerUtils;
import com.bratetro.ruralone.util.ToastService;

import org.json.JSONObject;

/**
 * 检查更新：页面传来的版本比已安装的新时提示下载
 */
public class UpdateImpl {
    private static final String TAG = "UpdateImpl";

    private Activity activity;
    private String updateInfo;

    public UpdateImpl(Activity activity, String updateInfo) {
        this.activity = activity;
        this.updateInfo = updateInfo;
    }

    public void checkUpdate() {
        try {
            JSONObject jsonObject = new JSONObject(updateInfo);
            final int versionCode = jsonObject.getInt("versionCode");
            final String versionName = jsonObject.getString("versionName");
            final String url = jsonObject.getString("url");
            // optString gives an empty string when details is missing, so only the other three
            // keys are required.
            final String details = jsonObject.optString("details");
            // Parsing and this lookup sit inside the try, so their failures are only logged and
            // nothing is shown; the posted runnable runs outside it.
            final int installedCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Strictly greater: offered 12 against installed 11 shows the dialog, while 11
                    // against 11 shows the toast.
                    if (versionCode > installedCode) {
                        showUpdateDialog(versionName, details, url);
                    } else {
                        ToastService.showToast("已是最新版本", activity);
                    }
                }
            });
        } catch (Exception e) {
            LoggerUtils.show(TAG, "检查更新失败：" + e.getMessage(), Log.ERROR);
        }
    }

    private void showUpdateDialog(String versionName, String details, final String url) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + versionName + "\n" + details)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW with the parsed url leaves the system to choose which app
                        // opens it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
