/*
 * Drives the add and edit form for a tag: the constructor reads the tag id from the arguments and
 * its cached TagProperty, onContentReady builds the name, sort order, colour and star rows, and
 * hasUnsavedChanges snapshots the form into newName, newSortOrder, selectedColors and
 * currentStarred. onBackRequested relies on that snapshot: it splits the typed text into tokens,
 * keeps the first sanitized one, and either creates the tag, updates its properties in place, or
 * renames it by moving its filter-cache entry, list attribute maps and properties to the new key,
 * queuing database writes and posting an update event. onDestroy removes the tag from those
 * caches, queues writes that drop it from every list that referenced it, and marks its properties
 * deleted.
 */
package app.ui;

import app.filter.SearchQuery;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.ViewGroup;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.events.EventBus;
import app.model.TagProperty;
import app.qualedex.AppUtils;
import app.qualedex.ColorPalettes;
import app.qualedex.DisplayDimens;
import app.qualedex.ItemMap;
import app.tasks.AppDataSync;
import app.tasks.sort.SortSetting;
import time.Timestamp;
import app.ui3.ProUpsellView;
import app.widgets.ColorPicker;
import database.ApplicationHolder;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.DatabaseWriteTask;
import database.OperationBatch;

final public class TagEditController extends BaseEditController
{
	public EditFormIconView iconView3;
	public ColorPicker colorPicker;
	public String tagId = null;
	public TagProperty tag = null;
	public boolean isNew = true;
	public String originalName = null;
	/**
	 * Working colour, seeded from saved state or the tag's background colour; a new tag falls back
	 * to this default, which hasUnsavedChanges also treats as unchanged for a tag without
	 * properties.
	 */
	public int color = 0xff73a341;
	/**
	 * newName, selectedColors, newSortOrder and currentStarred are filled by hasUnsavedChanges and
	 * read by onBackRequested, so that method must run first.
	 */
	public String newName = null;
	/**
	 * Pair of Integer colours from the picker; onBackRequested uses first as the background and
	 * second as the foreground.
	 */
	public Pair selectedColors = null;
	public String newSortOrder = null;
	public boolean currentStarred = false;
	
	public TagEditController(RTMEditControllerActivity activity, Bundle arguments, Bundle savedInstanceState)
	{
		super(activity, arguments);
		
		// get the tag id
		tagId = null;
		if (arguments != null)
			tagId = arguments.getString("sID");
		// A missing sID means a new tag, and only a new tag starts pending.
		isNew = tagId == null;
		pending = isNew;   
		
		// for an existing tag, grab its properties
		tag = null;
		// An existing tag may have no entry in secondaryCache, so tag can stay null here and later
		// code checks for that.
		if (!isNew)
			tag = (TagProperty)application.secondaryCache.get(tagId);
		
		// get original values from the saved state or from the tag properties
		if (savedInstanceState != null)
		{
			// On restore, the saved sID holds the typed name written by onRestoreState, not the
			// tag id.
			originalName = savedInstanceState.getString("sID");
			sortOrder = savedInstanceState.getString("sortOrder");
			if (sortOrder == null)
				sortOrder = "0";
			// Without a saved colour this falls back to the tag's background, then to the current
			// default.
			color = savedInstanceState.getInt("tagColor", (tag != null) ? tag.bgColour : color);
		}
		else
		{	    		
			originalName = (tagId != null) ? tagId : (arguments != null ? arguments.getString("name") : null);
			applySortOrder(tag, tag == null ? true : false);
			color = (tag != null) ? tag.bgColour : color;
		}
		
		// starred value of an existing tag
		if (!isNew)
			starred = application.containsEntry("tag", tagId);
		readOnly = !isNew;
	}

	
	// MARK: ViewContainer Overrides
	
	@Override
	public final String getTitle()
	{
		return (isNew) ? RTMApplication.instance.getString(R.string.DIALOG_TAG_ADD_TITLE) : RTMApplication.instance.getString(R.string.DIALOG_TAG_EDIT_TITLE);
	}
	
	// MARK: Lifecycle Methods
	
	@Override
	public final void onDestroy()
	{
		AppDataSync appData = ApplicationHolder.HOLDER;
		
		// The tag is unstarred before any of its data is removed.
		appData.setFavorite("tag", tagId, false);
		
		RTMApplication appValue = (RTMApplication)appData.value;
		SharedPreferences app = appValue.getSharedPreferences("device.tags", Context.MODE_PRIVATE);
		HashMap theFilter;
		
		// forget the device entry of a tag that no longer has any references
		if ((tagId != null) && app.getBoolean(tagId, false))
		{
			theFilter = (HashMap)appValue.filterCache.get(tagId);
			// Only a preference entry whose filter map exists and is empty is removed; a missing
			// map leaves the preference untouched.
			if ((theFilter != null) && (theFilter.size() == 0))
			{
				SharedPreferences.Editor editor = app.edit();
				editor.remove(tagId);
				editor.commit();
			}
		}
		
		// delete from the cache and DB
		if (tagId != null)
		{
			RTMApplication app2 = (RTMApplication)appData.value;
			app2.isSessionValid = true;
			
			// remove the tag from the filter cache and generate db operations to remove its references as well
			ItemMap filterCache = app2.filterCache;
			// The tag's filter map is keyed by list id; each key names a list in
			// attributesByListId that must lose this tag.
			theFilter = (HashMap)filterCache.get(tagId);
			filterCache.remove(tagId);
			if (theFilter != null)
			{
				Set keys = theFilter.keySet();
				ItemMap theTagAttributes = app2.attributesByListId;
				for (String key : (Set<String>)keys)
				{
					if (key == null)
						continue;
					HashMap tagAtts = (HashMap)theTagAttributes.get(key);
					tagAtts.remove(tagId);
					// A list left with no tag attributes loses its entry, so the second pass below
					// records null for it.
					if (tagAtts.size() == 0)
						theTagAttributes.remove(key);
				}
				
				// collect the remaining tags of each affected list
				HashMap ltot = new HashMap(theFilter.size());
				for (String key : (Set<String>)keys)
				{
					HashMap tagAtts = (HashMap)theTagAttributes.get(key);
					// Example: if list A held tags x and this one, and list B only this one, ltot
					// becomes A to the set with x and B to null.
					ltot.put(key, (tagAtts != null) && (tagAtts.size() > 0) ? tagAtts.keySet() : null);
				}
				
				OperationBatch batch = new OperationBatch();
				ArrayList operations = batch.operations;
				Set listIds = ltot.keySet();
				for (String listId : (Set<String>)listIds)
				{
					// One write task per affected list, pairing its id with its remaining tag set
					// or null.
					DatabaseWriteTask task = new DatabaseWriteTask();
					task.opCode = 10;
					task.payload = AppUtils.listOf(listId, ltot.get(listId));
					operations.add(task);
					if (RTMApplication.isDebugMode)
					{
						RTMApplication syncApp = DatabaseOperationController.application;
						if (syncApp != null)
							syncApp.addFlag(2, listId);
					}
				}
				// The closing operation carries the comma-joined ids of every affected list, for
				// example A,B.
				operations.add(DatabaseOperationController.opsInsert(2, "0", "tag", AppUtils.joinCollection(listIds, ",")));
				DatabaseHolder.writer.enqueue(batch);
			}
			
			// remove the tag properties and mark them deleted
			ItemMap tagProperties = app2.secondaryCache;
			TagProperty oldTag = (TagProperty)tagProperties.get(tagId);
			if (oldTag != null)
			{
				tagProperties.remove(tagId);
				// The deleted and modified dates share one Timestamp instance.
				oldTag.dateLastModified = oldTag.dateDeleted = new Timestamp();
				DatabaseHolder.writer.enqueue(DatabaseOperationController.tagPropsInsert(oldTag, false));
			}
			
			// alert all views that the data changed
			Bundle alertDetails = AppUtils.makeBundle("value", 14, "internalUpdate", true,
						"changeType", 4, "sID", tagId);
			// changeType 4 is the same value onBackRequested maps to the tag-deleted message.
			EventBus.getInstance().post(alertDetails);
			RTMApplication.logEvent(null, "AppListViewReload");
			
			((RTMApplication)appData.value).resetSyncFlag();
		}

		// Runs whether or not tagId is set; with a null id String.format inserts the text null.
		UndoToastView.showText(String.format(RTMApplication.instance.getString(R.string.INTERFACE_STATUS_TAG_DELETED), tagId));
		closeForm();
	}
	
	// MARK: Update ViewContainer Overrides
	
	@Override
	public final void onBackRequested()
	{
		// hasUnsavedChanges also refreshes newName and the other snapshot fields used below;
		// without changes the form just closes.
		if (hasUnsavedChanges())
		{
			// punch out okay if there is no tag name
			if ((newName == null) || (newName.length() == 0))
			{
				closeForm();
				return;
			}
			
			String tagIdLocal = tagId;
			boolean isNewTag = isNew;
			
			// handle landing on the name of an existing tag...
			if (
				((isNewTag) || !newName.equalsIgnoreCase(tagIdLocal)) &&
				(application.filterCache.get(newName) != null)
				)
			{
					// Any other tag already using the name blocks the save: a notice is shown and
					// the form stays open. Renaming the current tag to a different letter case
					// skips this check.
					if (getActivity2() != null)
					((RTMEditControllerActivity)getActivity2()).showRTMDialog(R.id.alert_generic_notice);
				return;
			}
			
			// For an existing tag the star follows the name: a real rename first unstars the old
			// name, then the new name takes the checkbox state.
			if (!isNewTag)
			{
				// move the favorite to the new name, if any
				if ((newName != null) && !newName.equalsIgnoreCase(originalName))
				{
					ApplicationHolder.HOLDER.setFavorite("tag", originalName, false);
				}
				ApplicationHolder.HOLDER.setFavorite("tag", newName, currentStarred);
			}
			
			AppDataSync appData = ApplicationHolder.HOLDER;
			String input = newName;
			if (isNewTag)
				tagIdLocal = null;
			String scheme = newSortOrder;
			// Picker colours drop their alpha byte, so 0xff123456 becomes 0x123456; without a
			// picker choice the tag's stored colours or the literal defaults are used.
			int bgColor = (selectedColors != null) ? (((Integer)selectedColors.first) & 0xffffff) : (tag != null) ? tag.bgColour : 0xff73a341;
			int fgColor = (selectedColors != null) ? (((Integer)selectedColors.second) & 0xffffff) : (tag != null) ? tag.fgColour : 0xffe0ebd5;
			// op 3 marks an add and 2 an update; it picks both the event changeType and the status
			// message.
			int op = isNewTag ? 3 : 2;
			final int owner = this.resultCode;
			
			RTMApplication app = (RTMApplication)appData.value;
			app.isSessionValid = true;
			
			// split the input into tag names
			String[] parts;
			List<String> names = null;
			// The lowercased input is split at spaces, semicolons and commas, so "Work, home"
			// gives work, an empty piece, and home.
			if ((input != null) && (parts = input.toLowerCase().split("[ ;,]")) != null && (parts.length != 0))
			{
				List<String> tokens = new ArrayList<String>();
				int len = parts.length;
				int remove = -1;
				
				// Empty pieces from adjacent separators are skipped. When a piece starts with a
				// character SearchQuery.isQuote accepts and the next piece ends with one, the two
				// are concatenated without the separator and remove makes the loop skip the
				// second.
				for (int i = 0; i < len; ++i)
				{ 
					if (i == remove)
						continue;
					String name = parts[i];
					if (name.equals(""))
						continue;
					// rejoin a token with the following one when both ends are marked
					if (SearchQuery.isQuote(name.charAt(0)) && (i + 1 < len)
							&& (parts[i + 1].length() > 0)
							&& SearchQuery.isQuote(parts[i + 1].charAt(parts[i + 1].length() - 1)))
						tokens.add(name.concat(parts[remove = i + 1]));
					else
						tokens.add(name);
				}
				
				names = new ArrayList<String>();
				for (String token : tokens)
				{
					// Tokens that sanitizeToken turns into null are dropped; only the first
					// surviving name is used below.
					String s = AppDataSync.sanitizeToken(token);
					if (s != null)
						names.add(s);
				}
			}
			
			String theName;
			if ((names != null) && (names.size() > 0))
			{
				theName = names.get(0);
				
				// ensure a new tag is added to the device entry in the devices preference
				if (tagIdLocal == null)
				{
					// The preference entry is added only when the name is not yet in the filter
					// cache; onDestroy later removes it once the tag's filter map is empty.
					if ((theName != null) && (app.filterCache.get(theName) == null))
					{
						SharedPreferences tags = app.getSharedPreferences("device.tags", Context.MODE_PRIVATE);
						if (!tags.getBoolean(theName, false))
						{
							SharedPreferences.Editor editor = tags.edit();
							editor.putBoolean(theName, true);
							editor.commit();
						}
					}
				}
				
				Bundle alertDetails = AppUtils.makeBundle("value", 14, "internalUpdate", true,
							"changeType", op, "sID", theName, "owner", owner);
				Timestamp timestamp = new Timestamp();
				
				int messageId;
				if (op == 2)
					messageId = R.string.INTERFACE_STATUS_TAG_UPDATED;
				else if (op == 3)
					messageId = R.string.INTERFACE_STATUS_TAG_ADDED;
				else if (op == 4)
					messageId = R.string.INTERFACE_STATUS_TAG_DELETED;
				else
					messageId = 0;
				// Here op is only 2 or 3: updates show the plain message, while adds are formatted
				// with the new tag name.
				if ((op != 3) && (op != 4))
					UndoToastView.showResId(messageId);
				else
					UndoToastView.showText(String.format(RTMApplication.instance.getString(messageId), (theName != null) ? theName : ""));
				
				ItemMap cache = app.filterCache;
				if (tagIdLocal == null) // new tag; must have passed a uniqueness test
				{
					if (theName != null)
					{
						// The new tag starts with an empty filter map, and saveTag receives the
						// same timestamp for both dates.
						cache.put(theName, new HashMap());
						appData.saveTag(theName, scheme, bgColor, fgColor, timestamp, timestamp);
						EventBus.getInstance().post(alertDetails);
						RTMApplication.logEvent(null, "AppListViewReload");
					}
				}
				else // varying an existing tag -- ensure renames grab the cache for the old name
				{
					ItemMap tagPropertiesMap = app.secondaryCache;
					TagProperty tagInfo = (TagProperty)tagPropertiesMap.get(tagIdLocal);
					if ((theName != null) && theName.equalsIgnoreCase(tagIdLocal)) // only the case, sort order or colour change
					{
						// Without cached properties a fresh record is saved; otherwise the cached
						// record is changed in place and queued for writing.
						if (tagInfo == null)
							appData.saveTag(theName, scheme, bgColor, fgColor, timestamp, timestamp);
						else
						{
							appData.sortItems(tagInfo, 2, scheme);
							
							// update the tag properties for the next sync cycle, and the current cache
							String oldName = tagInfo.name;
							Timestamp lastModified = tagInfo.dateLastModified;
							String prevId = tagInfo.prevId;
							// The name, last-modified date and prevId are written back as they
							// were, so only colours and scheme change on this path.
							tagInfo.name = oldName;
							tagInfo.fgColour = fgColor;
							tagInfo.bgColour = bgColor;
							tagInfo.dateLastModified = lastModified;
							tagInfo.schemeId = scheme;
							tagInfo.prevId = prevId;
							DatabaseHolder.writer.enqueue(DatabaseOperationController.tagPropsInsert(tagInfo, false));
						}
						EventBus.getInstance().post(alertDetails);
						RTMApplication.logEvent(null, "AppListViewReload");
					}
					else
					{
						// Rename path: the filter map moves to the new key, then every list it
						// references swaps the old tag key for the new one.
						HashMap tagInfo2 = (HashMap)cache.get(tagIdLocal);
						if ((tagInfo2 != null) && (theName != null))
						{
							// move the filter data to the new name
							cache.put(theName, tagInfo2);
							cache.remove(tagIdLocal);
							
							// move the tag refs of every affected list
							Set keys = tagInfo2.keySet();
							ItemMap theTagAttributes = app.attributesByListId;
							Iterator attIterator = keys.iterator();
							while (attIterator.hasNext())
							{
								HashMap tagAtts = (HashMap)theTagAttributes.get((String)attIterator.next());
								tagAtts.remove(tagIdLocal);
								tagAtts.put(theName, "true");
							}
							
							// collect the tags of each affected list
							HashMap ltot = new HashMap(tagInfo2.size());
							for (String key : (Set<String>)keys)
							{
								HashMap tagAtts = (HashMap)theTagAttributes.get(key);
								// Each set already contains the new name added in the loop above,
								// so no list maps to an empty set here.
								ltot.put(key, (tagAtts != null) ? tagAtts.keySet() : null);
							}
							
							if (tagInfo != null)
							{
								// re-add the properties under the new name and mark the old ones deleted
								TagProperty tagInfo3 = new TagProperty(tagInfo);
								tagPropertiesMap.put(theName, tagInfo3);
								appData.sortItems(tagInfo, 2, scheme);
								
								tagInfo3.name = theName;
								tagInfo3.schemeId = scheme;
								tagInfo3.bgColour = bgColor;
								tagInfo3.fgColour = fgColor;
								tagInfo3.dateCreated = timestamp;
								tagInfo3.dateLastModified = timestamp;
								DatabaseOperationController writer = DatabaseHolder.writer;
								writer.enqueue(DatabaseOperationController.tagPropsInsert(tagInfo3, true));
								
								tagInfo.dateDeleted = timestamp;
								tagInfo.dateLastModified = timestamp;
								writer.enqueue(DatabaseOperationController.tagPropsInsert(tagInfo, false));
								
								tagPropertiesMap.remove(tagIdLocal);
							}
							else
							{
								appData.saveTag(theName, scheme, bgColor, fgColor, timestamp, timestamp);
							}
							
							OperationBatch batch = new OperationBatch();
							ArrayList operations = batch.operations;
							Set listIds = ltot.keySet();
							for (String listId : (Set<String>)listIds)
							{
								DatabaseWriteTask task = new DatabaseWriteTask();
								task.opCode = 10;
								task.payload = AppUtils.listOf(listId, ltot.get(listId));
								operations.add(task);
								if (RTMApplication.isDebugMode)
								{
									RTMApplication syncApp = DatabaseOperationController.application;
									if (syncApp != null)
										syncApp.addFlag(2, listId);
								}
							}
							// Same shape as the closing operation in onDestroy, but with code 1
							// instead of 2 and the joined ids of the lists that now hold the new
							// name.
							operations.add(DatabaseOperationController.opsInsert(1, "0", "tag", AppUtils.joinCollection(listIds, ",")));
							DatabaseHolder.writer.enqueue(batch);
							
							((RTMApplication)appData.value).updateRequiredCounts(1, 0x24);
						}
						EventBus.getInstance().post(alertDetails);
						RTMApplication.logEvent(null, "AppListViewReload");
					}
				}
			}
			else
			{
				theName = null;
			}
			
			((RTMApplication)appData.value).resetSyncFlag();
			// newName becomes the sanitized first token, or null when every token was rejected.
			newName = theName;
			
			// hand the new tag back to the caller
			if (isNewTag && getActivity2() != null)
			{
				// The caller receives the sanitized name under sID, which is null if no token
				// survived.
				Intent intent = new Intent();
				intent.putExtra("sID", newName);
				getActivity2().handleIntent(intent);
			}
		}
		
		// Reached after a save, after a blank name, and when nothing changed; only the
		// duplicate-name case returns without closing.
		closeForm();		
	}
	
	// MARK: Private Controller Methods
	
	@Override
	public final boolean hasUnsavedChanges()
	{
		Pair colorInfo;
		
		// Each call snapshots the form into the fields onBackRequested reads, even when the result
		// is false.
		newName = nameField.getText().toString().trim();
		newSortOrder = (getSortOrder());
		selectedColors = colorInfo = (colorPicker != null) ?  colorPicker.getSelectedColor() : null;
		currentStarred = isStarred();
		
		// skip all checking if the user is creating a new tag
		if (isNew)
			return (newName.length() > 0);
		
		// if the name has changed, we have changes to save
		final boolean isChanged1 = !(newName.equals(tagId));
		boolean retVal = isChanged1;
		if (tag == null)
		{
			// A tag without cached properties is compared with defaults: the remapped 0 sort key
			// and the default colour, using the full picker value including alpha.
			if (isChanged1 || !newSortOrder.equalsIgnoreCase(SortSetting.remapKey("0")))
				retVal = true;
			else
				retVal = (colorInfo != null) &&
						(((Integer)colorInfo.first).intValue() != 0xff73a341);
		}
		else if (!isChanged1)
		{
			// With properties and an unchanged name, a change means a different scheme or a
			// background whose RGB differs; alpha is masked to match the value stored on save, so
			// picker 0xff112233 equals stored 0x112233.
			retVal = (!(newSortOrder.equalsIgnoreCase(tag.schemeId))) ||
					(
							(colorInfo != null) &&
							((((Integer)colorInfo.first).intValue() & 0xffffff) != tag.bgColour)
					);
		}
		
		// A changed star flag counts as a change for every existing tag, whatever the branches
		// above decided.
		retVal |= (currentStarred != starred);
		
		return retVal;
	}
	
	/**
	 * Writes the current form values under the keys the constructor reads back, with sID holding
	 * the trimmed typed name.
	 */
	@Override
	public final void onRestoreState(Bundle outState)
	{
		if (nameField != null)
		{
			outState.putString("sID", nameField.getText().toString().trim());
		}
		if (sortOrderField != null && sortOrderField.getCurrentValue() != null)
		{
			outState.putString("sortOrder", (String)sortOrderField.getCurrentValue().getValue());
		}
		if (colorPicker != null)
		{
			outState.putInt("tagColor", colorPicker.getSelectedColor().first);
		}
	}
	
	@Override
	public final boolean isListEditor()
	{
		return true;
	}
	
	@Override
	public final void onContentReady(final RTMViewGroup listView)
	{
		// add name field
		final String nameText = originalName;
		RTMLinearLayout layout = (RTMLinearLayout)listView;
		
		// addNameField must run first because the input type is then set on the nameField it
		// creates.
		addNameField(layout, nameText);
		nameField.setInputType(InputType.TYPE_CLASS_TEXT);

		// add sort order field
		addSortOrderRow(layout);

		// add color picker
		ViewGroup section = addIconRow(listView, R.drawable.ico_menu_tag, -1);
		iconView3 = iconView;
		// The icon is tinted with the opaque form of the working colour.
		iconView3.setColorFilter(ColorPalettes.toOpaque(color), PorterDuff.Mode.SRC_IN);

		
		// Logged-in users get the colour picker; otherwise an upsell view takes its place and
		// colorPicker stays null, which hasUnsavedChanges and onRestoreState check before use.
		if (RTMApplication.isLoggedIn)
		{
			ColorPicker colorPicker = new ColorPicker(context, this);
			this.colorPicker = colorPicker;
			colorPicker.setSelectedColor(ColorPalettes.toOpaque(color));
			section.addView(colorPicker, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		else
		{
			// replace color picker with picker upsell
			ProUpsellView proUpsell = new ProUpsellView(context,
					R.string.ACCOUNT_UPGRADE_TO_COLOUR_TAGS,
					DisplayDimens.scaleIfNotMdpi(6));
			proUpsell.setBackgroundColor(0);
			proUpsell.setDrawBottomDivider(false);
			section.addView(proUpsell, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// add separator
		addSeparator(layout);

		// add star panel for existing tags
		if (!isNew)
		{
			// The star row appears only for existing tags, the only ones whose starred is
			// read.
			addStarRow(layout);
		}
	}
	
	
	// MARK: Getters and Setters

	@Override
	public final String getSubtitle()
	{
		return application.getString(R.string.TAGS_NAME_EXISTS);
	}

	@Override
	public final String getBackTitle()
	{
		return RTMApplication.instance.getString(R.string.ACTION_PROMPT_TAG_DELETE);
	}

	@Override
	public final String getSaveTitle()
	{
		return RTMApplication.instance.getString(R.string.TAGS_DELETE);
	}

}
