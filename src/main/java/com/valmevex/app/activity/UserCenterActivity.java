/*
 * Shows the account screen for the current user. onCreate wires the views and sets the avatar
 * once. onResume refills the name, phone and points from UserUtil each time the screen returns.
 * onClick sends each row to another screen or logs out.
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.UserAccount;
import com.valmevex.app.store.R;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.TitleBar;

/**
 * 个人中心: the logged-in user's name, avatar, phone and points, and the account's ways out.
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are kept as fields because onResume updates them, unlike the avatar, which is set only
     * in onCreate.
     */
    private TextView nameText;
    private TextView phoneText;
    private TextView pointsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        ((TitleBar) findViewById(R.id.iw_title_panel)).setCenterTitle(getString(R.string.user_center));
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        pointsText = (TextView) findViewById(R.id.tv_points);
        ImageView avatar = (ImageView) findViewById(R.id.iv_avatar);
        // A bitmap passed by the caller under "logo" is shown directly; without one, the avatar is
        // loaded from the user's avatar url with a default picture.
        Bitmap logo = getIntent().getParcelableExtra("logo");
        if (logo != null) {
            avatar.setImageBitmap(logo);
        } else {
            ImageLoader.getInstance().displayImage(UserUtil.getUser().getAvatarUrl(), avatar,
                    MosApplication.getInstance().getDisplayOptions(R.drawable.ic_user_default_img));
        }
        findViewById(R.id.tv_change_password).setOnClickListener(this);
        findViewById(R.id.tv_bind_phone).setOnClickListener(this);
        findViewById(R.id.tv_my_gift).setOnClickListener(this);
        findViewById(R.id.tv_invite).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so changes made in the screens opened from here, such as binding a
        // phone, show on return.
        UserAccount user = UserUtil.getUser();
        // An empty or null nickname falls back to the user name.
        nameText.setText(TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user.getNickName());
        phoneText.setText(TextUtils.isEmpty(user.getPhone()) ? getString(R.string.phone_not_bound) : user.getPhone());
        pointsText.setText(getString(R.string.user_points, user.getPoints()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_password:
                startActivity(new Intent(this, UpdatePassActivity.class));
                break;
            case R.id.tv_bind_phone:
                startActivity(new Intent(this, PhoneBindActivity.class));
                break;
            case R.id.tv_my_gift:
                // My gifts opens through an internal deep link rather than an explicit Intent.
                Utils.startInternalActivityByUri(this, "valmevex://appstore/gift-packages/game?id=my");
                break;
            case R.id.tv_invite:
                startActivity(new Intent(this, InviteFriendActivity.class));
                break;
            case R.id.bt_logout:
                // Logging out clears the stored token, broadcasts ACTION_USER_CHANGED so listening
                // screens can refresh, and then closes this screen.
                UserUtil.clearToken(UserUtil.getUser().getToken());
                sendBroadcast(new Intent(MainFragmentActivity.ACTION_USER_CHANGED));
                finish();
                break;
            default:
                break;
        }
    }
}
