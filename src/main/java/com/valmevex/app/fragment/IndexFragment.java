/*
 * Drives the recommend feed: a pull-to-refresh list that loads pages of recommended apps and
 * banners from the server and opens the tapped entry. showLoading hides the list, shows the
 * progress panel and requests the page at offset 0. Pulling down reloads from 0, and pulling up
 * asks for the page after the items already held. Each request goes to a shared HTTP pool and
 * reports back through one callback object made in the constructor. The fragment also registers
 * with two receivers' listener maps, so package and update events redraw the list.
 */
package com.valmevex.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.model.RecommendItem;
import com.valmevex.app.adapter.RecommendAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.collect.LvanAnalyticsAgent;
import com.valmevex.app.parser.ArticleParser;
import com.valmevex.app.receiver.ACNReceiver;
import com.valmevex.app.receiver.AppChangeListener;
import com.valmevex.app.receiver.UpdateEventListener;
import com.valmevex.app.receiver.UpdateReceiver;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.Utils;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends BaseMainFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AppChangeListener,
        UpdateEventListener {
    private static final String tag = IndexFragment.class.getSimpleName();
    Context context;
    PullToRefreshListView listView;
    TextView refreshWarn;
    LinearLayout networkStatusPanel;
    LinearLayout progressPanel;
    TextView emptyView;
    private Button refreshButton;
    /**
     * Page size sent as the limit parameter of every request.
     */
    private final int pageSize = 20;// refresh count

    List items;

    /**
     * True for a pull-down reload from offset 0 and false for a pull-up next-page load; it records
     * which kind of request the latest response answers.
     */
    boolean isRefresh;
    /**
     * Gates the end-of-list toast. onLastItemVisible clears it after one toast, and only
     * enableEndNotice sets it again.
     */
    boolean canNotifyEnd;

    RecommendAdapter listAdapter;

    public IndexFragment() {
        items = new ArrayList();
        isRefresh = true;
        canNotifyEnd = true;

        // The single callback shared by every page request, so all responses reach this fragment
        // through it.
        responseCallback = new RecommendResponseListener(this);
    }

    // Shows the error panel with the given warning
    static void displayError(IndexFragment fragment, String warnMsg) {
        fragment.progressPanel.setVisibility(View.GONE);
        fragment.networkStatusPanel.setVisibility(View.VISIBLE);
        fragment.refreshWarn.setText(warnMsg);
    }

    // Allows the "already at the end" notice to be shown again
    static boolean enableEndNotice(IndexFragment fragment) {
        fragment.canNotifyEnd = true;
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, null);

        listView = (PullToRefreshListView) view
                .findViewById(R.id.lv_recommend);
        listView.setOnItemClickListener(this);
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);

        emptyView = (TextView) view.findViewById(R.id.tv_empty);

        networkStatusPanel = (LinearLayout) view
                .findViewById(R.id.ll_net_status_panel);
        refreshWarn = (TextView) view.findViewById(R.id.tv_refresh_warn);
        progressPanel = (LinearLayout) view
                .findViewById(R.id.ll_progress_image);
        refreshButton = (Button) view.findViewById(R.id.bt_refresh);
        refreshButton.setOnClickListener(this);

        ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
        proxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
        proxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));

        // Both maps are keyed by the simple class name. onDestroy removes the entries under the
        // same key.
        ACNReceiver.listeners.put(getClass().getSimpleName(), this);
        UpdateReceiver.listeners.put(getClass().getSimpleName(), this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // The context must be set before showLoading, because loadPage puts it into the request
        // and the task.
        showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_refresh:
            retryLoad();
            break;

        default:
            break;
        }

    }

    private void setLoadingLabels() {
        // The proxy with (false, true) covers only the end layout, so these labels apply to the
        // pull-up load and not to the pull-down refresh. onCreateView sets the same labels.
        ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
        proxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
        proxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
    }

    private void showLoading() {

        // The list stays hidden and the progress panel visible while the first page loads.
        listView.setVisibility(View.GONE);
        networkStatusPanel.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
        loadPage(0);
    }

    private void loadPage(int start) {
        HttpRequest req = new HttpRequest();
        req.context = context;
        req.params = MosApplication.getInstance().getCommonParams();
        // The offset is an item count. For example, with 40 items held, a pull-up sends
        // start=40&limit=20.
        req.url = ApiUrls.RECOMMEND_URL + "?start=" + start + "&limit=" + pageSize;
        req.parser = new ArticleParser();

        HttpTask task = new HttpTask(context, req, responseCallback);
        ThreadManager.getInstance().getHttpPool().execute(task);

    }

    private HttpCallback responseCallback;

    private void retryLoad() {
        // Without a network the tap does nothing, and the error panel stays up.
        if (NetUtils.hasNetwork(getActivity())) {
            showLoading();
        }
    }

    public final void retryIfEmpty() {
        // A visible error panel marks a failed load. Otherwise nothing is reloaded.
        if (networkStatusPanel.getVisibility() == View.VISIBLE) {
            retryLoad();
        }
    }

    private void showError(String warnMsg) {
        progressPanel.setVisibility(View.GONE);
        networkStatusPanel.setVisibility(View.VISIBLE);
        refreshWarn.setText(warnMsg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page statistics are reported under the class name and paired with onPageStart in
        // onResume.
        StatService.onPageEnd(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), getClass().getSimpleName());
    }

    private String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        RecommendItem item = (RecommendItem) parent.getAdapter().getItem(
                position);
        // Type 1 opens the app page for the item's app id, and type 5 opens the banner's own URI.
        // Each logs its event first. Any other type does nothing.
        switch (item.getType()) {
        case 1:
            LvanAnalyticsAgent.onEvent("HL",
                    String.valueOf(item.getAppItem().getAppInfo().getAppId()));
            Utils.startInternalActivityByUri(context,
                    "valmevex://appstore/app?id="
                            + item.getAppItem().getAppInfo().getAppId());
            break;

        case 5:
            LvanAnalyticsAgent.onEvent("HB",
                    String.valueOf(item.getBanner().getId()));
            Utils.startInternalActivityByUri(context, item.getBanner().getUri());
            break;

        default:
            break;
        }
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
        isRefresh = true;
        loadPage(0);
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
        // reload next page
        isRefresh = false;
        loadPage(items.size());
    }

    @Override
    public final void onLastItemVisible() {
        // The toast needs all three conditions: the list mode is PULL_FROM_START, the flag is
        // still set, and the current mode is PULL_FROM_END. Any one failing returns at once.
        if (listView.getMode() != Mode.PULL_FROM_START
                || !canNotifyEnd || listView.getCurrentMode() != Mode.PULL_FROM_END) {
            return;
        }
        canNotifyEnd = false;
        Toast.makeText(getActivity(), R.string.is_already_end,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onAppChanged(String packageName) {
        // Before an adapter exists there is nothing to redraw, so the event is dropped.
        if (listAdapter != null) {
            Logger.e(tag, "package changed");
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This drops the receivers' references to this fragment.
        ACNReceiver.listeners.remove(getClass().getSimpleName());
        UpdateReceiver.listeners.remove(getClass().getSimpleName());
    }

    @Override
    public final void onUpdateChanged(final int status) {
        if (listAdapter == null) {
            return;
        }
        // Only statuses 0 and 2 redraw the list, and every other status is ignored.
        if (status == 0
                || status == 2) {
            listAdapter.notifyDataSetChanged();
        }
    }
}
