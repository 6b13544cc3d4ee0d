/*
 * Edit form for one reminder. The constructor looks the reminder up by the bundle's "sID",
 * checking dirtyLists before historyCache. onContentReady builds a contact picker row and a when
 * picker row and fills them from that reminder or from defaults. onBackRequested turns the two
 * selections into a Reminder copy, rejects it if it equals any reminder listed in the
 * "sReminderIds" argument, and otherwise stores it in dirtyLists and hands its id to the host
 * activity. onDestroy stores a copy stamped as deleted instead. Both handlers read listCell and
 * whenField, so onContentReady must run first.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import app.datetime.RecurrenceParser;
import app.model.ItemBase;
import app.model.Reminder;
import app.model.TitledRow;
import app.overlay2.FormCell;
import app.overlay2.ValueSelectionCallback;
import time.Timestamp;
import text.StringUtils;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public final class ReminderForm extends BaseEditController implements ValueSelectionCallback
{
	/**
	 * Null while a new reminder is being created; otherwise the stored reminder, with an entry in
	 * dirtyLists winning over the one in historyCache.
	 */
	public Reminder			reminder = null;
	public EditFormIconView				iconView2;
	public boolean		hasDueDate;
	public boolean		isTimeDue;
	public boolean		isDateStarted;
	public boolean		isStartTimeDue;
	public FormCell	listCell;
	public ReminderTypeOverlay	whenField;
	/**
	 * Maps a contact type key to a drawable resource; it is filled only when the form is created
	 * with a bundle.
	 */
	public final HashMap	contactIcons;
	
	public ReminderForm( RTMEditControllerActivity parent, Bundle bundle )
		{
		super( parent, bundle );
		contactIcons = new HashMap();
		
		hasDueDate = false;
		isTimeDue = false;
		isDateStarted = false;
		isStartTimeDue = false;
		iconView2 = null;

		listCell = null;
		whenField = null;

		if ( bundle != null )
			{
			String sID = bundle.getString( "sID" );
			if ( sID != null )
				{
				reminder = (Reminder )application.dirtyLists.get( sID );
				if ( reminder == null )
					reminder = (Reminder )application.historyCache.get( sID );

				// Set only when an id was passed: true if the id resolved to a stored reminder,
				// false if it matched nothing.
				readOnly = reminder != null;
				}

			// restore date flags
			hasDueDate = bundle.getBoolean( "dueDate" );
			isTimeDue = bundle.getBoolean( "isTimeDue" );
			isDateStarted = bundle.getBoolean( "sDateStarted" );
			isStartTimeDue = bundle.getBoolean( "sIsStartTimeDue" );
			
			StringUtils.putEntries( R.drawable.ic_contact_aim,			contactIcons, "aim", R.drawable.ic_contact_mail,			"email" );
			StringUtils.putEntries( R.drawable.ic_contact_gadu,			contactIcons, "gadugadu", R.drawable.ic_contact_gchat,		"googletalk" );	
			StringUtils.putEntries( R.drawable.ic_contact_desktop,		contactIcons, "html5notif", R.drawable.ic_contact_icq,	"icq" );
			StringUtils.putEntries( R.drawable.ic_contact_apple,			contactIcons, "ipad", R.drawable.ic_contact_apple,			"iphone" );
			StringUtils.putEntries( R.drawable.ic_contact_apple,			contactIcons, "ipod", R.drawable.ic_contact_jabber,			"jabber" );
			StringUtils.putEntries( R.drawable.ic_contact_phone,			contactIcons, "mobile", R.drawable.ic_contact_skype,		"skype" );
			StringUtils.putEntries( R.drawable.ic_contact_twitter,		contactIcons, "twitter", R.drawable.ic_contact_yahoo,		"yahoo" );
			}
		}
	
	@Override
	public final String		getTitle()			{ return reminder != null ? RTMApplication.instance.getString( R.string.TASKS_EDIT_REMINDER ) : RTMApplication.instance.getString( R.string.TASKS_NEW_REMINDER ); }

	@Override
	public final void onDestroy()
		{
		// copy to a deleted shell, and destroy
		Reminder shell = new Reminder( reminder );
		// The copy keeps the same reminderId, so the put replaces any pending edit of this
		// reminder with the deleted version.
		shell.dateDeleted = new Timestamp();
		application.dirtyLists.put( shell.reminderId, shell );

		// The host activity gets the id under "sID" before the form closes.
		final Intent intent = new Intent();
		intent.putExtra( "sID", shell.reminderId );

		getActivity2().handleIntent(  intent );
		closeForm();
		}
	
	@Override
	public final void onBackRequested()
		{
		// Edits go into a copy so that reminder stays untouched for the comparisons below; a new
		// reminder gets a random UUID string as its id.
		Reminder shell;
		if ( reminder != null )
			shell = new Reminder( reminder );
		else
			{
			shell = new Reminder();
			shell.reminderId = UUID.randomUUID().toString();
			}
			
		
		// Picker keys are the reminder type as a decimal string, e.g. key "3" gives type 3; a
		// non-numeric key would throw NumberFormatException.
		shell.reminderType = Integer.parseInt( (String )whenField.getCurrentValue().getKey() );

		final String sContact = (String )listCell.getCurrentValue().getKey();
		// The everywhere_id entry means no specific contact and is stored as a null sink, which
		// onContentReady maps back to the same entry.
		if ( sContact.equals( "everywhere_id" ) )
			shell.notificationSinkId = null;
		else
			shell.notificationSinkId = sContact;
		
		// create the odd recurrence
		if ( Reminder.isOdd( shell.reminderType ) )
			{
			final ReminderTypeAdapter options = whenField.typePicker;
			final int nValue = options.selectedNumber;
			final String sValue = options.selectedInterval;
			String sParse = null;
			// Before-type offsets become an H:M:S string: 2 hours gives "02:00:00", 30 minutes
			// gives "00:30:00"; any unit other than hours is read as minutes.
			if ( Reminder.isBeforeType( shell.reminderType ) )
				{
				if ( sValue.equals( "hours" ) )
					sParse = String.format( Locale.ENGLISH, "%02d:00:00", nValue );
				else
					sParse = String.format( Locale.ENGLISH, "00:%02d:00", nValue );
				}
			else
				{
				// Other odd types become a day count: 2 weeks gives "14 days", while a single day
				// uses the singular "1 day".
				int days = nValue;
				if ( sValue.equals( "weeks" ) )
					days *= 7;
				
				if ( days == 1 )
					sParse = "1 day";
				else
					sParse = String.format( Locale.ENGLISH, "%d days", days );
				}
			
			shell.recurrence = RecurrenceParser.parsePeriod( sParse );
			}
		else
			shell.recurrence = null;
		
		// if creating a reminder, or the reminder itself has changed,
		boolean isValidEditing = true;
		
		// Ids of the reminders already attached, as passed by the caller; without them no
		// duplicate check is made.
		final ArrayList<String> reminders = arguments == null ? null : arguments.getStringArrayList( "sReminderIds" );
		// An unchanged existing reminder skips the check, since it would match its own entry in
		// the list.
		if ( reminder == null || !shell.equals( reminder ) )
			{
			// check any pre-existing reminders for the same details
			if ( reminders != null )
				{
				for ( String sID : reminders )
					{
					Reminder existing = (Reminder )application.dirtyLists.get( sID );
					if ( existing == null )
						existing = (Reminder )application.historyCache.get( sID );

					// Ids found in neither store are ignored; the first equal reminder stops the
					// loop and blocks saving.
					if ( existing != null && shell.equals( existing ) )
						{
						// Blocking leaves the form open and shows the generic notice dialog
						// instead.
						isValidEditing = false;
						break;
						}
					}
				}
			}
			
		// if valid, save it into the new reminderlist
		if ( isValidEditing )
			{
			// Only new or changed reminders are stored and announced; backing out of an unchanged
			// reminder just closes the form.
			if ( reminder == null || !shell.equals( reminder ) )
				{
				application.dirtyLists.put( shell.reminderId, shell );
				
				final Intent intent = new Intent();
				intent.putExtra( "sID", shell.reminderId );
				getActivity2().handleIntent( intent );
				}

			closeForm();
			}
		else
			((RTMEditControllerActivity )getActivity2()).showRTMDialog( R.id.alert_generic_notice_title );
		}

	@Override
	public final void onValueSelected( FormCell field, ItemBase selected )
		{
		// Only selections in the contact picker change the icon, to the chosen row's icon; the
		// null checks cover calls made before the views exist.
		if ( listCell != null && iconView2 != null && listCell == field )
			iconView2.setImageResource( ((TitledRow )selected).iconResId );
		}
	
	@Override
	public final void onContentReady( RTMViewGroup parent )
		{
		// Rows and dividers are given positions 0 to 3 in the order they are added.
		final FieldContainer row = addIconRow( parent, R.drawable.ic_contact_wireless, 0 );
		// Kept right after the contact row is built so that later contact selections can swap this
		// row's icon.
		iconView2 = iconView;
		
		listCell = addPicker( row, new PickerOverlayAdapter( this, context ) );
		listCell.setValueChangedListener( this );
		
		addDivider( parent, false, 1 );
		optionsRow.setDesiredPositionInForm( 0 );
		
		final ViewGroup row2 = addIconRow( parent, R.drawable.ic_taskcard_when, 2 );
		final ReminderTypeAdapter options = new ReminderTypeAdapter( this, context );
		whenField = new ReminderTypeOverlay( this, context, options, getOverlayController() );
		row2.addView( whenField, LayoutParams.FILL_PARENT, ROW_HEIGHT );
		
		
		addDivider( parent, false, 3 );
		optionsRow.setDesiredPositionInForm( 2 );
		
		// setup with values
		if ( reminder != null )
			{
			// set the list
			if ( reminder.notificationSinkId == null )
				listCell.bindValue( null, listCell.findValue( "everywhere_id" ) );
			else
				listCell.bindValue( null, listCell.findValue( reminder.notificationSinkId ) );
			
			// set up the repeating values
			if ( Reminder.isOdd( reminder.reminderType ) && reminder.recurrence != null )
				{
				Object []value = null;
				
				if ( value == null )
					{
					// The stored period is reduced to one number and unit, largest unit first: 14
					// days gives 2 weeks, 10 days stays 10 days, 0 days and 3 hours gives 3 hours,
					// else minutes; if none is positive the picker is left unset.
					if ( reminder.recurrence.getDays() > 0 && reminder.recurrence.getDays() % 7 == 0 )
						{
						final int nWeeks = reminder.recurrence.getDays() / 7;
						if ( nWeeks > 0 )
							value = new Object[] { nWeeks, "weeks" };
						}
					
					if ( value == null )
						if ( reminder.recurrence.getDays() > 0 )
							value = new Object[] { reminder.recurrence.getDays(), "days" };
					
					if ( value == null )
						if ( reminder.recurrence.getHours() > 0 )
							value = new Object[] { reminder.recurrence.getHours(), "hours" };
					
					if ( value == null )
						if ( reminder.recurrence.getMinutes() > 0 )
							value = new Object[] { reminder.recurrence.getMinutes(), "minutes" };
					}
				
				if ( value != null )
					options.selectValue( reminder.reminderType, (Integer )value[0], (String )value[1] );
				}
			
			// then set the when value
			ItemBase item = options.findItemById( "" + reminder.reminderType );
			// A type with no matching picker entry still gets a row built from its label and keyed
			// by the type string, so the when field can show it.
			if ( item == null )
				item = new TitledRow( options.getTypeLabel( reminder.reminderType, true ), "" + reminder.reminderType );
			whenField.bindValue( null, item );
			}
		else
			{
			// A new reminder starts on the everywhere entry and the first when option.
			listCell.bindValue( null, listCell.findValue( "everywhere_id" ) );
			whenField.bindValue( null, (ItemBase )options.getItems().get( 0 ) );
			}
		
		// Called directly so the row icon matches the contact bound above.
		onValueSelected( listCell, listCell.getCurrentValue() );
		}
	
	/**
	 * Subtitle and footer return the invalid-reminder message and title strings.
	 */
	@Override
	public final String getSubtitle() { return application.getString( R.string.DIALOG_REMINDER_INVALID_MESSAGE ); }
	@Override
	public final String getFooter() { return application.getString( R.string.DIALOG_REMINDER_INVALID_TITLE ); }
	
	/**
	 * Back and save titles use the reminder-delete prompt and action strings.
	 */
	@Override
	public final String		getBackTitle()		{ return RTMApplication.instance.getString( R.string.ACTION_PROMPT_REMINDER_DELETE ); }
	
	@Override
	public final String		getSaveTitle()		{ return RTMApplication.instance.getString( R.string.REMINDERS_DELETE ); }
	}
