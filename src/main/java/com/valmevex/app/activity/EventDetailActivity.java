/*
 * Shows one event's detail page. It takes the event id from the id query parameter of the
 * launching URI, shows the loading panel, and requests the event detail on the shared HTTP pool
 * with an EventParser; results go to loadCallback, which is bound to this activity when it is
 * built. The refresh button repeats the request through reloadEvent. The take button opens the
 * event's take URL when one is present and the event has not ended. eventInfo and the panels are
 * package-visible, so other classes in the package can set them.
 */
package com.valmevex.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.EventInfo;
import com.valmevex.app.parser.EventParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;

public class EventDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A null String constant.
     */
    protected static final String emptyValue = null;

    private TitleBar titleBar;

    LinearLayout loadingPanel;

    LinearLayout netStatusPanel;

    private HttpCallback loadCallback;

    WebView webView;

    Button takeButton;

    RelativeLayout bottomBar;

    /**
     * Stays null until a load succeeds elsewhere; onClick treats null as a failed take.
     */
    EventInfo eventInfo;

    /**
     * Null when the intent has no data URI or the URI has no id parameter; string concatenation
     * then adds the text "null" to the request URL.
     */
    private String eventId;

    public EventDetailActivity() {
        super();
        loadCallback = new EventDetailCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        Uri uri = getIntent().getData();
        if (uri != null) {
            eventId = uri.getQueryParameter("id");
        }

        loadingPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
        netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
        webView = (WebView) findViewById(R.id.wv_event);
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        takeButton = (Button) findViewById(R.id.bt_take);
        takeButton.setOnClickListener(this);
        // The refresh button belongs to the network-status panel and calls reloadEvent.
        findViewById(R.id.bt_refresh).setOnClickListener(this);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        titleBar.setCenterTitle(getString(R.string.event_detail));
        // Initial state shows only the loading panel; the bottom bar and the web view stay hidden
        // until a result arrives.
        netStatusPanel.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);

        HttpRequest request = new HttpRequest();
        request.context = getApplicationContext();
        request.headers = MosApplication.getInstance().getHeaders();
        // The raw id is appended straight to the base URL, and no separator is added here.
        request.url = ApiUrls.EVENT_DETAIL_URL + eventId;
        request.parser = new EventParser();

        HttpTask task = new HttpTask(this, request, loadCallback);
        ThreadManager.getInstance().getHttpPool().execute(task);
    }
    
    private void initViews(){
        
        loadingPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
        netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
        webView = (WebView) findViewById(R.id.wv_event);
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        takeButton = (Button) findViewById(R.id.bt_take);
        takeButton.setOnClickListener(this);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        titleBar.setCenterTitle(getString(R.string.event_detail));
    }
    
    /**
     * Resets the panels to the loading state as onCreate does, then sends the same request again.
     */
    private void reloadEvent(){
        netStatusPanel.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);

        HttpRequest request = new HttpRequest();
        request.context = getApplicationContext();
        request.headers = MosApplication.getInstance().getHeaders();
        request.url = ApiUrls.EVENT_DETAIL_URL + eventId;
        request.parser = new EventParser();

        HttpTask task = new HttpTask(this, request, loadCallback);
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    private void fetchEvent() {
        HttpRequest request = new HttpRequest();
        request.context = getApplicationContext();
        request.headers = MosApplication.getInstance().getHeaders();
        request.url = ApiUrls.EVENT_DETAIL_URL + eventId;
        request.parser = new EventParser();

        HttpTask task = new HttpTask(this, request, loadCallback);
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_refresh:
                reloadEvent();
                break;
            case R.id.bt_take:
                // With an event and a non-empty take URL, it opens the URL only when the event has
                // not ended; an ended event does nothing. A missing event or an empty URL shows
                // the operate-failed toast.
                if (eventInfo != null
                        && !TextUtils.isEmpty(eventInfo.getTakeUrl())) {
                    if (!eventInfo.isEnded()) {
                        Utils.startInternalActivityByUri(this,
                                eventInfo.getTakeUrl());
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.operate_failed), Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            default:
                break;
        }
    }
}
