/*
 * Stand-in for ShareSDK (cn.sharesdk.framework): the share platforms' apps and servers can't be had here.
 * initSDK must come before getPlatform; a platform's share logs what it got and reaches no network.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    public static void stopSDK(Context context) {
        ShareSDK.context = null;
    }

    public static Platform getPlatform(String name) {
        if (context == null) {
            throw new IllegalStateException("ShareSDK.initSDK has not been called");
        }
        return new Platform(name);
    }
}
