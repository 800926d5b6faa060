/*
 * Subclasses supply the address for an offset, the first load and the redraw; this class owns the
 * pull-to-refresh list, the shared dataList, the parser and the panels. loadPage records the
 * offset and queues an HttpRequestTask with the parser and this as callback; onSuccess clears
 * dataList only when that offset was 0, appends the page and stops pull-up after a short page. The
 * first load runs from onActivityCreated, so subclasses create their adapter before calling super.
 */
package com.valmevex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.parser.AppListParser;
import com.valmevex.app.parser.ResponseParser;
import com.valmevex.app.store.R;
import com.valmevex.common.http.HttpRequestTask;
import com.valmevex.common.http.RequestCallback;
import com.valmevex.common.http.RequestParams;
import com.valmevex.common.pool.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list from the server, 20 a page: pull down reloads, pull up loads the next page, and a failed
 * first load shows the retry panel.
 */
public abstract class BaseListFragment extends BaseMainFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, RequestCallback, View.OnClickListener {
    protected PullToRefreshListView listView;
    /**
     * Raw list that subclass adapters are built on; the code here only clears and refills it,
     * never replaces it, so those adapters keep seeing the current items.
     */
    protected List dataList = new ArrayList();
    /**
     * Default parser; subclass constructors swap it, e.g. for articles or raw JSON.
     */
    protected ResponseParser parser = new AppListParser();
    private View progressPanel;
    private View netStatusPanel;
    private TextView warnText;
    /**
     * Offset of the last requested page; onSuccess reads it to choose between replacing and
     * appending.
     */
    private int start;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Set here, before any load, because loadPage and the subclasses' adapters use it.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_list);
        listView.setOnRefreshListener(this);
        progressPanel = view.findViewById(R.id.ll_progress_image);
        netStatusPanel = view.findViewById(R.id.ll_net_status_panel);
        warnText = (TextView) view.findViewById(R.id.tv_refresh_warn);
        view.findViewById(R.id.bt_refresh).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the subclass's own onActivityCreated has set the adapter, so the first
        // results have somewhere to go.
        refreshData();
    }

    /** Loads the first page. */
    protected abstract void refreshData();

    /** Redraws the list after its data changed. */
    protected abstract void refreshList();

    /** The address of the page that begins at the item offset start. */
    protected abstract String getUrl(int start);

    protected final void loadPage(int start) {
        this.start = start;
        RequestParams params = new RequestParams();
        params.url = getUrl(start);
        params.parser = parser;
        ThreadManager.getInstance().getHttpPool()
                .execute(new HttpRequestTask(activity, params, this));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
        loadPage(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
        // The next page begins after the items held, e.g. 40 items gives start 40.
        loadPage(dataList.size());
    }

    @Override
    public void onClick(View v) {
        // The retry button hides the error, shows the progress panel and reloads from the top.
        netStatusPanel.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
        refreshData();
    }

    @Override
    public void onSuccess(Object data) {
        List page = (List) data;
        if (start == 0) {
            dataList.clear();
        }
        dataList.addAll(page);
        refreshList();
        listView.onRefreshComplete();
        // A full page of 20 keeps both directions; e.g. a page of 7 leaves only pull-down.
        listView.setMode(page.size() < 20 ? Mode.PULL_FROM_START : Mode.BOTH);
        progressPanel.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(int code, String message) {
        listView.onRefreshComplete();
        progressPanel.setVisibility(View.GONE);
        // With nothing listed the retry panel and its message take the list's place; otherwise the
        // items stay and a toast tells the error.
        if (dataList.isEmpty()) {
            netStatusPanel.setVisibility(View.VISIBLE);
            warnText.setText(message);
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
