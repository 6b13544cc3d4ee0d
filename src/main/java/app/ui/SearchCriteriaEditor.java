/*
 * Builds a small form where the user picks one search criterion (a field, an operator and, where
 * needed, a value) and turns that choice into a single query term such as not priority:1.
 * onContentReady adds the field spinner. Each selection in onItemSelected then removes the
 * controls below the spinner that changed and rebuilds the operator spinner or the value control
 * that fits the new choice, keeping the current choice in the fieldName and operator fields.
 * Static maps give, per field key, the allowed operators and the labels to show. When the user
 * backs out, onBackRequested reads the value control, composes the term and hands it to the
 * hosting activity in an intent extra named criteria before finishing that activity.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import layout.AnchoredLayoutParams;
import app.callbacks.SpinnerItemClickListener;
import app.model.Contact;
import app.model.ItemBase;
import app.model.Place;
import app.model.TaskList;
import app.model.TitledRow;
import app.recurrence.SortComparator;
import app.qualedex.AppUtils;
import app.tasks.ui.TimeEstimateSpinner;
import dates.DateSettings;
import time.Timestamp;
import app.ui.spinner.ColorDropDownAdapter;
import app.ui.spinner.InflatingSpinnerAdapter;
import app.ui.spinner.ItemArrayAdapter;
import text.StringUtils;

import com.zenderex.MobileRTM.Activities.RTMActivity;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;
import com.zenderex.MobileRTM.Views.RTMTaskDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Instance fields hold the current choice. The control fields are created on first need and then
 * kept, so selecting the same kind of field again re-adds the same view object instead of building
 * a new one.
 */
public final class SearchCriteriaEditor extends FormController implements SpinnerItemClickListener
{

    /**
     * Key of the chosen field, such as due or tag. It is null until the first field selection made
     * by onContentReady, so needsNoValue, getSpinnerValue and onBackRequested must not run before
     * then. onBackRequested may overwrite it with givenTo or givenBy.
     */
    public String fieldName = null;
    /**
     * Starts as Is and is replaced from the operator spinner's key each time a field or an
     * operator is selected.
     */
    public CriteriaOperator operator;
    /**
     * Interval key such as 2 days of. It is set only for date fields with IsWithin. When non-null,
     * it is written ahead of the value and forces quotes around the value part of the term.
     */
    public String intervalValue;
    /**
     * Value part of the term, read from the active input control by onBackRequested. It stays null
     * when the chosen field and operator need no value.
     */
    public String value;

    /**
     * Operator, interval and value spinners are shown only when the current choice needs them;
     * null means the control has not been needed yet in this editor.
     */
    public RTMSpinner fieldSpinner;
    public RTMSpinner operatorSpinner;
    public RTMSpinner dateIntervalSpinner;
    public RTMSpinner valueSpinner;
    public FormEditText textField;
    public TimeEstimateSpinner timeEstimateField;
    public RTMTaskDate dueDateField;

    /**
     * Maps each field key to its localized label. It is not final because the constructor replaces
     * it with a sorted LinkedHashMap, and that insertion order is the order in which the field
     * spinner lists the fields.
     */
    public static HashMap<String, String> searchFieldLabels = new HashMap();
    /**
     * Localized text for each operator, used as the row label in the operator spinner; filled
     * once, on first construction.
     */
    public static final HashMap<CriteriaOperator, String> operatorLabels = new HashMap();
    /**
     * Allowed operators per field key, in the order the operator spinner lists them; the first
     * entry is the one selected whenever a field is picked. onItemSelected reads the array for the
     * chosen key without a null check, so every key offered in searchFieldLabels needs an entry
     * here.
     */
    public static final HashMap<String, CriteriaOperator[]> fieldOperators = new HashMap();

    static
    {
        // One array object is stored under added, updated and completed, so a change to its
        // contents would show for all three keys.
        CriteriaOperator operators[] = (new CriteriaOperator[] {
            CriteriaOperator.Is, CriteriaOperator.IsNot, CriteriaOperator.IsBefore, CriteriaOperator.IsAfter, CriteriaOperator.IsWithin
        });
        fieldOperators.put("added", operators);
        fieldOperators.put("updated", operators);
        fieldOperators.put("completed", operators);
        operators = (new CriteriaOperator[] {
            CriteriaOperator.Is, CriteriaOperator.IsNot, CriteriaOperator.IsBefore, CriteriaOperator.IsAfter, CriteriaOperator.IsWithin, CriteriaOperator.IsEmpty, CriteriaOperator.IsNotEmpty
        });
        // Only start and due add IsEmpty and IsNotEmpty; onBackRequested writes those as
        // field:never or not field:never.
        fieldOperators.put("due", operators);
        fieldOperators.put("start", operators);
        operators = (new CriteriaOperator[] {
            CriteriaOperator.Is, CriteriaOperator.IsNot
        });
        fieldOperators.put("priority", operators);
        CriteriaOperator operators1[] = {
            CriteriaOperator.IsRepeating, CriteriaOperator.IsNotRepeating
        };
        // Yes/no fields such as isRepeating offer a positive and a negative operator only.
        // needsNoValue lists these fields, so no value control appears, and onBackRequested ends
        // their term with true or false.
        fieldOperators.put("isRepeating", operators1);
        operators1 = (new CriteriaOperator[] {
            CriteriaOperator.IsShared, CriteriaOperator.IsNotShared
        });
        fieldOperators.put("isShared", operators1);
        operators = (new CriteriaOperator[] {
            CriteriaOperator.GivenTo, CriteriaOperator.NotGivenTo, CriteriaOperator.GivenBy, CriteriaOperator.NotGivenBy, CriteriaOperator.IsGiven, CriteriaOperator.IsNotGiven
        });
        // isGiven mixes four operators that take a contact with IsGiven and IsNotGiven, which need
        // none. For the four contact operators, onBackRequested renames the field to givenTo or
        // givenBy.
        fieldOperators.put("isGiven", operators);
        operators = (new CriteriaOperator[] {
            CriteriaOperator.Is, CriteriaOperator.IsNot, CriteriaOperator.NameContains, CriteriaOperator.NameNotContain, CriteriaOperator.IsEmpty, CriteriaOperator.IsNotEmpty
        });
        // Tag emptiness is written as isTagged rather than as a tag term. For example, IsNotEmpty
        // gives isTagged:true.
        fieldOperators.put("tag", operators);
        operators = (new CriteriaOperator[] {
            CriteriaOperator.Is, CriteriaOperator.IsNot, CriteriaOperator.LessThan, CriteriaOperator.GreaterThan, CriteriaOperator.IsEmpty, CriteriaOperator.IsNotEmpty
        });
        fieldOperators.put("timeEstimate", operators);
        operators = (new CriteriaOperator[] {
            CriteriaOperator.Is, CriteriaOperator.IsNot, CriteriaOperator.LessThan, CriteriaOperator.GreaterThan
        });
        fieldOperators.put("postponed", operators);
        operators = (new CriteriaOperator[] {
            CriteriaOperator.Is, CriteriaOperator.IsNot, CriteriaOperator.NameContains, CriteriaOperator.NameNotContain
        });
        fieldOperators.put("list", operators);
        operators = (new CriteriaOperator[] {
            CriteriaOperator.Is, CriteriaOperator.IsNot, CriteriaOperator.NameContains, CriteriaOperator.NameNotContain, CriteriaOperator.IsWithin, CriteriaOperator.IsEmpty, CriteriaOperator.IsNotEmpty
        });
        // Location IsWithin takes a distance from a fixed list instead of a place. IsEmpty and
        // IsNotEmpty become isLocated:false and isLocated:true.
        fieldOperators.put("location", operators);
        CriteriaOperator operators2[] = new CriteriaOperator[2];
        operators2[0] = CriteriaOperator.HasNotes;
        operators2[1] = CriteriaOperator.DoesntHasNotes;
        fieldOperators.put("hasNotes", operators2);
        operators2 = new CriteriaOperator[2];
        operators2[0] = CriteriaOperator.IsEmpty;
        operators2[1] = CriteriaOperator.IsNotEmpty;
        // hasURL has no special case in onBackRequested. IsEmpty reaches the general form with
        // flag value false, giving hasURL:false, and IsNotEmpty gives hasURL:true.
        fieldOperators.put("hasURL", operators2);
        operators2 = new CriteriaOperator[2];
        operators2[0] = CriteriaOperator.Is;
        operators2[1] = CriteriaOperator.IsNot;
        fieldOperators.put("status", operators2);
        operators2 = new CriteriaOperator[4];
        operators2[0] = CriteriaOperator.IsSubtask;
        operators2[1] = CriteriaOperator.IsNotSubtask;
        operators2[2] = CriteriaOperator.HasSubtasks;
        operators2[3] = CriteriaOperator.DoesntHasSubtasks;
        // The two subtask-count operators become hasSubtasks:true or hasSubtasks:false, while
        // IsSubtask and IsNotSubtask give isSubtask:true or isSubtask:false.
        fieldOperators.put("isSubtask", operators2);
        operators2 = new CriteriaOperator[2];
        operators2[0] = CriteriaOperator.Is;
        operators2[1] = CriteriaOperator.IsNot;
        fieldOperators.put("source", operators2);
    }

    /**
     * Both label maps are static and are filled only while they are empty. They are therefore
     * built once per process from the first activity's resources and keep that language
     * afterwards, even if a later editor is created under other resources.
     */
    public SearchCriteriaEditor(RTMEditControllerActivity aRTMEditControllerActivity, Bundle bundle) {
        super(aRTMEditControllerActivity, bundle);
        // Resets the per-editor choice. operator holds Is only until onContentReady selects the
        // first field and its first operator.
        operator = CriteriaOperator.Is;
        intervalValue = null;
        value = null;
        fieldSpinner = null;
        operatorSpinner = null;
        dateIntervalSpinner = null;
        valueSpinner = null;
        textField = null;
        timeEstimateField = null;
        dueDateField = null;

        if(searchFieldLabels.size() == 0)
        {
            searchFieldLabels.put("added", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_ADDED_DATE));
            searchFieldLabels.put("updated", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_UPDATED_DATE));
            searchFieldLabels.put("completed", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_COMPLETED_DATE));
            searchFieldLabels.put("due", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_DUE_DATE));
            searchFieldLabels.put("start", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_START_DATE));
            searchFieldLabels.put("priority", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_PRIORITY));
            searchFieldLabels.put("isRepeating", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_REPEAT));
            searchFieldLabels.put("isShared", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_SHARED));
            searchFieldLabels.put("isGiven", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_GIVEN));
            searchFieldLabels.put("tag", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_TAG));
            searchFieldLabels.put("timeEstimate", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_TIME_ESTIMATE));
            searchFieldLabels.put("postponed", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_POSTPONED));
            searchFieldLabels.put("list", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_LIST));
            searchFieldLabels.put("location", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_LOCATION));
            searchFieldLabels.put("hasNotes", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_NOTES));
            searchFieldLabels.put("hasURL", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_URL));
            searchFieldLabels.put("status", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_STATUS));
            searchFieldLabels.put("isSubtask", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_SUBTASKS));
            searchFieldLabels.put("source", aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_SOURCE));
            // Copies the entries into a list, sorts it with SortComparator(15) and rebuilds a
            // LinkedHashMap in that order, since a plain HashMap has no stable iteration order.
            // onContentReady fills the field spinner by iterating this map, so the sort decides
            // the order of fields on screen and which field is selected first.
            List<java.util.Map.Entry<String, String>> list = new LinkedList(searchFieldLabels.entrySet());
            Collections.sort(list, new SortComparator(15));
            LinkedHashMap sortedHashMap = new LinkedHashMap();
            for ( java.util.Map.Entry<String, String> entry : list) {
                sortedHashMap.put(entry.getKey(), entry.getValue());
            }
            searchFieldLabels = sortedHashMap;
        }
        // Filled once, like the field labels. onItemSelected looks up each offered operator here
        // to label its row.
        if(operatorLabels.size() == 0)
        {
            operatorLabels.put(CriteriaOperator.Is, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS));
            operatorLabels.put(CriteriaOperator.IsNot, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_NOT));
            operatorLabels.put(CriteriaOperator.NameContains, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_NAME_CONTAINS));
            operatorLabels.put(CriteriaOperator.NameNotContain, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_NAME_DOES_NOT_CONTAIN));
            operatorLabels.put(CriteriaOperator.LessThan, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_LESS_THAN));
            operatorLabels.put(CriteriaOperator.GreaterThan, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_GREATER_THAN));
            operatorLabels.put(CriteriaOperator.IsBefore, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_BEFORE));
            operatorLabels.put(CriteriaOperator.IsAfter, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_AFTER));
            operatorLabels.put(CriteriaOperator.IsWithin, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_WITHIN));
            operatorLabels.put(CriteriaOperator.IsEmpty, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_EMPTY));
            operatorLabels.put(CriteriaOperator.IsNotEmpty, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_NOT_EMPTY));
            operatorLabels.put(CriteriaOperator.HasNotes, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_HAS_NOTES));
            operatorLabels.put(CriteriaOperator.DoesntHasNotes, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_DOESNT_HAVE_NOTES));
            operatorLabels.put(CriteriaOperator.IsSubtask, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_SUBTASK));
            operatorLabels.put(CriteriaOperator.IsNotSubtask, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_NOT_SUBTASK));
            operatorLabels.put(CriteriaOperator.HasSubtasks, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_HAS_SUBTASKS));
            operatorLabels.put(CriteriaOperator.DoesntHasSubtasks, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_DOESNT_HAVE_SUBTASKS));
            operatorLabels.put(CriteriaOperator.IsRepeating, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_REPEATING));
            operatorLabels.put(CriteriaOperator.IsNotRepeating, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_NOT_REPEATING));
            operatorLabels.put(CriteriaOperator.IsShared, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_SHARED));
            operatorLabels.put(CriteriaOperator.IsNotShared, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_NOT_SHARED));
            operatorLabels.put(CriteriaOperator.SharedWith, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_SHARED_WITH));
            operatorLabels.put(CriteriaOperator.NotSharedWith, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_NOT_SHARED_WITH));
            operatorLabels.put(CriteriaOperator.IsGiven, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_GIVEN));
            operatorLabels.put(CriteriaOperator.IsNotGiven, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_NOT_GIVEN));
            operatorLabels.put(CriteriaOperator.GivenTo, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_GIVEN_TO));
            operatorLabels.put(CriteriaOperator.NotGivenTo, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_NOT_GIVEN_TO));
            operatorLabels.put(CriteriaOperator.GivenBy, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_GIVEN_BY));
            operatorLabels.put(CriteriaOperator.NotGivenBy, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_NOT_GIVEN_BY));
            operatorLabels.put(CriteriaOperator.IsArchived, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_ARCHIVED));
            operatorLabels.put(CriteriaOperator.IsNotArchived, aRTMEditControllerActivity.getString(R.string.INTERFACE_SEARCH_IS_NOT_ARCHIVED));
        }
    }

    /**
     * Creates an empty option adapter with a separate drop-down row layout. Most value lists and
     * the field and operator spinners start from it; the list and place branches build the same
     * adapter type directly.
     */
    public final ItemArrayAdapter createOptionAdapter()
    {
        ItemArrayAdapter filterOptionAdapter = new ItemArrayAdapter(context, 0x1090008);
        filterOptionAdapter.setDropDownViewResource(0x1090009);
        return filterOptionAdapter;
    }

    /**
     * Returns the string a spinner contributes to the term, or null when there is no spinner.
     * Normally it is the selected row's key. For priority only the second character of the key is
     * kept, so P1 gives 1 and PN gives N. For list, and for location unless the operator is
     * IsWithin, the selected item's name is used, so the term carries the list or place name.
     * fieldName must be set, and the selected item must be an ItemBase.
     */
    public final String getSpinnerValue(RTMSpinner rtmspinner)
    {
        if(rtmspinner != null)
        {
            String s = ((ItemBase)rtmspinner.getSelectedItem()).getKey();
            if(fieldName.equals("priority"))
                s = (new StringBuilder()).append("").append(s.charAt(1)).toString();
            else
            if(fieldName.equals("list") || (fieldName.equals("location") && operator != CriteriaOperator.IsWithin))
                s = ((ItemBase)rtmspinner.getSelectedItem()).getName();
            return s;
        } else
        {
            return null;
        }
    }

    /**
     * True when the term can be written without a value. That covers the empty and given
     * operators, plus the fields whose operators are all yes/no pairs. For these, onItemSelected
     * adds no value control and onBackRequested skips reading one.
     */
    public final boolean needsNoValue()
    {
        return operator == CriteriaOperator.IsEmpty || operator == CriteriaOperator.IsNotEmpty || operator == CriteriaOperator.IsGiven || operator == CriteriaOperator.IsNotGiven || fieldName.equals("isSubtask") || fieldName.equals("isShared") || fieldName.equals("isRepeating") || fieldName.equals("hasNotes") || fieldName.equals("hasURL");
    }

    /**
     * Composes the finished term and returns it to the activity. It first reads the value from
     * whichever control fits the field and operator. It then checks a few special forms for
     * subtask counts and emptiness. Otherwise it builds the general form: an optional not prefix,
     * the field, an operator suffix, a colon, and either true/false or the value. It always
     * finishes the parent activity at the end.
     */
    @Override
    public final void onBackRequested()
    {
        if(!needsNoValue())
        {
            // Contains operators always read the free-text field, whatever the field is, matching
            // onItemSelected, which adds the text field before it looks at the field type.
            if(operator == CriteriaOperator.NameContains || operator == CriteriaOperator.NameNotContain)
                value = textField.getText().toString();
            else
            if(fieldName.equals("start") || fieldName.equals("due") || fieldName.equals("added") || fieldName.equals("updated") || fieldName.equals("completed"))
            {
                // Only date fields with IsWithin set intervalValue, taken from the interval
                // spinner's key, for example 1 week of.
                if(operator == CriteriaOperator.IsWithin)
                    intervalValue = getSpinnerValue(dateIntervalSpinner);

                // Read the chosen date from whichever input mode the date control is in
                RTMTaskDate date = dueDateField;
                HashMap<String, Object> dateParams = new HashMap<>();
                // Modes 2, 3 and 1 of the date control are read in different ways. Any other mode
                // leaves dateParams empty, and the value then becomes never.
                int mode = date.mode;
                if(mode == 2)
                {
                    // Parses the typed text. Only the dueDate entry of dateParams is read below,
                    // so a failed parse leaves it unset and the value becomes never.
                    date.parseCustomDate(false, false);
                    if(!date.invalidInput)
                    {
                        ArrayList parsed = date.matchedDates;
                        if(parsed != null)
                        {
                            dateParams.put("dueDate", parsed.get(0));
                            dateParams.put("isTimeDue", date.matchedDates.get(1));
                        }
                    } else
                    {
                        dateParams.put("customParseError", Boolean.TRUE);
                    }
                } else
                if(mode == 3)
                {
                    DateSettings selected = date.dueDate;
                    if(selected != null)
                    {
                        // For an all-day date, the seconds and milliseconds are set to zero before
                        // conversion. This changes the date object held by the control itself.
                        if(date.allDay)
                        {
                            selected.millis = selected.chronology.secondOfMinute().set(selected.millis, 0);
                            DateSettings selected1 = date.dueDate;
                            selected1.millis = selected1.chronology.millisOfSecond().set(selected1.millis, 0);
                        }
                        dateParams.put("dueDate", date.dueDate.toTimestamp());
                        dateParams.put("isTimeDue", !date.allDay);
                    }
                } else
                if(mode == 1)
                {
                    // Reads the preset row chosen in the control's own spinner. If that row's date
                    // is null, the value becomes never.
                    TitledRow selectedItem = (TitledRow)date.dueSpinner.getSelectedItem();
                    dateParams.put("dueDate", selectedItem.date);
                    dateParams.put("isTimeDue", selectedItem.isTimeDue());
                }
                // A missing date is written as the literal never, the same token that the
                // empty-date terms for start and due use.
                Timestamp dueDate = (Timestamp)dateParams.get("dueDate");
                if(dueDate != null)
                    value = application.formatDate(dueDate, false);
                else
                    value = "never";
            } else
            if(fieldName.equals("timeEstimate"))
                value = (new StringBuilder()).append(timeEstimateField.getValue()).append(" minutes").toString();
            else
                value = getSpinnerValue(valueSpinner);
        }
        String s;

        // flag marks start and due, the only date fields offering IsEmpty and IsNotEmpty; for
        // them, emptiness is written as field:never.
        int flag = 0;
        if(fieldName.equals("start") || fieldName.equals("due"))
            flag = 1;

        // These special forms are checked before the general one because their term uses a
        // different field name than the chosen key. For example, isSubtask with HasSubtasks gives
        // hasSubtasks:true and location with IsEmpty gives isLocated:false.
        if(fieldName.equals("isSubtask") && (operator == CriteriaOperator.HasSubtasks || operator == CriteriaOperator.DoesntHasSubtasks))
            s= (new StringBuilder()).append("hasSubtasks:").append(operator == CriteriaOperator.HasSubtasks).toString();
        else
        if(fieldName.equals("tag") && (operator == CriteriaOperator.IsEmpty || operator == CriteriaOperator.IsNotEmpty))
            s = (new StringBuilder()).append("isTagged:").append(operator != CriteriaOperator.IsEmpty).toString();
        else
        if(fieldName.equals("timeEstimate") && (operator == CriteriaOperator.IsEmpty || operator == CriteriaOperator.IsNotEmpty))
            s = (new StringBuilder()).append("hasTimeEstimate:").append(operator != CriteriaOperator.IsEmpty).toString();
        else
        if(fieldName.equals("location") && (operator == CriteriaOperator.IsEmpty || operator == CriteriaOperator.IsNotEmpty))
            s = (new StringBuilder()).append("isLocated:").append(operator != CriteriaOperator.IsEmpty).toString();
        else
        if(flag != 0 && (operator == CriteriaOperator.IsEmpty || operator == CriteriaOperator.IsNotEmpty))
            s = (new StringBuilder()).append("").append(operator != CriteriaOperator.IsNotEmpty ? "" : "not ").append(fieldName).append(":never").toString();
        else
        {
            // The four contact operators replace the field key itself, so the term is built on
            // givenTo or givenBy, and fieldName keeps that new value afterwards.
            if(operator == CriteriaOperator.GivenTo || operator == CriteriaOperator.NotGivenTo || operator == CriteriaOperator.GivenBy || operator == CriteriaOperator.NotGivenBy)
                fieldName = (operator == CriteriaOperator.GivenTo || operator == CriteriaOperator.NotGivenTo) ? "givenTo" : "givenBy";
            // Negative operators add a leading not and a space instead of a suffix. For example,
            // priority with IsNot and P1 selected gives not priority:1.
            String prefix = (operator == CriteriaOperator.IsNot || operator == CriteriaOperator.NameNotContain || operator == CriteriaOperator.NotGivenBy || operator == CriteriaOperator.NotGivenTo || operator == CriteriaOperator.NotSharedWith) ? "not " : "";
            String criteria = StringUtils.newBuilder(prefix).append(fieldName).toString();
            // Date comparisons, IsWithin and the contains operators join a suffix to the field
            // name. For example, completed with IsBefore becomes completedBefore:, and list with
            // NameNotContain becomes not listContains:.
            if(operator == CriteriaOperator.IsAfter)
                criteria = criteria + "After";
            else
            if(operator == CriteriaOperator.IsBefore)
                criteria = criteria + "Before";
            else
            if(operator == CriteriaOperator.IsWithin)
                criteria = criteria + "Within";
            else
            if(operator == CriteriaOperator.NameContains || operator == CriteriaOperator.NameNotContain)
                criteria = criteria + "Contains";
            criteria = criteria + ":";
            String flagValue;
            // Yes/no operators end the term with true or false and ignore value. For example,
            // isRepeating with IsNotRepeating gives isRepeating:false, and isGiven with IsGiven
            // gives isGiven:true.
            if(operator == CriteriaOperator.IsRepeating || operator == CriteriaOperator.IsShared || operator == CriteriaOperator.IsSubtask || operator == CriteriaOperator.HasNotes || operator == CriteriaOperator.IsGiven || operator == CriteriaOperator.IsNotEmpty)
                flagValue = "true";
            else
            if(operator == CriteriaOperator.IsNotRepeating || operator == CriteriaOperator.IsNotShared || operator == CriteriaOperator.IsNotSubtask || operator == CriteriaOperator.DoesntHasNotes || operator == CriteriaOperator.IsNotGiven || operator == CriteriaOperator.IsEmpty)
                flagValue = "false";
            else
                flagValue = null;
            if(flagValue != null)
                s = criteria + flagValue;
            else
            {
                // The value part is wrapped in double quotes when it contains a space or an
                // interval is set, and the less-than or greater-than sign goes inside the opening
                // quote. For example, timeEstimate with LessThan and 30 minutes gives
                // timeEstimate:"<30 minutes", while postponed with GreaterThan and 3 gives
                // postponed:>3 without quotes.
                boolean flag1 = value.contains(" ") || intervalValue != null;
                if(flag1)
                    criteria = criteria + "\"";
                if(operator == CriteriaOperator.LessThan)
                    criteria = criteria + "<";
                if(operator == CriteriaOperator.GreaterThan)
                    criteria = criteria + ">";
                // When an interval is set, its text goes after the colon and any quote and before
                // the value. Location IsWithin sets no interval; its distance key is the value, so
                // 500 m gives locationWithin:"500 m".
                s = StringUtils.newBuilder(intervalValue != null ? StringUtils.appendAll(StringUtils.newBuilder(criteria), intervalValue, " ") : criteria).append(value).toString();
                if(flag1)
                    s = s + "\"";
            }
        }
        // The term travels in the criteria extra and is passed straight to the activity's
        // handleIntent.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("criteria", s);
        getActivity2().handleIntent(returnIntent);
        RTMActivity parent = (RTMEditControllerActivity)getActivity2();
        // The keyboard is hidden unless the parent's owner value is 2; the activity is finished in
        // both cases.
        if(parent.owner != 2)
            AppUtils.hideKeyboard(parent);
        parent.finish();
        return;
    }

    /**
     * Fills the field spinner with every entry of searchFieldLabels, using the label as text and
     * the key as key, and adds it as the form's first child. It then runs the selection handler
     * for position 0, so the form opens with the first field, its operator spinner and the first
     * operator's value controls already in place.
     */
    @Override
    public final void onContentReady(RTMViewGroup anchoredViewGroup)
    {
        fieldSpinner = new RTMSpinner(context);
        ArrayAdapter<TitledRow> fieldAdapter = createOptionAdapter();
        Set<java.util.Map.Entry<String, String>> strSet = searchFieldLabels.entrySet();
        for (java.util.Map.Entry<String, String> searchField : strSet) {
            fieldAdapter.add(new TitledRow(searchField.getValue(), searchField.getKey()));
        }
        fieldSpinner.setAdapter(fieldAdapter);
        // The field spinner must stay child 0 of the form, because the removeViews indexes in
        // onItemSelected count from it.
        fieldSpinner.setDesiredPositionInForm(0);
        fieldSpinner.setOnRTMSpinnerItemClick(this);
        anchoredViewGroup.addView(fieldSpinner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        onItemSelected(fieldSpinner, 0);
        // Runs the operator step again. Because that step first removes every child past the first
        // two, the repeat still leaves a single set of value controls in the form.
        onItemSelected(operatorSpinner, 0);
    }

    /**
     * Rebuilds the part of the form below the spinner that changed. Children stay in a fixed
     * order: the field spinner at index 0, the operator spinner at 1, then the value controls; for
     * a date field with IsWithin that means the interval spinner followed by the date control. A
     * field change clears everything from index 1 onward and refills the operator spinner. An
     * operator change clears everything from index 2 onward and adds the controls the new operator
     * needs.
     */
    @Override
    public final void onItemSelected(RTMSpinner rtmspinner, int i)
    {
        Context context = this.context;
        ViewGroup viewgroup = formLayout;
        if(fieldSpinner == rtmspinner)
        {
            // TitledRow keeps its second constructor argument as its key, so this is the map key
            // such as "due", not the localized text shown in the spinner.
            fieldName = ((TitledRow)rtmspinner.getItemAtPosition(i)).getKey();
            // On the first call no operator spinner exists yet and the field spinner is the only
            // child, so nothing is removed. Later calls drop the operator spinner and all value
            // controls.
            if(operatorSpinner != null)
                viewgroup.removeViews(1, viewgroup.getChildCount() - 1);
            if(operatorSpinner == null)
                operatorSpinner = new RTMSpinner(context);
            operatorSpinner.setOnRTMSpinnerItemClick(this);
            Object obj = operatorSpinner;
            // Each operator row uses the constant's toString as its key, and the operator branch
            // turns that key back into a constant with valueOf, so the two must match. Otherwise
            // valueOf throws IllegalArgumentException.
            CriteriaOperator aCriteriaOperator[] = fieldOperators.get(fieldName);
            ArrayAdapter arrayadapter = createOptionAdapter();
            for(int k = 0; k < aCriteriaOperator.length; k++)
            {
                CriteriaOperator criteriaOperator = aCriteriaOperator[k];
                String s = operatorLabels.get(criteriaOperator);
                arrayadapter.add(new TitledRow(s, criteriaOperator.toString()));
            }

            ((RTMSpinner) (obj)).setAdapter(arrayadapter);
            operatorSpinner.setDesiredPositionInForm(1);
            viewgroup.addView(operatorSpinner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Selecting the first offered operator straight away resets operator and adds its
            // value controls, so a field change never leaves controls from the old field's
            // operator behind.
            onItemSelected(operatorSpinner, 0);
        } else
        if(operatorSpinner == rtmspinner)
        {
            operator = CriteriaOperator.valueOf(((TitledRow)rtmspinner.getItemAtPosition(i)).getKey());
            // Keeps the field and operator spinners and drops any value controls left from the
            // previous operator.
            if(viewgroup.getChildCount() > 2)
                viewgroup.removeViews(2, viewgroup.getChildCount() - 2);
            // Nothing is added when needsNoValue holds, for example for tag with IsEmpty or for
            // any isShared operator.
            if(!needsNoValue())
                if(operator == CriteriaOperator.NameContains || operator == CriteriaOperator.NameNotContain)
                {
                    if(textField == null)
                        textField = new FormEditText(context);
                    // The text field is created once and re-added at the next free index, which is
                    // 2 because everything past the operator spinner was just removed.
                    textField.setDesiredPositionInForm(viewgroup.getChildCount());
                    textField.setInputType(InputType.TYPE_CLASS_TEXT);
                    viewgroup.addView(textField, new AnchoredLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else
                {
                    // Each of these eight fields has its own branch below, so arrayadapter1 is
                    // assigned before setAdapter. isGiven reaches this point only with the four
                    // contact operators, because IsGiven and IsNotGiven need no value.
                    if(fieldName.equals("priority") || fieldName.equals("list") || fieldName.equals("tag") || fieldName.equals("postponed") || fieldName.equals("location") || fieldName.equals("status") || fieldName.equals("source") || fieldName.equals("isGiven"))
                    {
                        if(valueSpinner == null)
                            valueSpinner = new RTMSpinner(context);
                        rtmspinner = valueSpinner;
                        ArrayAdapter arrayadapter1 = null;
                        if(fieldName.equals("list"))
                        {
                            arrayadapter1 = new ItemArrayAdapter(context, 0x1090008);
                            arrayadapter1.setDropDownViewResource(0x1090009);
                            // The rows are the list objects themselves, in the application's
                            // sorted order, so getSpinnerValue reads their names.
                            ArrayList arraylist = RTMApplication.instance.getSortedLists();
                            int size = arraylist.size();
                            for(int j = 0; j < size; j++)
                            {
                                TaskList taskList = (TaskList)arraylist.get(j);
                                // Skip the list whose type is 1
                                if (taskList.position == 1)
                                {
                                    continue;
                                }
                                arrayadapter1.add(taskList);
                            }

                        } else
                        if(fieldName.equals("location"))
                        {
                            // Outside IsWithin the spinner holds the place objects from
                            // getLists(true, true), and a place's name becomes the value. With
                            // IsWithin it offers fixed distances whose keys, such as 500 m or 1
                            // mi, are written into the term exactly as they are.
                            if(operator != CriteriaOperator.IsWithin)
                            {
                                arrayadapter1 = new ItemArrayAdapter(context, 0x1090008);
                                arrayadapter1.setDropDownViewResource(0x1090009);
                                ArrayList<Place> arraylist = RTMApplication.instance.getLists(true, true);
                                for(Place place : arraylist)
                                    arrayadapter1.add(place);

                            } else
                            {
                                arrayadapter1 = createOptionAdapter();
                                String s1 = String.format(context.getString(R.string.INTERFACE_SEARCH_METRES), new Object[] {
                                    Integer.valueOf(100)
                                });
                                arrayadapter1.add(new TitledRow(s1, "100 m"));
                                String s = String.format(context.getString(R.string.INTERFACE_SEARCH_METRES), new Object[] {
                                    Integer.valueOf(500)
                                });
                                arrayadapter1.add(new TitledRow(s, "500 m"));
                                s1 = String.format(context.getString(R.string.INTERFACE_SEARCH_KILOMETRES), new Object[] {
                                    Integer.valueOf(2)
                                });
                                arrayadapter1.add(new TitledRow(s1, "2 km"));
                                s = String.format(context.getString(R.string.INTERFACE_SEARCH_KILOMETRES), new Object[] {
                                    Integer.valueOf(10)
                                });
                                arrayadapter1.add(new TitledRow(s, "10 km"));
                                s1 = String.format(context.getString(R.string.INTERFACE_SEARCH_FEET), new Object[] {
                                    Integer.valueOf(300)
                                });
                                arrayadapter1.add(new TitledRow(s1, "300 ft"));
                                s = String.format(context.getString(R.string.INTERFACE_SEARCH_FEET), new Object[] {
                                    Integer.valueOf(1500)
                                });
                                arrayadapter1.add(new TitledRow(s, "1500 ft"));
                                s1 = String.format(context.getString(R.string.INTERFACE_SEARCH_MILES), new Object[] {
                                    Integer.valueOf(1)
                                });
                                arrayadapter1.add(new TitledRow(s1, "1 mi"));
                                s = String.format(context.getString(R.string.INTERFACE_SEARCH_MILES), new Object[] {
                                    Integer.valueOf(2)
                                });
                                arrayadapter1.add(new TitledRow(s, "2 mi"));
                            }
                        } else
                        if(fieldName.equals("priority"))
                        {
                            // Priority rows use the colour drop-down adapter with keys P1, P2, P3
                            // and PN, of which getSpinnerValue keeps only the second character.
                            arrayadapter1 = new ColorDropDownAdapter(context);
                            arrayadapter1.setDropDownViewResource(R.layout.view_rtm_prio_spinner_item);
                            Resources resources = context.getResources();
                            String sHigh = resources.getString(R.string.PRIORITY_HIGH);
                            arrayadapter1.add(new TitledRow(sHigh, "P1"));

                            String sMed = resources.getString(R.string.PRIORITY_MEDIUM);
                            arrayadapter1.add(new TitledRow(sMed, "P2"));

                            String sLow = resources.getString(R.string.PRIORITY_LOW);
                            arrayadapter1.add(new TitledRow(sLow, "P3"));

                            String sNone = resources.getString(R.string.TASKS_NONE);
                            arrayadapter1.add(new TitledRow(sNone, "PN"));

                        } else
                        if(fieldName.equals("postponed"))
                        {
                            // Postponed offers the counts 1 to 7 as keys. The first label uses the
                            // singular format string with no argument, and the others fill the
                            // plural format with their count.
                            arrayadapter1 = createOptionAdapter();
                            String s1 = context.getString(R.string.FORMAT_INTERVAL_TIME);
                            arrayadapter1.add(new TitledRow(s1, "1"));
                            String s = String.format(context.getString(R.string.FORMAT_INTERVAL_TIMES), new Object[] {
                                Integer.valueOf(2)
                            });
                            arrayadapter1.add(new TitledRow(s, "2"));
                            s1 = String.format(context.getString(R.string.FORMAT_INTERVAL_TIMES), new Object[] {
                                Integer.valueOf(3)
                            });
                            arrayadapter1.add(new TitledRow(s1, "3"));
                            s = String.format(context.getString(R.string.FORMAT_INTERVAL_TIMES), new Object[] {
                                Integer.valueOf(4)
                            });
                            arrayadapter1.add(new TitledRow(s, "4"));
                            s1 = String.format(context.getString(R.string.FORMAT_INTERVAL_TIMES), new Object[] {
                                Integer.valueOf(5)
                            });
                            arrayadapter1.add(new TitledRow(s1, "5"));
                            s = String.format(context.getString(R.string.FORMAT_INTERVAL_TIMES), new Object[] {
                                Integer.valueOf(6)
                            });
                            arrayadapter1.add(new TitledRow(s, "6"));
                            s1 = String.format(context.getString(R.string.FORMAT_INTERVAL_TIMES), new Object[] {
                                Integer.valueOf(7)
                            });
                            arrayadapter1.add(new TitledRow(s1, "7"));
                        } else
                        if(fieldName.equals("status"))
                        {
                            // Status keys incomplete and completed are written into the term as
                            // they are, for example status:completed or not status:incomplete.
                            arrayadapter1 = createOptionAdapter();
                            arrayadapter1.add(new TitledRow(context.getString(R.string.INTERFACE_SEARCH_STATUS_INCOMPLETE), "incomplete"));
                            arrayadapter1.add(new TitledRow(context.getString(R.string.INTERFACE_SEARCH_STATUS_COMPLETED), "completed"));

                        } else
                        if(fieldName.equals("tag"))
                        {
                            // Each tag from the application's sorted keys serves as both label and
                            // key, so the tag text goes into the term unchanged, quoted if it
                            // contains a space.
                            arrayadapter1 = createOptionAdapter();
                            for(String temp1 : (ArrayList<String>)application.getSortedKeys())
                            {
                                arrayadapter1.add(new TitledRow(temp1, temp1));

                            }

                        } else
                        if(fieldName.equals("source")) {
                            // Source keys are the fixed tokens written into the term, for example
                            // source:email; only the labels are localized.
                            arrayadapter1 = createOptionAdapter();
                            String s2 = context.getString(R.string.INTERFACE_TASK_SOURCE_ANDROID);
                            arrayadapter1.add(new TitledRow(s2, "android"));
                            s2 = context.getString(R.string.INTERFACE_TASK_SOURCE_API);
                            arrayadapter1.add(new TitledRow(s2, "api"));
                            s2 = context.getString(R.string.INTERFACE_TASK_SOURCE_EMAIL);
                            arrayadapter1.add(new TitledRow(s2, "email"));
                            s2 = context.getString(R.string.INTERFACE_TASK_SOURCE_EVERNOTE);
                            arrayadapter1.add(new TitledRow(s2, "evernote"));
                            s2 = context.getString(R.string.INTERFACE_TASK_SOURCE_GMAIL);
                            arrayadapter1.add(new TitledRow(s2, "gmail"));
                            s2 = context.getString(R.string.INTERFACE_TASK_SOURCE_IPAD_NATIVE);
                            arrayadapter1.add(new TitledRow(s2, "ipad"));
                            s2 = context.getString(R.string.INTERFACE_TASK_SOURCE_IPHONE_NATIVE);
                            arrayadapter1.add(new TitledRow(s2, "iphone"));
                            s2 = context.getString(R.string.INTERFACE_TASK_SOURCE_MILKSYNC_OUTLOOK);
                            arrayadapter1.add(new TitledRow(s2, "milksync-outlook"));
                            s2 = context.getString(R.string.INTERFACE_TASK_SOURCE_SIRI_CALDAV);
                            arrayadapter1.add(new TitledRow(s2, "siri"));
                            s2 = context.getString(R.string.INTERFACE_TASK_SOURCE_TWITTER);
                            arrayadapter1.add(new TitledRow(s2, "twitter"));
                            s2 = context.getString(R.string.INTERFACE_TASK_SOURCE_JS);
                            arrayadapter1.add(new TitledRow(s2, "web"));
                        } else if (fieldName.equals("isGiven")) {
                            arrayadapter1 = createOptionAdapter();
                            // Contacts are sorted in place with SortComparator(5) before being
                            // listed. Each row's key is the contact's userName, which becomes the
                            // value of a givenTo or givenBy term.
                            List<Contact>  locationValues = (List<Contact>) application.getLocationValues();
                            Collections.sort(locationValues, new SortComparator(5));
                            for(Contact contact : locationValues)
                            {
                                String s4 = contact.getName();
                                arrayadapter1.add(new TitledRow(s4, contact.userName));
                            }
                        }
                        // rtmspinner now refers to valueSpinner, so this sets the value spinner's
                        // adapter. The spinner then takes the next free child index, which is 2
                        // here.
                        rtmspinner.setAdapter(arrayadapter1);
                        valueSpinner.setDesiredPositionInForm(viewgroup.getChildCount());
                        viewgroup.addView(valueSpinner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // The timeEstimate, spinner and date field groups are disjoint, so at most one
                    // of these blocks adds controls for a given field.
                    if(fieldName.equals("timeEstimate"))
                    {
                        // The time estimate control is assembled by hand only once. A mode spinner
                        // offering basic and custom entries is attached beside the value input,
                        // and whether the default value 2 is among the basic values decides which
                        // mode opens.
                        if(timeEstimateField == null) {
                            TimeEstimateSpinner est = new TimeEstimateSpinner(context);
                            timeEstimateField = est;
                            est.editTextId = R.id.taskedit_time_field;
                            est.spinnerPrompt = R.string.TASKS_TIME_ESTIMATE;
                            est.editHint = R.string.TASKS_TIME_ESTIMATE;
                            est.spinnerId = R.id.taskedit_time_spinner;
                            est.rightOfId = R.id.taskedit_time_mode_spinner;
                            Context estContext = est.getContext();
                            MinWidthView modeSpinner = est.valueHolder = new MinWidthView(estContext);
                            Context adapterContext = est.getContext();
                            ArrayAdapter arrayadapter3 = new InflatingSpinnerAdapter(adapterContext);
                            Resources resources2 = adapterContext.getResources();
                            String s5 = resources2.getString(R.string.GENERAL_BASIC);
                            String s6 = resources2.getString(R.string.GENERAL_CUSTOM);
                            arrayadapter3.add(new TitledRow(s5.toUpperCase(), "basic"));
                            arrayadapter3.add(new TitledRow(s6.toUpperCase(), "custom"));
                            modeSpinner.setAdapter(arrayadapter3);
                            est.valueHolder.setOnItemSelectedListener(est);
                            est.valueHolder.setId(est.rightOfId);
                            int l = est.valueHolder.getMinWidth();
                            RelativeLayout.LayoutParams layoutparams2 = new RelativeLayout.LayoutParams(l, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutparams2.addRule(11);
                            est.addView(est.valueHolder, layoutparams2);
                            est.originalValue = "2";
                            // Position (1-based) of the default value among the estimate values, or -1 if absent
                            int i1 = -1;
                            // For example, if 2 is the entry at index 1 of ESTIMATE_VALUES, i1
                            // becomes 2, k1 is 1, the control starts in basic mode and the mode
                            // spinner selects position 0. If 2 is not among the first seven
                            // entries, i1 stays -1 and custom mode at position 1 is chosen. The
                            // loop reads indexes 0 to 6, so ESTIMATE_VALUES needs at least seven
                            // entries.
                            for(int j1 = 0; j1 < 7; j1++)
                            {
                                if("2".equals(TimeEstimateSpinner.ESTIMATE_VALUES[j1]))
                                {
                                    i1 = j1 + 1;
                                    break;
                                }
                            }
                            est.defaultSpinnerIndex = i1;
                            int k1 = i1 >= 0 ? 1 : 2;
                            est.valueInBasic = k1 == 1;
                            est.createTextField();
                            est.createSpinner();
                            est.valueHolder.setSelection(k1 == 1 ? 0 : 1);
                        }
                        // The control is re-added on every timeEstimate selection; onBackRequested
                        // reads its value and adds minutes.
                        viewgroup.addView(timeEstimateField, new AnchoredLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    if(fieldName.equals("start") || fieldName.equals("due") || fieldName.equals("added") || fieldName.equals("updated") || fieldName.equals("completed"))
                    {
                        // IsWithin adds an interval spinner ahead of the date control. Its keys,
                        // such as 2 weeks of, become intervalValue, and each label gets the
                        // localized of suffix from appendOfSuffix.
                        if(operator == CriteriaOperator.IsWithin)
                        {
                            if(dateIntervalSpinner == null)
                                dateIntervalSpinner = new RTMSpinner(context);
                            rtmspinner = dateIntervalSpinner;
                            ArrayAdapter arrayadapter2 = createOptionAdapter();
                            String s2 = context.getString(R.string.FORMAT_INTERVAL_DAY);
                            arrayadapter2.add(new TitledRow(appendOfSuffix(s2), "1 day of"));
                            s2 = String.format(context.getString(R.string.FORMAT_INTERVAL_DAYS), new Object[] {
                                Integer.valueOf(2)
                            });
                            arrayadapter2.add(new TitledRow(appendOfSuffix(s2), "2 days of"));
                            s2 = String.format(context.getString(R.string.FORMAT_INTERVAL_DAYS), new Object[] {
                                Integer.valueOf(3)
                            });
                            arrayadapter2.add(new TitledRow(appendOfSuffix(s2), "3 days of"));
                            s2 = context.getString(R.string.FORMAT_INTERVAL_WEEK);
                            arrayadapter2.add(new TitledRow(appendOfSuffix(s2), "1 week of"));
                            s2 = String.format(context.getString(R.string.FORMAT_INTERVAL_WEEKS), new Object[] {
                                Integer.valueOf(2)
                            });
                            arrayadapter2.add(new TitledRow(appendOfSuffix(s2), "2 weeks of"));
                            s2 = context.getString(R.string.FORMAT_INTERVAL_MONTH);
                            arrayadapter2.add(new TitledRow(appendOfSuffix(s2), "1 month of"));
                            s2 = String.format(context.getString(R.string.FORMAT_INTERVAL_MONTHS), new Object[] {
                                Integer.valueOf(2)
                            });
                            arrayadapter2.add(new TitledRow(appendOfSuffix(s2), "2 months of"));
                            rtmspinner.setAdapter(arrayadapter2);
                            dateIntervalSpinner.setDesiredPositionInForm(viewgroup.getChildCount());
                            viewgroup.addView(dateIntervalSpinner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        // The date control is built only once and is then re-added for every date
                        // field and operator.
                        if(dueDateField == null)
                        {
                            RTMTaskDate date = new RTMTaskDate(context, null);
                            dueDateField = date;
                            // The control starts at the current time from the filter query, as an
                            // all-day date in basic mode with the first preset selected.
                            DateSettings now = date.dueDate = RTMApplication.instance.getFilterQuery().getCurrentTime();
                            date.allDay = true;
                            date.valueInBasic = true;
                            date.spinnerIndex = 0;
                            int year = now.getYear();
                            // The pickers are enabled only when the starting year is from 1900 to
                            // 2100 inclusive; a year of 2100 enables them and 2101 disables them.
                            if(year >= 1900 && year <= 2100)
                                date.disablePickers = false;
                            else
                                date.disablePickers = true;
                            date.buildDueSpinner();
                            date.buildPickerControls();
                            // valueInBasic was set to true just above, so this always selects
                            // position 0.
                            date.modeSpinner.setSelection(!date.valueInBasic && !date.disablePickers ? 1 : 0);
                            dueDateField.setControlId(R.id.taskedit_due_date_field);
                        }
                        // Added after any interval spinner, so for IsWithin the interval is at
                        // index 2 and the date control at index 3.
                        viewgroup.addView(dueDateField, new AnchoredLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
        }
        return;
    }

    /**
     * Adds a space and the localized INTERFACE_SEARCH_OF string to an interval label, so each
     * shown row matches the wording of its key, such as the row keyed 1 day of.
     */
    public final String appendOfSuffix(String s)
    {
        return new StringBuilder().append(s).append(" ").append(context.getString(R.string.INTERFACE_SEARCH_OF)).toString();
    }
}
