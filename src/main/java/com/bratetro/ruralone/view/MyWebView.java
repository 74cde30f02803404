/*
 * A plain WebView subclass with the two constructors needed to create it in code or inflate it
 * from layout XML.
 */
package com.bratetro.ruralone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 各tab页面所用的WebView
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
