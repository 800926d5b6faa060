/*
 * Immutable entry of the share menu: every field is set once in the constructor and only read
 * afterwards. The one piece of logic is getQrcode, which picks the picture by type alone, so for
 * example type 106 gives ApiUrls.STORE_QRCODE_URL while 101 or 104 give null, whatever the other
 * fields hold.
 */
package com.valmevex.app.entity;

import com.valmevex.app.util.ApiUrls;

/**
 * A target of the share menu: its type (101 QQ, 102 WeChat, 103 other, 104 SMS, 105 copy, 106 QR
 * code), name and icon, the text format (three %s: what, its title, a closing phrase) and the
 * text added after it.
 */
public class ShareInfo {

    private final int type;
    private final String name;
    private final int icon;
    private final String format;
    private final String content;

    public ShareInfo(int type, String name, int icon, String format, String content) {
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.format = format;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getFormat() {
        return format;
    }

    public String getContent() {
        return content;
    }

    /** The QR code picture of type 106: the store's download page, served by the API server. */
    public String getQrcode() {
        return type == 106 ? ApiUrls.STORE_QRCODE_URL : null;
    }
}
