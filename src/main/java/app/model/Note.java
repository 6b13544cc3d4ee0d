/*
 * Holds one note's metadata and lazily fetches its title and body from the newest row of the note
 * table, where the body may be stored gzip-compressed. Metadata comes from a cursor row or from
 * another Note. Title and content arrive only when load() runs, either from the shared cache or
 * from the database. getContent() calls load(), inflates compressed bytes once, then stores the
 * title and text in the shared cache under the note id, so later instances with the same id skip
 * the query. setId and updateFrom evict cache entries so a changed id does not keep serving stale
 * text.
 */
package app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import app.qualedex.AppUtils;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import time.Timestamp;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

public final class Note extends ItemBase {
    /**
     * Shared by every Note; maps a note id to its title and text, with the size limit counted in
     * characters by NoteCache.sizeOf.
     */
    public static final NoteCache cache = new NoteCache((int) Runtime.getRuntime().maxMemory() / 8);
    /**
     * Raw gzip bytes of the body, kept only until getContent inflates them; a cache hit in load()
     * or a finished inflate sets it to null.
     */
    public byte[] compressedContent;
    public String content;
    public Timestamp dateCreated;
    public Timestamp dateDeleted;
    public Timestamp dateLastModified;
    public String seriesId;
    public String id;
    public String title;
    public String sourceId;
    public String genFrom;
    public String sourceName;
    /**
     * True while compressedContent still needs inflating; cleared before decompression starts so a
     * failed attempt is not repeated.
     */
    public boolean compressed;
    /**
     * Set by load(); once true, load() does nothing, so title and content stay as first fetched
     * for the life of this instance.
     */
    public boolean loaded;

    public Note() {
    }

    @Override
    public final Timestamp getDateDeleted() {
        return this.dateDeleted;
    }

    @Override
    public final String getId() {
        return this.id;
    }

    /**
     * Returns the note body, loading it first and inflating the compressed form on first use;
     * returns null when neither plain nor compressed text yields anything.
     */
    public final String getContent() {
        byte[] decompressed;
        load();
        if (this.compressed) {
            byte[] compressedData = this.compressedContent;
            if (compressedData != null) {
                // Cleared before inflating, so even if decompression fails, later calls return
                // whatever plain content was loaded instead of retrying.
                this.compressed = false;
                ObjectMapper style = AppUtils.mapper;
                ByteArrayOutputStream byteArrayOutputStream = null;
                ByteArrayInputStream byteArrayInputStream = null;
                GZIPInputStream gzipInputStream = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    byteArrayInputStream = new ByteArrayInputStream(compressedData);
                    gzipInputStream = new GZIPInputStream(byteArrayInputStream, 8192);
                    byte[] buffer = new byte[8192];
                    while (true) {
                        int read = gzipInputStream.read(buffer);
                        // GZIPInputStream.read returns -1 at end of stream; a zero-length read
                        // also ends the loop here.
                        if (read <= 0) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                    try {
                        byteArrayOutputStream.close();
                        byteArrayInputStream.close();
                        gzipInputStream.close();
                    } catch (Exception ignored) {
                    }
                    decompressed = byteArrayOutputStream.toByteArray();
                } catch (IOException e) {
                    try {
                        AppUtils.logException("RTMUtility", "decompress failed", e);
                    } finally {
                        try {
                            if (byteArrayOutputStream != null) {
                                byteArrayOutputStream.close();
                            }
                            if (byteArrayInputStream != null) {
                                byteArrayInputStream.close();
                            }
                            if (gzipInputStream != null) {
                                gzipInputStream.close();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    decompressed = null;
                } catch (Throwable th) {
                    try {
                        if (byteArrayOutputStream != null) {
                            byteArrayOutputStream.close();
                        }
                        if (byteArrayInputStream != null) {
                            byteArrayInputStream.close();
                        }
                        if (gzipInputStream != null) {
                            gzipInputStream.close();
                        }
                    } catch (Exception ignored) {
                    }
                    throw th;
                }
                // An empty result is treated like a failure: content is not overwritten, so a
                // zero-length inflate keeps the plain column value.
                if (decompressed != null && decompressed.length > 0) {
                    try {
                        this.content = new String(decompressed, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        this.content = null;
                    }
                }
                // Dropped after one attempt whether inflating succeeded or not, freeing the bytes.
                this.compressedContent = null;
            }
        }
        // Caches the resolved text only when no entry exists for this id, so an entry already
        // stored, possibly by another instance, is not replaced; notes without an id are never
        // cached.
        if (this.id != null && cache.get(this.id) == null) {
            load();
            cache.put(this.id, new NoteContent(this.title, this.content));
        }
        return this.content;
    }

    /**
     * Fills title, content and the compression fields once per instance, preferring the cache and
     * falling back to a database query.
     */
    public final void load() {
        if (!this.loaded) {
            NoteContent noteContent = this.id == null ? null : cache.get(this.id);
            // A cache hit always holds already inflated text, so the compression state is reset to
            // plain.
            if (noteContent != null) {
                this.title = noteContent.title;
                this.content = noteContent.content;
                this.compressedContent = null;
                this.compressed = false;
                this.loaded = true;
                return;
            }
            Handler handler = DatabaseOperationController.handler;
            SQLiteDatabase writableDatabase = DatabaseHolder.writer.dbHelper.getWritableDatabase();

            // A null id is bound as the text "null"
            Cursor cursor = writableDatabase.rawQuery("SELECT title, content, compressed_content, is_compressed FROM note WHERE id = ? ORDER BY version DESC LIMIT 1", new String[]{String.valueOf(this.id)});
            // At most one row comes back because of LIMIT 1, the one with the highest version;
            // when no row matches, the fields keep their prior values but loaded still becomes
            // true.
            while (cursor.moveToNext()) {
                if (cursor.isNull(0)) {
                    this.title = null;
                } else {
                    this.title = cursor.getString(0);
                }
                if (cursor.isNull(1)) {
                    this.content = null;
                } else {
                    this.content = cursor.getString(1);
                }
                if (cursor.isNull(2)) {
                    this.compressedContent = null;
                } else {
                    this.compressedContent = cursor.getBlob(2);
                }
                if (cursor.isNull(3)) {
                    this.compressed = false;
                } else {
                    // Boolean.parseBoolean yields true only for the text "true" in any letter
                    // case; a stored "1" reads as false.
                    this.compressed = Boolean.parseBoolean(cursor.getString(3));
                }
            }
            cursor.close();
            this.loaded = true;
        }
    }

    /**
     * Evicts the entry under the old id before switching, so cached text is not left reachable
     * under an id this note no longer uses.
     */
    public final void setId(String newId) {
        if (this.id != null) {
            cache.remove(this.id);
        }
        this.id = newId;
    }

    public final void setSeriesId(String newSeries) {
        this.seriesId = newSeries;
    }

    /**
     * Copies every field of the other note, including its loaded flag and pending compressed
     * bytes, then evicts the cache entry for the copied id so the next getContent stores this
     * note's text afresh.
     */
    public final void updateFrom(Note note) {
        if (note != null) {
            this.id = note.id;
            this.seriesId = note.seriesId;
            this.title = note.title;
            this.content = note.content;
            this.dateCreated = note.dateCreated;
            this.dateLastModified = note.dateLastModified;
            this.dateDeleted = note.dateDeleted;
            this.compressed = note.compressed;
            this.compressedContent = note.compressedContent;
            this.loaded = note.loaded;
            this.sourceId = note.sourceId;
            this.sourceName = note.sourceName;
            this.genFrom = note.genFrom;
            cache.remove(this.id);
        }
    }

    @Override
    public final String toString() {
        // Wrapped so that a failure while formatting returns the exception text instead of
        // propagating.
        try {
            return "Note: [id: " + AppUtils.toStringOrNull(this.id) + ", series: " + AppUtils.toStringOrNull(this.seriesId) + ", genFrom: " + AppUtils.toStringOrNull(this.genFrom) + "], [title: " + this.title + ", content: " + this.content + "], [dc: " + AppUtils.toStringOrNull(this.dateCreated) + ", dlm: " + AppUtils.toStringOrNull(this.dateLastModified) + ", dd: " + AppUtils.toStringOrNull(this.dateDeleted) + "], compressed = " + this.compressed + ", loaded = " + this.loaded;
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Reads metadata from columns 1 to 9; column 0 is not read, and title and content are left for
     * load(), which is why loaded starts false.
     */
    public Note(Cursor cursor) {
        if (cursor.isNull(1)) {
            this.id = null;
        } else {
            this.id = cursor.getString(1);
        }
        if (cursor.isNull(2)) {
            this.seriesId = null;
        } else {
            this.seriesId = cursor.getString(2);
        }
        if (cursor.isNull(3)) {
            this.dateCreated = null;
        } else {
            this.dateCreated = ItemBase.readDate(cursor, 3);
        }
        if (cursor.isNull(4)) {
            this.dateLastModified = null;
        } else {
            this.dateLastModified = ItemBase.readDate(cursor, 4);
        }
        if (cursor.isNull(5)) {
            this.dateDeleted = null;
        } else {
            this.dateDeleted = ItemBase.readDate(cursor, 5);
        }
        if (cursor.isNull(6)) {
            this.compressed = false;
        } else {
            this.compressed = Boolean.parseBoolean(cursor.getString(6));
        }
        if (cursor.isNull(7)) {
            this.sourceId = null;
        } else {
            this.sourceId = cursor.getString(7);
        }
        if (cursor.isNull(8)) {
            this.sourceName = null;
        } else {
            this.sourceName = cursor.getString(8);
        }
        if (cursor.isNull(9)) {
            this.genFrom = null;
        } else {
            this.genFrom = cursor.getString(9);
        }
        this.loaded = false;
    }
}
