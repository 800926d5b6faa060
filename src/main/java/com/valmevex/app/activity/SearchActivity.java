/*
 * Drives a search screen: each non-empty change to the input sends a suggestion request, and a
 * submit (search icon, refresh button, keyboard search action or a suggestion tap) clears the
 * previous results, hides the keyboard and requests full results for the current keyword. Every
 * request is an HttpTask run on the shared HTTP pool, with a parser and one of four callback
 * objects built in the constructor, each given this activity. Results collect in searchResults,
 * and rebuildDisplayList flattens them into displayItems as header, item and "more" entries for an
 * app section and an article section. Pulling up at the list end fetches the next page, but only
 * when one section has no results. The activity registers itself with the app-change and update
 * receivers in onCreate and unregisters in onDestroy, and refreshes the result adapter when they
 * report events.
 */
package com.valmevex.app.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.adapter.ResultAdapter;
import com.valmevex.app.adapter.SuggestionAdapter;
import com.valmevex.app.collect.LvanAnalyticsAgent;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.model.ArticleInfo;
import com.valmevex.app.model.ListItem;
import com.valmevex.app.model.SearchResults;
import com.valmevex.app.parser.MoreAppsParser;
import com.valmevex.app.parser.MoreArticlesParser;
import com.valmevex.app.parser.SearchResultParser;
import com.valmevex.app.parser.SuggestionParser;
import com.valmevex.app.receiver.ACNReceiver;
import com.valmevex.app.receiver.AppChangeListener;
import com.valmevex.app.receiver.UpdateEventListener;
import com.valmevex.app.receiver.UpdateReceiver;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements all its listeners itself, so the text watcher, click, scroll, editor-action,
 * item-click and pull-to-refresh callbacks all arrive on this one instance and share its fields.
 */
public class SearchActivity extends BaseActivity implements
	TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
	TextView.OnEditorActionListener, PullToRefreshBase.OnLastItemVisibleListener,
	PullToRefreshBase.OnRefreshListener2<ListView>, AppChangeListener, UpdateEventListener {
    protected static final String TAG = "SEARCH";
    /**
     * Sent as the size parameter of each paged app or article request, while the start offset is
     * the count already loaded.
     */
    private final int PAGE_SIZE = 20;
    private ImageButton backButton;
    private EditText searchInput;
    private ImageView searchIcon;
    private ImageView deleteIcon;
    private Button refreshButton;
    private View divider;

    LinearLayout progressPanel;
    LinearLayout netStatusPanel;
    ListView suggestionList;
    PullToRefreshListView resultList;
    ListView contentList;
    List suggestions = new ArrayList();

    String keyword;

    ResultAdapter searchAdapter;
    SuggestionAdapter suggestionAdapter;

    SearchResults searchResults = new SearchResults();

    /**
     * Set true whenever a suggestion request is sent and false when a full search starts.
     */
    boolean searching = true;
    /**
     * Guards the end-of-results toast in onLastItemVisible so that repeated last-item events show
     * it only once while the flag stays false.
     */
    boolean endToastPending = true;

    // displayItems stores each entry that is displayed in the result list
    List displayItems = new ArrayList();
    TextView emptyText;
    /**
     * When true, the next text change skips the suggestion request, and onTextChanged clears it
     * after that one change.
     */
    private boolean suppressSearch;
    private HttpCallback suggestionCallback, moreResultsCallback, pagedCallback, searchCallback;

    /**
     * Creates the four callbacks once per activity, each holding this instance, and the same
     * object serves every request of its kind.
     */
    public SearchActivity() {
	suggestionCallback = new SuggestionHandler(this);
	moreResultsCallback = new MoreResultsHandler(this);
	pagedCallback = new PagedResultsHandler(this);
	searchCallback = new SearchResultsHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_search);
	initViews();
	setupLoadingLayout();
	// Registers under the simple class name as the key, and onDestroy removes entries by that same
	// key, so the two calls must stay paired.
	ACNReceiver.listeners.put(getClass().getSimpleName(), this);
	UpdateReceiver.listeners.put(getClass().getSimpleName(), this);
    }

    private void initViews() {
	searchInput = (EditText) findViewById(R.id.et_value);
	contentList = (ListView) findViewById(R.id.lv_content);
	resultList = (PullToRefreshListView) findViewById(R.id.lv_result);
	suggestionList = (ListView) findViewById(R.id.lv_suggestion);
	netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
	progressPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
	warnText = (TextView) findViewById(R.id.tv_refresh_warn);
	refreshButton = (Button) findViewById(R.id.bt_refresh);
	backButton = (ImageButton) findViewById(R.id.iw_title_back_btn);
	deleteIcon = (ImageView) findViewById(R.id.iv_delete);
	searchIcon = (ImageView) findViewById(R.id.iv_search);
	divider = findViewById(R.id.v_divider);
	emptyText = (TextView) findViewById(R.id.tv_empty);
	emptyText.setVisibility(View.GONE);
	refreshButton.setOnClickListener(this);
	deleteIcon.setOnClickListener(this);
	searchIcon.setOnClickListener(this);
	backButton.setOnClickListener(this);
	searchInput.addTextChangedListener(this);
	searchInput.setOnEditorActionListener(this);
	resultList.setOnItemClickListener(new ResultItemClickListener(this));
	suggestionList.setOnItemClickListener(this);
	resultList.setOnRefreshListener(this);
	resultList.setOnScrollListener(this);
	resultList.setOnLastItemVisibleListener(this);

	deleteIcon.setVisibility(View.GONE);
	divider.setVisibility(View.GONE);
    }

    private void setupLoadingLayout() {
	// The (false, true) arguments select only the end loading layout, so these labels apply to
	// pull-up paging and not to pull-down.
	ILoadingLayout loadingLayout = resultList
		.getLoadingLayoutProxy(false, true);
	loadingLayout.setPullLabel(getString(R.string.pull_to_load_pull_label));
	loadingLayout.setReleaseLabel(getString(R.string.pull_to_load_release_label));
	loadingLayout.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iw_title_back_btn:
	    finish();
	    break;
	case R.id.iv_search:
	    submitSearch();
	    break;
	case R.id.iv_delete:
	    searchInput.setText("");
	    break;
	case R.id.bt_refresh:
	    submitSearch();
	    break;
	}
    }

    /**
     * click button search event
     */
    private void submitSearch() {
	// Results are cleared before the keyword check, so even a rejected empty submit leaves
	// searchResults empty.
	searchResults.clear();
	InputMethodManager imm = (InputMethodManager) searchInput
		.getContext().getSystemService(INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
		InputMethodManager.HIDE_NOT_ALWAYS);

	// keyword is kept in step by onTextChanged; it is null before any typing, and isEmpty treats
	// that as empty too.
	if (TextUtils.isEmpty(keyword)) {

	    Toast.makeText(getApplicationContext(),
		    getString(R.string.input_for_search), Toast.LENGTH_SHORT)
		    .show();
	    return;
	}
	LvanAnalyticsAgent.onEvent("SER", keyword);
	startSearch();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
	// Every edit updates keyword, including the programmatic ones from setInputText and from the
	// delete icon.
	keyword = s.toString();
	// An empty input, such as after the delete icon sets "", returns the screen to the content
	// list and hides the results, suggestions and empty text.
	if (TextUtils.isEmpty(keyword)) {
	    divider.setVisibility(View.GONE);
	    deleteIcon.setVisibility(View.GONE);
	    contentList.setVisibility(View.VISIBLE);
	    resultList.setVisibility(View.GONE);
	    suggestionList.setVisibility(View.GONE);
	    emptyText.setVisibility(View.GONE);
	} else {
	    divider.setVisibility(View.VISIBLE);
	    deleteIcon.setVisibility(View.VISIBLE);
	    if (!suppressSearch) {
		searching = true;
		HttpRequest request = new HttpRequest();
		request.context = getApplicationContext();
		// Uri.encode percent-escapes the keyword, so "a b" is sent as "a%20b".
		request.url = ApiUrls.SUGGEST_URL	+ Uri.encode(keyword);
		request.parser = new SuggestionParser();
		HttpTask task = new HttpTask(this, request,
			suggestionCallback);
		ThreadManager.getInstance().getHttpPool().execute(task);
	    }
	    // Reset after the check so that the suppression covers exactly one change.
	    suppressSearch = false;
	}
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Sets the input text and moves the cursor to its end.
     * @param inputStr
     */
    private void setInputText(String inputStr) {
	// setText fires onTextChanged at once, which is why callers set suppressSearch before calling
	// this method.
	searchInput.setText(inputStr);
	CharSequence text = searchInput.getText();
	if (text instanceof Spannable) {
	    Spannable spanText = (Spannable) text;
	    // Putting the selection at length() places the cursor after the last character, for
	    // example at 5 for "hello".
	    Selection.setSelection(spanText, text.length());
	}
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	boolean handled = false;
	// Submits on the keyboard's search action, or on IME_NULL with a key-down event, as sent by a
	// hardware Enter key; requiring ACTION_DOWN stops the matching key-up from searching again,
	// and the null check covers editor actions sent with no key event.
	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	    handled = true;
	    submitSearch();
	} else if (actionId == EditorInfo.IME_NULL
		&& event != null
		&& event.getAction() == KeyEvent.ACTION_DOWN) {
	    handled = true;
	    submitSearch();
	}
	return handled;
    }

    /**
     * Puts the clicked suggestion into the input and searches for it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	switch (parent.getId()) {
	case R.id.lv_result:
	case R.id.lv_suggestion:
	    // Set before setInputText so that the text change it causes does not send a suggestion
	    // request for the chosen text.
	    suppressSearch = true;
	    setInputText((String) suggestions.get(position));
	    submitSearch();
	}
    }

    /**
     * Shows a one-time toast when the end of the results has been reached.
     */
    @Override
    public final void onLastItemVisible() {
	// All four must hold: apps were loaded, pulling is disabled, endToastPending is still true,
	// and the current mode is pull-from-end.
	if (searchResults.getApps().size() > 0 && resultList.getMode() == PullToRefreshBase.Mode.DISABLED
		&& endToastPending && resultList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
	    endToastPending = false;
	    Toast.makeText(getApplicationContext(), R.string.is_already_end, Toast.LENGTH_SHORT).show();
	}
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
    }

    /**
     * Loads the next page when only one kind of result is present.
     */
    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
	// Pages only when one section is empty. With no apps it pages articles; with no articles it
	// pages apps; with both present it requests nothing. For example, 20 articles loaded and
	// appTotal 0 calls loadMoreArticles(20). If both totals are 0, the article branch runs.
	if (searchResults.getAppTotal() == 0) {
	    loadMoreArticles(searchResults.getArticles().size());
	} else if (searchResults.getArticleTotal() == 0) {
	    loadMoreApps(searchResults.getApps().size());
	}
    }

    /**
     * when the soft input keyboard should be closed.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
	/**
	 * Close the soft keyboard whenever onScrollStateChanged occurs and the
	 * scrollState is set to TOUCH_SCROLL
	 */
	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
	    // Hides the keyboard as soon as the user starts dragging the list by touch, not on flings
	    // or when the list goes idle.
	    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMgr.hideSoftInputFromWindow(getCurrentFocus()
		    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
	    int visibleItemCount, int totalItemCount) {
    }

    private void requestSuggestions() {
	searching = true;
	HttpRequest request = new HttpRequest();
	request.context = getApplicationContext();
	request.url = ApiUrls.SUGGEST_URL + Uri.encode(keyword);
	request.parser = new SuggestionParser();
	HttpTask task = new HttpTask(this, request, suggestionCallback);
	ThreadManager.getInstance().getHttpPool().execute(task);
    }

    /**
     * Uses searchCallback with SearchResultParser; unlike the paged requests, it sends only the
     * encoded keyword, with no start or size.
     */
    private void fetchSearchResults() {
	HttpRequest request = new HttpRequest();
	request.context = getApplicationContext();
	request.url = ApiUrls.SEARCH_URL + Uri.encode(keyword);
	request.parser = new SearchResultParser();
	HttpTask task = new HttpTask(this, request, searchCallback);
	ThreadManager.getInstance().getHttpPool().execute(task);
    }

    private void hideSuggestions() {
	suggestionList.setVisibility(View.GONE);
    }

    private void startSearch() {
	// Marks a full search, not a suggestion request, as the latest request sent.
	searching = false;
	netStatusPanel.setVisibility(View.GONE);
	contentList.setVisibility(View.GONE);
	resultList.setVisibility(View.GONE);
	suggestionList.setVisibility(View.GONE);
	emptyText.setVisibility(View.GONE);
	// Dropping the empty view keeps the list's empty text hidden while the request runs, so only
	// the progress panel is visible.
	resultList.setEmptyView(null);
	progressPanel.setVisibility(View.VISIBLE);
	if (null != searchAdapter) {
	    Logger.e(TAG, "good");
	    searchAdapter.notifyDataSetChanged();
	}
	fetchSearchResults();
    }

    /**
     * Swaps the progress panel for the network-status panel, whose refresh button runs
     * submitSearch again.
     */
    void showError(String message) {
	progressPanel.setVisibility(View.GONE);
	netStatusPanel.setVisibility(View.VISIBLE);
	warnText.setText(message);
    }

    /**
     * startNum is the offset of the first item to fetch, normally the number of apps already
     * loaded; with 20 loaded, the query ends "&start=20&size=20".
     */
    void loadMoreApps(int startNum) {
	HttpRequest request = new HttpRequest();
	request.context = getApplicationContext();
	request.url = ApiUrls.SEARCH_APPS_URL + Uri.encode(keyword) + "&start="
		+ startNum + "&size=" + PAGE_SIZE;
	request.parser = new MoreAppsParser();
	HttpTask task = new HttpTask(this, request, pagedCallback);
	ThreadManager.getInstance().getHttpPool().execute(task);
    }

    /**
     * Mirrors loadMoreApps for articles, using moreResultsCallback and MoreArticlesParser.
     */
    void loadMoreArticles(int startNum) {
	HttpRequest request = new HttpRequest();
	request.context = getApplicationContext();
	request.url = ApiUrls.SEARCH_ARTICLES_URL + Uri.encode(keyword) + "&start="
		+ startNum + "&size=" + PAGE_SIZE;
	request.parser = new MoreArticlesParser();
	HttpTask task = new HttpTask(this, request, moreResultsCallback);
	ThreadManager.getInstance().getHttpPool().execute(task);
    }

    /**
     * Mode 0 drops the app section and mode 1 drops the article section by zeroing their totals in
     * searchResults itself, so later rebuilds leave them out too; only mode -1 adds "more"
     * entries. Example with mode -1, appTotal 45 and 20 apps loaded: one header, 20 type-1 app
     * entries and one type-3 "more" entry, 22 in all.
     */
    void rebuildDisplayList(int mode) {
	// Rebuilt from scratch on each call, so entries never pile up across calls.
	displayItems.clear();
	switch (mode) {
	case 0:
	    searchResults.setAppTotal(0);
	    break;
	case 1:
	    searchResults.setArticleTotal(0);
	    break;
	}
	if (searchResults.getAppTotal() > 0) {
	    // add header
	    ListItem header = new ListItem();
	    header.setType(4);
	    // The total goes inside a grey font tag, so this title is HTML text.
	    header.setTitle("软件/游戏"
		    + "<font color=#999999>(" + searchResults.getAppTotal() + ")</font>");
	    displayItems.add(header);
	    // add items
	    for (AppItem app : (List<AppItem>) searchResults.getApps()) {
		ListItem item = new ListItem();
		item.setType(1);
		item.setApp(app);
		displayItems.add(item);
	    }
	    // if not all apps are loaded, add a "more" entry for apps
	    if (searchResults.getAppTotal() > searchResults.getApps().size() && mode == -1) {
		ListItem moreAppsView = new ListItem();
		moreAppsView.setType(3);
		moreAppsView.setButtonText(getString(R.string.more_app_result));
		displayItems.add(moreAppsView);
	    }
	}
	if (searchResults.getArticleTotal() > 0) {
	    // add header
	    ListItem header = new ListItem();
	    header.setType(4);
	    header.setTitle("攻略/资讯"
		    + "<font color=#999999>(" + searchResults.getArticleTotal() + ")</font>");
	    displayItems.add(header);
	    // add items
	    for (ArticleInfo article : (List<ArticleInfo>) searchResults.getArticles()) {
		ListItem item = new ListItem();
		// Article type 1 maps to list type 5, and every other article type maps to 2.
		if (article.getType() == 1) {
		    item.setType(5);
		} else {
		    item.setType(2);
		}
		item.setArticle(article);
		displayItems.add(item);
	    }
	    // if not all articles are loaded, add a "more" entry for articles
	    if (searchResults.getArticleTotal() > searchResults.getArticles().size() && mode == -1) {
		ListItem moreArticlesView = new ListItem();
		moreArticlesView.setType(6);
		moreArticlesView.setButtonText(getString(R.string.more_original_result));
		displayItems.add(moreArticlesView);
	    }
	}
    }

    @Override
    public final void onAppChanged(String pkg) {
	Logger.e(TAG, "pkg change");
	// searchAdapter is not assigned in this class's own methods, so it can be null here, and the
	// check then skips the refresh.
	if (null != searchAdapter) {
	    searchAdapter.notifyDataSetChanged();
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Removes the same keys that onCreate registered, so the receivers stop calling back into a
	// destroyed activity.
	ACNReceiver.listeners.remove(getClass().getSimpleName());
	UpdateReceiver.listeners.remove(getClass().getSimpleName());
    }

    TextView warnText;

    @Override
    public final void onUpdateChanged(int status) {
	if (null != searchAdapter) {
	    // Only statuses 0 and 2 refresh the list; any other status is ignored.
	    if(status == 0 || status == 2) {
		searchAdapter.notifyDataSetChanged();
	    }
	}
    }

}
