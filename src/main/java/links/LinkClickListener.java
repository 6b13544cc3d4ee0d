package links;

/**
 * Called when the link that Linkifier made in a view's text is tapped.
 */
public interface LinkClickListener {
	void onLinkClicked();
}
