/*
 * Binds the shared share-result handling to the invite screen, passing null as the second
 * argument.
 */
package com.valmevex.app.activity;

/**
 * Tells the user how an invitation share of InviteFriendActivity ended.
 */
public class ShareCallback extends com.valmevex.app.sdkshare.ShareCallback {

    public ShareCallback(InviteFriendActivity activity) {
        super(activity, null);
    }
}
