/*
 * Drives MainActivity through Robolectric to check the main screen: the navbar and five tabs, how
 * page titles and URLs change them, each tab's URL history and the back key, offline handling with
 * the error page and pull-to-refresh, the loading dialog, page JavaScript dialogs, and the calls
 * the page makes through the androidImpl bridge. Each test starts from the fresh activity built in
 * AppTestSupport.startApp and calls web view callbacks directly instead of loading real pages.
 */
package com.bratetro.ruralone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratetro.ruralone.fragment.HomeFragment;
import com.bratetro.ruralone.fragment.SortFragment;
import com.bratetro.ruralone.util.CgiUrl;
import com.bratetro.ruralone.view.CustomNavbar;
import com.bratetro.ruralone.view.ScrollSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MainScreenTest extends AppTestSupport {

    private String title() {
        return ((TextView) view(R.id.navbar_title)).getText().toString();
    }

    private int shown(int id) {
        return view(id).getVisibility();
    }

    private void back() {
        // Sends a back key-down straight to onKeyDown, skipping key dispatch, then idles so
        // anything it posts has run.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private View errorPage() {
        // The error page is looked up in the home fragment's view only, so these checks cover the
        // home tab.
        return activity.home.getView().findViewById(R.id.error_page);
    }

    /**
     * After setup the navbar shows back, search and news, the five tabs carry these labels in this
     * order, home is checked and its web view sits on CgiUrl.HOME.
     */
    @Test
    public void startsOnHome() {
        assertEquals("首页", title());
        assertEquals(View.VISIBLE, shown(R.id.navbar_back));
        assertEquals(View.VISIBLE, shown(R.id.navbar_seek));
        assertEquals(View.VISIBLE, shown(R.id.navbar_news));
        RadioGroup tabs = view(R.id.main_tab_group);
        String[] labels = {"首页", "活动", "商品分类", "购物车", "会员中心"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
        assertEquals(CgiUrl.HOME, activity.home.home_web.getUrl());
    }

    /**
     * A tab hides the previous fragment; returning to a tab keeps the same fragment instance but
     * puts its web view back on the tab's start address, even after it moved to DETAIL.
     */
    @Test
    public void tabShowsItsPageAndGoesBackToItsStart() {
        click(R.id.tab_sort);
        SortFragment sort = activity.sort;
        assertTrue(activity.home.isHidden());
        assertFalse(sort.isHidden());
        assertEquals("商品分类", title());
        assertEquals(CgiUrl.SORT, sort.sort_web.getUrl());

        sort.sort_web.loadUrl(DETAIL);
        click(R.id.tab_home);
        assertTrue(sort.isHidden());
        click(R.id.tab_sort);
        assertSame(sort, activity.sort);
        assertEquals(CgiUrl.SORT, sort.sort_web.getUrl());

        click(R.id.tab_cart);
        assertEquals(CgiUrl.CART, activity.cart.cart_web.getUrl());
        assertTrue(sort.isHidden());
    }

    /**
     * An empty keyword only toasts; a keyword is passed to the page's findGoods function by
     * loading a javascript: URL in the home web view.
     */
    @Test
    public void searchRunsFindGoods() {
        click(R.id.navbar_seek_bt);
        assertEquals("亲，请先输入关键字~", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.navbar_seek_et)).setText("大米");
        click(R.id.navbar_seek_bt);
        assertEquals("javascript:findGoods('大米')", activity.home.home_web.getUrl());

        // The keyboard's send action on the search field, after showSeek(true) on a CustomNavbar
        // built over this activity, leads to the same URL.
        new CustomNavbar(activity).showSeek(true);
        ((EditText) view(R.id.navbar_seek_et)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("javascript:findGoods('大米')", activity.home.home_web.getUrl());
    }

    /**
     * On the home page the news button calls infocenter() in the page, and the back button
     * switches to the member tab and its start address.
     */
    @Test
    public void newsRunsInfocenterAndMenuOpensMemberCentre() {
        click(R.id.navbar_news);
        assertEquals("javascript:infocenter()", activity.home.home_web.getUrl());
        click(R.id.navbar_back);
        assertEquals(R.id.tab_my, ((RadioGroup) view(R.id.main_tab_group)).getCheckedRadioButtonId());
        assertEquals(CgiUrl.MY, activity.my.my_web.getUrl());
    }

    @Test
    public void pageTitlesSetNavbarAndTabs() {
        // The navbar layout follows the page title, not only the URL: DETAIL is finished under two
        // titles, and the news button checks the cart tab after one and the home tab after the
        // other.
        WebViewClient home = client(activity.home);
        home.onPageFinished(page("商品详情"), DETAIL);
        assertEquals("商品详情", title());
        // With this title the title text is set while the title view itself is hidden, the search
        // field shows and the tabs are hidden.
        assertEquals(View.GONE, shown(R.id.navbar_title));
        assertEquals(View.VISIBLE, shown(R.id.navbar_seek));
        assertEquals(View.GONE, shown(R.id.main_tab_group));
        click(R.id.navbar_news);
        assertEquals(R.id.tab_cart, ((RadioGroup) view(R.id.main_tab_group)).getCheckedRadioButtonId());

        home.onPageFinished(page("商品列表"), DETAIL);
        click(R.id.navbar_news);
        assertEquals(R.id.tab_home, ((RadioGroup) view(R.id.main_tab_group)).getCheckedRadioButtonId());

        // An order title keeps only back and title in the navbar and hides the tabs.
        home.onPageFinished(page("订单详情"), ORDER);
        assertEquals("订单详情", title());
        assertEquals(View.VISIBLE, shown(R.id.navbar_back));
        assertEquals(View.VISIBLE, shown(R.id.navbar_title));
        assertEquals(View.GONE, shown(R.id.navbar_seek));
        assertEquals(View.GONE, shown(R.id.navbar_news));
        assertEquals(View.GONE, shown(R.id.main_tab_group));

        // The member page's address shows the tabs again and hides back.
        home.onPageFinished(page("会员中心"), CgiUrl.MY);
        assertEquals(View.VISIBLE, shown(R.id.navbar_title));
        assertEquals(View.GONE, shown(R.id.navbar_back));
        assertEquals(View.VISIBLE, shown(R.id.main_tab_group));

        // This title is treated as a failed load: the navbar switches to the error title and the
        // error page appears.
        home.onPageFinished(page("找不到网页"), DETAIL);
        assertEquals("亲，出错啦~", title());
        assertEquals(View.VISIBLE, errorPage().getVisibility());
    }

    @Test
    public void backGoesThroughTheTabsHistory() {
        // Each started URL is appended to the tab's history, so three visits give three entries.
        HomeFragment fragment = visit(CgiUrl.HOME, DETAIL, ORDER);
        WebViewClient home = client(fragment);
        assertEquals(Arrays.asList(CgiUrl.HOME, DETAIL, ORDER), fragment.loadHistoryUrls_home);

        home.onPageFinished(page("订单详情"), ORDER);
        // The navbar back button drops the last entry and returns the web view to the one before
        // it.
        click(R.id.navbar_back);
        assertEquals(DETAIL, fragment.mWebView.getUrl());
        assertEquals(Arrays.asList(CgiUrl.HOME, DETAIL), fragment.loadHistoryUrls_home);

        back();
        assertEquals(CgiUrl.HOME, fragment.mWebView.getUrl());
        // Starting a URL already in the history does not add a second copy.
        home.onPageStarted(fragment.mWebView, CgiUrl.HOME, null);
        assertEquals(Arrays.asList(CgiUrl.HOME), fragment.loadHistoryUrls_home);

        // The cart start address, started in the home web view, switches the checked tab once the
        // posted work runs.
        home.onPageStarted(fragment.mWebView, CgiUrl.CART, null);
        idle();
        assertEquals(R.id.tab_cart, ((RadioGroup) view(R.id.main_tab_group)).getCheckedRadioButtonId());
    }

    /**
     * Worked example: the history grows to HOME, DETAIL, ORDER and the login page, then the second
     * DETAIL matches index 1, so everything after index 1 is dropped.
     */
    @Test
    public void revisitingAPageDropsTheLaterOnes() {
        HomeFragment fragment = visit(CgiUrl.HOME, DETAIL, ORDER, "http://app.shop.example/tzyh/sx/Index_login.html", DETAIL);
        assertEquals(Arrays.asList(CgiUrl.HOME, DETAIL), fragment.loadHistoryUrls_home);
    }

    /**
     * Back on a tab's start page goes to home; on home the first back only toasts and keeps the
     * activity, and the second finishes it.
     */
    @Test
    public void backOnStartPagesGoesHomeThenExits() {
        click(R.id.tab_activities);
        back();
        assertEquals(R.id.tab_home, ((RadioGroup) view(R.id.main_tab_group)).getCheckedRadioButtonId());
        back();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    /**
     * Offline, back does not step through the page history: the exit toast appears and the URL
     * stays where it was.
     */
    @Test
    public void backOfflineAsksToExitInsteadOfGoingBack() {
        HomeFragment fragment = visit(DETAIL);
        client(fragment).onPageFinished(page("商品详情"), DETAIL);
        setOnline(false);
        String shown = fragment.mWebView.getUrl();
        back();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, fragment.mWebView.getUrl());
    }

    /**
     * Offline, starting a page shows the error page in place of the refresh layout, and its
     * refresh button toasts instead of reloading; online the same button reloads once.
     */
    @Test
    public void errorPageShowsOfflineAndRefreshes() {
        HomeFragment fragment = activity.home;
        setOnline(false);
        client(fragment).onPageStarted(fragment.mWebView, DETAIL, null);
        assertEquals(View.VISIBLE, errorPage().getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.swipe_refresh).getVisibility());
        fragment.getView().findViewById(R.id.error_refresh).performClick();
        assertEquals(activity.getString(R.string.network_abnormal), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(fragment.mWebView).getReloadInvocations());

        setOnline(true);
        fragment.getView().findViewById(R.id.error_refresh).performClick();
        assertEquals(1, shadowOf(fragment.mWebView).getReloadInvocations());
        // Progress reaching 100 hides the error page as INVISIBLE rather than GONE, and a received
        // error shows it again.
        chrome(fragment).onProgressChanged(page("商品详情"), 100);
        assertEquals(View.INVISIBLE, errorPage().getVisibility());

        client(fragment).onReceivedError(fragment.mWebView, -2, "net::ERR_NAME_NOT_RESOLVED", DETAIL);
        assertEquals(View.VISIBLE, errorPage().getVisibility());
    }

    /**
     * A press at y=100 then a move to y=400, a 300-pixel drag downward; the result says whether
     * the layout takes the gesture as a refresh pull.
     */
    private boolean pull(ScrollSwipeRefreshLayout swipe) {
        swipe.onInterceptTouchEvent(MotionEvent.obtain(now(), now(), MotionEvent.ACTION_DOWN, 100, 100, 0));
        return swipe.onInterceptTouchEvent(MotionEvent.obtain(now(), now(), MotionEvent.ACTION_MOVE, 100, 400, 0));
    }

    /**
     * At scrollY 0 the pull is taken; after the web view scrolls to 300 it is not, so the layout
     * follows the web view's scroll.
     */
    @Test
    public void pullRefreshesOnlyAtTheTop() {
        HomeFragment fragment = activity.home;
        ScrollSwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_refresh);
        assertTrue(pull(swipe));
        fragment.mWebView.scrollTo(0, 300);
        assertFalse(pull(swipe));

        // onRefresh reloads when online; offline it toasts, stops the spinner and leaves the
        // reload count at 1.
        fragment.onRefresh();
        assertEquals(1, shadowOf(fragment.mWebView).getReloadInvocations());

        setOnline(false);
        swipe.setRefreshing(true);
        fragment.onRefresh();
        assertEquals(activity.getString(R.string.network_abnormal), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        assertEquals(1, shadowOf(fragment.mWebView).getReloadInvocations());
    }

    /**
     * Starting a page shows the loading dialog, which stays through progress 60 and closes at 100.
     */
    @Test
    public void loadingDialogShowsWhileAPageLoads() {
        HomeFragment fragment = visit(DETAIL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中...", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        chrome(fragment).onProgressChanged(page("商品详情"), 60);
        assertTrue(dialog.isShowing());
        chrome(fragment).onProgressChanged(page("商品详情"), 100);
        assertFalse(dialog.isShowing());

        // A page start that follows onRefresh does not show the dialog again.
        fragment.onRefresh();
        client(fragment).onPageStarted(fragment.mWebView, DETAIL, null);
        assertFalse(dialog.isShowing());
    }

    /**
     * Page alerts, confirms and prompts open native dialogs whose answers go back through the
     * JsResult: an alert's result is confirmed without any click, the neutral button cancels a
     * confirm, and the positive button returns the prompt's edited text.
     */
    @Test
    public void pageDialogsAnswerThePage() {
        HomeFragment fragment = activity.home;
        WebChromeClient chrome = chrome(fragment);
        JsResult alert = new JsResult(result -> { });
        chrome.onJsAlert(fragment.mWebView, DETAIL, "已加入购物车", alert);
        assertEquals("已加入购物车", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(result -> { });
        chrome.onJsConfirm(fragment.mWebView, DETAIL, "确定删除？", confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(confirm.getResult());

        JsPromptResult prompt = new JsPromptResult(result -> { });
        chrome.onJsPrompt(fragment.mWebView, DETAIL, "购买数量", "1", prompt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("3", prompt.getStringResult());
    }

    /**
     * The androidBrowse bridge call opens its argument with ACTION_VIEW.
     */
    @Test
    public void browseOpensTheBrowser() throws Exception {
        bridge(activity.home, "androidBrowse", "http://www.example.com/notice");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.example.com/notice", intent.getDataString());

        // shouldOverrideUrlLoading hands the ad address to another activity and returns true,
        // leaving the web view on home, but loads DETAIL in the web view itself.
        WebViewClient client = client(activity.home);
        assertTrue(client.shouldOverrideUrlLoading(activity.home.mWebView, "http://www.example.com/ad"));
        assertEquals(CgiUrl.HOME, activity.home.home_web.getUrl());
        assertEquals("http://www.example.com/ad", shadowOf(activity).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(activity.home.mWebView, DETAIL);
        assertEquals(DETAIL, activity.home.home_web.getUrl());
    }

    /**
     * The contact bridge call asks first; the negative button goes ahead and starts a chat intent
     * carrying the given number as uin.
     */
    @Test
    public void contactAsksThenOpensQqChat() throws Exception {
        bridge(activity.home, "androidContact", "10001");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否通过QQ联系客服？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", intent.getDataString());
    }

    @Test
    public void contactWithoutQqSaysSo() throws Exception {
        // checkActivities(true) makes startActivity throw when nothing can handle the intent, so
        // the same steps end in the toast asking the user to install the app.
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge(activity.home, "androidContact", "10001");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("请检查是否有安装最新版的QQ！", ShadowToast.getTextOfLatestToast());
    }
}
