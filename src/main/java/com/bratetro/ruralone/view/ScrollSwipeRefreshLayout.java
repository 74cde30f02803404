/*
 * A SwipeRefreshLayout whose pull-to-refresh can be tied to one chosen view's scroll position
 * through setViewGroup.
 */
package com.bratetro.ruralone.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 只在所监听的View滚动到顶部时才可下拉刷新
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {

    private View viewGroup;

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(View viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        // Any positive scrollY of that view counts as scrolled, so a pull refreshes only when
        // scrollY is 0 or less; with no view set, the default check applies.
        if (viewGroup != null) {
            return viewGroup.getScrollY() > 0;
        }
        return super.canChildScrollUp();
    }
}
