package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Stand-in for ShareSDK's one-key share dialog (see cn.sharesdk.framework.ShareSDK): show shares
 * the set content to the set platform (or to "OnekeyShare" when none is set) at once, without a
 * dialog; the display options do nothing.
 */
public class OnekeyShare {

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform = "OnekeyShare";
    private PlatformActionListener callback;

    public void setTitle(String title) {
        params.setTitle(title);
    }

    /**
     * Dropped here; OnekeyShare passes the title link on with the share.
     */
    public void setTitleUrl(String titleUrl) {
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    /**
     * Dropped here, as is the site link; OnekeyShare passes both on with the share.
     */
    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setAddress(String address) {
    }

    public void setSilent(boolean silent) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        Platform p = ShareSDK.getPlatform(context, platform);
        p.setPlatformActionListener(callback);
        p.share(params);
    }
}
