/*
 * Answers whether the device is online: detect is true only when an active network exists and
 * reports itself connected, and false when there is none.
 */
package com.bratetro.ruralone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检测网络是否连接
 */
public class NetworkDetector {

	private Context context;

	public NetworkDetector(Context context) {
		this.context = context;
	}

	public boolean detect() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
