/*
 * Keeps the last 20 log entries in a fixed ring and prints them oldest first.
 */
package app.qualedex;

public final class RingLog {

    public final LogEntry[] items = new LogEntry[20];

    /**
     * The slot of the oldest entry; it moves only once the ring is full.
     */
    public int head = 0;

    public int lastEntryIndex = 0;

    public int length = 0;

    public final void append(int headling, String prefix, String message) {

        LogEntry newEntry = new LogEntry(prefix, headling, message, System.currentTimeMillis());

        int ic = lastEntryIndex;
        if(ic > items.length) {
            lastEntryIndex = 0;
            ic = 0;
        }

        try {
            items[ic] = newEntry;

        } catch(Exception exception) {

            return;
        }

        // Advances the write slot, wrapping at 20. Once 20 entries exist, each append overwrites
        // the oldest and moves head on. After 22 appends, length is 20, head is 2 and the next
        // write goes to slot 2.
        lastEntryIndex = ic + 1;
        if (lastEntryIndex == 20) {
            lastEntryIndex = 0;
        }
        
        if (length < 20) {
            length++;
        } else {
            head++;
            if (head == 20) {
                head = 0;
            }
        }
    }

    @Override
    public final String toString() {

        StringBuffer stringBuffer = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            LogEntry item = null;
            if (i >= 0 && i < length) {
                item = items[(head + i) % 20];
            }
            if (item != null) {
                stringBuffer.append("[" + item.time + "/" + (String) item.tag + "/" + item.level + "] " + (String) item.message + "\n");
            }
        }
        return stringBuffer.toString();
    }
}
