/*
 * Callback that receives the integer code of the dialog button pressed.
 */
package com.valmevex.app.callback;

/**
 * Hears which button of an IwDialog was pressed, by its code.
 */
public interface DialogCallback {
    void onDialogResult(int code);
}
