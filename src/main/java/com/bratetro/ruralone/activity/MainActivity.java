/*
 * Hosts the main screen: a bottom bar of five radio-button tabs, each backed by a web-page
 * fragment that is created on first use and afterwards only hidden or shown in the main_content
 * container. setTabSelection drives every switch. It hides all existing fragments, adds or shows
 * the chosen one, records it in nowShowWho, either reloads the tab's start page or resets the
 * shared navbar, then commits. The static tabTitle strings act as shared state: onKeyDown compares
 * them to decide whether Back steps back inside a tab's page history, returns to the home tab, or
 * starts the two-press exit. onResume checks the static payIfSucceed flag once and clears it.
 */
package com.bratetro.ruralone.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.bratetro.ruralone.R;
import com.bratetro.ruralone.fragment.ActivitiesFragment;
import com.bratetro.ruralone.fragment.BaseFragment;
import com.bratetro.ruralone.fragment.CartFragment;
import com.bratetro.ruralone.fragment.HomeFragment;
import com.bratetro.ruralone.fragment.MyFragment;
import com.bratetro.ruralone.fragment.SortFragment;
import com.bratetro.ruralone.util.CgiUrl;
import com.bratetro.ruralone.util.ExitApp;
import com.bratetro.ruralone.util.NetworkDetector;
import com.bratetro.ruralone.view.CustomNavbar;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
	//底部五个tab的常量
	public static final int SHOW_ACTIVITIES =1;
	/**
	 * These values double as the nowShowWho codes and match the index order documented on
	 * setTabSelection; home is 0 and is the tab onCreate selects.
	 */
	public static final int SHOW_SORT = 2;
	public static final int SHOW_HOME = 0;
	public static final int SHOW_MY = 4;
	public static final int SHOW_CART = 3;
	
	/**
	 * -1 means no tab is shown yet, so onClick never skips the first selection and onKeyDown's
	 * switch matches no case.
	 */
	public int nowShowWho = -1;
	
	//标识是否支付成功
	public static boolean payIfSucceed = false;

	/**
	 * This is the platform manager from getFragmentManager(), not the support-library one, and it
	 * must be set before any call to setTabSelection.
	 */
	private FragmentManager fragmentManager;

	//主页面各按钮的单选按钮
	private RadioButton tab_home, tab_activities, tab_sort,tab_cart,tab_my;

	//各个界面的Fragment页面
	public HomeFragment home;
	/**
	 * Each fragment stays null until its tab is first selected; hideFragments and the branches of
	 * setTabSelection rely on that null check.
	 */
	public ActivitiesFragment activities;
	public MyFragment my;
	public CartFragment cart;
	public SortFragment sort;

	/**
	 * These fields are static, so every new MainActivity replaces the references held in them.
	 */
	public static CustomNavbar mainNavbar;//声明一个自定义的导航栏对象
	public static LinearLayout main_tab_group;

	/**
	 * They start as empty strings rather than null, so the equals calls in onKeyDown work before
	 * any tab has set a title.
	 */
	public static String tabTitle_home = "";
	public static String tabTitle_activities = "";
	public static String tabTitle_sort = "";
	public static String tabTitle_cart = "";
	public static String tabTitle_my = "";

	public NetworkDetector networkDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// This must be created before setTabSelection, because every tab branch calls detect().
		networkDetector = new NetworkDetector(this);
		//将此活动添加到ExitApp里
		ExitApp.getInstance().addActivity(this);
		ShareSDK.initSDK(this);

		main_tab_group = (LinearLayout)findViewById(R.id.main_tab_group);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		initViews();//初始化一些控件
		// The order matters: initViews has already bound tab_home, and the manager is assigned
		// before the default selection below begins a transaction.
		fragmentManager = getFragmentManager();

		//默认为显示首页
		tab_home.setChecked(true);
		setTabSelection(SHOW_HOME);
	}

	/**
	 * 初始化主页面底部tab控件
	 */
	private void initViews() {
		mainNavbar = new CustomNavbar(this);

		tab_home = (RadioButton) findViewById(R.id.tab_home);
		tab_activities = (RadioButton) findViewById(R.id.tab_activities);
		tab_sort = (RadioButton) findViewById(R.id.tab_sort);
		tab_cart = (RadioButton) findViewById(R.id.tab_cart);
		tab_my = (RadioButton) findViewById(R.id.tab_my);

		// All five tabs share this activity's onClick.
		tab_home.setOnClickListener(this);
		tab_activities.setOnClickListener(this);
		tab_sort.setOnClickListener(this);
		tab_cart.setOnClickListener(this);
		tab_my.setOnClickListener(this);
	}
	/**
	 * 根据传入的index参数来设置选中的tab页。
	 *
	 * @param index
	 * 每个tab页对应的下标。0表示首页，1表示活动，2表示商品分类，3表示购物车，4表示会员中心。
	 */
	public void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// An index outside 0 to 4 matches no case, so every fragment stays hidden while the tab
		// bar is still shown and the empty change is committed.
		switch (index) {
			case SHOW_ACTIVITIES:
				tab_activities.setChecked(true);
				nowShowWho = SHOW_ACTIVITIES;
				// This shows the last known title at once; the else branch below replaces it when
				// the tab is already on its start page.
				if(tabTitle_activities != null){
					mainNavbar.setTitleStr(tabTitle_activities);
				}
				if (activities == null) {
					// 如果ActivitiesFragment为空，则创建一个并添加到界面上
					activities = new ActivitiesFragment();
					activities.initial(SHOW_ACTIVITIES);
					transaction.add(R.id.main_content, activities);
				} else {
					// 如果ActivitiesFragment不为空，则直接将它显示出来
					transaction.show(activities);
				}
				//如果当前不在该tab的起始页面则重新加载起始页面，否则设置导航栏
				if(activities.activities_web != null && networkDetector.detect()  && !activities.activities_web.getUrl().contains(BaseFragment.ACTIVITIES_HTML)){
					// The start page is reloaded only when the web view exists, the network is up
					// and the current URL lacks the start-page name; otherwise, including when
					// offline, only the title and navbar are reset.
					activities.activities_web.loadUrl(CgiUrl.ACTIVITIES);
				}else {
					tabTitle_activities = "活动";
					mainNavbar.setTitleStr("活动");
					mainNavbar.setNavbarShow(false, true, false, false);
				}
				break;
			case SHOW_HOME:
				tab_home.setChecked(true);
				nowShowWho = SHOW_HOME;
				if (home == null) {
					// 如果HomeFragment为空，则创建一个并添加到界面上
					home = new HomeFragment();
					home.initial(SHOW_HOME);
					transaction.add(R.id.main_content, home);
				} else {
					// 如果HomeFragment不为空，则直接将它显示出来
					transaction.show(home);
				}
				//如果当前不在主页则重新加载主页，否则设置导航栏
				if(home.home_web != null && networkDetector.detect()  && !home.home_web.getUrl().contains(BaseFragment.HOME_HTML)){
					home.home_web.loadUrl(CgiUrl.HOME);
				}else {
					tabTitle_home = "首页";
					mainNavbar.setTitleStr("首页");
					mainNavbar.setNavbarShow(true, false, true, true);
					mainNavbar.setNavbarSrc(R.mipmap.navbar_menu, CustomNavbar.NavbarSrcNull, R.mipmap.navbar_news);
					// The three listeners send the navbar's left button to the member tab, pass
					// search text to the page's findGoods function, and call the page's infocenter
					// function.
					mainNavbar.setNavbarClick(new CustomNavbar.OnBackClickListener() {
						@Override
						public void onBackClick() {
							setTabSelection(SHOW_MY);
						}
					}, new CustomNavbar.OnSeekClickListener() {
						@Override
						public void onSeekClick(String keywords) {
							// 转义关键字，防止其破坏JavaScript字符串
							String safeKeywords = keywords == null ? null : keywords.replace("\\", "\\\\")
									.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
							// Backslashes are escaped first, so the backslashes added for quotes
							// are not doubled again; for example the input a'b produces
							// findGoods('a\'b').
							home.home_web.loadUrl("javascript:findGoods('" + safeKeywords + "')");
						}
					}, new CustomNavbar.OnNewsClickListener() {
						@Override
						public void onNewsClick() {
							home.home_web.loadUrl("javascript:infocenter()");
						}
					});
				}
				break;
			case SHOW_SORT:
				tab_sort.setChecked(true);
				nowShowWho = SHOW_SORT;
				if(tabTitle_sort != null){
					mainNavbar.setTitleStr(tabTitle_sort);
				}
				if (sort == null) {
					// 如果SortFragment为空，则创建一个并添加到界面上
					sort = new SortFragment();
					sort.initial(SHOW_SORT);
					transaction.add(R.id.main_content, sort);
				} else {
					// 如果SortFragment不为空，则直接将它显示出来
					transaction.show(sort);
				}
				//如果当前不在该tab的起始页面则重新加载起始页面，否则设置导航栏
				if(sort.sort_web != null && networkDetector.detect()  && !sort.sort_web.getUrl().contains(BaseFragment.SORT_HTML)){
					sort.sort_web.loadUrl(CgiUrl.SORT);
				}else {
					tabTitle_sort = "商品分类";
					mainNavbar.setTitleStr("商品分类");
					mainNavbar.setNavbarShow(false, true, false, false);
				}
				break;
			case SHOW_CART:
				tab_cart.setChecked(true);
				nowShowWho = SHOW_CART;
				if(tabTitle_cart != null){
					mainNavbar.setTitleStr(tabTitle_cart);
				}
				if (cart == null) {
					// 如果CartFragment为空，则创建一个并添加到界面上
					cart = new CartFragment();
					cart.initial(SHOW_CART);
					transaction.add(R.id.main_content, cart);
				} else {
					// 如果CartFragment不为空，则直接将它显示出来
					transaction.show(cart);
				}
				//有网络时重新加载购物车页面
				if(cart.cart_web != null && networkDetector.detect()){
					// The cart tab, like the member tab below, always reloads its page when
					// online, with no start-page check and no navbar reset here.
					cart.cart_web.loadUrl(CgiUrl.CART);
				}
				break;
			case SHOW_MY:
				tab_my.setChecked(true);
				nowShowWho = SHOW_MY;
				if(tabTitle_my != null){
					mainNavbar.setTitleStr(tabTitle_my);
				}
				if (my == null) {
					// 如果MyFragment为空，则创建一个并添加到界面上
					my = new MyFragment();
					my.initial(SHOW_MY);
					transaction.add(R.id.main_content, my);
				} else {
					transaction.show(my);
				}
				//有网络时重新加载会员中心页面
				if(my.my_web != null && networkDetector.detect()){
					my.my_web.loadUrl(CgiUrl.MY);
				}
				break;
		}
		// The tab bar is made visible on every selection, so choosing a tab restores it if it had
		// been hidden.
		main_tab_group.setVisibility(View.VISIBLE);
		// commit() only schedules the hide, show and add operations; they are applied afterwards
		// on the main thread.
		transaction.commit();
	}
	/**
	 * 将所有的Fragment都设置为隐藏状态。
	 *
	 * @param transaction
	 * 用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (home != null) {
			transaction.hide(home);
		}
		if (activities != null) {
			transaction.hide(activities);
		}
		if (cart != null) {
			transaction.hide(cart);
		}
		if (sort != null) {
			transaction.hide(sort);
		}
		if (my != null) {
			transaction.hide(my);
		}
	}
	/**
	 * 重写onKeyDown，当浏览网页的时候，点击返回按钮能够后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here for every outcome except when no tab has been selected yet.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//当按下返回键时
			// When offline, or when any tab's title is the error-page title, Back counts as an
			// exit press instead of navigating a page.
			if (!networkDetector.detect() || tabTitle_home.equals("亲，出错啦~") ||
					tabTitle_activities.equals("亲，出错啦~") ||
					tabTitle_sort.equals("亲，出错啦~") ||
					tabTitle_cart.equals("亲，出错啦~") ||
					tabTitle_my.equals("亲，出错啦~")) {
				exitBy2Click();
				return true;
			}
			// On a tab's root title, Back returns to home, and on home it starts the exit;
			// otherwise the fragment's backPage steps back in its own history.
			switch (nowShowWho){
				case SHOW_ACTIVITIES:
					if (tabTitle_activities.equals("活动")) {
						setTabSelection(SHOW_HOME);
						return true;
					}else {
						activities.backPage();
						return true;
					}
				case SHOW_HOME:
					if (tabTitle_home.equals("首页")) {
						exitBy2Click();
						return true;
					}else {
						home.backPage();
						return true;
					}
				case SHOW_CART:
					// The cart and member-centre root titles are never assigned in this class;
					// they are only compared here.
					if (tabTitle_cart.equals("购物车")) {
						setTabSelection(SHOW_HOME);
						return true;
					}else {
						cart.backPage();
						return true;
					}
				case SHOW_SORT:
					if (tabTitle_sort.equals("商品分类")) {
						setTabSelection(SHOW_HOME);
						return true;
					}else {
						sort.backPage();
						return true;
					}
				case SHOW_MY:
					if (tabTitle_my.equals("会员中心")) {
						setTabSelection(SHOW_HOME);
						return true;
					}else {
						my.backPage();
						return true;
					}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		// After a successful payment, the current tab drops its latest history entry and asks its
		// page to run toAccount_assets; clearing the flag afterwards makes this happen once per
		// payment.
		if (payIfSucceed) {
			switch (nowShowWho){
				case SHOW_ACTIVITIES:
					// remove(Object) drops the first entry equal to the last one, which is the
					// last entry itself unless the same URL also appears earlier.
					activities.loadHistoryUrls_activities.remove(activities.loadHistoryUrls_activities.get(activities.loadHistoryUrls_activities.size() - 1));
					activities.mWebView.loadUrl("javascript:toAccount_assets()");
					break;
				case SHOW_HOME:
					home.loadHistoryUrls_home.remove(home.loadHistoryUrls_home.get(home.loadHistoryUrls_home.size() - 1));
					home.mWebView.loadUrl("javascript:toAccount_assets()");
					break;
				case SHOW_CART:
					cart.loadHistoryUrls_cart.remove(cart.loadHistoryUrls_cart.get(cart.loadHistoryUrls_cart.size() - 1));
					cart.mWebView.loadUrl("javascript:toAccount_assets()");
					break;
				case SHOW_SORT:
					sort.loadHistoryUrls_sort.remove(sort.loadHistoryUrls_sort.get(sort.loadHistoryUrls_sort.size() - 1));
					sort.mWebView.loadUrl("javascript:toAccount_assets()");
					break;
				case SHOW_MY:
					my.loadHistoryUrls_my.remove(my.loadHistoryUrls_my.get(my.loadHistoryUrls_my.size() - 1));
					my.mWebView.loadUrl("javascript:toAccount_assets()");
					break;
			}
			payIfSucceed = false;
		}
		// super.onResume() runs after the payment handling, not before it.
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The flag is static, and the Timer's background thread writes it.
	 */
	private static Boolean isExit = false;

	/**
	 * 连续点击两次退出应用
	 */
	private void exitBy2Click() {
		// The first press sets the flag and shows a toast, and the timer clears the flag 2000 ms
		// later. For example, presses at 0 s and 1.5 s exit the app, while presses at 0 s and 2.5
		// s only show the toast twice.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(MainActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// Cancelling the one-shot Timer ends its thread.
					tExit.cancel(); // 结束计时线程
				}
			}, 2000); // 2秒内没有再次按下返回键，则取消退出
		} else {
			// ShareSDK is stopped before ExitApp finishes the activities registered with it, this
			// one included.
			ShareSDK.stopSDK(MainActivity.this);
			ExitApp.getInstance().exit();
		}
	}

	@Override
	public void onClick(View v) {
		// A click on the tab already shown is ignored, so its page is not reloaded and its navbar
		// is not reset.
		switch (v.getId()) {
			case R.id.tab_home:
				if (nowShowWho != SHOW_HOME) {
					setTabSelection(SHOW_HOME);
				}
				break;
			case R.id.tab_activities:
				if (nowShowWho != SHOW_ACTIVITIES) {
					setTabSelection(SHOW_ACTIVITIES);
				}
				break;
			case R.id.tab_sort:
				if (nowShowWho != SHOW_SORT) {
					setTabSelection(SHOW_SORT);
				}
				break;
			case R.id.tab_cart:
				if (nowShowWho != SHOW_CART) {
					setTabSelection(SHOW_CART);
				}
				break;
			case R.id.tab_my:
				if (nowShowWho != SHOW_MY) {
					setTabSelection(SHOW_MY);
				}
				break;
			default:
				break;
		}
	}
}
