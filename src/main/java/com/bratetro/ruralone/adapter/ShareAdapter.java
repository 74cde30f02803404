/*
 * Supplies an AdapterView with six share entries, each drawn from the item_share layout as an icon
 * and a label. Row p reads NAMES[p] and ICONS[p], and getItemId returns p itself, so the position
 * is the only key a caller gets back.
 */
package com.bratetro.ruralone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetro.ruralone.R;

/**
 * 分享面板的六个平台，顺序与SharePopupWindow的序号一致
 */
public class ShareAdapter extends BaseAdapter {
    /**
     * NAMES and ICONS run in parallel: index i of each describes the same entry, so both must keep
     * the same length and order, while getCount counts only NAMES.
     */
    private static final String[] NAMES = {"朋友圈", "微信好友", "新浪微博", "QQ空间", "QQ好友", "短信"};
    private static final int[] ICONS = {R.mipmap.share_circle_friend, R.mipmap.share_wx_friend, R.mipmap.share_sina_weibo,
            R.mipmap.share_qzone, R.mipmap.share_qq_friend, R.mipmap.share_message};

    private Activity activity;

    public ShareAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps everything but its icon and text, so any other per-row state would
        // carry over from the row it showed before.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_share, parent, false);
        ((ImageView) view.findViewById(R.id.share_icon)).setImageResource(ICONS[position]);
        ((TextView) view.findViewById(R.id.share_name)).setText(NAMES[position]);
        return view;
    }
}
