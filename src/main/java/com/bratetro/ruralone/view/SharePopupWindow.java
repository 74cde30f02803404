/*
 * A popup that offers share targets in a grid. setShareInfo parses a JSON payload into title,
 * details, image and url fields. initialShareWindow inflates the layout, fills the grid from
 * ShareAdapter and configures the popup, and it must run before the popup is shown. Tapping a cell
 * calls the matching ShareImpl method with the stored fields and then dismisses the popup, so
 * setShareInfo should run before any tap or those fields are still null.
 */
package com.bratetro.ruralone.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.bratetro.ruralone.R;
import com.bratetro.ruralone.adapter.ShareAdapter;
import com.bratetro.ruralone.impl.ShareImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePopupWindow extends PopupWindow {

    public static final int SHARE_ALL = 0;

    private Activity activity;

    private String share_title;
    private String share_details;
    private String share_image;
    private String share_url;

    public SharePopupWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * All four keys are required. getString throws on the first missing key, so fields read before
     * it are updated and later ones keep their old values. For example, if "image" is missing,
     * title and details change while image and url do not.
     */
    public void setShareInfo(String shareInfo) {
        try {
            JSONObject jsonObject = new JSONObject(shareInfo);
            share_title = jsonObject.getString("title");
            share_details = jsonObject.getString("details");
            share_image = jsonObject.getString("image");
            share_url = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initialShareWindow() {
        // Inflated with no parent, so the root's layout params are not applied; the width and
        // height are set on the popup below instead.
        View view = LayoutInflater.from(activity).inflate(R.layout.share_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
        ShareAdapter adapter = new ShareAdapter(activity);
        gridView.setAdapter(adapter);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the enclosing popup's dismiss, not a method of the button.
                dismiss();
            }
        });
        this.setContentView(view);
        //设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //可触摸弹窗
        this.setFocusable(true);
        //设置动画
        this.setAnimationStyle(R.style.PopupAnimation);
        //支持返回键（菜单）
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        // The listener gets this popup so it can dismiss it after sharing.
        gridView.setOnItemClickListener(new ShareItemClickListener(this));
    }

    /**
     * Share_ItemClick listener
     */
    private class ShareItemClickListener implements AdapterView.OnItemClickListener {

        private PopupWindow pop;

        public ShareItemClickListener(PopupWindow pop) {
            this.pop = pop;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Share runs before dismiss, and the popup closes even when the position maps to no
            // target.
            share(position);
            pop.dismiss();
        }
    }

    /**
     * 分享
     *
     * @param position 分享内容标识
     */
    private void share(int position) {
        // A new ShareImpl is made for every tap.
        ShareImpl shareImpl = new ShareImpl(activity);
        // Grid positions are zero-based, so adding 1 lines them up with the cases. For example,
        // the third cell (position 2) becomes case 3, while position 6 or higher hits the default
        // case and shares nothing.
        switch (position + 1) {
            case 1: // 朋友圈
                shareImpl.share_CircleFriend(share_title, share_details, share_image, share_url);
                break;
            case 2: // 微信好友
                shareImpl.share_WxFriend(share_title, share_details, share_image, share_url);
                break;
            case 3: // 新浪微博
                shareImpl.share_SinaWeibo(share_title, share_details, share_image, share_url);
                break;
            case 4: // QQ空间
                shareImpl.share_Qzone(share_title, share_details, share_image, share_url);
                break;
            case 5: // QQ好友
                shareImpl.share_QQFriend(share_title, share_details, share_image, share_url);
                break;
            case 6: // 短信
                shareImpl.share_Message(share_title, share_details, share_image, share_url);
                break;
            default:
                break;
        }
    }
}
