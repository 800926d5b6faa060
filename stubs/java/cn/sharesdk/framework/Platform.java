/*
 * Imitates a ShareSDK platform, but a share sends nothing. It copies the params and platform name
 * into ShareSDK.shares and calls onComplete on the calling thread, or onError when the client app
 * is missing.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform (see ShareSDK): valid when the app of its client is installed;
 * share records the params and tells the listener.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the app of the platform's client is installed (platforms without one always are). */
    public boolean isClientValid() {
        String pkg = "Wechat".equals(name) || "WechatMoments".equals(name) ? "com.tencent.mm"
                : "QQ".equals(name) ? "com.tencent.mobileqq" : "SinaWeibo".equals(name) ? "com.sina.weibo" : null;
        if (pkg == null) {
            return true;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (!isClientValid()) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " client not installed"));
            }
            return;
        }
        HashMap<String, Object> record = new HashMap<String, Object>(params.map);
        record.put("platform", name);
        ShareSDK.shares.add(record);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, record);
        }
    }

    /** What a share sends. */
    public static class ShareParams {
        final HashMap<String, Object> map = new HashMap<String, Object>();

        public void setTitle(String title) {
            map.put("title", title);
        }

        public void setText(String text) {
            map.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            map.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            map.put("url", url);
        }

        public void setShareType(int shareType) {
            map.put("shareType", shareType);
        }
    }
}
