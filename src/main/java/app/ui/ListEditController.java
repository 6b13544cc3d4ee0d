/*
 * Creates or edits a task list or smart list. The constructor resolves "sID" to a cached list, and
 * when no list is found the form is for a new one. Values come from prevstate when it exists, and
 * otherwise from the list or savedstate. onContentReady builds the name, sort and criteria rows,
 * the criteria row only for smart lists, plus a star row for existing lists. onBackRequested
 * collects input through hasUnsavedChanges, checks the name, saves through AppDataSync.saveList
 * and can return the saved id. onDestroy stamps the list as deleted and goes through that same
 * save path.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.model.TaskList;
import app.qualedex.AppUtils;
import app.tasks.AppDataSync;
import app.filter.BaseFilter;
import database.ApplicationHolder;
import time.Timestamp;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.util.Iterator;

public final class ListEditController extends BaseEditController implements TextView.OnEditorActionListener
{
	public String name = "";
	public String filter = null;

	public TaskList list = null;
	public boolean isNew = true;
	public boolean isSmart = false;
	public boolean isLocked = false;
	public boolean isSharing = false;

	public FormEditText filterView = null;

	public String enteredName = null;
	public String enteredFilter = null;
	
	public ListEditController(RTMEditControllerActivity activity, Bundle savedstate, Bundle prevstate)
	{
		super(activity, savedstate);		

		final String alias = (savedstate != null ? savedstate.getString("sID") : null);
		if (alias != null)
		{
			final RTMApplication app = application;
			// The alias is resolved to an id before the lookup in listCacheA.
			list = (TaskList)app.listCacheA.get(app.resolveAlias(alias));
		}
		
		this.name = savedstate != null ? savedstate.getString("name") : null;
		this.isNew = (this.list == null ? true : false);
		// An existing list is smart when it has a filter. A new one is smart when savedstate has
		// the isSmart flag set.
		this.isSmart = (!this.isNew && this.list.filter != null) || (this.isNew && savedstate != null && savedstate.getBoolean("isSmart", false));
		// pending follows isNew. addNameField reads it to decide whether to hide the cursor until
		// the field is tapped.
		this.pending = this.isNew;

		if (!this.pending)
		{
			// Star, lock and sharing state are loaded only here, where list is known to be
			// non-null. isSharing is set when hasMatchingItemOfType(2, list) is false.
			loadStarState(list);
			this.isLocked = list.locked;
			this.isSharing = !application.hasMatchingItemOfType(2, list);
		}

		// Only load from prevstate if it has been saved.
		if (prevstate != null)
		{
			this.name = prevstate.getString("name");
			this.sortOrder = prevstate.getString("sortOrder");
			if (this.sortOrder == null)
				this.sortOrder = "0";
			
			if (isSmart)
				this.filter = prevstate.getString("filter");
		}
		else
		{
			this.name = (this.isNew ? (savedstate != null ? savedstate.getString("name") : "") : list.getName());
			// For new lists this seed comes from the preference. applySortOrder then overwrites
			// it: from the preference for a new list, and from the list's own sort key otherwise.
			this.sortOrder = (this.isNew ? (String)application.getPreference("0", "set.tasks.sortorder") : Integer.toString(list.sortOrder));
			applySortOrder(list, isNew);
			
			if (isSmart)
				this.filter = (this.isNew ? (savedstate != null ? savedstate.getString("filter") : null) : list.filter);
		}

		// readOnly is true only for existing, unlocked lists, so only they get the options menu.
		this.readOnly = (this.isNew || this.isLocked ? false : true);
	}
	
	// ** BaseEditController
	@Override
	public final String getTitle()
	{
		return (isSmart ? (isNew ? RTMApplication.instance.getString(R.string.DIALOG_SMARTLIST_ADD_TITLE) : RTMApplication.instance.getString(R.string.DIALOG_SMARTLIST_EDIT_TITLE)) : (isNew ? RTMApplication.instance.getString(R.string.LISTS_ADD_LIST) : RTMApplication.instance.getString(R.string.DIALOG_LIST_EDIT_TITLE)));
	}
	
	@Override
	public final String getSubtitle()
	{
		// enteredName stays null until hasUnsavedChanges has run.
		return String.format(application.getString(R.string.LISTS_RESERVED_NAME), enteredName);
	}
	
	@Override
	public final String getBackTitle()
	{
		final int title = (isSmart ? R.string.ACTION_PROMPT_SMARTLIST_DELETE : R.string.ACTION_PROMPT_LIST_DELETE);
		return RTMApplication.instance.getString(isSharing ? R.string.INTERFACE_SHARING_STOP_SHARING_DESCRIPTION : title);
	}
	
	@Override
	public final String getSaveTitle()
	{
		final int title = (isSmart ? R.string.SMARTLISTS_DELETE : R.string.LISTS_DELETE);
		return RTMApplication.instance.getString(title);
	}

	@Override
	public final boolean isListEditor()
	{
		return true;
	}
	
	@Override
	public final boolean hasUnsavedChanges()
	{
		// Besides the answer, it fills enteredName, selectedId, hasChanged and enteredFilter,
		// which onBackRequested then uses. A list with dateDeleted set always counts as changed
		// and keeps its stored name. On that path enteredFilter and hasChanged are left as they
		// were.
		if (!isNew && list.dateDeleted != null)
		{
			enteredName = list.getName();
			selectedId = getSortOrder();
			return true;
		}
		else
		{
			// nameField is read directly, so onContentReady must have built the form before this
			// runs.
			enteredName = this.nameField.getText().toString().trim();
			selectedId = getSortOrder();
			hasChanged = isStarred();

			if (isSmart)
				enteredFilter = SearchOverlay.prefixKeywords(filterView.getText().toString().trim());
			else
				enteredFilter = null;
			
			// New lists must have a non-empty name
			if (isNew)
				return (enteredName.length() <= 0 ? false : true);
			
			// enteredFilter is null for plain lists, so the filter test is skipped for them.
			// starred != hasChanged catches a toggled star.
			return (!selectedId.equals(list.sortingSchemeId) || !enteredName.equals(list.getName()) || (enteredFilter != null && !enteredFilter.equals(AppDataSync.removeUnmatchedParens(list.filter))) || (starred != hasChanged));
		}
	}

	@Override
	public final void onContentReady(RTMViewGroup layout)
	{
		addNameField((RTMLinearLayout)layout, name);
		// A locked list keeps its name field disabled.
		nameField.setEnabled(!isLocked);

		addSortOrderRow((RTMLinearLayout)layout);

		if (isSmart)
		{
			ViewGroup extras = addIconRow(layout, R.drawable.ico_edit_search_criteria, -1);
			filterView = new FormEditText(context);
			filterView.setOnEditorActionListener(this);
			filterView.setHint(R.string.LISTS_CRITERIA);
			// The criteria are shown with unmatched parentheses removed, the same form
			// hasUnsavedChanges compares against.
			filterView.setText(AppDataSync.removeUnmatchedParens(filter));
			extras.addView(filterView, ViewGroup.LayoutParams.FILL_PARENT, ROW_HEIGHT);
			addSeparator((RTMLinearLayout)layout);
		}

		if (!isNew)
			addStarRow((RTMLinearLayout)layout);
		
		// While shared, both the name and the sort order are disabled.
		if (isSharing)
		{
			nameField.setEnabled(!isSharing);
			sortOrderField.setEnabled(!isSharing);
		}
	}

	@Override
	public final void onBackRequested()
	{
		// With nothing changed the form just closes without saving.
		if (hasUnsavedChanges())
		{
			// Name checks run only for unlocked, non-deleted lists, in this order: empty,
			// reserved, longer than 100 characters, duplicate. Example: "INBOX" matches "inbox"
			// ignoring case and gets the reserved-name message.
			if (!isLocked)
			{
				if (isNew || list.dateDeleted == null)
				{
					String errorString;
					if (enteredName == null || enteredName.length() == 0 || enteredName.equals(""))
						errorString = context.getString(R.string.INTERFACE_NEW_LIST_DIALOG_ERROR_EMPTY_NAME);
					else if (enteredName.compareToIgnoreCase(application.getString(R.string.GENERAL_INBOX)) == 0 || enteredName.compareToIgnoreCase(application.getString(R.string.GENERAL_SENT)) == 0 || enteredName.compareToIgnoreCase("inbox") == 0 || enteredName.compareToIgnoreCase("sent") == 0)
						errorString = String.format(application.getString(R.string.LISTS_RESERVED_NAME), enteredName);
					else if (enteredName.length() > 100)
						errorString = context.getString(R.string.INTERFACE_NEW_LIST_DIALOG_ERROR_TOO_LONG_NAME);
					else
					{
						errorString = null;
						// The name must not match another list's name, ignoring case
						if (isNew || !enteredName.equalsIgnoreCase(list.getName()))
						{
							final Iterator iterator = application.getTasks().iterator();
							while (iterator.hasNext())
							{
								if (((TaskList)iterator.next()).getName().equalsIgnoreCase(enteredName))
								{
									errorString = context.getString(R.string.INTERFACE_NEW_LIST_DIALOG_ERROR_NOT_UNIQUE_NAME);
									break;
								}
							}
						}
					}

					if (errorString != null)
					{
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setMessage(errorString);
						dialog.setPositiveButton(R.string.GENERAL_OK, null);
						dialog.create().show();
						// Returns without closing, so the user can correct the name.
						return;
					}
				}
			}
			
			// Passes "" instead of null when a list with a filter reaches here without collected
			// criteria, as on the deleted-list path.
			if (!isNew && list.filter != null && enteredFilter == null)
				enteredFilter = "";
			
			final int listType = (isNew ? 3 : (list.dateDeleted != null ? 4 : 2));
			
			// An existing list's star state is written on its own, before the list itself is
			// saved.
			AppDataSync dbSync = ApplicationHolder.HOLDER;			
			if (!isNew)
			{
				if (list != null)
					dbSync.setFavorite(BaseFilter.keyFor(list), list.getId(), hasChanged);
			}
			
			// A locked existing list keeps its stored name, filter and sortOrder. Otherwise the
			// entered values are passed, with 0 for sortOrder. selectedId goes in as the picked
			// sort id.
			TaskList saved = dbSync.saveList(
				list,
				(isNew || !isLocked) ? enteredName : list.getName(), 
				(isNew || !isLocked) ? enteredFilter : list.filter, 
				!isNew && isLocked ? list.sortOrder : 0,
				selectedId, 
				listType,
				true,
				isSmart,
				resultCode
			);
			
			if (finishResult)
			{
				// Hands the saved list's id back under "sID", so saveList must return a list
				// whenever finishResult is set.
				final Intent result = new Intent();
				result.putExtras(AppUtils.makeBundle("sID", saved.id));
				getActivity2().handleIntent(result);
			}
		}
		
		closeForm();
	}
	
	/**
	 * Writes the current field values under the keys the constructor reads from prevstate. The
	 * sort order is stored by the picked item's key.
	 */
	@Override
	public final void onRestoreState(Bundle saveState)
	{
		if (nameField != null)
			saveState.putString("name", nameField.getText().toString().trim());

		if (sortOrderField != null && sortOrderField.getCurrentValue() != null)
			saveState.putString("sortOrder", sortOrderField.getCurrentValue().getKey());
		
		if (filterView != null && isSmart)
			saveState.putString("filter", filterView.getText().toString().trim());
	}
	
	@Override
	public final void onDestroy()
	{
		// Stamping dateDeleted makes hasUnsavedChanges return true, so onBackRequested saves with
		// the deleted type. Resetting hasChanged writes the star as off. list must be non-null, so
		// this only applies to existing lists.
		list.dateDeleted = new Timestamp();
		hasChanged = false;
		onBackRequested();
	}

	// ** OnEditorActionListener
	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		// Every action except IME_ACTION_PREVIOUS and IME_NULL rewrites the criteria through
		// prefixKeywords. Returning false leaves the default handling in place.
		if (actionId != EditorInfo.IME_ACTION_PREVIOUS && actionId != EditorInfo.IME_NULL)
			filterView.setText(SearchOverlay.prefixKeywords(filterView.getText().toString()));
		
		return false;
	}
}
