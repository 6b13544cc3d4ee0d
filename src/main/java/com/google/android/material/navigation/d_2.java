/*
 * Runnable that performs one of four deferred tasks chosen by l, using target n and integer m. The
 * tasks are: focusing a sign-up field and opening the keyboard, applying or syncing task counts,
 * scrolling an attachment overlay, or trimming a card stack. What m means depends on the task.
 */
package com.google.android.material.navigation;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenderex.MobileRTM.Activities.RTMSignUpActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Cards.RTMCardStack;

import app.qualedex.AppUtils;
import app.qualedex.ItemMap;
import qualedex.JsonUtils;

import app.taskcount.CountsCollector;

import app.ui.AttachmentOverlay;

import app.cards.QuintOutInterpolator;
import app.cards.RtmCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class d_2 implements Runnable {
    // l selects which task run() performs
    public final int l;
    public final Object n;
    public final int m;

    /**
     * Arguments arrive as value, kind, target, so i becomes m and i1 selects the task.
     */
    public d_2(int i, int i1, Object o) {
        l = i1;
        n = o;
        m = i;
    }

    @Override
    public final void run() {
        int value = this.m;
        Object target = this.n;
        switch (l) {
            case 1:
                int signUpFlag = RTMSignUpActivity.SIGN_UP_FLAG;
                RTMSignUpActivity activity = (RTMSignUpActivity) target;
                View view = (EditText) activity.findViewById(value);
                // The keyboard is requested only when a view with id value exists and the
                // input-method service is available.
                if (view != null) {
                    view.requestFocus();
                    InputMethodManager systemService = (InputMethodManager) activity.getSystemService("input_method");
                    if (systemService != null) {
                        systemService.showSoftInput(view, 2);
                    }
                }
                return;
            case 2:
                HashMap map = (HashMap) target;
                // For counts, m picks the action. 1 applies the map locally, 2 hands it to the
                // sync thread, and any other value does nothing.
                if (value != 1) {
                    if (value == 2) {
                        CountsCollector.app.startSyncThread(map);
                    }
                } else {
                    RTMApplication app = CountsCollector.app;
                    // If bit 0x20 of pendingFlags is set, 32 is stored under the required-counts
                    // key; otherwise null is stored. All flags are then cleared.
                    if ((app.pendingFlags & 0x20) == 32) {
                        app.putPreference(32, "device.required_counts");
                    } else {
                        app.putPreference(null, "device.required_counts");
                    }
                    app.pendingFlags = 0;
                    if (app.countsMap == null) {
                        app.countsMap = new ItemMap();
                    }
                    for (String s : (Set<String>) map.keySet()) {
                        ItemMap itemMap = new ItemMap();
                        if (!s.equals("subtasks") && !s.equals("contacts")) {
                            // putIfAbsent keeps an existing entry, so the new counts are loaded
                            // into that entry instead of replacing it.
                            ItemMap existing = (ItemMap) app.countsMap.putIfAbsent(s, itemMap);
                            if (existing != null) {
                                itemMap = existing;
                            }
                            itemMap.load(AppUtils.getMap(s, map));
                            continue;
                        }
                        // The subtasks and contacts keys skip countsMap and go to the week map,
                        // each in a fresh map.
                        itemMap.load(AppUtils.getMap(s, map));
                        app.getWeekMap().put(s, itemMap);
                    }
                    RTMApplication.logEvent(AppUtils.makeBundle("value", 0, "countsOnly", Boolean.TRUE), "AppListViewReload");
                    // Only countsMap is saved as JSON, and week-map entries are left out.
                    app.putPreference(JsonUtils.objectToJson(app.countsMap), "device.task_counts");
                }
                return;
            case 3:
                ((AttachmentOverlay) target).scrollView.setScrollY(value);
                return;
            default:
                QuintOutInterpolator interpolator = RTMCardStack.interpolator;
                RTMCardStack stack = (RTMCardStack) target;
                ArrayList cards = stack.cards;
                // Cards are removed first and the last remaining card is read afterwards, so the
                // list must still hold at least one card.
                stack.removeCards(cards.size() - 1, value);
                stack.setLastCard((RtmCard) cards.get(cards.size() - 1));
                return;
        }
    }

    /**
     * Shortcut for the counts task, with the kind fixed at 2.
     */
    public d_2(HashMap counts, int mode) {
        l = 2;
        m = mode;
        n = counts;
    }
}
