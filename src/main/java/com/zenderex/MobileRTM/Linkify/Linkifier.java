package com.zenderex.MobileRTM.Linkify;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import links.LinkClickListener;

/**
 * Makes links in text: web addresses and e-mail addresses found in a string, or a view's whole
 * text as one link that calls back a listener.
 */
public final class Linkifier {
	/**
	 * Marks the web and e-mail addresses in place; true when any was found.
	 */
	public static boolean addLinks(Spannable text) {
		return Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	}

	/**
	 * The text keeps the view's link colour, and a tap on it calls the listener.
	 */
	public static void addLinks(TextView view, final LinkClickListener listener) {
		SpannableString text = new SpannableString(view.getText());
		text.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onLinkClicked();
			}
		}, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(text);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
