/*
 * An LRU cache of note titles and bodies keyed by note id, whose size budget is counted in
 * characters rather than in entries.
 */
package app.model;

import androidx.collection.LruCache;

public final class NoteCache extends LruCache<String, NoteContent> {
    public NoteCache(int maxSize) {
        super(maxSize);
    }

    // Size is measured in characters of title plus content
    @Override
    public final int sizeOf(String key, NoteContent noteContent) {
        String titleText;
        String contentText;
        NoteContent entry = noteContent;
        String title = entry.title;
        if (title == null) {
            title = "";
        }
        String content = entry.content;
        if (content != null) {
            contentText = content;
            titleText = title;
        } else {
            titleText = title;
            contentText = "";
        }
        // A null title or body counts as zero, so title "Hi" with null content costs 2.
        return titleText.length() + contentText.length();
    }
}
