/*
 * Runs deferred work on a sidebar selection: with the activity as target and the chosen item as
 * argument, it first refreshes smart widgets on every task-list card and unmarks the old left
 * overlay. It then picks one of four cached overlay instances on the column by the item's type,
 * creating it on first use, and loads the item into it. Next it calls removeCards on the column's
 * card stack and adds a single card for the overlay, positioned by pinned mode and the mode value.
 * Last, a bundle waiting on the activity goes to the first card's screen.
 */
package app.ui;

import android.view.View;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Views.Cards.RTMCardStack;
import com.zenderex.MobileRTM.Views.Columns.RTMContentColumn;

import app.cards.RtmCard;
import app.datasource.FlaggedItem;
import app.datasource.LocatedWithinItem;
import app.datasource.SidebarItem;
import app.datasource.WeekItem;

import java.util.ArrayList;

/**
 * Behaviour depends on kind. Kind 0 swaps the column's left overlay for a sidebar selection; no
 * other kind does anything.
 */
public final class DeferredAction implements Runnable {
	/**
	 * Selects the branch in run; only 0 has one.
	 */
	public final int kind;
	public final Object target;
	public final Object argument;
	/**
	 * Mode 3 or 4 scrolls the new card into place; any other value sets the content offset
	 * directly, with no animation.
	 */
	public final int mode;

	/**
	 * Mode comes first and kind second here, the reverse of the field order.
	 */
	public DeferredAction(final int mode, final int kind, final Object target, final Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
		this.mode = mode;
	}
	
	@Override
	public void run() {
		switch (kind) {
		case 0:
			final int mode = this.mode;
			final Object argument = this.argument;
			// For kind 0 the target must be an RTMColumnActivity, or this cast throws
			// ClassCastException.
			final RTMColumnActivity activity = (RTMColumnActivity) target;
			final RTMContentColumn column = activity.contentColumn;
			final Object selectedItem = argument;
			// Only when an overlay is already showing are the task-list cards refreshed and the
			// old overlay's loaded flag cleared; leftOverlay is reset to null either way.
			if (column.leftOverlay != null) {
				final ArrayList<RtmCard> cards = column.cardStack.getCards();
				final int size = cards.size();
				for (int i = 0; i < size; ++i) {
					final RtmCard card = cards.get(i);
					final BaseScreen cardContent = card.content;
					if (cardContent != null && (cardContent instanceof TaskListColumn)) {
						((TaskListColumn) cardContent).updateSmartWidgets();
					}
				}
				column.leftOverlay.loaded = false;
			}
			column.leftOverlay = null;
			final RTMContentColumn targetColumn = column;
			// The argument must be a SidebarItem or null; null takes the same task-list overlay as
			// an item of any unmatched type.
			final SidebarItem sidebarItem = (SidebarItem) selectedItem;
			if (sidebarItem != null) {
				if (sidebarItem instanceof WeekItem) {
					// Each of the four overlay fields holds one instance, made on first use and
					// reused after, so selecting a WeekItem twice shows the same DueDateGroups.
					if (targetColumn.topOverlay == null) {
						targetColumn.topOverlay = new DueDateGroups(targetColumn.getContext());
					}
					targetColumn.leftOverlay = targetColumn.topOverlay;
				}
				else if (sidebarItem instanceof LocatedWithinItem) {
					if (targetColumn.bottomOverlay == null) {
						targetColumn.bottomOverlay = new LocationController(targetColumn.getContext());
					}
					targetColumn.leftOverlay = targetColumn.bottomOverlay;
				}
				else if (sidebarItem instanceof FlaggedItem) {
					if (targetColumn.edgeListener == null) {
						targetColumn.edgeListener = new SearchOverlay(targetColumn.getContext());
					}
					targetColumn.leftOverlay = targetColumn.edgeListener;
				}
				else {
					if (targetColumn.rightOverlay == null) {
						targetColumn.rightOverlay = new TaskListColumn(targetColumn.getContext());
					}
					targetColumn.leftOverlay = targetColumn.rightOverlay;
				}
			}
			else {
				if (targetColumn.rightOverlay == null) {
					targetColumn.rightOverlay = new TaskListColumn(targetColumn.getContext());
				}
				targetColumn.leftOverlay = targetColumn.rightOverlay;
			}
			// The overlay gets its view, its column and its source in that order, and only then is
			// loaded set to true; the top of run clears that flag when the overlay is swapped out.
			targetColumn.leftOverlay.getContentView();
			targetColumn.leftOverlay.contentColumn = targetColumn;
			targetColumn.leftOverlay.loadSource(sidebarItem);
			targetColumn.leftOverlay.loaded = true;
			final RTMCardStack cardStack = targetColumn.cardStack;
			// Both branches leave the stack untouched when it has no cards.
			if (cardStack.pinnedMode) {
				final int size2 = cardStack.cards.size();
				if (size2 != 0) {
					cardStack.cancelScroll();
					cardStack.removeCards(size2 - 1, 0);
					final RtmCard addedCard = cardStack.addCard(targetColumn.leftOverlay);
					addedCard.setVisibility(View.VISIBLE);
					// Pinned and animating: content starts one column width to the left and heads
					// for the card's snapLeft in wide layout, or 0 otherwise.
					if (mode == 3 || mode == 4) {
						cardStack.setContentOffsetX(-RTMColumnActivity.columnWidth);
						if (cardStack.wideLayout) {
							cardStack.targetScrollX = addedCard.snapLeft;
						}
						else {
							cardStack.targetScrollX = 0;
						}
						// Before content is ready, the offset jumps straight to the target with no
						// animation.
						if (RTMColumnActivity.contentReady) {
							final int scrollX = cardStack.getScrollX();
							final int scrollY = cardStack.getScrollY();
							// Example: scrollX 320, scrollY 0 and target 0 give dx -320, a 300 ms
							// scroll; if both deltas are 0, scrolling is stopped and the state set
							// to 0 instead.
							final int dx = cardStack.targetScrollX - scrollX;
							final int dy = 0 - scrollY;
							if (dx != 0 || dy != 0) {
								cardStack.animating = true;
								cardStack.setScrollState(2);
								cardStack.scroller.startScroll(scrollX, scrollY, dx, dy, 300);
								cardStack.invalidate();
							}
							else {
								cardStack.stopScrolling(true);
								cardStack.setScrollState(0);
							}
						}
						else {
							cardStack.setContentOffsetX(cardStack.targetScrollX);
						}
					}
					else {
						cardStack.setContentOffsetX(0);
					}
				}
			}
			else {
				final int size3 = cardStack.cards.size();
				if (size3 != 0) {
					cardStack.cancelScroll();
					cardStack.removeCards(size3 - 1, 0);
					final RtmCard addedCard = cardStack.addCard(targetColumn.leftOverlay);
					addedCard.setVisibility(View.VISIBLE);
					if (mode == 3 || mode == 4) {
						// Unpinned and animating: content starts at the card's snapRight and
						// scrolls to 0.
						cardStack.setContentOffsetX(addedCard.snapRight);
						cardStack.targetScrollX = 0;
						if (RTMColumnActivity.contentReady) {
							final int scrollX2 = cardStack.getScrollX();
							final int scrollY2 = cardStack.getScrollY();
							final int dx2 = cardStack.targetScrollX - scrollX2;
							final int dy2 = 0 - scrollY2;
							if (dx2 != 0 || dy2 != 0) {
								cardStack.animating = true;
								cardStack.setScrollState(2);
								cardStack.scroller.startScroll(scrollX2, scrollY2, dx2, dy2, 300);
								cardStack.invalidate();
							}
							else {
								cardStack.stopScrolling(true);
								cardStack.setScrollState(0);
							}
						}
						else {
							cardStack.setContentOffsetX(cardStack.targetScrollX);
						}
					}
					else {
						// With other modes the unpinned stack stays at snapRight, not at 0.
						cardStack.setContentOffsetX(addedCard.snapRight);
					}
				}
			}
			// The pending bundle is used once: it goes to onCreate of the first card's screen if
			// there is one, and is cleared even when there is not.
			if (activity.pendingBundle != null) {
				final BaseScreen firstScreen = activity.contentColumn.getFirstCardTask();
				if (firstScreen != null) {
					firstScreen.onCreate(activity.pendingBundle);
				}
				activity.pendingBundle = null;
			}
			break;
		}
	}
}
