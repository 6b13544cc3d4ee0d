/*
 * Clickable text span that, when tapped, shows a dialog holding the string resource messageId with
 * one OK button that only dismisses it, built on the owning column's context.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenderex.MobileRTM.R;

public final class MessageSpan extends ClickableSpan
{
	public final TaskCardColumn owner;
	public final int messageId;

	public MessageSpan( TaskCardColumn owner, int id )
		{
		super();
		this.owner = owner;
		this.messageId = id;
		}
	
	@Override
	public final void onClick( View view )
		{
		new AlertDialog.Builder( owner.context ).setMessage( messageId ).setPositiveButton( R.string.GENERAL_OK, null ).create().show();
		}
	}
