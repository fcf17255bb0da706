package com.synemex.interfaces;

/**
 * Single callback; onSend receives the full name as a string.
 */
public interface CheckInListener {
    void onSend(String fullname);
}
