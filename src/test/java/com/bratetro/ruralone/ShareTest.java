/*
 * Checks the page's androidShare bridge call. Type 0 opens a popup panel whose six grid entries
 * each share to one platform, and types 1 to 6 share straight to one platform. The ShareSDK
 * library here logs each share under tag ShareSDK, so each test compares the last such log line
 * with the expected platform, title, text, image and url.
 */
package com.bratetro.ruralone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ShareTest extends AppTestSupport {
    /**
     * Order matters: grid position i and share type i+1 both map to PLATFORMS[i].
     */
    private static final String[] PLATFORMS = {"WechatMoments", "Wechat", "SinaWeibo", "QZone", "QQ", "ShortMessage"};

    private static String shareInfo(int type) {
        return "{\"type\":" + type + ",\"title\":\"新米上市\",\"details\":\"五常大米\",\"image\":\"http://app.shop.example/rice.png\","
                + "\"url\":\"http://app.shop.example/tzyh/sx/Goods_detail.html?id=1\"}";
    }

    private static String shared(int i) {
        return PLATFORMS[i] + " title=新米上市 text=五常大米 image=http://app.shop.example/rice.png"
                + " url=http://app.shop.example/tzyh/sx/Goods_detail.html?id=1";
    }

    /**
     * Throws if nothing has been shared yet, since it reads the last log line.
     */
    private static String lastShare() {
        return ShadowLog.getLogsForTag("ShareSDK").get(ShadowLog.getLogsForTag("ShareSDK").size() - 1).msg;
    }

    @Test
    public void panelSharesToEachTargetAndCancels() throws Exception {
        String[] names = {"朋友圈", "微信好友", "新浪微博", "QQ空间", "QQ好友", "短信"};
        for (int i = 0; i < names.length; i++) {
            // Each round opens a new panel, which getLatestPopupWindow then returns.
            bridge(activity.home, "androidShare", shareInfo(0));
            PopupWindow panel = shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertTrue(panel.isShowing());
            GridView grid = panel.getContentView().findViewById(R.id.share_gridview);
            ListAdapter adapter = grid.getAdapter();
            assertEquals(6, adapter.getCount());
            TextView name = adapter.getView(i, null, grid).findViewById(R.id.share_name);
            assertEquals(names[i], name.getText().toString());
            grid.performItemClick(null, i, i);
            assertEquals(shared(i), lastShare());
            // Sharing from the panel also closes it.
            assertFalse(panel.isShowing());
        }
        bridge(activity.home, "androidShare", shareInfo(0));
        PopupWindow panel = shadowOf(activity.getApplication()).getLatestPopupWindow();
        panel.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(panel.isShowing());
    }

    @Test
    public void typeSharesStraightToItsTarget() throws Exception {
        for (int type = 1; type <= 6; type++) {
            bridge(activity.home, "androidShare", shareInfo(type));
            assertEquals(shared(type - 1), lastShare());
        }
    }
}
