package com.valmevex.app.entity;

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

    /** The QR code picture of type 106; none of the app's targets has one. */
    public String getQrcode() {
        return null;
    }
}
