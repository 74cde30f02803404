/*
 * Stand-in for ShareSDK (cn.sharesdk.framework): the share platforms' apps and servers can't be had here.
 * share logs (tag ShareSDK) which platform got which title, text, image and url, and reaches no network.
 */
package cn.sharesdk.framework;

import android.util.Log;

public class Platform {

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public void share(ShareParams params) {
        Log.i("ShareSDK", name + " title=" + params.title + " text=" + params.text
                + " image=" + params.imageUrl + " url=" + params.url);
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
