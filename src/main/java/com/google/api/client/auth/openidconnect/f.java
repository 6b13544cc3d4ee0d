/*
 * Checked exception with a message and optional cause, which e_2 throws.
 */
package com.google.api.client.auth.openidconnect;

public final class f extends Exception {
    public f(String message) {
        super(message);
    }

    public f(String message, Exception cause) {
        super(message, cause);
    }
}
