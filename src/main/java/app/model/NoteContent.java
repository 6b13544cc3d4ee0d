package app.model;

/**
 * The title and text of a note, as kept in the note cache.
 */
public final class NoteContent {
    public final String title;
    public final String content;

    public NoteContent(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
