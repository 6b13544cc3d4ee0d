package app.model;

import android.database.Cursor;

import time.Timestamp;

/**
 * Base for model items. These defaults apply wherever a subclass does not override them.
 */
public abstract class ItemBase {

  public ItemBase() {}

  public String getId() {
    return "NONEID";
  }

  public String getName() {
    return "";
  }

  public Timestamp getDateDeleted() {
    return null;
  }

  public String getFilterString() {
    return null;
  }

  public String getDisplayName() {
    return null;
  }

  public Object getPayload() {
    return null;
  }

  public Object getExtra() {
    return null;
  }

  public boolean isReadOnly() {
    return false;
  }

  /** The key a picker or sidebar row selects the item by: its id unless overridden. */
  public String getKey() {
    return getId();
  }

  public String getLabel() {
    return getId();
  }

  public String getTitle() {
    return getName();
  }

  public String getSubtitle() {
    return null;
  }

  public Object getValue() {
    return null;
  }

  /** Whether the item's date carries a time of day. */
  public boolean isTimeDue() {
    return false;
  }

  /** Reads a timestamp stored in seconds from the given column. */
  public static Timestamp readDate(Cursor cursor, int columnIndex) {
    // Fractions are kept to the millisecond and the rest truncated, e.g. 1.5 seconds gives 1500.
    return new Timestamp((long) (cursor.getDouble(columnIndex) * 1000));
  }

  /**
   * Convert a timestamp in a double to a Timestamp object. NaN is returned as null, any other
   * value is returned as a Timestamp object.
   *
   * @param seconds the time in seconds
   * @return a Timestamp object corresponding to the given time
   */
  public static Timestamp dateFromSeconds(double seconds) {
    if (Double.isNaN(seconds)) return null;
    // Infinite values saturate to the long limits in the cast rather than throwing.
    return new Timestamp((long) (seconds * 1000));
  }
}
