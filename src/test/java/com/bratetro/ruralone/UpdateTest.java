/*
 * Checks the page's androidUpdate bridge call, made off the main thread. A versionCode of 2 brings
 * up a dialog with the version name and details, whose positive button opens the apk URL. A
 * versionCode of 1 brings only a toast and no dialog.
 */
package com.bratetro.ruralone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestSupport {

    /** The page calls androidImpl.androidUpdate on the bridge's own thread. */
    private void update(int versionCode) throws Exception {
        Thread bridgeThread = new Thread(() -> {
            try {
                callBridge(activity.home, "androidUpdate", "{\"versionCode\":" + versionCode + ",\"versionName\":\"1.1\","
                        + "\"url\":\"http://app.shop.example/app-1.1.apk\",\"details\":\"修复购物车问题\"}");
            } catch (Exception e) {
                // A Runnable can't throw checked exceptions; one thrown here ends only this
                // thread, and the test then fails on its assertions instead.
                throw new IllegalStateException(e);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        // Runs, after join, the UI work the call posted to the main looper, so the dialog or toast
        // exists before the asserts.
        idle();
    }

    @Test
    public void newerVersionOffersDownload() throws Exception {
        update(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("最新版本：1.1\n修复购物车问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://app.shop.example/app-1.1.apk", download.getDataString());
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        update(1);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
