/*
 * Shows the cart tab: the inherited createPage builds the view for the CgiUrl.CART address, and
 * this tab's web view is then kept in a public field.
 */
package com.bratetro.ruralone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetro.ruralone.util.CgiUrl;
import com.bratetro.ruralone.view.MyWebView;

public class CartFragment extends BaseFragment {
    public MyWebView cart_web;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createPage(inflater, container, CgiUrl.CART);
        // Copied only after createPage returns, so the field stays null until onCreateView has
        // run.
        cart_web = mWebView;
        return view;
    }
}
