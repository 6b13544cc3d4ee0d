package digest;

import java.util.List;

/**
 * One section of the digest: its title and tasks. Sections sort by key (the day's millis, "" for
 * overdue); on the same day the starting section (last) follows the due one.
 */
public final class DigestItem
{
    public final String title;
    public final List tasks;
    public final boolean last;
    public final String key;

    public DigestItem(String title, List tasks, boolean last, String key)
    {
        this.title = title;
        this.tasks = tasks;
        this.last = last;
        this.key = key;
    }
}
