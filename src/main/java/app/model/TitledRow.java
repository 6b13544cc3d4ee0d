package app.model;

import time.Timestamp;

import java.io.Serializable;

/**
 * A generic list row. Which fields are set depends on the constructor used.
 */
public final class TitledRow extends ItemBase {
	
	public String label;
	// The label is the text a row shows; the title is the key that finds it.
	@Override public final String getLabel() { return title; }
	public String title;
	@Override public final String getTitle() { return label; }
	public Object value;
	@Override public final Object getValue() { return value; }
	/**
	 * Returns the raw subtitle field, which may be null.
	 */
	public final Object getSubtitleText() { return subtitle; }
	public Timestamp date;
	public int iconResId;
	// Rows made from a value (the priority picker's "P1"...) are keyed by it.
	@Override public final String getKey() { return title == null && value instanceof String ? (String) value : title; }
	// Adapters find a row by its id: the key, where it has one.
	@Override public final String getId() { return getKey() != null ? getKey() : super.getId(); }
	public boolean selected = false;
	// A date row's selected flag says that its date carries a time of day.
	@Override public final boolean isTimeDue() { return selected; }
	public String subtitle;
	@Override public final String getSubtitle() { return subtitle != null ? subtitle.toString() : null; }
	
	public TitledRow(String label, String title) {
		this.label = label;
		this.title = title;
	}
	
	public TitledRow(int iconResId, String label, String title) {
		this.label = label;
		this.title = title;
		this.iconResId = iconResId;
	}

	/**
	 * date and value hold the same Timestamp.
	 */
	public TitledRow(String label, Timestamp date, boolean selected) {		
		// The cast picks the (label, title) constructor, leaving title null and iconResId 0.
		this(label, (String)null);
		this.selected = selected;
		this.date = date;
		this.value = date;
	}        
	
	public TitledRow(Object value, String label, String subtitle)
	{
		this.label = label;
		this.value = value;
		this.subtitle = subtitle;
	}
	
	public TitledRow(String label, Serializable value)
	{
		this.label = label;
		this.value = value;		
	}

	@Override public final String toString() { return label; }
}
