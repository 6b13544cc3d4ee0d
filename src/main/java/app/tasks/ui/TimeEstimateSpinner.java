/*
 * Time estimate field that offers preset minute values in a spinner and also takes typed text,
 * reporting the chosen estimate in minutes. createAdapter builds the preset rows, onSubmit checks
 * and normalizes typed text, and getValue reads whichever input the current mode uses.
 */
package app.tasks.ui;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.RTMTaskSpinnerCustom;

import app.model.TitledRow;
import controls.ControlTypeProvider;
import app.ui.spinner.ItemArrayAdapter;
import numbers.NumberParser;

public final class TimeEstimateSpinner extends RTMTaskSpinnerCustom implements ControlTypeProvider {
    public static final String[] ESTIMATE_VALUES = { "2", "5", "10", "15", "30", "45", "60" };

    public int estimateMinutes = 0;

    public TimeEstimateSpinner( Context context ) {
        super( context, null, 0 );
    }

    @Override
    public final String formatValue(String value) {
        // Turns a stored minute string into its display label through the application's interval
        // formatter.
        int minutes = NumberParser.parseInt( value );
        return RTMApplication.instance.formatInterval( minutes );
    }

    @Override
    public final boolean onSubmit() {
        // mode 2: free text entry
        if ( mode == 2 )
        {
            // Blank input means no estimate: it is accepted and stored as 0 minutes.
            final String string = editText.getText( ).toString( ).trim( );
            if ( string.length( ) == 0 )
            {
                initialSpinnerVisible = false;
                estimateMinutes = 0;
            }
            else
            {
                // A result of 0 from getPosition counts as unreadable input: a short error toast
                // is shown, submission is refused, and initialSpinnerVisible is set so getValue
                // reports 0.
                estimateMinutes = RTMApplication.instance.getPosition( string );
                if ( estimateMinutes == 0 )
                {
                    Toast.makeText( getContext(), R.string.TASKS_ERROR_TIME_ESTIMATE, Toast.LENGTH_SHORT ).show( );
                    initialSpinnerVisible = true;
                    return false;
                }
                else
                {
                    final String formattedLabel = RTMApplication.instance.formatInterval( estimateMinutes );
                    // Accepted text is replaced by the formatted interval and the cursor moves to
                    // its end, so the field shows the normalized form.
                    editText.setText( formattedLabel );
                    editText.setSelection( formattedLabel != null ? formattedLabel.length( ) : 0 );
                    initialSpinnerVisible = false;
                }
            }
        }
        return true;
    }

    @Override
    public final ItemArrayAdapter createAdapter()
    {
        TitledRow row = null;

        // When the original value is not one of the presets, a row for it goes first so the
        // current estimate stays selectable.
        if ( !valueInBasic )
        {
            row = new TitledRow( formatValue( originalValue ), originalValue );
        }

        final Context context = getContext( );
        ItemArrayAdapter adapter = new ItemArrayAdapter( context, android.R.layout.simple_spinner_item );

        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

        if ( row != null )
        {
            adapter.add( row );
        }

        final Resources resources = context.getResources( );
        final String minutesValueFormat = resources.getString( R.string.FORMAT_INTERVAL_MINUTES );

        adapter.add( new TitledRow( resources.getString( R.string.TASKS_NONE ), null ) );
        // Preset rows pair a formatted label with the minute string; the 60 row uses the hour
        // string instead of the minutes format.
        adapter.add( new TitledRow( String.format( minutesValueFormat, 2 ), "2" ) );
        adapter.add( new TitledRow( String.format( minutesValueFormat, 5 ), "5" ) );
        adapter.add( new TitledRow( String.format( minutesValueFormat, 10 ), "10" ) );
        adapter.add( new TitledRow( String.format( minutesValueFormat, 15 ), "15" ) );
        adapter.add( new TitledRow( String.format( minutesValueFormat, 30 ), "30" ) );
        adapter.add( new TitledRow( String.format( minutesValueFormat, 45 ), "45" ) );
        adapter.add( new TitledRow( resources.getString( R.string.FORMAT_INTERVAL_HOUR ), "60" ) );

        return adapter;
    }

    public int getValue( )
    {
        // mode 2: free text entry, mode 1: spinner selection
        if ( mode == 2 )
        {
            // After a refused entry initialSpinnerVisible is true, so the value reads as 0.
            if ( !initialSpinnerVisible ) return estimateMinutes;
            else return 0;
        }
        else if ( mode == 1 )
        {
            final String label = ( (TitledRow) spinner.getSelectedItem( ) ).label;
            // A null label gives 0; Integer.parseInt throws NumberFormatException if the selected
            // row's label is not a whole number.
            if ( label != null ) return Integer.parseInt( label );
            else return 0;
        }
        else return 0;
    }

    @Override
    public final int getDesiredPositionInForm()
    {
        // Fixed slot 6 in the form order reported through ControlTypeProvider.
        return 6;
    }
}
