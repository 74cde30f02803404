/*
 * Drives a navigation bar that lives inside the given Activity's layout, finding its back, title,
 * search and message views by fixed ids on every call. The show methods set each part's
 * visibility, and showing a part also installs its click handler. Those handlers read the listener
 * fields only when an event fires, so the listeners can be set before or after the show calls. The
 * Activity's content view must already hold these ids, because every method dereferences the
 * result of findViewById.
 */
package com.bratetro.ruralone.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetro.ruralone.R;
import com.bratetro.ruralone.util.ToastService;

public class CustomNavbar {
    /**
     * Pass this to setNavbarSrc to leave an image unchanged; 0 is not a valid Android resource id,
     * so it cannot clash with a real drawable.
     */
    public static final int NavbarSrcNull = 0;
    private Activity activity;
    private OnBackClickListener onBackClickListener;
    private OnSeekClickListener onSeekClickListener;
    private OnNewsClickListener onNewsClickListener;
    /**
     * Search input. It is looked up only by showSeek(true) and stays null until then, and both
     * search handlers read it when an event fires.
     */
    private EditText editText;

    public CustomNavbar(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param backIfShow  是否显示后退
     * @param titleIfShow 是否显示标题
     * @param seekIfShow  是否显示搜索
     * @param newsIfShow  是否显示消息
     */
    public void setNavbarShow(boolean backIfShow, boolean titleIfShow, boolean seekIfShow, boolean newsIfShow) {
        // Each flag shows or hides one part on its own. For example, (true, true, false, false)
        // shows the back button and title and hides search and messages.
        showBack(backIfShow);
        showTitle(titleIfShow);
        showSeek(seekIfShow);
        showNews(newsIfShow);
    }

    /**
     * @param backSrc 后退图片
     * @param seekSrc 显示搜索图片
     * @param newSrc  消息图片
     */
    public void setNavbarSrc(int backSrc, int seekSrc, int newSrc) {
        // Only non-zero ids are applied. For example, setNavbarSrc(R.mipmap.navbar_back, 0, 0)
        // changes the back image and leaves the search and message images as they were.
        if (backSrc != NavbarSrcNull) {
            setBackImg(backSrc);
        }
        if (seekSrc != NavbarSrcNull) {
            setSeekImg(seekSrc);
        }
        if (newSrc != NavbarSrcNull) {
            setNewsImg(newSrc);
        }
    }

    /**
     * Each argument replaces the stored listener, so passing null clears it, and the matching
     * click handler then does nothing.
     */
    public void setNavbarClick(OnBackClickListener onBackClickListener, OnSeekClickListener onSeekClickListener, OnNewsClickListener onNewsClickListener) {
        setOnBackClickListener(onBackClickListener);
        setOnSeekClickListener(onSeekClickListener);
        setOnNewsClickListener(onNewsClickListener);
    }

    /**
     * 标题显示设置
     *
     * @param showTitle true为显示，false为隐藏
     */
    public void showTitle(boolean showTitle) {
        if (showTitle) {
            // Hiding uses GONE, so the hidden title takes no layout space.
            activity.findViewById(R.id.navbar_title).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.navbar_title).setVisibility(View.GONE);
        }
    }

    /**
     * 搜索显示及监听设置
     *
     * @param showSeek true为显示，false为隐藏
     */
    public void showSeek(boolean showSeek) {
        if (showSeek) {
            activity.findViewById(R.id.navbar_seek).setVisibility(View.VISIBLE);
            // Stored in the field so the button handler and the editor handler below read the same
            // input.
            editText = (EditText) activity.findViewById(R.id.navbar_seek_et);
            activity.findViewById(R.id.navbar_seek_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a search listener, a button press does nothing, not even the
                    // empty-keyword toast; the editor handler below shows the toast whatever the
                    // listener is.
                    if (onSeekClickListener != null) {
                        String keyWord = editText.getText().toString();
                        if (TextUtils.isEmpty(keyWord)) {
                            //toast
                            ToastService.showToast("亲，请先输入关键字~", activity);
                        } else {
                            onSeekClickListener.onSeekClick(keyWord);
                        }
                    }
                }
            });
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // This fires on the IME send action or the Enter key. The event is null for
                    // plain IME actions, so it is checked before its key code is read.
                    if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        String keyWord = editText.getText().toString();
                        if (TextUtils.isEmpty(keyWord)) {
                            //toast
                            ToastService.showToast("亲，请先输入关键字~", activity);
                            // Returning true marks the empty-input action as handled. Every other
                            // path returns false, which leaves default editor handling in place
                            // even after a search is dispatched.
                            return true;
                        } else if (onSeekClickListener != null) {
                            onSeekClickListener.onSeekClick(keyWord);
                        }
                    }
                    return false;
                }
            });
        } else {
            // Hiding only changes visibility; the handlers installed by an earlier showSeek(true)
            // stay attached.
            activity.findViewById(R.id.navbar_seek).setVisibility(View.GONE);
        }
    }

    /**
     * 后退显示及监听设置
     *
     * @param showBack true为显示，false为隐藏
     */
    public void showBack(boolean showBack) {
        if (showBack) {
            activity.findViewById(R.id.navbar_back).setVisibility(View.VISIBLE);
            // The handler reads onBackClickListener when a click happens, so a listener set after
            // showBack(true) still receives clicks.
            activity.findViewById(R.id.navbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBackClickListener != null) {
                        onBackClickListener.onBackClick();
                    }
                }
            });
        } else {
            activity.findViewById(R.id.navbar_back).setVisibility(View.GONE);
        }
    }

    /**
     * 消息显示及监听设置
     *
     * @param showNews true为显示，false为隐藏
     */
    public void showNews(boolean showNews) {
        if (showNews) {
            activity.findViewById(R.id.navbar_news).setVisibility(View.VISIBLE);
            // As with back, the news listener is looked up when a click happens, and a null
            // listener makes the click a no-op.
            activity.findViewById(R.id.navbar_news).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNewsClickListener != null) {
                        onNewsClickListener.onNewsClick();
                    }
                }
            });
        } else {
            activity.findViewById(R.id.navbar_news).setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitleStr(String title) {
        // This changes only the text; a title hidden by showTitle(false) stays hidden.
        TextView tv_title = (TextView) activity.findViewById(R.id.navbar_title);
        tv_title.setText(title);
    }

    /**
     * 设置后退图片
     *
     * @param imgId
     */
    public void setBackImg(int imgId) {
        // This sets the view's background rather than its image source, so the drawable is
        // stretched to the view's bounds.
        ImageView iv_back = (ImageView) activity.findViewById(R.id.navbar_back);
        iv_back.setBackgroundResource(imgId);
    }

    /**
     * 设置搜索图片
     *
     * @param imgId
     */
    public void setSeekImg(int imgId) {
        ImageView navbar_seek_bt = (ImageView) activity.findViewById(R.id.navbar_seek_bt);
        navbar_seek_bt.setBackgroundResource(imgId);
    }

    /**
     * 设置消息图片
     *
     * @param imgId
     */
    public void setNewsImg(int imgId) {
        // navbar_news is cast to ImageButton here, while the click wiring in showNews treats it as
        // a plain View.
        ImageButton ib_news = (ImageButton) activity.findViewById(R.id.navbar_news);
        ib_news.setBackgroundResource(imgId);
    }

    public void setOnBackClickListener(
            OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    public void setOnSeekClickListener(
            OnSeekClickListener onSeekClickListener) {
        this.onSeekClickListener = onSeekClickListener;
    }

    public void setOnNewsClickListener(
            OnNewsClickListener onNewsClickListener) {
        this.onNewsClickListener = onNewsClickListener;
    }

    /**
     * 后退监听接口
     */
    public interface OnBackClickListener {
        public void onBackClick();
    }

    /**
     * 搜索监听接口
     */
    public interface OnSeekClickListener {
        /**
         * Receives the raw input text, which is never empty; whitespace-only text such as " "
         * passes the TextUtils.isEmpty check and is delivered unchanged.
         */
        public void onSeekClick(String keyword);
    }

    /**
     * 消息监听接口
     */
    public interface OnNewsClickListener {
        public void onNewsClick();
    }
}
