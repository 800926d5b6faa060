/*
 * Backs the home list, where each RecommendItem is either an app row or a banner slide: items of
 * type 5 are banners and all others are apps. ResultAdapter shares the static bindApp and
 * clickApp. bindApp labels a row's button from whether the app is installed and from its download
 * status, and clickApp acts on that same state. Clicks arrive at onClick, which runs clickApp and
 * then redraws the list so the labels follow the new state.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.model.RecommendItem;
import com.valmevex.app.store.R;
import com.valmevex.app.util.StringUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.SlideViewPager;

import java.util.Collections;
import java.util.List;

/**
 * The home list: app rows (icon, name, size, download button) and banner slides.
 */
public class RecommendAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    private final List items;

    public RecommendAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so the list only hands back a recycled view of the same kind: the row
        // layout for apps and a SlideViewPager for banners.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((RecommendItem) items.get(position)).getType() == 5 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendItem item = (RecommendItem) items.get(position);
        if (getItemViewType(position) == 0) {
            return bindApp(context, convertView, item.getAppItem(), this);
        }
        SlideViewPager slides = convertView != null ? (SlideViewPager) convertView
                : new SlideViewPager(context);
        // Each banner item holds one banner, so the slider receives a one-element list.
        slides.setBannerList(Collections.singletonList(item.getBanner()));
        return slides;
    }

    @Override
    public void onClick(View v) {
        clickApp(context, (AppItem) v.getTag());
        notifyDataSetChanged();
    }

    /** An app row: icon, name, size and the button that tells and acts on the app's state. */
    static View bindApp(Context context, View view, AppItem item, View.OnClickListener listener) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_manage_app, null);
        }
        AppInfo app = item.getAppInfo();
        AppGroupAdapter.setIcon(view, item);
        AppGroupAdapter.setText(view, R.id.tv_name, app.getName());
        AppGroupAdapter.setText(view, R.id.tv_info,
                StringUtil.readableFileSize("" + app.getSize()));
        // A status of 0 means there is no task for this md5.
        int status = DownloadManager.getTaskStatus(app.getMd5());
        // Checked in this order: installed shows open, no task shows download, finished shows
        // downloaded, paused or failed shows continue, and any other status shows downloading.
        TextView button = AppGroupAdapter.setText(view, R.id.bt_action, context.getString(
                Utils.checkPackage(context, app.getPackageName()) ? R.string.open_app
                : status == 0 ? R.string.cm_download
                : status == DownloadManager.STATUS_FINISHED ? R.string.downloaded
                : status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_FAILED
                ? R.string.continue_text : R.string.downloading));
        // The tag carries the item to the shared listener, which has no other way to know which
        // row was clicked.
        button.setTag(item);
        button.setOnClickListener(listener);
        return view;
    }

    /** Opens an installed app, else starts or continues its download. */
    static void clickApp(Context context, AppItem item) {
        String pkg = item.getAppInfo().getPackageName();
        int status = DownloadManager.getTaskStatus(item.getAppInfo().getMd5());
        if (Utils.checkPackage(context, pkg)) {
            Utils.startApk(context, pkg);
        } else if (status == 0 || status == DownloadManager.STATUS_PAUSED
                || status == DownloadManager.STATUS_FAILED) {
            DownloadManager.getInstance(context).addTask(context, item, null, "list");
            Toast.makeText(context, R.string.begin_download, Toast.LENGTH_SHORT).show();
        }
    }
}
