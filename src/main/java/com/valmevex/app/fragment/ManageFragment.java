/*
 * Builds the account and tools page: the user header, a sign-in button, a mission entry and a
 * seven-item grid that launches management screens. Login state and mission state come from
 * UserUtil. resetUserView, setAvatar, refreshUserName and updateSignInButton bring the header in
 * line with them. Other components post message codes through sendEmptyMessage and sendMessage to
 * a handler bound to this fragment. A broadcast receiver is registered when the view is created
 * and unregistered when it is destroyed. Signing in runs a CompleteMissionTask for mission 1 whose
 * result comes back through SignInCallback.
 */
package com.valmevex.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.model.MissionInfo;
import com.valmevex.app.activity.AppUninstallMgtActivity;
import com.valmevex.app.activity.AppUpdateMgtActivity;
import com.valmevex.app.activity.DownLoadManageActivity;
import com.valmevex.app.activity.FavoriteFragmentActivity;
import com.valmevex.app.activity.LoginActivity;
import com.valmevex.app.activity.MissionListActivity;
import com.valmevex.app.activity.PackageMgtActivity;
import com.valmevex.app.activity.PhoneLoginActivity;
import com.valmevex.app.activity.SettingActivity;
import com.valmevex.app.activity.UserCenterActivity;
import com.valmevex.app.adapter.MenuAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.receiver.UpdateReceiver;
import com.valmevex.app.store.R;
import com.valmevex.app.tasks.CompleteMissionTask;
import com.valmevex.app.tasks.LoadMissionListTask;
import com.valmevex.app.util.ClickUtil;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.common.http.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Account and tools page: user header, sign-in button, mission entry and a grid menu. getInstance
 * hands out one shared instance until it is destroyed.
 */
public class ManageFragment extends BaseMainFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message codes posted to the handler. handleMessage and updateProgress both post
     * MSG_DOWNLOAD_STATE.
     */
    public static final int MSG_USER_INFO = 0x01;

    public static final int MSG_MISSION_STATE = 0x06;
    public static final int MSG_LOGIN_STATE = 0x07;
    public static final int MSG_DOWNLOAD_STATE = 0x08;

    public static final String APP_LIST_KEY = "applist";

    /**
     * The shared instance handed out by getInstance. onDestroy clears it.
     */
    private static ManageFragment instance = null;
    private ImageView avatarView;
    private TextView nameView;
    private LinearLayout taskPanel;
    private Button taskButton;
    private GridView menuGrid;

    Button attendanceButton; // Sign In
    /**
     * The avatar bitmap last shown by setAvatar. openUserPage sends it to the user center, and
     * resetUserView clears it.
     */
    Bitmap avatar;
    MenuAdapter menuAdapter;

    // Updates the sign-in button of the given fragment
    static void refreshSignInButton(ManageFragment fragment) {
        if (UserUtil.getUser().isLogin()) {
            MissionInfo info = UserUtil.getMissionList().get("1");
            if (null != info && info.getStatus() == 1) {
                int textColor = fragment.getResources().getColor(R.color.color_9);
                fragment.attendanceButton.setEnabled(false);
                fragment.attendanceButton.setText(R.string.sign_in_already);
                fragment.attendanceButton.setTextColor(textColor);
            } else {
                int textColor = fragment.getResources().getColor(R.color.color_f);
                fragment.attendanceButton.setEnabled(true);
                fragment.attendanceButton.setText(R.string.sign_in);
                fragment.attendanceButton.setTextColor(textColor);
            }
        }
    }

    /**
     * Created on first call. Every later call returns the same object, with no locking, until
     * onDestroy releases it.
     */
    public static ManageFragment getInstance() {
        if (instance == null) {
            instance = new ManageFragment();
        }

        return instance;
    }

    /**
     * menuTitles and menuIcons are parallel arrays. Index i gives one grid cell's title and icon
     * and must match case i in onItemClick, so a reorder has to change all three together.
     */
    private int[] menuTitles = {R.string.download_management,
            R.string.app_update, R.string.app_uninstall,
            R.string.pkg_management, R.string.integral_mall,
            R.string.setting, R.string.my_favorite};

    private int[] menuIcons = {R.drawable.btn_mgt_download,
            R.drawable.btn_mgt_update, R.drawable.btn_mgt_uninstall,
            R.drawable.btn_mgt_package, R.drawable.btn_mgt_integral,
            R.drawable.btn_mgt_setting, R.drawable.btn_mgt_favor};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_manage, null);

        // 绑定事件
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        taskPanel = (LinearLayout) rootView.findViewById(R.id.ll_task);
        taskButton = (Button) rootView.findViewById(R.id.bt_task);
        attendanceButton = (Button) rootView
                .findViewById(R.id.bt_attendance);
        menuGrid = (GridView) rootView.findViewById(R.id.gv_manage);

        nameView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        attendanceButton.setOnClickListener(this);
        taskButton.setOnClickListener(this);
        menuGrid.setOnItemClickListener(this);

        // The header shows the user name only for a logged-in user with a non-empty name.
        // Otherwise the layout's own login look stays.
        if (UserUtil.getUser().isLogin()
                && !TextUtils.isEmpty(UserUtil.getUser()
                        .getUserName())) {
            nameView.setText(UserUtil.getUser().getUserName());
            nameView.setBackground(null);
            taskPanel.setVisibility(View.VISIBLE);
        }

        // Needs an attached activity here. onDestroyView unregisters the same receiver.
        registerUpdateReceiver();

        return rootView;
    }

    private void bindViews(View rootView) {
        // 绑定事件
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        taskPanel = (LinearLayout) rootView.findViewById(R.id.ll_task);
        taskButton = (Button) rootView.findViewById(R.id.bt_task);
        attendanceButton = (Button) rootView
                .findViewById(R.id.bt_attendance);
        menuGrid = (GridView) rootView.findViewById(R.id.gv_manage);

        nameView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        attendanceButton.setOnClickListener(this);
        taskButton.setOnClickListener(this);
        menuGrid.setOnItemClickListener(this);
    }

    /**
     * Built at construction with this fragment, so messages posted before the view exists still
     * have a target.
     */
    Handler handler = new ManageHandler(this);

    public final void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public final void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /** A download message from the main activity: the grid redraws its download count. */
    public final void handleMessage(Message msg) {
        sendEmptyMessage(MSG_DOWNLOAD_STATE);
    }

    /**
     * The progress value is unused. Like handleMessage, it only posts MSG_DOWNLOAD_STATE.
     */
    public final void updateProgress(int progress) {
        sendEmptyMessage(MSG_DOWNLOAD_STATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The adapter is built here, where the activity is available. The grid itself was found in
        // onCreateView.
        menuAdapter = new MenuAdapter(activity, menuIcons, menuTitles);
        menuGrid.setAdapter(menuAdapter);
    }

    public final void resetUserView() {
        // Restores the logged-out header. The padding keeps the login background's text inset at
        // 16dp on each side.
        avatarView.setImageResource(R.drawable.ic_user_default_img);
        nameView.setText(R.string.login_and_regist);
        nameView.setBackgroundResource(R.drawable.btn_mgt_login);
        nameView.setPadding(
                getResources().getDimensionPixelSize(
                        R.dimen.normal_margin_16), 0, getResources()
                        .getDimensionPixelSize(
                                R.dimen.normal_margin_16), 0);
        avatar = null;
        // An INVISIBLE task panel also blocks the mission button in onClick.
        taskPanel.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("deprecation")
    public final void setAvatar(Bitmap bitmap) {
        // With no bitmap, the avatar loads from the user's avatar URL, with the default image in
        // the display options. A given bitmap is shown at once and kept for openUserPage.
        if (bitmap == null) {
            ImageLoader.getInstance().displayImage(
                    UserUtil.getUser().getAvatarUrl(),
                    avatarView,
                    MosApplication.getInstance().getDisplayOptions(
                            R.drawable.ic_user_default_img),
                    new AvatarLoadListener(this));
        } else {
            avatarView.setImageBitmap(bitmap);
            avatar = bitmap;
        }

    }

    public final void refreshUserName() {
        // 刷新用户名
        if (UserUtil.getUser().isLogin()
                && !TextUtils.isEmpty(UserUtil.getUser()
                        .getUserName())) {
            // The nickname wins over the user name when it is set. If the user is logged out or
            // the name is empty, the view is left as it is.
            if (!TextUtils.isEmpty(UserUtil.getUser().getNickName())) {
                nameView.setText(UserUtil.getUser().getNickName());
            } else {
                nameView.setText(UserUtil.getUser().getUserName());
            }

            nameView.setBackground(null);
            taskPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_name:
            openUserPage();
            break;

        case R.id.iv_avatar:
            openUserPage();
            break;

        case R.id.bt_attendance: { // Sign In
            if (!NetUtils.hasNetwork(activity)) {
                Toast.makeText(
                        activity,
                        activity.getResources().getString(
                                R.string.net_connect_failed),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            //签到
            MissionInfo info = UserUtil.getMissionList().get("1"); // 1 means sign in.
            if (null != info && info.getStatus() == 1) {
                return;
            }

            // Mission id 1 with a user_id parameter built from the numeric id, for example "42".
            // SignInCallback gets the task to handle the result.
            CompleteMissionTask task = new CompleteMissionTask(activity, 1,
                    "user_id", "" + UserUtil.getUser().getUserId());
            task.setCallback(new SignInCallback(this, task));
            task.start();
        }
            break;

        // 积分任务
        case R.id.bt_task: {
            if (!NetUtils.hasNetwork(activity)) {
                Toast.makeText(
                        activity,
                        activity.getResources().getString(
                                R.string.net_connect_failed),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The mission list opens only after a login view has made the task panel visible.
            // resetUserView hides it again.
            if (taskPanel.getVisibility() != View.INVISIBLE) {
                Intent it = new Intent(activity, MissionListActivity.class);
                activity.startActivity(it);
            }
        }
            break;

        default:
            break;
        }
    }

    private void openUserPage() {
        // A fast double tap is dropped, so one tap opens one activity.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        if (!NetUtils.hasNetwork(getActivity())) {
            Toast.makeText(activity, getString(R.string.net_connect_failed),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // A logged-in user goes to the user center with the cached avatar. A logged-out user with
        // a positive id and login type 0 goes to LoginActivity; for example, id 42 and type 0
        // picks that screen. Everyone else gets PhoneLoginActivity.
        if (UserUtil.getUser().isLogin()) {
            Intent it = new Intent(activity, UserCenterActivity.class);
            if (avatar != null) {
                it.putExtra("logo", avatar);
            }
            activity.startActivity(it);
        } else if (UserUtil.getUser().getUserId() > 0 && UserUtil.getUser().getLoginType() == 0) {
            Intent it = new Intent(activity, LoginActivity.class);
            activity.startActivity(it);
        } else {
            Intent it = new Intent(activity, PhoneLoginActivity.class);
            activity.startActivity(it);
        }
    }

    private void updateSignInButton() {
        // A logged-out user leaves the button as it is.
        if (UserUtil.getUser().isLogin()) {
            MissionInfo info = UserUtil.getMissionList().get("1");
            if (null != info && info.getStatus() == 1) {
                int textColor = getResources().getColor(R.color.color_9);
                attendanceButton.setEnabled(false);
                attendanceButton.setText(R.string.sign_in_already);
                attendanceButton.setTextColor(textColor);
            } else {
                int textColor = getResources().getColor(R.color.color_f);
                attendanceButton.setEnabled(true);
                attendanceButton.setText(R.string.sign_in);
                attendanceButton.setTextColor(textColor);
            }
        }
    }

    //自动签到
    private void autoSignIn() {
        if (!NetUtils.hasNetwork(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.net_connect_failed),
                           Toast.LENGTH_SHORT).show();
            return;
        }

        MissionInfo info = UserUtil.getMissionList().get("1");
        if (null != info && info.getStatus() == 1) {
            return;
        }

        CompleteMissionTask task = new CompleteMissionTask(activity, 1, "user_id", "" + UserUtil.getUser().getUserId());
        task.setCallback(new SignInCallback(this, task));
        task.start();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // The positions follow the order of menuTitles. Position 4 opens the points shop through
        // an internal URI instead of an activity class, and any other position is ignored.
        switch (position) {
        case 0:
            // start download management
            startActivity(new Intent(getActivity(), DownLoadManageActivity.class));

            break;

        case 1:
            // start app update
            startActivity(new Intent(getActivity(), AppUpdateMgtActivity.class));
            break;
        case 2:
            // start app uninstall
            startActivity(new Intent(getActivity(), AppUninstallMgtActivity.class));
            break;
        case 3:
            // start pkg management
            startActivity(new Intent(getActivity(), PackageMgtActivity.class));
            break;
        case 4:
            // open integral mall
            Utils.startInternalActivityByUri(getActivity(),
                    "valmevex://appstore/shop");
            break;
        case 5:
            //设置
            startActivity(new Intent(getActivity(), SettingActivity.class));
            break;
        case 6:
            //我的收藏
            Intent intent = new Intent(getActivity(), FavoriteFragmentActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }

    }

    /**
     * These four actions are delivered to updateReceiver until onDestroyView unregisters it.
     */
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UpdateReceiver.ACTION);
        filter.addAction("action.down.app");
        filter.addAction("action.update.manage");
        filter.addAction(LoadMissionListTask.ACTION_MISSION_CHANGED);

        getActivity().registerReceiver(updateReceiver, filter);

    }

    /**
     * Unregisters the same receiver object that registerUpdateReceiver added.
     */
    private void unregisterUpdateReceiver() {
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onCreateView, so each view registers once.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A later getInstance makes a new fragment instead of handing out this destroyed one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Made once per fragment, so registration and unregistration use the same object.
     */
    private BroadcastReceiver updateReceiver = new ManageReceiver(this);

}
