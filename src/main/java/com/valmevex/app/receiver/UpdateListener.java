/*
 * Callback for update broadcasts; it receives the update_level value as status.
 */
package com.valmevex.app.receiver;

/**
 * Hears that the update state changed (through UpdateReceiver); status 0 and 2 mean the lists
 * should redraw.
 */
public interface UpdateListener {
    void onUpdateChanged(int status);
}
