package com.valmevex.app.receiver;

/**
 * Another name of UpdateListener, kept for the screens that implement it.
 */
public interface UpdateEventListener extends UpdateListener {
}
