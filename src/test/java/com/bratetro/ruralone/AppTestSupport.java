/*
 * Shared base for Robolectric tests of MainActivity: before each test it resets the activity's
 * static state and builds a fresh activity. Its helpers drive web view callbacks, the page bridge
 * and connectivity by hand. Work posted to the main looper runs only when a helper idles it, so
 * tests idle after anything that posts.
 */
package com.bratetro.ruralone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratetro.ruralone.activity.MainActivity;
import com.bratetro.ruralone.fragment.BaseFragment;
import com.bratetro.ruralone.fragment.HomeFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as Robolectric does and plays the page's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static final String DETAIL = "http://app.shop.example/tzyh/sx/Goods_detail.html?id=1";
    protected static final String ORDER = "http://app.shop.example/tzyh/sx/Order_pay.html?id=1";

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // a new process starts with these as the class sets them
        MainActivity.tabTitle_home = MainActivity.tabTitle_activities = MainActivity.tabTitle_sort = "";
        MainActivity.tabTitle_cart = MainActivity.tabTitle_my = "";
        MainActivity.payIfSucceed = false;
        // isExit is private and static, hence reflection with a null target.
        Field isExit = MainActivity.class.getDeclaredField("isExit");
        isExit.setAccessible(true);
        isExit.set(null, false);
        // setup() takes the activity through create, start and resume, as on a normal launch.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    protected static void idle() {
        // Runs every task already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a worker thread's answer reach the UI thread. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart, so it waits about 10 seconds at most and returns
        // quietly if done never turns true; callers must assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        // Idles so work the click posts has run before the caller asserts.
        view(id).performClick();
        idle();
    }

    protected static WebViewClient client(BaseFragment fragment) {
        return shadowOf(fragment.mWebView).getWebViewClient();
    }

    protected static WebChromeClient chrome(BaseFragment fragment) {
        return shadowOf(fragment.mWebView).getWebChromeClient();
    }

    /** The home tab's web view starts loading each url in turn. */
    protected HomeFragment visit(String... urls) {
        for (String url : urls) {
            // Only the client callback is called and the web view loads nothing, so history and
            // loading-dialog logic react to the URL alone.
            client(activity.home).onPageStarted(activity.home.mWebView, url, null);
        }
        return activity.home;
    }

    /** The page as the web view shows it once it has the given title. */
    protected WebView page(final String title) {
        // Only getTitle is overridden; tests pass this as the view argument of onPageFinished or
        // onProgressChanged, so the code under test reads the given title from it.
        return new WebView(activity) {
            @Override
            public String getTitle() {
                return title;
            }
        };
    }

    /** The page calls androidImpl.method(argument), and the UI thread runs what that posts. */
    protected static void bridge(BaseFragment fragment, String method, String argument) throws Exception {
        callBridge(fragment, method, argument);
        idle();
    }

    /**
     * Unlike bridge it does not idle, so a test can check state before the UI thread runs what the
     * call posted.
     */
    protected static void callBridge(BaseFragment fragment, String method, String argument) throws Exception {
        // The object the fragment registered under androidImpl; the named one-String method is
        // found by reflection, made accessible and invoked.
        Object bridge = shadowOf(fragment.mWebView).getJavascriptInterface("androidImpl");
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, argument);
    }

    protected void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when online, and no active network at all when offline, which
        // is what NetworkDetector reads.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected static long now() {
        // Uptime milliseconds, the clock MotionEvent times use.
        return SystemClock.uptimeMillis();
    }
}
