/*
 * Builds and animates a bottom-anchored menu overlay of MenuItemView rows, optionally headed by a
 * title and optionally paired with a stats bar that summarises a task list. createContentView
 * assembles the view tree once into rootFrame and reuses it afterwards, so menuItems, title,
 * taskList, completedTasks, toolbarTitle, anchorView and anchorGravity must be set before the
 * first call. A tapped item or, on handsets, any toolbar action reports back through
 * notifyDelegate. updateBackgroundColor re-themes whichever parts were built, and
 * animateTransition and clearAnimation drive the show and hide motion, which differs when
 * DisplayDimens.isTablet7 is set.
 */
package com.zenderex.MobileRTM.Controllers.Overlays;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.settings.DeferredAction;
import app.settings.ModeFrameLayout;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowInsetsLayout;

import app.qualedex.DisplayDimens;
import app.qualedex.TextStyle;
import app.qualedex.FontManager;
import app.qualedex.AppUtils;

import app.vellera.ToolbarActionListener;
import app.vellera.ActionBarView;

import java.util.ArrayList;
import java.util.Iterator;

import app.task.menu.MenuItemView;

import app.overlay.AnchoredPopupLayout;
import app.overlay.OverlayResultCallback;

import app.rtm.ThemeColor;

import app.theme2.ThemeManager;

import app.model.Task;

import app.widgets.StatsPanel;
import app.widgets.StatsBar;
import app.widgets.InsetsFrame;

import time.Timestamp;

public class RTMMenuOverlay extends RTMOverlayController implements ToolbarActionListener {

   /**
    * Raw list of MenuItemView objects; it is read once when the tree is built, and
    * updateBackgroundColor refreshes every entry on theme changes.
    */
   public ArrayList menuItems = new ArrayList();

   /**
    * A stats bar is built only when both taskList and completedTasks are non-null; null entries in
    * taskList are skipped when counting.
    */
   public ArrayList taskList = null;
   public ArrayList completedTasks = null;

   public String title;
   public TextView titleView;
   public View separatorView;
   public StatsBar statsView;

   public ActionBarView actionBar;
   public InsetsFrame actionBarWrapper;

   /**
    * Title for the action bar, which exists only in the handset layout.
    */
   public String toolbarTitle = null;
   public int actionBarStyle = 0;

   public ModeFrameLayout rootFrame;
   public AnchoredPopupLayout menuLayout;
   /**
    * Copied into menuLayout when the tree is built, together with anchorGravity as its placement.
    */
   public View anchorView;

   // A tapped item reports its action to the delegate.
   public final View.OnClickListener itemClickListener = view ->
         notifyDelegate(AppUtils.mapOf("action", ((MenuItemView) view).getType()), true);
   public int anchorGravity = 1;

   public Bundle savedState = null;

   public static final int DEFAULT_MODE = 0;

   public RTMMenuOverlay(Context context, OverlayResultCallback callback) {
      super(context, callback);
   }

   @Override
   public final ViewGroup createContentView() {
      // The tree is built only on the first call; every later call skips straight to returning the
      // same rootFrame.
      if (rootFrame == null) {
         rootFrame = new ModeFrameLayout(context, 2);

         // Anchor and placement are copied once here, so changing anchorView or anchorGravity
         // after the first build has no effect on menuLayout.
         menuLayout = new AnchoredPopupLayout(context);
         menuLayout.anchorView = anchorView;
         menuLayout.placement = anchorGravity;
         {
            menuLayout.setOrientation(LinearLayout.VERTICAL);

            // On isTablet7 devices menuLayout gets the controller's background; elsewhere it is
            // padded at the bottom by the current bottom window inset so the last item is not
            // covered.
            if (DisplayDimens.isTablet7) {
               applyBackground(menuLayout);
            } else {
               menuLayout.setPadding(0, 0, 0, RTMWindowInsetsLayout.getWindowInsets().bottom);
            }

            // A title adds a centred header text with a separator line under it and marks
            // menuLayout as having a header; with a null title neither view exists and titleView
            // stays null.
            if (title != null) {
               {
                  TextView tv = new TextView(context);
                  tv.setPadding(DisplayDimens.scaleIfNotMdpi(20), DisplayDimens.scaleIfNotMdpi(15),
                        DisplayDimens.scaleIfNotMdpi(20), DisplayDimens.scaleIfNotMdpi(15));
                  tv.setGravity(Gravity.CENTER);
                  tv.setText(title);
                  titleView = tv;
                  menuLayout.addView(tv, -1, -2);
               }
               menuLayout.hasHeader = true;

               {
                  View separator = new View(context);
                  separatorView = separator;
                  menuLayout.addView(separator, -1, DisplayDimens.gridColumnScale);
               }

            }

            // Items are added in list order and share one listener; each entry must be a
            // MenuItemView, since both this loop and the listener cast to it.
            Iterator it = menuItems.iterator();
            while (it.hasNext()) {
               MenuItemView item = (MenuItemView) it.next();
               menuLayout.addView(item);
               item.setOnClickListener(this.itemClickListener);
            }

            // menuLayout spans the full width at the bottom of rootFrame, and rootFrame.child
            // records it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            params.gravity = Gravity.BOTTOM;
            rootFrame.addView(rootFrame.child = menuLayout, params);
         }

         // stats bar
         if (taskList != null && completedTasks != null) {
            // Counts are gathered into the StatsBar fields first, and the next block turns them
            // into panels.
            ArrayList tasks = this.taskList;
            StatsBar panel = new StatsBar(this.context);
            statsView = panel;
            {
               ArrayList arrayList = this.completedTasks;

               // minRowWidth takes the size of taskList, null entries included, and rowCount the
               // size of completedTasks; both are later shown as plain numbers.
               statsView.minRowWidth = tasks.size();
               statsView.rowCount = arrayList.size();
               // The three times split due dates into buckets: before l01, from l01 up to long_01,
               // and from long_01 up to one day after long_01. With l01 = 1000, long_01 = 2000 and
               // l0 = 3000, a due time of 500 counts in lastIndex, 1500 in selectedIndex, 2500 in
               // scrollDepth and 3500 in none.
               long l01 = statsView.app.getFilterQuery().millis;
               long long_01 = statsView.app.getSmartFilter().millis;
               long l0 = statsView.app.getSmartFilter().addDays(1).millis;
               for (Task task : (ArrayList<Task>) tasks) {
                  if (task == null)
                     continue;

                  // Only tasks with no reminderTime are counted; a task with a reminder adds
                  // nothing, not even through its children.
                  if (task.reminderTime == null) {
                     Timestamp dueDate = task.dueDate;
                     if (dueDate != null) {
                        long l1 = dueDate.millis;
                        if (l1 < l01) {
                           statsView.lastIndex++;
                        } else if (l1 >= l01 && l1 < long_01) {
                           statsView.selectedIndex++;
                        } else if (l1 >= long_01 && l1 < l0) {
                           statsView.scrollDepth++;
                        }
                     }

                     RTMApplication app = statsView.app;
                     ArrayList children = new ArrayList(10);
                     // A child found by collectChildTasks adds its getPosition value to lastWidth
                     // only when it has a locationName, no postponedAt and no reminderTime; zero
                     // or negative values are ignored.
                     app.collectChildTasks(children, task);
                     if (children.size() > 0) {
                        Iterator iter2 = children.iterator();
                        while (iter2.hasNext()) {
                           Task task2 = (Task) iter2.next();
                           String location2 = task2.locationName;
                           if (location2 != null) {
                              if (task2.postponedAt == null) {
                                 if (task2.reminderTime == null) {
                                    int val3 = statsView.app.getPosition(location2);
                                    if (val3 > 0) {
                                       statsView.lastWidth += val3;
                                    }
                                 }
                              }
                           }
                        }
                     }

                     // The task's own value is added after its children's under the same
                     // positive-only rule, but without the postponedAt check.
                     String location = task.locationName;
                     if (location != null) {
                        int val = statsView.app.getPosition(location);
                        if (val > 0) {
                           statsView.lastWidth += val;
                        }
                     }

                  }
               }
            }

            {
               // statsRow is emptied first so a rebuild does not stack panels. The first panel and
               // the completed panel are added directly; the today, tomorrow and overdue panels go
               // through addStat.
               ViewGroup view1 = panel.statsRow;
               view1.removeAllViews();

               StatsPanel statsPanel = new StatsPanel(panel.getContext()); // tasks, time
               StatsPanel statsPanel2 = new StatsPanel(panel.getContext());
               StatsPanel statsPanel3 = new StatsPanel(panel.getContext());
               StatsPanel colorPanel = new StatsPanel(panel.getContext(),
                     ThemeColor.statsSectionOverdueBackground); // overdue

               StatsPanel ima = new StatsPanel(panel.getContext());
               // Only the completed panel gets a text colour key; the overdue panel instead gets a
               // background key through its constructor.
               ima.textColorKey = ThemeColor.statsSectionCompleted;

               ArrayList drawings1 = new ArrayList();
               ArrayList groupDrawings1 = new ArrayList();

               // labelViews receives the numbers and valueViews the captions, which the column
               // loop below draws as large and small text.
               drawings1.add("" + panel.minRowWidth);
               Context virtualApp = panel.app;
               {
                  // The singular caption is used only for exactly one task; zero and larger counts
                  // use the plural.
                  String string_01 = panel.minRowWidth == 1
                        ? virtualApp.getString(R.string.TASKS_LIST_DETAILS_COUNT_TASK)
                        : virtualApp.getString(R.string.TASKS_LIST_DETAILS_COUNT_TASKS);
                  groupDrawings1.add(string_01);
                  // The estimate column appears only when the summed values exceed zero, which
                  // guarantees at least one of the hour and minute parts below is non-null.
                  int val2 = panel.lastWidth;
                  if (val2 > 0) {
                     String v21 = null;
                     // lastWidth is split as minutes: 135 gives 2 hours, since integer division
                     // happens before floor, and 15 minutes, yielding the NUM_HOURS text formatted
                     // with "2" and the NUM_MINUTES text with "15". Exactly 60 gives the ONE_HOUR
                     // text and no minutes part, and 45 gives only the minutes part.
                     int v18 = (int) Math.floor(val2 / 60); // hrs
                     Context app = panel.app;
                     if (v18 == 1) {
                        String value = app.getString(R.string.TASKS_LIST_DETAILS_ESTIMATE_SHORT_ONE_HOUR);
                        v21 = value;
                     } else if (v18 > 1) {
                        String sValue = app.getString(R.string.TASKS_LIST_DETAILS_ESTIMATE_SHORT_NUM_HOURS);
                        Object[] array = new Object[1];
                        array[0] = "" + v18;
                        String value1 = String.format(sValue, array);
                        v21 = value1;
                     }

                     int location2 = (int) Math.floor(val2 % 60); // mins
                     String val8 = null;
                     if (location2 > 0) {
                        String sText01 = app.getString(R.string.TASKS_LIST_DETAILS_ESTIMATE_SHORT_NUM_MINUTES);
                        Object[] array01 = new Object[1];
                        array01[0] = "" + location2;
                        String value2 = String.format(sText01, array01);
                        val8 = value2;
                     }

                     // Hours and minutes are joined with one space when both exist; otherwise
                     // whichever one is present is used alone.
                     String str = null;
                     if (v21 != null && val8 != null) {
                        str = v21 + " " + val8;
                     } else if (v21 != null) {
                        str = v21;
                     } else {
                        str = val8;
                     }

                     // Each unit's text is found by stripping digits and whitespace from its own
                     // formatted piece and locating the remainder in the joined string; that range
                     // is drawn at 70% size so the numbers stand out.
                     SpannableString span = new SpannableString(str);
                     if (v21 != null) {
                        String sTraversal01 = v21.replaceAll("[\\d\\s]", "");
                        int v25 = str.indexOf(sTraversal01);
                        span.setSpan(new RelativeSizeSpan(0.7f), v25, v25 + sTraversal01.length(), 0);
                     }

                     if (val8 != null) {
                        String sTraversal02 = val8.replaceAll("[\\d\\s]", "");
                        int i16 = str.indexOf(sTraversal02);
                        span.setSpan(new RelativeSizeSpan(0.7f), i16, i16 + sTraversal02.length(), 0);
                     }

                     drawings1.add(span);
                     groupDrawings1.add(
                           app.getString(R.string.TASKS_LIST_DETAILS_ESTIMATE_TASKS));
                  }
               }

               // The first panel goes into statsRow at wrap-content size with no weight, unlike
               // the completed panel, which takes weight 1.
               statsPanel.labelViews.addAll(drawings1);
               statsPanel.valueViews.addAll(groupDrawings1);
               view1.addView(statsPanel, -2, -2);

               panel.addStat(statsPanel2, panel.selectedIndex,
                     virtualApp.getString(R.string.TASKS_LIST_DETAILS_COUNT_TODAY));
               panel.addStat(statsPanel3, panel.scrollDepth,
                     virtualApp.getString(R.string.TASKS_LIST_DETAILS_COUNT_TOMORROW));
               panel.addStat(colorPanel, panel.lastIndex,
                     virtualApp.getString(R.string.TASKS_LIST_DETAILS_COUNT_OVERDUE));

               ima.labelViews.add("" + panel.rowCount);
               ima.valueViews.add(virtualApp.getString(R.string.TASKS_LIST_DETAILS_COUNT_COMPLETED));
               view1.addView(ima,
                     AppUtils.createWeightedLinearParams(-2, -2, 1.0f, new int[] {
                           DisplayDimens.dp7, 0, 0, 0
                     }));

               // Each panel's labelViews and valueViews lists become columns, each a vertical
               // layout with the number above the caption. valueViews is read at labelViews'
               // indices, so the two lists must be the same length, and every child of statsRow
               // must be a StatsPanel for the cast.
               int index = 0;
               while (index < view1.getChildCount()) {
                  StatsPanel panel1 = (StatsPanel) view1.getChildAt(index);
                  int count = panel1.labelViews.size();
                  // These lists are cleared so that they hold only the views created in this pass.
                  panel1.primaryTexts.clear();
                  panel1.secondaryTexts.clear();
                  panel1.dividers.clear();
                  int drawing1 = 0;
                  while (drawing1 < count) {
                     LinearLayout layout = new LinearLayout(panel1.getContext());
                     layout.setOrientation(LinearLayout.VERTICAL);
                     // The first column has a smaller left padding (dp8) than later columns, which
                     // sit after a divider.
                     if (drawing1 == 0) {
                        layout.setPadding(DisplayDimens.dp8, DisplayDimens.dp2,
                              DisplayDimens.scaleIfNotMdpi(12), DisplayDimens.dp5);
                     } else {
                        layout.setPadding(DisplayDimens.scaleIfNotMdpi(12), DisplayDimens.dp2,
                              DisplayDimens.scaleIfNotMdpi(12), DisplayDimens.dp5);
                     }

                     TextView drawing1TV = panel1.createTextView(panel1.labelViews.get(drawing1),
                           FontManager.getTextSize(TextStyle.STATS_NUMBER_TEXT), true);
                     TextView textView = panel1.createTextView(panel1.valueViews.get(drawing1),
                           FontManager.getTextSize(TextStyle.EDIT_GROUP_HEADER), false);
                     layout.addView(drawing1TV, -2, -2);
                     // The negative dp4 entry in the array pulls the caption up towards the
                     // number.
                     layout.addView(textView,
                           AppUtils.createWeightedLinearParams(-2, -2, 1.0f, new int[] {
                                 0,
                                 -DisplayDimens.dp4, 0, 0
                           }));
                     panel1.primaryTexts.add(drawing1TV);
                     panel1.secondaryTexts.add(textView);
                     // A divider one scaled unit wide and full height goes before every column
                     // except the first, so a panel with two columns gets one divider.
                     if (drawing1 > 0) {
                        View dDrawing1View = new View(panel1.getContext());
                        panel1.dividers.add(dDrawing1View);
                        panel1.addView(dDrawing1View,
                              AppUtils.createWeightedLinearParams(
                                    DisplayDimens.scaleIfNotMdpi(1), -1, 1.0f, new int[] {
                                          0,
                                          DisplayDimens.dp4, 0, DisplayDimens.dp4
                                    }));
                     }

                     panel1.addView(layout, -2, -2);
                     drawing1++;
                  }

                  panel1.applyColors();
                  index++;
               }
            }

            // layoutProvider is reset, then set to statsView only when the bar is placed inside
            // menuLayout; in the handset layout it stays null.
            menuLayout.layoutProvider = null;
            // On isTablet7 devices, and on tablets or in multi-window mode, the stats bar becomes
            // the first child of menuLayout, above any title; only the isTablet7 branch paints it
            // white, which is what -1 is as an ARGB int.
            if (DisplayDimens.isTablet7) {
               statsView.setBackgroundColor(-1);
               menuLayout.addView(statsView, 0, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
               menuLayout.layoutProvider = statsView;
            } else if (DisplayDimens.isTablet || RTMColumnActivity.inMultiWindowMode) {
               menuLayout.addView(statsView, 0, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
               menuLayout.layoutProvider = statsView;
            } else {
               // On the remaining devices the stats bar goes into its own frame pinned to the top
               // of rootFrame, while menuLayout stays pinned to the bottom.
               FrameLayout fl = new FrameLayout(context);
               LinearLayout abLayout = new LinearLayout(context);
               abLayout.setOrientation(LinearLayout.VERTICAL);

               actionBar = new ActionBarView(context, 1, this.actionBarStyle, 1);
               actionBar.setBackgroundColor(ThemeManager.colorFor(ThemeColor.cardNavigationBarBackground));
               actionBar.setActionListener(this);
               actionBar.setTitle(toolbarTitle);
               // The action bar is wrapped in an InsetsFrame in the card navigation bar colour;
               // its toolbar actions arrive in onAction.
               actionBarWrapper = new InsetsFrame(
                     context,
                     actionBar,
                     AppUtils.createFrameLayoutParams(-1, ActionBarView.ITEM_WIDTH, null),
                     ThemeColor.cardNavigationBarBackground);
               abLayout.addView(actionBarWrapper, actionBarWrapper.getChildWidth(), -2);

               LinearLayout cLayout = new LinearLayout(context);
               cLayout.setOrientation(LinearLayout.VERTICAL);

               // An empty spacer, wrapped the same way with the same height parameters, reserves
               // the action bar's space so the stats bar starts just below it.
               View spacerView = new View(context);
               InsetsFrame spacerFrame = new InsetsFrame(
                     context,
                     spacerView,
                     AppUtils.createFrameLayoutParams(-1, ActionBarView.ITEM_WIDTH, null),
                     ThemeColor.cardNavigationBarBackground);
               cLayout.addView(spacerFrame, spacerFrame.getChildWidth(), -2);
               cLayout.addView(statsView, -1, -2);

               fl.addView(cLayout, -1, -2);
               // abLayout is added after cLayout, so the FrameLayout draws the action bar on top
               // of the spacer and stats bar stack.
               fl.addView(abLayout, -1, -2);

               FrameLayout.LayoutParams params01 = new FrameLayout.LayoutParams(-1, -2);
               params01.gravity = Gravity.TOP;
               rootFrame.addView(fl, params01);

            }

         }

         // Colours are set once the whole tree exists, so every part built above is themed on
         // first display.
         updateBackgroundColor();
      }

      return rootFrame;
   }

   /**
    * This can run before or after createContentView: each view is touched only when it exists. In
    * the handset layout without stats, for example, statsView, actionBar and actionBarWrapper are
    * null and are skipped.
    */
   @Override
   public final void updateBackgroundColor() {
      super.updateBackgroundColor();

      if (menuLayout != null) {
         menuLayout.setBackgroundColor(ThemeManager.colorFor(ThemeColor.taskMenuBackground));

         Iterator it = this.menuItems.iterator();
         while (it.hasNext()) {
            MenuItemView item = (MenuItemView) it.next();
            item.updateAppearance();
         }
      }

      if (titleView != null) {
         Context context = this.context;
         if (context != null) {
            Resources.Theme theme = context.getTheme();
            TypedValue tv = new TypedValue();
            theme.resolveAttribute(android.R.attr.textColorPrimary, tv, true);
            // A non-zero resourceId means textColorPrimary points to a resource, whose colour is
            // read through ContextCompat; otherwise tv.data already holds the literal ARGB value.
            if (tv.resourceId != 0)
               titleView.setTextColor(ContextCompat.getColor(context, tv.resourceId));
            else
               titleView.setTextColor(tv.data);
         }
      }

      if (separatorView != null) {
         separatorView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.taskMenuSeparator));
      }
      if (statsView != null) {
         statsView.refreshColors();
      }
      if (actionBar != null) {
         actionBar.refreshColors();
      }
      if (actionBarWrapper != null) {
         actionBarWrapper.applyBackground();
      }
   }

   /**
    * Any toolbar action, whatever its cellId, reports to the delegate with no result map.
    */
   @Override
   public final void onAction(ActionBarView view, int cellId) {
      this.notifyDelegate(null, true);
   }

   /**
    * 0x44000000 is black at alpha 0x44, about 27% opacity, dimming what lies behind the menu;
    * isTablet7 devices get no dimming.
    */
   @Override
   public final int getBackgroundColor() {
      return DisplayDimens.isTablet7 ? Color.TRANSPARENT : 0x44000000;
   }

   /**
    * menuLayout is used without a null check, so this needs createContentView to have run first.
    * On isTablet7 devices the menu fades in or out over 250 ms; elsewhere it slides.
    */
   @Override
   public final void animateTransition(boolean appearing) {
      Animation anim;
      if (DisplayDimens.isTablet7) {
         // no slide animation on tablets - use alpha fade instead
         if (appearing) {
            anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(250);
            menuLayout.startAnimation(anim);

         } else {
            anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(250);
            menuLayout.startAnimation(anim);
         }

      } else {
         // On showing, the menu slides up from one of its own heights below its place, while the
         // stats bar slides down from one of its own heights above.
         if (appearing) {
            anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                  Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            anim.setDuration(250);
            menuLayout.startAnimation(anim);

            if (statsView != null) {
               anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                     Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
               anim.setDuration(250);
               // The stats animation starts only when sdkVersion is at least 13, but the action
               // bar's overlay mode is switched regardless.
               if (DisplayDimens.sdkVersion >= 13) {
                  statsView.startAnimation(anim);
               }
               if (actionBar != null) {
                  actionBar.setOverlayMode(true);
               }
            }

         } else {
            // Hiding reverses the motion: the menu slides down by its own height and the stats bar
            // slides up by its own height.
            anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            anim.setDuration(250);
            menuLayout.startAnimation(anim);

            if (statsView != null) {
               anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                     Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
               anim.setDuration(250);
               if (DisplayDimens.sdkVersion >= 13) {
                  statsView.startAnimation(anim);
               }
               if (actionBar != null) {
                  actionBar.setOverlayMode(false);
               }
            }
         }
      }
   }

   @Override
   public final void clearAnimation() {
      menuLayout.setAnimation(null);
      // After the menu's animation is cleared, a DeferredAction built with code 13 and this
      // controller is posted to run 100 ms later.
      menuLayout.postDelayed(new DeferredAction(13, this), 100L);
   }
}
