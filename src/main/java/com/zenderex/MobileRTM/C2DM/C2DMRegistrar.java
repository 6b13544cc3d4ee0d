package com.zenderex.MobileRTM.C2DM;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the C2DM service to register or unregister this app. The answer arrives as a REGISTRATION
 * broadcast, handled by C2DMBaseReceiver.
 */
public final class C2DMRegistrar
{
    static final String PREFS = "com.google.android.c2dm";
    // First retry delay after SERVICE_NOT_AVAILABLE, doubled on each further failure.
    static final long DEFAULT_BACKOFF = 30000L;

    public static void register(Context context, String senderId) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", senderId);
        context.startService(intent);
    }

    public static void unregister(Context context) {
        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        context.startService(intent);
    }

    // A registration went through: the next failure starts again from the first retry delay.
    public static void handleRegistration(Context context) {
        context.getSharedPreferences(PREFS, 0).edit().putLong("backoff", DEFAULT_BACKOFF).commit();
    }
}
