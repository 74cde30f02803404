/*
 * Hosts a web page in a tab of MainActivity and bridges that page to native screens, navigation
 * and services. createPage inflates the layout, wires the WebView, pull-to-refresh and error page,
 * then loads the start URL. MyWebViewClient records each visited URL in the history list of this
 * fragment's tab, switches tabs when a tab's root page loads, and sets the shared navbar from the
 * page title. MyWebChromeClient draws JavaScript dialogs and ends the loading indicator when
 * progress reaches 100. JavaScriptInterface lets page scripts start payment, sharing, update
 * checks, external browsing and QQ contact; backPage walks the recorded history.
 */
package com.bratetro.ruralone.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bratetro.ruralone.R;
import com.bratetro.ruralone.activity.MainActivity;
import com.bratetro.ruralone.impl.PayImpl;
import com.bratetro.ruralone.impl.ShareImpl;
import com.bratetro.ruralone.impl.UpdateImpl;
import com.bratetro.ruralone.util.CgiUrl;
import com.bratetro.ruralone.util.LoggerUtils;
import com.bratetro.ruralone.util.ScreenUtils;
import com.bratetro.ruralone.util.ToastService;
import com.bratetro.ruralone.view.CustomNavbar;
import com.bratetro.ruralone.view.MyProgressDialog;
import com.bratetro.ruralone.view.MyWebView;
import com.bratetro.ruralone.view.ScrollSwipeRefreshLayout;
import com.bratetro.ruralone.view.SharePopupWindow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Selects which of the five history lists and which MainActivity tab-title field the callbacks
     * use, so initial must run before the first page starts loading.
     */
    private int tabTag;//由initial赋值，也就是该Fragment的类型
    /**
     * Public so subclasses and the host activity can reach the page; assigned by setWebView, and
     * every later callback assumes it is set.
     */
    public MyWebView mWebView;
    private ScrollSwipeRefreshLayout mSwipeLayout;
    private RelativeLayout no_network_refresh;
    private Button no_network_refresh_bt;
    /**
     * Created in onActivityCreated; shown on page start and cancelled at 100% progress unless a
     * pull-to-refresh is in progress.
     */
    private MyProgressDialog myProgressDialog;

    /**
     * Set in onActivityCreated; the network detector, current-tab index and tab switching all come
     * from it.
     */
    private MainActivity activity;

    /**
     * Each constant is matched with String.contains against a loading URL to spot the root page of
     * a tab; a match resets that tab's history and may switch the selected tab.
     */
    public static final String HOME_HTML = "Index_index";
    public static final String ACTIVITIES_HTML = "Not_open";
    public static final String SORT_HTML = "Goods_goods_allList";
    public static final String CART_HTML = "Cart_index";
    public static final String MY_HTML = "Users_index";
    /**
     * URLs containing this marker are never added to any history list, so backPage never returns
     * to the login page.
     */
    public static final String LOGIN_HTML = "Index_login";

    /**
     * Mirrors whether pull-to-refresh is currently enabled, so the touch listener toggles the
     * layout only when the state actually changes.
     */
    boolean SwipeIfOpen = true;//标记是否可以下拉刷新的状态
    /**
     * Raw screen coordinates kept between ACTION_DOWN and ACTION_MOVE so each move can be measured
     * against the point where the finger went down.
     */
    double downX = 0, downY = 0, moveX = 0, moveY = 0;// 坐标x轴和y轴初始化

    /**
     * Posts work from the JavaScript bridge, whose calls arrive off the UI thread, onto the thread
     * that created the fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by onRefresh and cleared when progress reaches 100; while true, page starts skip the
     * progress dialog and completion stops the refresh spinner rather than cancelling the dialog.
     */
    private boolean ifPullToRefresh = false;//标记是否下拉刷新

    /**
     * One back stack per tab, ordered oldest to newest; onPageStarted fills them through
     * addHistory and backPage pops them.
     */
    public ArrayList<String> loadHistoryUrls_home = new ArrayList<>();
    public ArrayList<String> loadHistoryUrls_activities = new ArrayList<>();
    public ArrayList<String> loadHistoryUrls_sort = new ArrayList<>();
    public ArrayList<String> loadHistoryUrls_cart = new ArrayList<>();
    public ArrayList<String> loadHistoryUrls_my = new ArrayList<>();

    /**
     * 初始化Fragment
     * @param mTabTag
     */
    public void initial(int mTabTag) {
        // Only stores the tag; nothing is loaded here, so a later createPage call does the actual
        // page setup.
        LoggerUtils.show("++++++++++","初始化Fragment");
        tabTag = mTabTag;
    }

    /**
     * 获得MainActivity
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Casts the host to MainActivity, so this fragment works only inside that activity; the
        // page callbacks read activity and myProgressDialog, which both become available here.
        activity = (MainActivity)getActivity();
        myProgressDialog = MyProgressDialog.createDialog(activity,"加载中...",true);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 创建页面：WebView、下拉刷新和错误页面，并加载起始页面
     */
    protected View createPage(LayoutInflater inflater, ViewGroup container, String url) {
        // Order matters: the WebView is set first because setSwipeRefresh hands mWebView to the
        // layout, and the error page is wired before loadUrl because load callbacks may show it.
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        setWebView((MyWebView) view.findViewById(R.id.web_view));
        setSwipeRefresh((ScrollSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh));
        setErrorPage((RelativeLayout) view.findViewById(R.id.error_page), (Button) view.findViewById(R.id.error_refresh));
        mWebView.loadUrl(url);
        return view;
    }

    /**
     * 初始化WebView
     * @param webView
     */
    public void setWebView(MyWebView webView){
        // Keeps passwords and form data from being stored, turns on JavaScript because the page
        // drives the app through androidImpl, and disables zoom.
        mWebView=webView;
        mWebView.getSettings().setSavePassword(false);//关闭密码提示
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        // Returning true consumes every long press, so the WebView never shows its default
        // long-press selection or context menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Page scripts reach the methods of JavaScriptInterface through the global name
        // androidImpl.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "androidImpl");//定义js暴露给android的方法
        // Tells horizontal from vertical drags so a sideways swipe inside the page does not start
        // a pull-to-refresh.
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 按下
                        // Records only the starting point; the decision waits for the move events.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        moveX = event.getRawX();
                        moveY = event.getRawY();

                        // Differences are absolute, so the direction of the drag does not matter,
                        // only its size on each axis.
                        double differenceX = Math.abs(downX - moveX);
                        double differenceY = Math.abs(downY - moveY);

                        // A mostly horizontal drag turns refresh off: from a down point of (0,0),
                        // a move to (80,20) gives 80 > 50 and 20 < 100, so the layout is disabled.
                        if (SwipeIfOpen && differenceX > 50 && differenceY < 100) {
                            mSwipeLayout.setEnabled(false);
                            SwipeIfOpen = false;
                        }
                        // A mostly vertical drag turns refresh back on: a move to (20,80) gives 20
                        // < 100 and 80 > 50, so the layout is enabled again.
                        if (!SwipeIfOpen && differenceX < 100 && differenceY > 50) {
                            mSwipeLayout.setEnabled(true);
                            SwipeIfOpen = true;
                        }
                        break;
                }
                // Returning false lets the WebView still receive and handle every touch event.
                return false;
            }
        });
    }

    /**
     * 初始化下拉刷新控件
     * @param swipeRefreshLayout
     */
    public void setSwipeRefresh(ScrollSwipeRefreshLayout swipeRefreshLayout){
        // This fragment is the refresh listener, so a pull calls onRefresh.
        mSwipeLayout=swipeRefreshLayout;
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Passes the WebView to the custom layout; setWebView must therefore have run before this
        // call.
        mSwipeLayout.setViewGroup(mWebView);
    }

    /**
     * 下拉刷新触发方法
     */
    @Override
    public void onRefresh() {
        // Reloads only when the network detector reports a connection; otherwise it shows a toast
        // and stops the spinner at once because no load will finish it.
        if(activity.networkDetector.detect()){
            mWebView.reload();
        }else{
            ToastService.showToast(activity.getResources().getString(R.string.network_abnormal),activity);
            mSwipeLayout.setRefreshing(false);
        }
        // Set after either branch, so the next load completion ends the spinner instead of
        // cancelling the progress dialog.
        ifPullToRefresh=true;
    }

    /**
     * 初始化错误页面
     * @param errorPage
     * @param refreshButton
     */
    public void setErrorPage(RelativeLayout errorPage,Button refreshButton){
        no_network_refresh = errorPage;
        no_network_refresh_bt = refreshButton;
        // The retry button reloads the current page when online; the error page is hidden later by
        // onProgressChanged, not here.
        no_network_refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity.networkDetector.detect()){
                    mWebView.reload();
                }else{
                    ToastService.showToast(getResources().getString(R.string.network_abnormal),activity);
                }
            }
        });


    }

    //显示错误页面
    private void showErrorPage(boolean IfShowErrorPage){
        // Toggles between the refresh layout holding the WebView and the error page; GONE removes
        // the layout from sizing, while the error page only becomes INVISIBLE and keeps its space.
        if(IfShowErrorPage){
            mSwipeLayout.setVisibility(View.GONE);
            no_network_refresh.setVisibility(View.VISIBLE);
        }else{
            mSwipeLayout.setVisibility(View.VISIBLE);
            no_network_refresh.setVisibility(View.INVISIBLE);
        }
    }


//  重写WebViewClient
    class MyWebViewClient extends WebViewClient {

        /**
         * Keeps same-site navigation inside the WebView and hands links to other hosts to the
         * system.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Compares the host of CgiUrl.HOME with the link's host case-insensitively; an http or
            // https link to any other host opens through an ACTION_VIEW intent.
            if (url.startsWith("http") && !Uri.parse(CgiUrl.HOME).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));//站外链接交给浏览器打开
                return true;
            }
            // Links on the home host and links without an http prefix load in this WebView;
            // returning true means the load goes through this loadUrl call.
            view.loadUrl(url);
            return true;
        }

        /**
         * Runs on every page start: it records the URL in this tab's history, then either switches
         * the selected tab, shows the loading dialog or shows the error page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Login pages stay out of history, so backing out of a page that required login skips
            // the login screen.
            if(!url.contains(LOGIN_HTML)){
                switch (tabTag){
                    case MainActivity.SHOW_HOME:
                        //首页
                        if(url.contains(HOME_HTML)){
                            // Loading a tab's root page clears that tab's history and makes the
                            // root its only entry, so backPage from the root reloads the root.
                            loadHistoryUrls_home.removeAll(loadHistoryUrls_home);
                            loadHistoryUrls_home.add(url);
                        }else{
                            addHistory(loadHistoryUrls_home,url);
                        }
                        break;
                    case MainActivity.SHOW_ACTIVITIES:
                        //活动
                        if(url.contains(ACTIVITIES_HTML)){
                            loadHistoryUrls_activities.removeAll(loadHistoryUrls_activities);
                            loadHistoryUrls_activities.add(url);
                        }else{
                            addHistory(loadHistoryUrls_activities,url);
                        }
                        break;
                    case MainActivity.SHOW_SORT:
                        //分类
                        if(url.contains(SORT_HTML)){
                            loadHistoryUrls_sort.removeAll(loadHistoryUrls_sort);
                            loadHistoryUrls_sort.add(url);
                        }else{
                            addHistory(loadHistoryUrls_sort,url);
                        }
                        break;
                    case MainActivity.SHOW_CART:
                        //购物车
                        if(url.contains(CART_HTML)){
                            loadHistoryUrls_cart.removeAll(loadHistoryUrls_cart);
                            loadHistoryUrls_cart.add(url);
                        }else{
                            addHistory(loadHistoryUrls_cart,url);
                        }
                        break;
                    case MainActivity.SHOW_MY:
                        //我的
                        if(url.contains(MY_HTML)){
                            loadHistoryUrls_my.removeAll(loadHistoryUrls_my);
                            loadHistoryUrls_my.add(url);
                        }else{
                            addHistory(loadHistoryUrls_my,url);
                        }
                        break;
                }
            }
            // Tab switching and the progress dialog happen only when online; offline, the error
            // page is shown right away.
            if(activity.networkDetector.detect()){
                // When another tab's root page loads inside this fragment, the activity switches
                // to that tab and clears its stored title; the check against nowShowWho stops the
                // tab from being reselected over and over.
                if(url.contains(HOME_HTML)&&activity.nowShowWho!=MainActivity.SHOW_HOME){
                    MainActivity.tabTitle_home="";
                    activity.setTabSelection(MainActivity.SHOW_HOME);
                }else if(url.contains(ACTIVITIES_HTML)&&activity.nowShowWho!=MainActivity.SHOW_ACTIVITIES){
                    activity.setTabSelection(MainActivity.SHOW_ACTIVITIES);
                    MainActivity.tabTitle_activities="";
                }else if (url.contains(SORT_HTML)&&activity.nowShowWho!=MainActivity.SHOW_SORT){
                    activity.setTabSelection(MainActivity.SHOW_SORT);
                    MainActivity.tabTitle_sort="";
                }else if (url.contains(CART_HTML)&&activity.nowShowWho!=MainActivity.SHOW_CART){
                    activity.setTabSelection(MainActivity.SHOW_CART);
                    MainActivity.tabTitle_cart="";
                }else if (url.contains(MY_HTML)&&activity.nowShowWho!=MainActivity.SHOW_MY){
                    activity.setTabSelection(MainActivity.SHOW_MY);
                    MainActivity.tabTitle_my="";
                }else{
                    // The dialog stays hidden during a pull-to-refresh because the swipe spinner
                    // already shows progress.
                    if(!ifPullToRefresh){
                        myProgressDialog.show();
                    }
                }
            }else{
                showErrorPage(true);
            }
        }

        /**
         * Sets the navbar buttons, icons, listeners and tab bar from the page title, then stores
         * the title for this tab and shows it in the navbar.
         */
        @Override
        public void onPageFinished(WebView view, final String url) {

            // Restores automatic image loading in case it was turned off, so images on the
            // finished page are fetched.
            if(!mWebView.getSettings().getLoadsImagesAutomatically()){
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }

            // A null title becomes an empty string so the string switch cannot throw and falls to
            // the default branch.
            String title=view.getTitle()==null?"":view.getTitle();
            switch (title) {
                case "首页":
                    MainActivity.mainNavbar.setNavbarShow(true, false, true, true);//bt_menu  title  bt_next
                    MainActivity.mainNavbar.setNavbarSrc(R.mipmap.navbar_menu, CustomNavbar.NavbarSrcNull, R.mipmap.navbar_news);//bt_menu  未设置标题内容  bt_next
                    MainActivity.main_tab_group.setVisibility(View.VISIBLE);//tab
                    // On the home page the left button opens the "my" tab, search runs the page's
                    // findGoods, and the right button calls the page's infocenter.
                    MainActivity.mainNavbar.setNavbarClick(new CustomNavbar.OnBackClickListener() {//设置bt_menu的点击事件

                        @Override
                        public void onBackClick() {
                            activity.setTabSelection(MainActivity.SHOW_MY);
                        }
                    },new CustomNavbar.OnSeekClickListener() {//设置seek点击事件
                        @Override
                        public void onSeekClick(String productName) {
                            // JSONObject.quote wraps the search text in quotes and escapes it, so
                            // quotes or backslashes typed by the user form a valid JavaScript
                            // string literal.
                            mWebView.loadUrl("javascript:findGoods(" + JSONObject.quote(productName) + ")");
                        }
                    },new CustomNavbar.OnNewsClickListener() {//设置消息点击事件
                        @Override
                        public void onNewsClick() {
                            mWebView.loadUrl("javascript:infocenter()");
                        }
                    });
                    break;
                case "会员中心":
                    MainActivity.mainNavbar.setNavbarShow(false, true, false, false);//title
                    MainActivity.main_tab_group.setVisibility(View.VISIBLE);//tab
                    break;
                case "购物车":
                    MainActivity.mainNavbar.setNavbarShow(false, true, false, false);//title
                    MainActivity.main_tab_group.setVisibility(View.VISIBLE);//tab
                    break;
                case "活动":
                    MainActivity.mainNavbar.setNavbarShow(false, true, false, false);//title
                    MainActivity.main_tab_group.setVisibility(View.VISIBLE);//tab
                    break;
                case "商品分类":
                    MainActivity.mainNavbar.setNavbarShow(false, true, false, false);//title
                    MainActivity.main_tab_group.setVisibility(View.VISIBLE);//tab
                    break;
                case "商品详情":
                    // Detail, list and search pages hide the tab bar and turn the left button into
                    // a back button driven by backPage; only the right button's target tab
                    // differs.
                    MainActivity.mainNavbar.setNavbarShow(true, false, true, true);//bt_menu  title  bt_next
                    MainActivity.mainNavbar.setNavbarSrc(R.mipmap.navbar_back, CustomNavbar.NavbarSrcNull, R.mipmap.navbar_cart);//bt_menu  title  bt_next
                    MainActivity.main_tab_group.setVisibility(View.GONE);//tab
                    MainActivity.mainNavbar.setNavbarClick(new CustomNavbar.OnBackClickListener() {//设置bt_menu的点击事件

                        @Override
                        public void onBackClick() {
                            backPage();
                        }
                    },new CustomNavbar.OnSeekClickListener() {//设置seek点击事件
                        @Override
                        public void onSeekClick(String productName) {
                            mWebView.loadUrl("javascript:findGoods(" + JSONObject.quote(productName) + ")");
                        }
                    },new CustomNavbar.OnNewsClickListener() {//设置消息点击事件
                        @Override
                        public void onNewsClick() {
                            activity.setTabSelection(MainActivity.SHOW_CART);
                        }
                    });
                    break;
                case "商品列表":
                    MainActivity.mainNavbar.setNavbarShow(true, false, true, true);//bt_menu  title  bt_next
                    MainActivity.mainNavbar.setNavbarSrc(R.mipmap.navbar_back, CustomNavbar.NavbarSrcNull, R.mipmap.navbar_home);//bt_menu  title  bt_next
                    MainActivity.main_tab_group.setVisibility(View.GONE);//tab
                    MainActivity.mainNavbar.setNavbarClick(new CustomNavbar.OnBackClickListener() {//设置bt_menu的点击事件

                        @Override
                        public void onBackClick() {
                            backPage();
                        }
                    },new CustomNavbar.OnSeekClickListener() {//设置seek点击事件
                        @Override
                        public void onSeekClick(String productName) {
                            mWebView.loadUrl("javascript:findGoods(" + JSONObject.quote(productName) + ")");
                        }
                    },new CustomNavbar.OnNewsClickListener() {//设置消息点击事件
                        @Override
                        public void onNewsClick() {
                            activity.setTabSelection(MainActivity.SHOW_HOME);
                        }
                    });
                    break;
                case "商品搜索":
                    MainActivity.mainNavbar.setNavbarShow(true, false, true, true);//bt_menu  title  bt_next
                    MainActivity.mainNavbar.setNavbarSrc(R.mipmap.navbar_back, CustomNavbar.NavbarSrcNull, R.mipmap.navbar_home);//bt_menu  title  bt_next
                    MainActivity.main_tab_group.setVisibility(View.GONE);//tab
                    MainActivity.mainNavbar.setNavbarClick(new CustomNavbar.OnBackClickListener() {//设置bt_menu的点击事件

                        @Override
                        public void onBackClick() {
                            backPage();
                        }
                    },new CustomNavbar.OnSeekClickListener() {//设置seek点击事件
                        @Override
                        public void onSeekClick(String productName) {
                            mWebView.loadUrl("javascript:findGoods(" + JSONObject.quote(productName) + ")");
                        }
                    },new CustomNavbar.OnNewsClickListener() {//设置消息点击事件
                        @Override
                        public void onNewsClick() {
                            activity.setTabSelection(MainActivity.SHOW_HOME);
                        }
                    });
                    break;
                case "登录":
                    MainActivity.mainNavbar.setNavbarShow(false, true, false, false);//title
                    MainActivity.mainNavbar.setBackImg(R.mipmap.navbar_back);//设置返回图标
                    MainActivity.main_tab_group.setVisibility(View.VISIBLE);//tab
                    break;
                // This title is treated as a load failure and shows the error page; the displayed
                // title is replaced further down.
                case "找不到网页":
                    showErrorPage(true);
                    break;
                default:
                    // Pages with titles not listed get a back button and title and no tab bar, but
                    // only when online; offline the navbar keeps its earlier setup.
                    if(activity.networkDetector.detect()){
                        MainActivity.mainNavbar.setNavbarShow(true,true,false,false);//bt_menu  title  bt_next
                        MainActivity.mainNavbar.setBackImg(R.mipmap.navbar_back);
                        MainActivity.main_tab_group.setVisibility(View.GONE);//tab
                        MainActivity.mainNavbar.setOnBackClickListener(new CustomNavbar.OnBackClickListener() {//设置bt_menu的点击事件

                            @Override
                            public void onBackClick() {
                                backPage();
                            }
                        });
                    }
            }
            // Sizes the WebView to the full screen width and height reported by ScreenUtils after
            // each load.
            mWebView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(activity),
                    ScreenUtils.getScreenHeight(activity)));
            // Substitutes a friendly message for the failure title, both in the navbar and in the
            // stored tab title.
            if(title.equals("找不到网页")){
                title="亲，出错啦~";
            }
            // Stores the title in the static field for this tab, so MainActivity can restore it
            // when the tab is shown again.
            switch (tabTag){
                case MainActivity.SHOW_HOME:
                    MainActivity.tabTitle_home=title;
                    break;
                case MainActivity.SHOW_ACTIVITIES:
                    MainActivity.tabTitle_activities=title;
                    break;
                case MainActivity.SHOW_SORT:
                    MainActivity.tabTitle_sort=title;
                    break;
                case MainActivity.SHOW_CART:
                    MainActivity.tabTitle_cart=title;
                    break;
                case MainActivity.SHOW_MY:
                    MainActivity.tabTitle_my=title;
                    break;
            }
            MainActivity.mainNavbar.setTitleStr(title);
        }

        /**
         * Any load error reported here shows the error page; it is hidden again only when a later
         * load reaches 100% while online.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErrorPage(true);
        }
    }

    //url加入页面controller
    private void addHistory(ArrayList<String> arrayList,String historyUrl){
        // Appends the URL unless it is already in the list; if it is, every entry after its first
        // occurrence is removed, so revisiting a page truncates the stack there.
        for (int i = 0; i < arrayList.size(); i++) {
            if(arrayList.get(i).equals(historyUrl)){
                // Walks from the end down to index 0; t equal to the size is out of range and is
                // skipped by the guard below.
                for(int t=arrayList.size();t>=0;t--){
                    if(t>arrayList.size()-1||arrayList.get(t)==null){

                    }else{
                        // Only entries after index i are dropped: for [A,B,C,D] and URL B, i is 1,
                        // D and C are removed and the list becomes [A,B].
                        if(t>i){
                            arrayList.remove(arrayList.get(t));
                        }
                    }
                }
                // Returns without appending because the URL is already the last entry after
                // truncation.
                return;
            }
        }
        arrayList.add(historyUrl);
    }

//  controller
    public void backPage() {
       // Picks the history list of this fragment's tab from tabTag, which must be one of the five
       // tab constants.
       ArrayList<String> loadHistoryUrls = null;
        switch(tabTag){
            case MainActivity.SHOW_HOME:
                loadHistoryUrls=loadHistoryUrls_home;
                break;
            case MainActivity.SHOW_ACTIVITIES:
                loadHistoryUrls=loadHistoryUrls_activities;
                break;
            case MainActivity.SHOW_SORT:
                loadHistoryUrls=loadHistoryUrls_sort;
                break;
            case MainActivity.SHOW_CART:
                loadHistoryUrls=loadHistoryUrls_cart;
                break;
            case MainActivity.SHOW_MY:
                loadHistoryUrls=loadHistoryUrls_my;
                break;
        }

        // With more than one entry, the current page is popped and the new last entry loaded:
        // [A,B,C] becomes [A,B] and loads B, and addHistory then finds B already last and leaves
        // the list as is.
        if (loadHistoryUrls.size() > 1) {
            loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
            mWebView.loadUrl(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
        } else {
            // With a single entry the only page is reloaded; the list must not be empty, since
            // get(0) is called.
            mWebView.loadUrl(loadHistoryUrls.get(0));
        }
    }

//  重写JavaScriptInterface
    class JavaScriptInterface {
        /**
         * Called from page script with the payment data; the work is posted to the handler so
         * PayImpl and its UI run on the fragment's thread rather than the bridge thread.
         */
        @JavascriptInterface
        public void androidPay(final String payinfo) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PayImpl payImpl = new PayImpl(activity,new PayImpl.OnAlipayThreadOverListener() {

                        @Override
                        public void AlipayOver(int code) {
                            // Result 9000 is handled as success: it drops the newest history entry
                            // of the tab MainActivity currently shows (nowShowWho, not this
                            // fragment's tabTag), then calls the page's toAccount_assets.
                            if(code==9000){
                                switch (activity.nowShowWho){
                                    case MainActivity.SHOW_HOME:
                                        loadHistoryUrls_home.remove(loadHistoryUrls_home.get(loadHistoryUrls_home.size() - 1));
                                        break;
                                    case MainActivity.SHOW_ACTIVITIES:
                                        loadHistoryUrls_activities.remove(loadHistoryUrls_activities.get(loadHistoryUrls_activities.size() - 1));
                                        break;
                                    case MainActivity.SHOW_SORT:
                                        loadHistoryUrls_sort.remove(loadHistoryUrls_sort.get(loadHistoryUrls_sort.size() - 1));
                                        break;
                                    case MainActivity.SHOW_CART:
                                        loadHistoryUrls_cart.remove(loadHistoryUrls_cart.get(loadHistoryUrls_cart.size() - 1));
                                        break;
                                    case MainActivity.SHOW_MY:
                                        loadHistoryUrls_my.remove(loadHistoryUrls_my.get(loadHistoryUrls_my.size() - 1));
                                        break;
                                }
                                mWebView.loadUrl("javascript:toAccount_assets()");
                                ToastService.showToast("支付成功",activity);
                            }else if (code==8000) {
                                ToastService.showToast("支付异常，请联系客服",activity);
                            }else{
                                ToastService.showToast("支付失败",activity);
                            }
                        }
                    });
                    payImpl.openPay(payinfo);
                }
            });
        }

        /**
         * Page script passes a JSON string; its integer "type" field chooses between the share
         * popup and a direct share through ShareImpl.
         */
        @JavascriptInterface
        public void androidShare(final String shareInfo) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int type = 0;
                    try {
                        // If the JSON cannot be parsed or lacks "type", the exception is printed
                        // and type stays 0, so the popup is shown.
                        type = new JSONObject(shareInfo).getInt("type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (type == 0) {
                        SharePopupWindow sharePopupWindow = new SharePopupWindow(activity);
                        sharePopupWindow.initialShareWindow();
                        sharePopupWindow.setShareInfo(shareInfo);
                        // The popup is anchored to the main navbar view and placed at the
                        // bottom-right with no offset.
                        sharePopupWindow.showAtLocation((View) activity.findViewById(R.id.main_navbar), Gravity.BOTTOM
                                | Gravity.RIGHT, 0, 0);
                    } else {
                        // For any nonzero type the full JSON string goes straight to ShareImpl.
                        ShareImpl shareImpl = new ShareImpl(activity);
                        shareImpl.openShare(shareInfo);
                    }
                }
            });
        }

        /**
         * Unlike pay, share and contact, the update check and browse calls run directly on the
         * bridge thread without going through the handler.
         */
        @JavascriptInterface
        public void androidUpdate(final String updateInfo) {
            UpdateImpl update = new UpdateImpl(activity, updateInfo);
            update.checkUpdate();
        }

        /**
         * Opens the given URL in whatever app handles ACTION_VIEW for it, without checking its
         * host.
         */
        @JavascriptInterface
        public void androidBrowse(final String url) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }

        /**
         * Posts to the handler because showDialog builds an AlertDialog, which must be created on
         * the UI thread.
         */
        @JavascriptInterface
        public void androidContact(final String QQ) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDialog(QQ);
                }
            });
        }
    }

    /**
     * Asks whether to contact support through QQ; the button labelled "no" is the positive button
     * and only dismisses the dialog.
     */
    private void showDialog(final String qqNum){
        new AlertDialog.Builder(getActivity())
                .setMessage("是否通过QQ联系客服？")
                .setPositiveButton("否", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("是",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "yes" button, the negative button, builds a mqqwpa chat URI with the
                        // number passed in from the page and starts it.
                        try {
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            // If starting the intent throws, for example when no app handles the
                            // URI, a toast asks the user to install QQ.
                            ToastService.showToast("请检查是否有安装最新版的QQ！",getActivity());
                        }
                    }
                }).show();
    }

//  重写WebChromeClient
    class MyWebChromeClient extends WebChromeClient {
        /**
         * These overrides only defer to the default WebChromeClient behaviour.
         */
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                                      boolean userGesture, Message resultMsg) {
            return super.onCreateWindow(view, dialog, userGesture, resultMsg);
        }

        /**
         * Shows page alerts in a native dialog titled with a prompt; the dialog cannot be
         * cancelled and its key listener consumes every key, including back.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("温馨提示：").setMessage(message).setPositiveButton("确定",null);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The result is confirmed right after showing the dialog, so the page script continues
            // without waiting for the user to press OK.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message,
                                        JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        /**
         * The script waits until the result is confirmed or cancelled, so every way out of the
         * dialog must resolve it: OK confirms, and both the cancel button and the cancel listener
         * cancel.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("温馨提示：").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            })
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            // 屏蔽keycode等于84之类的按键
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }

        /**
         * Shows a single-line text box filled with the page's default value; OK returns the typed
         * text to the script and cancel returns no value.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("温馨提示：").setMessage(message);
            final EditText et = new EditText(view.getContext());
            et.setSingleLine();
            et.setText(defaultValue);
            builder.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm(et.getText().toString());
                }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            // As with the other dialogs, all keys are consumed, so the back key cannot close the
            // prompt and the user must press one of its buttons.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }

        /**
         * Treats 100% progress as the end of a load: it hides the error page when online and the
         * title is not the failure title, then ends whichever loading indicator is active.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                if(!"找不到网页".equals(view.getTitle())){
                    if(activity.networkDetector.detect()){
                        showErrorPage(false);
                    }
                }
                // Stops the refresh spinner and clears the flag after a pull-to-refresh; otherwise
                // it cancels the progress dialog shown in onPageStarted.
                if (ifPullToRefresh) {
                    mSwipeLayout.setRefreshing(false);
                    ifPullToRefresh = false;
                }else{
                    myProgressDialog.cancel();
                }
            }
        }

        /**
         * These pass-throughs keep the default handling for icons, titles and focus requests.
         */
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }
    }
}
