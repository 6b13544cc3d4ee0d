package app.model;

import time.Timestamp;

import java.io.Serializable;

/**
 * A generic list row. Which fields are set depends on the constructor used.
 */
public final class TitledRow extends ItemBase {
	
	public String label;
	// The label is the text a row shows; the key finds it.
	@Override public final String getLabel() { return key; }
	public String key;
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
	@Override public final String getKey() { return key == null && value instanceof String ? (String) value : key; }
	// Adapters find a row by its id: the key, where it has one.
	@Override public final String getId() { return getKey() != null ? getKey() : super.getId(); }
	public boolean hasTime = false;
	// A date row's flag says that its date carries a time of day.
	@Override public final boolean isTimeDue() { return hasTime; }
	public String subtitle;
	@Override public final String getSubtitle() { return subtitle != null ? subtitle.toString() : null; }
	
	public TitledRow(String label, String key) {
		this.label = label;
		this.key = key;
	}
	
	public TitledRow(int iconResId, String label, String key) {
		this.label = label;
		this.key = key;
		this.iconResId = iconResId;
	}

	/**
	 * date and value hold the same Timestamp.
	 */
	public TitledRow(String label, Timestamp date, boolean hasTime) {		
		// The cast picks the (label, key) constructor, leaving key null and iconResId 0.
		this(label, (String)null);
		this.hasTime = hasTime;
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
