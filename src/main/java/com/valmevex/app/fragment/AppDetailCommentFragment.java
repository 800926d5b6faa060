/*
 * Builds the tab's view and at once queues one HTTP request for the app's comments on the shared
 * HTTP pool. When it answers, commentsCallback turns the JSON array into two-line rows, user and
 * time above and the text below, and sets them on the list, with the empty text as the list's
 * empty view. Only that one page is ever fetched; there is no paging or reload.
 */
package com.valmevex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valmevex.app.model.AppInfo;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comments tab of the app detail (argument "app"): the first 20 comments from the server.
 */
public class AppDetailCommentFragment extends Fragment {

    private ListView listView;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list_with_empty, container, false);
        listView = (ListView) view.findViewById(R.id.lv_list);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        AppInfo app = (AppInfo) getArguments().getSerializable("app");
        HttpRequest request = new HttpRequest();
        request.context = getActivity().getApplicationContext();
        // The app id follows the comments address directly, then a fixed first page: offset 0, at
        // most 20 items.
        request.url = ApiUrls.APP_COMMENTS_URL + app.getAppId() + "?start=0&limit=20";
        ThreadManager.getInstance().getHttpPool().execute(new HttpTask(getActivity(), request, commentsCallback));
        return view;
    }

    private HttpCallback commentsCallback = new HttpCallback() {
        @Override
        public void onSuccess(Object obj) {
            // A reply that is not a JSONArray counts as no comments, so the list ends up empty and
            // shows the no-comment text.
            JSONArray comments = obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.optJSONObject(i);
                Map<String, String> row = new HashMap<String, String>();
                // Name and time share the first line, joined by two spaces, e.g. a user name, two
                // spaces, then the time string; missing fields fall back to optString's default.
                row.put("user", comment.optString("userName") + "  " + comment.optString("time"));
                row.put("content", comment.optString("content"));
                rows.add(row);
            }
            // The reply can come after the fragment has left its activity; getActivity is then
            // null and the rows are dropped, since SimpleAdapter needs a context.
            if (getActivity() != null) {
                listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                        new String[] { "user", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
                // The text is set before the view becomes the list's empty view, so a list with no
                // rows shows the no-comment message.
                emptyText.setText(R.string.no_comment);
                listView.setEmptyView(emptyText);
            }
        }

        @Override
        public void onError(int errorNo, String errorMsg) {
            // On failure the error message goes into the empty text; no adapter has been set, and
            // an AdapterView with no adapter shows its empty view, so the message is what appears.
            emptyText.setText(errorMsg);
            listView.setEmptyView(emptyText);
        }
    };
}
