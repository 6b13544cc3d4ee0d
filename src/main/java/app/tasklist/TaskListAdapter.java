/*
 * Extends the sectioned task adapter with a header row at position 0, note rows, and a logged-out
 * mode in which all tasks collapse into a single upsell row. Positions are offset by
 * TaskCardColumn.headerRows as well as the section's spanCount, and notes are indexed after the
 * tasks. onCreateViewHolder creates, and bindCell fills, view types 0 (the header holding
 * topLayout), 1 (section header), 3 (note, inside a section whose groupType is 3), 2 (task or
 * upsell) and 4 (footer). expandedIds records which notes are expanded and is cleared by reset.
 */
package app.tasklist;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import app.datasource.SidebarAdapter;
import app.model.Contact;
import app.model.Note;
import app.model.Task;
import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.qualedex.RequestQueues;
import app.tasks.sort.TaskGroup;
import app.tasks.ui.TaskCardView;
import app.taskcell.NoteCell;
import app.taskcell.NoteTextView;
import app.taskcell.SwipeableTaskRow;
import app.theme2.ThemeManager;
import app.ui.TaskCardColumn;
import app.ui3.ProUpsellView;
import app.widgets.AvatarMaskDrawable;
import app.listdrag.ItemHolder;

import com.zenderex.MobileRTM.Linkify.Linkifier;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowInsetsLayout;

import java.util.ArrayList;
import java.util.HashMap;

public final class TaskListAdapter extends TaskAdapter
{
	/**
	 * Keys are note IDs; only containsKey is consulted when binding.
	 */
	public final HashMap expandedIds = new HashMap();
	public TaskListHeaderView headerView = null;
	/**
	 * Removed from nothing and re-added to the header view on each bind of position 0.
	 */
	public RTMLinearLayout topLayout = null;

	public ArrayList notes = new ArrayList();
	public TaskCardColumn gestureListener;

	public TaskListAdapter(RTMApplication app, TaskCardColumn fragment) {
		super(app, fragment);
	}

	@Override
	public int getItemCount()
	{
		// Unlike the base class, this count is never 0, since sections, notes, header rows and the
		// footer are always included; tasks.size() is read without a null check. With 2 sections,
		// 3 notes, headerRows 1 and 4 tasks the count is 2+3+1+1+4 = 11 logged in and 2+3+1+1+1 =
		// 8 logged out.
		int count = sectionCount + notes.size() + TaskCardColumn.headerRows + 1;

		if (RTMApplication.isLoggedIn) {
			count += tasks.size();
		} else {
			count += tasks.size() > 0 ? 1 : 0;
		}

		return count;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Position 0 is always the header view, whatever section range covers it.
		if (position == 0) {
			return 0;
		}

		final TaskGroup section = getSection(position);

		if (section.rangeStart == position) {
			return 1;
		}
		else if (section.groupType == 3) {
			return 3;
		}
		else if (position == getItemCount() - 1) {
			return 4;
		}

		return 2;
	}

	@Override
	public boolean insertTask(Task task, int position)
	{
		// Header rows are subtracted as well; position 6 with spanCount 2 and headerRows 1 inserts
		// at index 3.
		position = position - getSection(position).spanCount - TaskCardColumn.headerRows;

		if (position < 0 || position > tasks.size()) {
			return false;
		}

		tasks.add(position, task);

		return true;
	}

	@Override
	public Object getItem(int position)
	{
		// Tasks come first in the index space, then notes; logged out, all tasks take one slot, so
		// only notes can be returned.
		position = position - getSection(position).spanCount - TaskCardColumn.headerRows;

		if (RTMApplication.isLoggedIn) {
			if (position >= 0 && position < tasks.size()) {
				return tasks.get(position);
			}
			position -= tasks.size();
		} else if (!RTMApplication.isLoggedIn) {
			position -= tasks.size() > 0 ? 1 : 0;
		}

		if (position >= 0 && position < notes.size()) {
			return notes.get(position);
		}

		return null;
	}

	@Override
	public void bindCell(ItemHolder holder, int position)
	{
		final TaskGroup section = getSection(position);

		final int viewType = holder.getItemViewType();
		if (viewType == 0) {
			TaskListHeaderView header = (TaskListHeaderView)holder.itemView;
			header.removeAllViews();
			header.addView(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else if (viewType == 1) {
			final TaskCardView cell = (TaskCardView) holder.itemView;
			cell.updateTitleSize();
			cell.applyColors();
			listFragment.bindSectionHeader(cell, section);
			cell.setVisibility(View.VISIBLE);
			cell.setPosition(position);

			if (section.groupType == 2) {
				focusPosition = position;
			}
		} else if (viewType == 3) {
			// The note index counts from the section's rangeStart, not spanCount; an index outside
			// notes leaves the cell unbound apart from its focus setting.
			int notePosition = position - section.rangeStart - TaskCardColumn.headerRows;
			final Note note = notePosition >= 0 && notePosition < notes.size() ? (Note) notes.get(notePosition) : null;
			final NoteCell cell = (NoteCell) holder.itemView;

			if (note != null) {
				String timestamp = "";
				if (note.dateLastModified != null) {
					timestamp = DateFormat.format(RTMApplication.is24HourFormat ? application.getString(R.string.FORMAT_FRIENDLY_NOTE_24HR_TIME) : application.getString(R.string.FORMAT_FRIENDLY_NOTE), note.dateLastModified.toDate()).toString();
				}

				// load runs before title and content are read.
				note.load();
				String title = note.title;
				String content = note.getContent();
				String imageUrl = note.sourceId;

				boolean expand = expandedIds.containsKey(note.id);

				if (content != null) {
					// CRLF line endings become single newlines before display and comparison.
					content = content.replace("\r\n", "\n");
				}
				// An empty title counts as absent; a title with no content leaves text empty, so
				// nothing is shown.
				if (title == null || title.equals("")) {
					title = null;
				}

				// Title and content are joined on separate lines
				String text = "";
				if (title != null && content != null) {
					text = title + "\n" + content;
				} else if (content != null) {
					text = content;
				}

				final NoteTextView textView = cell.noteView;
				final TextPaint textPaint = textView.linkPaint;
				textPaint.setTextSize(DisplayDimens.noteTextSize);
				final Paint datePaint = textView.datePaint;
				datePaint.setTextSize(DisplayDimens.noteDateTextSize);
				textView.dateText = timestamp;

				// sourceId also keys the avatar: it tints a rounded placeholder with
				// SidebarAdapter's color for that ID, and when contactsById knows the ID, the
				// avatar URL is requested through Volley's ImageLoader with the text view as
				// listener.
				if (imageUrl == null) {
					textView.imageDrawable = null;
				} else {
					if (textView.roundedDrawable == null) {
						// The rounded drawable is created once per view and reused on later binds.
						textView.roundedDrawable = new AvatarMaskDrawable(textView.getResources(), 5.0F);
					}
					textView.roundedDrawable.setColorFilter(new PorterDuffColorFilter(SidebarAdapter.colorFor(imageUrl), PorterDuff.Mode.SRC_ATOP));
					textView.imageDrawable = textView.roundedDrawable;

					final Contact contact = (Contact) RTMApplication.instance.contactsById.get(imageUrl);
					if (contact != null) {
						textView.imageUrl = contact.getAvatarUrl();
						ImageLoader imageLoader = RequestQueues.getInstance(textView.getContext()).delivery;
						imageLoader.get(textView.imageUrl, textView, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
					}
				}

				textView.expanded = expand;

				// Links are added to a fresh spannable on every bind, but it is stored only when
				// the text changed.
				SpannableString spannable = new SpannableString(text);
				Linkifier.addLinks(spannable);

				final String currentText = textView.originalContent;
				// Text fields and lastWidth are reset only when the text changed, so rebinding
				// the same note keeps its layout. The length check short-circuits before equals.
				if (currentText == null || currentText.length() != text.length() || !textView.originalContent.equals(text)) {
					textView.originalContent = text;
					textView.fullText = spannable;
					textView.content = text;
					textView.textSpan = spannable;
					textView.lastWidth = 0;
				}

				cell.setContentDescription(text);
				textView.requestLayout();
				textView.invalidate();
				cell.setPosition(position);

				// Theme colors are set on every bind and the view is invalidated again so the new
				// paints are drawn.
				textPaint.setColor(ThemeManager.colorFor(ThemeColor.noteCellText));
				textPaint.linkColor = ThemeManager.colorFor(ThemeColor.taskViewLink);
				datePaint.setColor(ThemeManager.colorFor(ThemeColor.noteCellDate));
				textView.invalidate();
			}

			// Descendants never take focus, whether or not a note was bound.
			cell.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		} else if (viewType == 2) {
			// Logged out, type 2 holds the ProUpsellView built in onCreateViewHolder, which needs
			// no binding.
			if (!RTMApplication.isLoggedIn) {
				return;
			}

			Task task = null;
			// Unlike the base class, an out-of-range index binds a blank row through bindTaskRow's
			// null handling instead of throwing.
			final int taskPosition = position - section.spanCount - TaskCardColumn.headerRows;

			if (taskPosition >= 0 && taskPosition < this.tasks.size()) {
				task = (Task) this.tasks.get(taskPosition);
			}

			bindTaskRow(task, (SwipeableTaskRow)holder.itemView, position);
		} else if (viewType == 4) {
			int bottom = RTMWindowInsetsLayout.getWindowInsets().bottom;
			holder.itemView.setMinimumHeight(footerMinHeight + bottom);
			holder.itemView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.cardBackground));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ItemHolder itemHolder = (ItemHolder)holder;
		bindCell(itemHolder, position);
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final RTMApplication app = application;

		if (viewType == 0) {
			headerView = new TaskListHeaderView(app);
			// Position 0 is what the header's Draggable getPosition reports.
			headerView.position = 0;
			return new ItemHolder(headerView);
		}

		if (viewType == 3) {
			NoteCell cell = new NoteCell(app);
			cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			cell.setOnClickListener(changeListener);
			cell.setOnLongClickListener(longClickListener);
			cell.setGestureListener(gestureListener);
			cell.setBackgroundResource(topOffset);

			return new ItemHolder(cell);
		}

		if (viewType == 4) {
			footerView = new View(app);
			return new ItemHolder(footerView);
		}

		// Logged out, the single task slot becomes an upsell view instead of a task row.
		if (!RTMApplication.isLoggedIn && viewType == 2) {
			View cell = new ProUpsellView(app, R.string.ACCOUNT_UPGRADE_TO_SEE_SUBTASKS, DisplayDimens.scaleIfNotMdpi(20));
			return new ItemHolder(cell);
		}

		// Section headers, logged-in task rows and any other type come from the base class.
		return super.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void removeItem(int position)
	{
		// Header rows are subtracted as in getItem; note positions map past the end of tasks and
		// are ignored.
		position = position - getSection(position).spanCount - TaskCardColumn.headerRows;

		if (position >= 0 && position < this.tasks.size()) {
			this.tasks.remove(position);
		}
	}

	// Public methods

	@Override
	public void reset()
	{
		super.reset();

		// Expanded notes are forgotten; the notes list itself is left as it is.
		expandedIds.clear();
	}

}
