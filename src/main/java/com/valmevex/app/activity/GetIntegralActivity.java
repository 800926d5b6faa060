/*
 * Shows a list of ten integral tasks under a header row. The tasks are built in code with ids 1 to
 * 10 and are not loaded from a server. onCreate sets the layout, then initViews fills the list
 * once.
 */
package com.valmevex.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmevex.app.model.IntegralTask;
import com.valmevex.app.adapter.IntegralTaskAdapter;
import com.valmevex.app.store.R;
import com.valmevex.app.widget.IwTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 免费赚取积分任务列表页界面
 */
public class GetIntegralActivity extends BaseActivity {

    /**
     * 上下文对象.
     */
    private Context context;

    /**
     * 列表数据项.
     */
    private List tasks = new ArrayList();

    /**
     * 任务列表.
     */
    private ListView listView;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_get_integral);

        initViews();
    }

    private void initViews() {
        // Assigned first because the header inflate and the adapter below both use it.
        context = this;
        IwTitleBar titleBar = (IwTitleBar) findViewById(R.id.iw_title_panel);
        TextView titleText = (TextView) titleBar.findViewById(R.id.iw_title_text);
        titleText.setText(getString(R.string.get_integral_task));
        listView = (ListView) findViewById(R.id.integral_listview);
        View header = View.inflate(context, R.layout.layout_list_header, null);
        // The header is added before setAdapter; older ListView versions throw if a header is
        // added after the adapter is set.
        listView.addHeaderView(header);
        for (int i = 0; i < 10; i++) {
            IntegralTask task = new IntegralTask();
            // Ids are the strings "1" to "10", one above the loop index.
            task.setId("" + (i + 1));
            tasks.add(task);
        }
        IntegralTaskAdapter adapter = new IntegralTaskAdapter(context, tasks);
        listView.setAdapter(adapter);
    }

    /**
     * Appends ten more tasks to the same list without clearing it, so after one call it holds 20
     * with ids 1 to 10 twice, then swaps in a new adapter.
     */
    private void loadTasks() {
        for (int i = 0; i < 10; i++) {
            IntegralTask task = new IntegralTask();
            task.setId("" + (i + 1));
            tasks.add(task);
        }
        IntegralTaskAdapter adapter = new IntegralTaskAdapter(context, tasks);
        listView.setAdapter(adapter);
    }
}
