/*
 * Callback interface for package changes; it receives the name of the changed package.
 */
package com.valmevex.app.receiver;

/**
 * Hears that a package was added or removed on the device (through ACNReceiver).
 */
public interface AppChangeListener {
    void onAppChanged(String packageName);
}
