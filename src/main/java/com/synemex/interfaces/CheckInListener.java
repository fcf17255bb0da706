package com.synemex.interfaces;

/**
 * Single callback; onSend receives the text entered in the check-in dialog.
 */
public interface CheckInListener {
    void onSend(String message);
}
