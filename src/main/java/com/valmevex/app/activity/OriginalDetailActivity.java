/*
 * Loads one article, whose id comes from the opening link's "id" query parameter and must parse as
 * an integer, with its related apps and articles embedded, and lets the user share it, mark it as
 * a favourite in the local collect table, and download the app attached to it. onCreate reads the
 * id, initViews binds the views and reads the stored favourite state, and loadDetail sends the
 * request through the shared HTTP pool, with DetailLoadCallback receiving the response. The
 * collected field mirrors whether a collect row with this id and COLLECT_TYPE exists.
 * startDownload may stop at a Wi-Fi prompt before queuing appItem with DownloadManager.
 */
package com.valmevex.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.collect.LvanAnalyticsAgent;
import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.model.ArticleInfo;
import com.valmevex.app.model.CollectInfo;
import com.valmevex.app.parser.ArticleParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.FolderUtil;
import com.valmevex.app.util.StringUtil;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.DialogUtils;
import com.valmevex.app.widget.ShareDialog;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.pool.ThreadManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OriginalDetailActivity extends BaseActivity implements View.OnClickListener
{

    protected static final String TAG = OriginalDetailActivity.class.getSimpleName();

    /**
     * Type value set on every CollectInfo this screen queries, inserts or deletes, together with
     * the article id.
     */
    private static final int COLLECT_TYPE = 1;

    /**
     * Source label passed to DownloadManager.addTask with each download started from this screen.
     */
    private static final String SOURCE_TAG = "ORIGINAL";

    private Button statusButton;

    private String articleId;

    ImageButton collectButton;

    private ImageButton backButton;

    private DownloadManager downloadManager;

    /**
     * Set from the database in initViews and flipped only after an insert or delete reports a
     * changed row; it decides which favourite icon is drawn.
     */
    private boolean collected = false;

    private ShareDialog shareDialog;

    TextView titleView;

    LinearLayout contentPanel;

    TextView secondTitleView;

    ImageView yellowTitleView;

    TextView publishTimeView;

    TextView browseView;

    TextView authorView;

    ArticleInfo detailInfo;

    ImageView iconView;

    TextView nameView;

    TextView sizeView;

    AppItem appItem;

    WebView webView;

    ImageButton shareButton;

    boolean loaded;

    LinearLayout bottomPanel;

    LinearLayout progressPanel;

    ImageView shareTagView;

    LinearLayout netStatusPanel;

    ListView relatedList;

    GridView relatedGrid;

    /**
     * One callback instance serves every request this screen sends, so a refresh reports to the
     * same handler as the first load.
     */
    private HttpCallback responseCallback = new DetailLoadCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        downloadManager = DownloadManager.getInstance(this);
        setContentView(R.layout.activity_original_detail);
        // initViews parses articleId as a decimal integer, so a link without a numeric id closes
        // the screen.
        Uri data = getIntent().getData();
        // With no data Uri, articleId stays null, and Integer.parseInt(null) also throws
        // NumberFormatException, so the screen closes in that case too.
        if (data != null)
        {
            articleId = data.getQueryParameter("id");
        }
        try
        {
            // The parsed value is discarded because the call only validates: "42" passes, while
            // "abc" or an empty parameter finishes the activity.
            Integer.parseInt(articleId);
        }
        catch (NumberFormatException e)
        {
            finish();
            return;
        }
        initViews();
        // The share button builds its dialog only when this text is non-empty, so clearing it
        // keeps sharing inert until the title is filled again.
        titleView.setText("");
        loadDetail();
    }

    private void initViews()
    {
        titleView = (TextView)findViewById(R.id.tv_title);
        netStatusPanel = (LinearLayout)findViewById(R.id.ll_net_status_panel);
        bottomPanel = (LinearLayout)findViewById(R.id.ll_gamestrategy_detail_bottom);
        // The bottom panel and share button start hidden, and the progress panel is made visible
        // further down.
        bottomPanel.setVisibility(View.GONE);
        shareButton = (ImageButton)findViewById(R.id.bt_detail_share);
        shareButton.setVisibility(View.GONE);
        collectButton = (ImageButton)findViewById(R.id.ib_original_collect);
        backButton = (ImageButton)findViewById(R.id.ib_title_back);
        iconView = (ImageView)findViewById(R.id.riv_gamestrategy_detail);
        nameView = (TextView)findViewById(R.id.tv_gamestrategy_detail_name);
        sizeView = (TextView)findViewById(R.id.tv_gamestrategy_detail_size);
        statusButton = (Button)findViewById(R.id.bt_gamestrategy_detail_status);
        webView = (WebView)findViewById(R.id.wv_original_detail);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        contentPanel = (LinearLayout)findViewById(R.id.ll_gameinfo_detail_content);
        secondTitleView = (TextView)findViewById(R.id.tv_original_detail_second_title);
        secondTitleView.setVisibility(View.GONE);
        yellowTitleView = (ImageView)findViewById(R.id.iv_original_detail_title_yellow);
        yellowTitleView.setVisibility(View.GONE);
        publishTimeView = (TextView)findViewById(R.id.tv_gamestrategy_detail_publish_time);
        browseView = (TextView)findViewById(R.id.tv_gamestrategy_detail_browse);
        authorView = (TextView)findViewById(R.id.tv_gamestrategy_detail_author);
        progressPanel = (LinearLayout)findViewById(R.id.ll_progress_image);
        relatedGrid = (GridView)findViewById(R.id.gv_related_apps);
        relatedList = (ListView)findViewById(R.id.lv_related_articles);
        progressPanel.setVisibility(View.VISIBLE);
        shareTagView = (ImageView)findViewById(R.id.iv_detail_menu_tag_share);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Keeps 148 dp free beside the title: at density 2.0 on a screen 1080 pixels wide,
        // rightPad is 296 and the title's maximum width is 784 pixels.
        int rightPad = (int)(148 * getResources().getDisplayMetrics().density);
        titleView.setMaxWidth(screenWidth - rightPad);
        CollectInfo collectInfo = new CollectInfo();
        // articleId was already validated in onCreate, so this parseInt cannot throw here.
        collectInfo.setId(Integer.parseInt(articleId));
        collectInfo.setType(COLLECT_TYPE);
        // Any positive count from the query means collected; zero or a negative value means not
        // collected.
        if (DaoFactory.createCollectInfoDao().query(getApplicationContext(), collectInfo) > 0)
        {
            collected = true;
        }
        else
        {
            collected = false;
        }
        updateCollectIcon(collected);
        statusButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        // Refresh reruns loadDetail, which hides the network-status panel and shows progress again
        // before re-requesting.
        findViewById(R.id.bt_refresh).setOnClickListener(this);
    }

    private void loadDetail()
    {
        // Each request starts from the same state: network-status and content panels hidden and
        // progress shown.
        netStatusPanel.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
        contentPanel.setVisibility(View.GONE);
        HttpRequest request = new HttpRequest();
        request.context = getApplicationContext();
        request.headers = MosApplication.getInstance().getHeaders();
        // For id 42, the request goes to ARTICLE_URL followed by
        // "42?embed=related_apps,related_articles".
        request.url = ApiUrls.ARTICLE_URL + articleId + "?embed=related_apps,related_articles";
        request.parser = new ArticleParser();
        HttpTask task = new HttpTask(OriginalDetailActivity.this, request, responseCallback);
        // The task runs on the shared HTTP pool, and the result is delivered through
        // responseCallback rather than returned here.
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    private void fetchArticle()
    {
        // Sends the same request as loadDetail but leaves the panel visibility as it is.
        HttpRequest request = new HttpRequest();
        request.context = getApplicationContext();
        request.headers = MosApplication.getInstance().getHeaders();
        request.url = ApiUrls.ARTICLE_URL + articleId + "?embed=related_apps,related_articles";
        request.parser = new ArticleParser();
        HttpTask task = new HttpTask(OriginalDetailActivity.this, request, responseCallback);
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ib_title_back:
                this.onBackPressed();
                break;
            case R.id.bt_refresh:
                loadDetail();
                break;
            case R.id.bt_gamestrategy_detail_status:
                {
                    // Status 1 is the value startDownload sets after queuing, so a second tap on
                    // the status button only shows a toast instead of queuing the app again.
                    if (appItem.getStatus() == 1)
                    {
                        Toast.makeText(this, getString(R.string.downloading_now), Toast.LENGTH_SHORT)
                                .show();
                    }
                    else
                    {
                        // Passing false keeps the Wi-Fi check in startDownload active.
                        startDownload(false);
                    }
                    break;
                }
            case R.id.bt_detail_share:
                {
                    // The analytics event is logged on every tap, even when no dialog can be
                    // built.
                    LvanAnalyticsAgent.onEvent("SS", String.valueOf(detailInfo.getId()));
                    // The dialog is built once, lazily, and only when both the title text and the
                    // article URL are non-empty; later taps reuse it.
                    if (shareDialog == null && !TextUtils.isEmpty(titleView.getText().toString())
                            && !TextUtils.isEmpty(detailInfo.getUrl()))
                    {
                        shareDialog = new ShareDialog(this, titleView.getText().toString(), detailInfo.getUrl(), 1);
                        shareDialog.setOnDismissListener(new ShareDismissListener(this));
                    }
                    // Showing is skipped while the dialog is already up; the tag view is made
                    // visible first and then passed to show.
                    if (shareDialog != null && !shareDialog.isShowing())
                    {
                        shareTagView.setVisibility(View.VISIBLE);
                        shareDialog.show(shareTagView);
                    }
                    break;
                }
            case R.id.ib_original_collect:
                // Uses detailInfo's id rather than articleId, so the button does nothing until the
                // article has loaded.
                if (detailInfo == null)
                {
                    break;
                }
                LvanAnalyticsAgent.onEvent("SF", String.valueOf(detailInfo.getId()));
                CollectInfo collectInfo = new CollectInfo();
                collectInfo.setId(detailInfo.getId());
                collectInfo.setType(COLLECT_TYPE);
                // The flag and icon change only when the DAO reports at least one affected row;
                // otherwise a toast reports the failure and the state stays as it was.
                if (collected)
                {
                    if (DaoFactory.createCollectInfoDao().delete(getApplicationContext(), collectInfo) > 0)
                    {
                        collected = !collected;
                        updateCollectIcon(collected);
                    }
                    else
                    {
                        ToastUtil.show(getApplicationContext(), getString(R.string.cancel_failed), Toast.LENGTH_SHORT);
                    }
                }
                else
                {
                    // Title, image URL and time are filled only for an insert; a delete is given
                    // just the id and type.
                    collectInfo.setTitle(detailInfo.getTitle());
                    collectInfo.setImageUrl(detailInfo.getImageUrl());
                    collectInfo.setTime(Utils.getTime());
                    if (DaoFactory.createCollectInfoDao().insert(getApplicationContext(), collectInfo) > 0)
                    {
                        collected = !collected;
                        updateCollectIcon(collected);
                    }
                    else
                    {
                        ToastUtil.show(getApplicationContext(), getString(R.string.collect_failed), Toast.LENGTH_SHORT);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the same query as initViews but only sets the flag, leaving the icon untouched.
     */
    private void loadCollectState()
    {
        CollectInfo collectInfo = new CollectInfo();
        collectInfo.setId(Integer.parseInt(articleId));
        collectInfo.setType(COLLECT_TYPE);
        if (DaoFactory.createCollectInfoDao().query(getApplicationContext(), collectInfo) > 0)
        {
            collected = true;
        }
        else
        {
            collected = false;
        }
    }

    /**
     * Inserts the given row and flips the flag and icon only on a positive result, matching the
     * inline insert in onClick.
     */
    private void addCollect(CollectInfo collectInfo)
    {
        if (DaoFactory.createCollectInfoDao().insert(getApplicationContext(), collectInfo) > 0)
        {
            collected = !collected;
            updateCollectIcon(collected);
        }
        else
        {
            ToastUtil.show(getApplicationContext(), getString(R.string.collect_failed), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Delete counterpart of addCollect, with the same rule that state flips only on success.
     */
    private void removeCollect(CollectInfo collectInfo)
    {
        if (DaoFactory.createCollectInfoDao().delete(getApplicationContext(), collectInfo) > 0)
        {
            collected = !collected;
            updateCollectIcon(collected);
        }
        else
        {
            ToastUtil.show(getApplicationContext(), getString(R.string.cancel_failed), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The state arrives as a parameter, so callers pass the flag after changing it.
     */
    private void updateCollectIcon(boolean collected)
    {
        if (collected)
        {
            collectButton.setImageResource(R.drawable.btn_favorite_pressed);
        }
        else
        {
            collectButton.setImageResource(R.drawable.btn_favorite_normal);
        }
    }

    /**
     * Expects item.getAppInfo() to be non-null; an empty icon URL skips image loading and leaves
     * whatever iconView already showed.
     */
    void bindAppInfo(AppItem item)
    {
        if (!TextUtils.isEmpty(item.getAppInfo().getIconUrl()))
        {
            ImageLoader.getInstance().displayImage(item.getAppInfo().getIconUrl(), iconView,
                    MosApplication.getInstance().getDisplayOptions(R.drawable.ic_gameinfo_default));
        }
        nameView.setText(item.getAppInfo().getName());
        // The size is turned into a string before formatting, and the result is shown wrapped in
        // parentheses.
        sizeView.setText("(" + StringUtil.readableFileSize("" + item.getAppInfo().getSize()) + ")");
    }

    /**
     * 开始下载
     * 
     * @param anyway 是否无视网络
     */
    public final void startDownload(boolean anyway)
    {
        // The prompt appears only when Wi-Fi is off, anyway is false and the Wi-Fi prompt setting
        // is on; DownloadConfirmListener then handles the user's choice, and this call returns
        // without queuing.
        if (!NetUtils.isWifiEnable(getApplicationContext()) && !anyway
                && MosApplication.getInstance().getSettings().isWifiPromptEnabled())
        {
            DialogUtils.show(this, getString(R.string.warm_prompt),
                    getString(R.string.wifi_is_not_available_whether_continue),
                    getString(R.string.continue_download), getString(R.string.cancel), new DownloadConfirmListener(this));
            return;
        }
        // Nothing is queued unless both a download manager and an app item are present.
        if (downloadManager != null && appItem != null)
        {
            LvanAnalyticsAgent.onEvent("SD", String.valueOf(appItem.getAppInfo().getAppId()));
            long available = FolderUtil.getSDAvailableSize();
            // Keeps a 10 MiB margin: a 50 MiB app plus the margin is 62,914,560 bytes, so exactly
            // 60 MiB available is refused and anything more is accepted.
            if (appItem.getAppInfo().getSize() + 10 * 1024 * 1024 >= available)
            {
                Toast.makeText(this, getString(R.string.no_enough_space_on_sdcard), Toast.LENGTH_SHORT).show();
            }
            else
            {// 开始下载
                downloadManager.addTask(this, appItem, null, SOURCE_TAG);
                Toast.makeText(this, R.string.begin_download, Toast.LENGTH_SHORT).show();
                // Marks the item as downloading so the next tap on the status button only shows a
                // toast.
                appItem.setStatus(1);
            }
        }
    }

}
