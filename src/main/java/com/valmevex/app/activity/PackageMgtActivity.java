/*
 * Lists APK files found on storage so the user can check them and delete them. onCreate starts
 * PackageScanTask on the shared HTTP pool and registers the activity in ACNReceiver.listeners
 * under TAG until onDestroy. scanDirectory walks folders through apkFilter, and scanApkFile turns
 * each parsable archive into an AppItem, which Utils.checkPackage sorts into an installed list or
 * another list. The groups list holds the AppGroups the expandable list shows, and selectedCount
 * follows the checked items through child clicks and the select-all box. The delete button removes
 * checked files, calls Utils.scanFile and broadcasts an update action, while onAppChanged moves
 * pending items and signals the handler.
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmevex.app.adapter.AppListAdapter;
import com.valmevex.app.model.AppGroup;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.receiver.ACNReceiver;
import com.valmevex.app.receiver.AppChangeListener;
import com.valmevex.app.store.R;
import com.valmevex.app.util.FolderUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.pool.ThreadManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageMgtActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, AppChangeListener
{
    protected static final String TAG = PackageMgtActivity.class.getSimpleName();

    TextView emptyView;

    LinearLayout progressPanel;

    ExpandableListView packageList;

    /** 标题栏 */
    private TitleBar titleBar;

    /** 全选 */
    private CheckBox selectAllBox;

    /** 删除按钮 */
    private Button deleteButton;

    /** 底部工具条 */
    RelativeLayout bottomBar;

    AppListAdapter adapter;

    /**
     * Message codes for PackageHandler; onAppChanged sends MSG_ITEM_REMOVED.
     */
    protected static final int MSG_ITEM_REMOVED = 1;

    protected static final int MSG_LIST_REFRESH = 2;

    /**
     * Number of checked items; when it reaches zero the delete button gets the bg_unselect
     * background.
     */
    private int selectedCount = 0;

    /**
     * onAppChanged moves matching items from pendingItems into removedItems, then posts
     * MSG_ITEM_REMOVED.
     */
    List pendingItems = new ArrayList();

    /**
     * Receives the items that onAppChanged takes out of pendingItems.
     */
    List removedItems = new ArrayList();

    /**
     * onChildClick indexes this list directly by group and child position, so its order must match
     * what the adapter displays.
     */
    List groups = new ArrayList();

    Handler handler = new PackageHandler(this);

    /**
     * Filter passed to listFiles in scanDirectory; any directory it lets through is recursed into.
     */
    FileFilter apkFilter = new ApkFileFilter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_package);

        initViews();

        // Scanning is handed to the shared HTTP pool rather than run inline in onCreate.
        ThreadManager.getInstance().getHttpPool().execute(new PackageScanTask(this));
        // The registration is keyed by TAG and onDestroy removes the same key, so a newer
        // instance's put replaces an older entry.
        ACNReceiver.listeners.put(TAG, this);
    }

    private void initViews()
    {
        emptyView = (TextView)findViewById(R.id.tv_no_app);
        progressPanel = (LinearLayout)findViewById(R.id.ll_progress_image);
        packageList = (ExpandableListView)findViewById(R.id.lv_uninstall);
        titleBar = (TitleBar)findViewById(R.id.iw_title_panel);
        selectAllBox = (CheckBox)findViewById(R.id.cb_all);
        deleteButton = (Button)findViewById(R.id.bt_delete);
        bottomBar = (RelativeLayout)findViewById(R.id.rl_bottom);
        // The bottom toolbar starts hidden, and the progress panel is made visible at the end of
        // this method.
        bottomBar.setVisibility(View.GONE);
        selectAllBox.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        packageList.setOnChildClickListener(this);
        titleBar.setCenterTitle(getString(R.string.pkg_management));
        progressPanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ACNReceiver.listeners.remove(TAG);
    }

    final boolean scanApkFile(File file, List installed, List others)
    {
        System.out.println(file);
        // A null result means the file could not be parsed as a package, and the method returns
        // false without adding anything.
        PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null)
        {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing sourceDir and publicSourceDir at the archive lets getApplicationLabel and
            // getApplicationIcon read resources from an APK that is not installed.
            appInfo.sourceDir = file.getAbsolutePath();
            appInfo.publicSourceDir = file.getAbsolutePath();

            AppInfo item = new AppInfo();
            item.setName(getPackageManager().getApplicationLabel(appInfo).toString());
            item.setSize((int)file.length());
            item.setPackageName(packageInfo.packageName);
            item.setVersionName(packageInfo.versionName);
            item.setVersionCode(packageInfo.versionCode);
            AppItem myItem = new AppItem(item);
            myItem.setFilePath(file.getAbsolutePath());
            myItem.setIcon(getPackageManager().getApplicationIcon(appInfo));
            // Items whose package name Utils.checkPackage accepts go to installed, and all others
            // go to others.
            if (Utils.checkPackage(getApplicationContext(), packageInfo.packageName))
            {
                installed.add(myItem);
            }
            else
            {
                others.add(myItem);
            }
            return true;
        }
        return false;
    }

    final void scanDirectory(File dir, List installed, List others)
    {
        // listFiles returns null when dir is not a readable directory, which ends this branch
        // without adding anything.
        File[] files = dir.listFiles(apkFilter);
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    // Recursion depth follows folder depth, and both lists are shared across every
                    // level.
                    scanDirectory(file, installed, others);
                }
                else
                {
                    scanApkFile(file, installed, others);
                }
            }
        }
    }

    private void decreaseSelection()
    {
        // Unchecking any item clears the select-all box, but the delete button greys out only when
        // the count reaches zero.
        selectedCount--;
        if (selectAllBox.isChecked())
        {
            selectAllBox.setChecked(false);
        }
        if (selectedCount == 0)
        {
            deleteButton.setBackgroundResource(R.drawable.bg_unselect);
        }
    }

    private void increaseSelection()
    {
        selectedCount++;
        deleteButton.setBackgroundResource(R.drawable.btn_user);
    }

    /**
     * Touches only the file and the Utils maps, not any view.
     */
    private static void deleteApkFile(AppItem item)
    {
        File apk = new File(item.getFilePath());
        if (apk.exists())
        {
            apk.delete();
            // When the package is in Utils.pendingMap and the file sat directly in the download
            // folder, its pending entry is copied into Utils.tasksMap.
            if (Utils.pendingMap.containsKey(item.getAppInfo().getPackageName())
                    && apk.getParent().equals(FolderUtil.getDownloadDir().getAbsolutePath()))
            {
                Utils.tasksMap.put(item.getAppInfo().getPackageName(),
                        Utils.pendingMap.get(item.getAppInfo().getPackageName()));
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cb_all:
                {
                    // selectedCount is counted again over the items the box checks or clears.
                    selectedCount = 0;
                    // A CheckBox has already toggled when onClick runs, so isChecked returns the
                    // new state.
                    if (selectAllBox.isChecked())
                    { // 全选
                        deleteButton.setBackgroundResource(R.drawable.btn_user);
                    }
                    else
                    {
                        deleteButton.setBackgroundResource(R.drawable.bg_unselect);
                    }
                    // Every item in every group takes the box's state, so the count ends as the
                    // total item count or zero; for example, groups of 3 and 2 items give 5.
                    for (Iterator it = groups.iterator(); it.hasNext();)
                    {
                        AppGroup group = (AppGroup)it.next();
                        List children = group.getItems();
                        for (Iterator iterator = children.iterator(); iterator.hasNext();)
                        {
                            AppItem item = (AppItem)iterator.next();
                            item.setChecked(selectAllBox.isChecked());
                            if (item.isChecked())
                            {
                                selectedCount++;
                            }
                        }
                    }
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            case R.id.bt_delete:
                {
                    // With select-all on, every file is deleted and groups is emptied without
                    // looking at the item flags.
                    if (selectAllBox.isChecked())
                    {
                        for (Iterator it = groups.iterator(); it.hasNext();)
                        {
                            AppGroup group = (AppGroup)it.next();
                            List children = group.getItems();
                            for (Iterator iterator = children.iterator(); iterator.hasNext();)
                            {
                                AppItem item = (AppItem)iterator.next();
                                deleteApkFile(item);
                            }
                        }
                        groups.clear();
                    }
                    else
                    {
                        for (Iterator it = groups.iterator(); it.hasNext();)
                        {
                            AppGroup group = (AppGroup)it.next();
                            List children = group.getItems();
                            for (Iterator iterator = children.iterator(); iterator.hasNext();)
                            {
                                AppItem item = (AppItem)iterator.next();
                                if (item.isChecked())
                                {
                                    deleteApkFile(item);
                                    // Removing through the iterator keeps the loop valid while
                                    // items are dropped, and groups left empty are dropped the
                                    // same way.
                                    iterator.remove();
                                }
                            }
                            if (group.getItems().size() <= 0)
                            {
                                it.remove();
                            }
                        }
                    }

                    // After either branch nothing is checked, so the count and button background
                    // are reset.
                    selectedCount = 0;
                    deleteButton.setBackgroundResource(R.drawable.bg_unselect);
                    adapter.notifyDataSetChanged();
                    // After the list is refreshed, Utils.scanFile is called and an
                    // action.update.app broadcast is sent.
                    Utils.scanFile(getApplicationContext());
                    Intent intent = new Intent();
                    intent.setAction("action.update.app");
                    sendBroadcast(intent);
                    break;
                }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // Positions index groups and each group's item list directly.
        AppGroup group = (AppGroup)groups.get(groupPosition);
        AppItem item = (AppItem)group.getItems().get(childPosition);
        // Toggles the item and moves the count in step: at count 2, unchecking one gives 1 and
        // keeps the delete button active, and unchecking the last gives 0 and greys it out.
        item.setChecked(!item.isChecked());
        if (!item.isChecked())
        { // 取消选中
            selectedCount--;
            if (selectAllBox.isChecked())
            {
                selectAllBox.setChecked(false);
            }
            if (selectedCount == 0)
            {
                deleteButton.setBackgroundResource(R.drawable.bg_unselect);
            }
        }
        else
        { // 选中
            selectedCount++;
            deleteButton.setBackgroundResource(R.drawable.btn_user);
        }
        adapter.notifyDataSetChanged();
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public final void onAppChanged(String packageName)
    {
        if (!TextUtils.isEmpty(packageName) || Utils.checkPackage(getApplicationContext(), packageName))
        {
            AppItem item = null;
            // Linear scan for the first pending item with this package name; any later duplicates
            // stay in pendingItems.
            for (int i = 0; i < pendingItems.size(); i++)
            {
                AppItem curItem = (AppItem)pendingItems.get(i);
                if (curItem.getAppInfo().getPackageName().equals(packageName))
                {
                    item = curItem;
                    break;
                }
            }
            if (item != null)
            {
                // The item is moved before MSG_ITEM_REMOVED is sent, so the message handler finds
                // it already in removedItems.
                removedItems.add(item);
                pendingItems.remove(item);
                handler.sendEmptyMessage(MSG_ITEM_REMOVED);
            }
        }
    }
}
