/*
 * Shares a page's title, text, image address and link to one platform through ShareSDK. openShare
 * parses the JSON and maps type 1 to 6 onto one of six public methods, each of which only passes a
 * fixed ShareSDK platform name to share. share fills Platform.ShareParams and calls that
 * platform's share, and no outcome comes back to the caller.
 */
package com.bratetro.ruralone.impl;

import android.app.Activity;
import android.util.Log;

import com.bratetro.ruralone.util.LoggerUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享到各平台
 */
public class ShareImpl {
    private static final String TAG = "ShareImpl";

    private Activity activity;

    public ShareImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * 直接分享到type所指的平台，type与分享面板的序号一致（1朋友圈 … 6短信）
     *
     * @param shareInfo 页面传来的分享信息（JSON）
     */
    public void openShare(String shareInfo) {
        try {
            JSONObject jsonObject = new JSONObject(shareInfo);
            // All four fields are required: a missing one throws before type is read, and the
            // error is only logged, so nothing is shared and nothing is shown to the user.
            String title = jsonObject.getString("title");
            String details = jsonObject.getString("details");
            String image = jsonObject.getString("image");
            String url = jsonObject.getString("url");
            switch (jsonObject.getInt("type")) {
                case 1:
                    share_CircleFriend(title, details, image, url);
                    break;
                case 2:
                    share_WxFriend(title, details, image, url);
                    break;
                case 3:
                    share_SinaWeibo(title, details, image, url);
                    break;
                case 4:
                    share_Qzone(title, details, image, url);
                    break;
                case 5:
                    share_QQFriend(title, details, image, url);
                    break;
                case 6:
                    share_Message(title, details, image, url);
                    break;
                // A type outside 1 to 6 is ignored without any message.
                default:
                    break;
            }
        } catch (JSONException e) {
            LoggerUtils.show(TAG, "分享信息有误：" + e.getMessage(), Log.ERROR);
        }
    }

    /**
     * Public, so a caller already holding the four values can share without building JSON.
     */
    public void share_CircleFriend(String title, String details, String image, String url) {
        share("WechatMoments", title, details, image, url);
    }

    public void share_WxFriend(String title, String details, String image, String url) {
        share("Wechat", title, details, image, url);
    }

    public void share_SinaWeibo(String title, String details, String image, String url) {
        share("SinaWeibo", title, details, image, url);
    }

    public void share_Qzone(String title, String details, String image, String url) {
        share("QZone", title, details, image, url);
    }

    public void share_QQFriend(String title, String details, String image, String url) {
        share("QQ", title, details, image, url);
    }

    public void share_Message(String title, String details, String image, String url) {
        share("ShortMessage", title, details, image, url);
    }

    private void share(String platformName, String title, String details, String image, String url) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(details);
        params.setImageUrl(image);
        params.setUrl(url);
        // The platform is looked up by the given name; whether the share succeeds is not observed
        // here.
        ShareSDK.getPlatform(platformName).share(params);
    }
}
