package com.zenderex.MobileRTM;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Seeds and taps shared by the settings-area tests. */
public final class TestUi {
    /** A logged-in, unpaid account as RTMLauncher.hasSyncedAccount reads it. */
    public static SharedPreferences seedAccount() {
        SharedPreferences p = RTMApplication.getInstance().getSharedPreferences("RTMPREFS", 0);
        p.edit().putString("auth.username", "alice").putString("sync.last_ts", "1700000000000")
                .putString("auth.password", "secret").commit();
        return p;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under root showing text (any case), or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equalsIgnoreCase(text)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Waits (bounded) for text to show under root, e.g. after the app's init thread posts. */
    public static View waitFor(View root, String text) throws InterruptedException {
        for (int i = 0; i < 250 && find(root, text) == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return find(root, text);
    }

    /** Taps the clickable view that shows text: the label or the button holding it. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }
}
