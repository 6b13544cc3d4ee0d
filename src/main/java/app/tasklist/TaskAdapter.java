/*
 * Maps a flat RecyclerView position space in which section header rows are interleaved with task
 * rows and followed by an optional footer. buildSections copies the column's task groups. Each
 * TaskGroup covers the positions rangeStart through rangeEnd and has a spanCount, which is
 * subtracted from an adapter position to get an index into tasks. getSection, getItem, insertTask,
 * removeItem and bindCell all rely on that mapping, so their indexes are right only while sections
 * match the current task list. View types are 1 for section headers, 2 for task rows and 4 for the
 * footer.
 */
package app.tasklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import app.listdrag.ItemHolder;
import app.model.Task;
import app.rtm.RtmIndexPath;
import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.vellera.ActionBarView;
import app.tasks.sort.TaskGroup;
import app.tasks.ui.TaskCardMode;
import app.tasks.ui.TaskCardView;
import app.taskcell.SwipeableTaskRow;
import app.theme2.ThemeManager;
import app.ui.TaskListColumn;
import app.ui3.ProUpsellView;

import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowInsetsLayout;

import java.util.ArrayList;

public class TaskAdapter extends BaseTaskAdapter
{
	/**
	 * Footer height before bindCell adds the bottom window inset.
	 */
	public static final int footerMinHeight = DisplayDimens.scaleIfNotMdpi(87);
	public final TaskListColumn listFragment;

	/**
	 * Copies of the column's task groups; sectionCount mirrors its size and is 0 when it is null,
	 * and getSection loops over that count.
	 */
	public ArrayList sections = null;
	public View footerView = null;
	public int sectionCount = 0;
	/**
	 * Set by TaskListAdapter to the position of a header whose groupType is 2; -1 until such a
	 * header is bound.
	 */
	public int focusPosition = -1;
	/**
	 * Returned by getSection for positions that no section covers, so callers never receive null.
	 */
	public final TaskGroup emptySection = new TaskGroup();
	public boolean showFooter = true;
	// Off where a column shows its rows without change animations (the digest).
	public boolean animateItems = true;

	public TaskAdapter(RTMApplication app, TaskListColumn fragment) {
		super(app);
		listFragment = fragment;
	}

	@Override
	public int getItemCount()
	{
		if (tasks != null) {
			final int taskCount = tasks.size();
			// With no tasks the count is 0, so neither headers nor the footer appear; otherwise
			// each section adds one row. For example, 5 tasks in 2 sections with showFooter give 5
			// + 2 + 1 = 8.
			return taskCount > 0 ? taskCount + sectionCount + (showFooter ? 1 : 0) : taskCount;
		}

		return 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		// A position is a header when it is its section's rangeStart; the footer test comes
		// second, so a section starting at the last position still reports a header.
		final TaskGroup section = getSection(position);

		if (section.rangeStart == position) {
			return 1;
		}
		else if (showFooter && position == getItemCount() - 1) {
			return 4;
		}
		return 2;
	}

	public boolean insertTask(Task task, int position)
	{
		// Converts to a task index by subtracting the section's spanCount, and an index equal to
		// tasks.size() appends; with spanCount 2, position 7 inserts at index 5.
		position -= getSection(position).spanCount;

		if (position < 0 || position > tasks.size()) {
			return false;
		}

		tasks.add(position, task);

		return true;
	}

	public Object getItem(int position)
	{
		// Header, footer and out-of-range positions yield null rather than throwing.
		position -= getSection(position).spanCount;

		if (position < 0 || position >= tasks.size()) {
			return null;
		}

		return tasks.get(position);
	}

	public final RtmIndexPath createItemRange(int position)
	{
		// Packs the position and its section's spanCount into an RtmIndexPath, always with 1 as
		// the last argument.
		final TaskGroup section = getSection(position);
		return new RtmIndexPath(position, section.spanCount, 1);
	}

	public void bindCell(ItemHolder holder, int position)
	{
		final TaskGroup section = getSection(position);

		if (holder.getItemViewType() == 1) {
			final TaskCardView cell = (TaskCardView) holder.itemView;
			cell.updateTitleSize();
			cell.applyColors();

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
			cell.setMode(TaskCardMode.TEXT_ONLY, params, true, false);
			// A header whose spanCount is 1 is bound with empty text and made invisible but keeps
			// its slot; other headers take their title from the column by subIndex.
			if (section.spanCount == 1) {
				cell.setText("");
				cell.setVisibility(View.INVISIBLE);
			} else {
				final int groupPosition = section.subIndex;
				cell.setText(listFragment.getSectionTitle(groupPosition));
				cell.setVisibility(View.VISIBLE);
			}

			cell.setPosition(position);
		} else if (holder.getItemViewType() == 2) {
			// The index goes straight into tasks.get, so it has to be in range: the view type and
			// sections must agree with the task list.
			final int taskPosition = position - section.spanCount;
			final Task item = (Task) this.tasks.get(taskPosition);
			bindTaskRow(item, (SwipeableTaskRow)holder.itemView, position);
		} else if (holder.getItemViewType() == 4) {
			// The footer's minimum height is extended by the bottom window inset, so its full
			// height sits above that inset.
			int bottom = RTMWindowInsetsLayout.getWindowInsets().bottom;
			holder.itemView.setMinimumHeight(footerMinHeight + bottom);
			holder.itemView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.cardBackground));
		}
	}

	@Override
	public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
		// Sections are built from the column's groups when the adapter attaches, so getSection has
		// data before the first bind.
		super.onAttachedToRecyclerView(recyclerView);
		if (listFragment != null) {
			buildSections(listFragment.getTaskGroups());
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ItemHolder itemHolder = (ItemHolder)holder;
		bindCell(itemHolder, position);
	}

	@Override
	public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		final ItemHolder itemHolder = (ItemHolder)holder;

		super.onViewAttachedToWindow(itemHolder);

		if (itemHolder.getItemViewType() == 2) {
			// Rebind rows whose selection mode changed while detached; otherwise only refresh their style.
			if (RTMApplication.isLoggedIn || !(itemHolder.itemView instanceof ProUpsellView)) {
				View view = itemHolder.itemView;
				if (view instanceof SwipeableTaskRow) {
					SwipeableTaskRow taskCell = (SwipeableTaskRow) view;
					// Full rebind when the cell's shown mode differs from selectionMode or the
					// cell is marked for a rebind. The flag is cleared first.
					if (selectionMode != taskCell.contentPanel.hasDate || taskCell.needsRebind) {
						taskCell.needsRebind = false;
						bindCell(itemHolder, itemHolder.getPosition());
					} else if (selectedTaskId != null) {
						Task item = (Task) getItem(itemHolder.getPosition());
						updateRowStyle(taskCell, item);
					}
				}
			}
		}
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final Context context = parent.getContext();
		View ret = null;

		// Task rows share the adapter's click, long-click and swipe listeners, the footer is kept
		// in footerView, and any other type gets a plain empty View.
		if (viewType == 1) {
			final TaskCardView taskCardView = new TaskCardView(context);
			ret = taskCardView;
		} else if (viewType == 2) {
			final SwipeableTaskRow taskCellView = new SwipeableTaskRow(parent.getContext());
			taskCellView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			taskCellView.setOnClickListener(changeListener);
			taskCellView.setOnLongClickListener(longClickListener);
			taskCellView.setBackgroundResource(topOffset);
			taskCellView.setCellSwipeListener(sorter);
			ret = taskCellView;
		} else if (viewType == 4) {
			footerView = new View(context);
			ret = footerView;
		} else {
			ret = new View(context);
		}

		return new ItemHolder(ret);
	}

	public void removeItem(int position)
	{
		// Uses the same spanCount mapping as getItem; an out-of-range position is ignored.
		position -= getSection(position).spanCount;

		if (position >= 0 && position < this.tasks.size()) {
			this.tasks.remove(position);
		}
	}

	public void reset()
	{
		// setTasks(null) only swaps in an empty list, so selectedIds and sections are left as they
		// were.
		setTasks(null);
		selectedTaskId = "";
	}

	public final TaskGroup getSection(int position)
	{
		// Linear scan that returns the first section whose inclusive range holds the position; it
		// runs on every getItemViewType, getItem and bind call.
		int sectionCount = this.sectionCount;
		TaskGroup section;
		for (int i = 0; i < sectionCount; ++i) {
			section = (TaskGroup) sections.get(i);
			if (position >= section.rangeStart && position <= section.rangeEnd) {
				return section;
			}
		}
		return emptySection;
	}

	public final void buildSections(ArrayList sections)
	{
		if (sections != null) {
			this.sections = new ArrayList(sections.size());
			for (TaskGroup section : (ArrayList<TaskGroup>) sections) {
				// Groups of type 1 with a count of 0 are skipped; each kept group is copied, so
				// later changes to the column's groups don't reach this adapter.
				if (section.groupType != 1 || section.count > 0) {
					this.sections.add(new TaskGroup(section));
				}
			}
		} else {
			this.sections = null;
		}
		this.sectionCount = this.sections == null ? 0 : this.sections.size();
	}

	public final void cancelEditing() {
		if (this.listFragment != null) {
			this.buildSections(this.listFragment.getTaskGroups());
		}

		// Leaves edit mode: sections are rebuilt, the list selection is cleared, a pending
		// selection is applied or dropped, and all rows are refreshed before editMode and the
		// toolbar are reset.
		TaskListColumn tlf = this.taskFragment;
		if (tlf != null) {
			if (tlf.listView != null) {
				tlf.listView.clearSelection(false);
				tlf.listView.selectedId = -1;
				// editMode is still true at this point, because it is cleared only after
				// notifyDataSetChanged, so the change animation follows the mode being left.
				tlf.listView.itemAnimator.useChangeAnimation = animateItems && tlf.editMode;
			}

			// A pending selection is applied only when both the object and its flag are set;
			// otherwise the flag is just cleared.
			if (this.taskFragment.pendingSelection != null && (this.taskFragment.hasPendingSelection)) {
				this.taskFragment.applyPendingSelection();
			} else {
				this.taskFragment.hasPendingSelection = false;
			}
		}

		this.notifyDataSetChanged();

		final TaskListColumn taskFragment2 = this.taskFragment;
		if (taskFragment2 != null) {
			taskFragment2.updateListVisibility();
			taskFragment2.editMode = false;
			final ActionBarView toolbar = taskFragment2.toolbar;
			if (toolbar != null) {
				toolbar.setEditingEnabled(taskFragment2.isEditingEnabled());

				// A custom view mode 3 is replaced by the mode the column picks for its current
				// source.
				if (taskFragment2.viewMode == 3 && taskFragment2.customViewMode) {
					taskFragment2.setViewMode(taskFragment2.getViewModeForSource());
				}
			}
			taskFragment2.updateSelectionCount();
		}
	}
}
