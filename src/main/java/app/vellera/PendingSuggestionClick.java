package app.vellera;

import app.qualedex.QualeDex;

/**
 * Posted with a delay by SuggestionList. The parent bar is looked up again at run time, so a bar
 * that is gone by then gets nothing.
 */
public final class PendingSuggestionClick implements Runnable {
	public final SuggestionList owner;
	public final String text;
	public final int position;
	public final int index;
	public final String extra;

	public PendingSuggestionClick(final SuggestionList owner, final String text, final int position, final int index, final String extra) {
		this.owner = owner;
		this.text = text;
		this.position = position;
		this.index = index;
		this.extra = extra;
	}

	// wrapped so can be delayed
	@Override
	public final void run() {
		if (this.owner.parentBar != null && this.owner.parentBar.get() != null) {
			// insert suggestion
			QualeDexView parentBar = this.owner.parentBar.get();
			// The current token is read when the insert runs, not when the row was clicked.
			String type = QualeDex.currentToken();
			parentBar.insertToken(position, index, text, type, extra);
		}
	}
}
