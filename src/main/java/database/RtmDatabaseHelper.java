/*
 * Creates and migrates the local SQLite database "rtm_db" through Android's SQLiteOpenHelper, and
 * builds a query that picks the newest row for each key. SQLiteOpenHelper calls onCreate when the
 * file is new, which sets the page size and then runs SCHEMA_STATEMENTS in order. It calls
 * onUpgrade when the stored version is below 8, which replays each versioned step lying between
 * the old and the new version. Every table has an autoincrementing version column, and
 * buildLatestVersionQuery relies on it to keep only the highest-versioned row per key value. A
 * device can reach version 8 by either path, so the fresh schema and the upgrade steps must end in
 * the same tables and columns.
 */
package database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderex.MobileRTM.RTMApplication;

import text.StringUtils;

public final class RtmDatabaseHelper extends SQLiteOpenHelper {

    // Statements run in order to create a fresh database at the current schema version.
    public static final String[] SCHEMA_STATEMENTS = {"PRAGMA auto_vacuum = 1;",
            "CREATE TABLE list (version integer primary key autoincrement, id text, name text, locked bool, position integer default 0, filter text, date_created timestamp, date_last_modified timestamp, date_deleted timestamp, date_archived timestamp, sort_order integer default 0, syncable integer default 0, token text, access integer default 0, sorting_scheme_id text, prev_id text, task_dnd_order text, perms text)",
            "CREATE TABLE location (version integer primary key autoincrement, id text, name text, latitude double, longitude double, address text, zoom integer, viewable bool, date_created timestamp, date_added timestamp, date_last_modified timestamp, date_deleted timestamp, sorting_scheme_id text, prev_id text, task_dnd_order text, owner_id text)",
            "CREATE TABLE note (version integer primary key autoincrement, id text, task_series_id text, title text, content text, date_created timestamp, date_last_modified timestamp, date_deleted timestamp, is_compressed integer default 0, compressed_content blob, creator_id text, last_editor_id text, note_generated_from_id text)",
            "CREATE TABLE note_sync (version integer primary key autoincrement, id text, task_series_id text, title text, content text, date_created timestamp, date_last_modified timestamp, date_deleted timestamp, is_compressed integer default 0, compressed_content blob, section text, creator_id text, last_editor_id text, note_generated_from_id text)",
            "CREATE TABLE ops (version integer primary key autoincrement, version_ts double not null, id text not null, type text not null, op integer not null, hint text, sent double, acked double)",
            "CREATE TABLE tag (version integer primary key autoincrement, task_series_id text)",
            "CREATE TABLE tag_props (version integer primary key autoincrement, name text, fg_color integer, bg_color integer, date_created timestamp, date_last_modified timestamp, date_deleted timestamp, sorting_scheme_id text, prev_id text, task_dnd_order text)",
            "CREATE TABLE task (version integer primary key autoincrement, id text, list_id text, series_id text, name text, date_created timestamp, date_added timestamp, date_last_modified timestamp, date_completed timestamp, date_deleted timestamp, date_due integer, time_due bool, priority text, postponed integer default 0, estimate text, completed bool, rrule text, rrule_every bool, url text, source text, instance integer default 1, date_start timestamp, time_start bool, parent_task_id text, task_dnd_order text, assignee text, assigner text, pending bool, task_generated_from_id text)",
            "CREATE TABLE task_participant (version integer primary key autoincrement, task_version integer, id text, contact_id text, contact_first_name text, contact_last_name text, contact_username text, is_shared bool)",
            "CREATE TABLE task_series_location (version integer primary key autoincrement, id text, location_id text)",
            "CREATE TABLE task_series_tag (version integer primary key autoincrement, task_series_version integer, task_series_id text, tag text)",
            "CREATE TABLE sorting_scheme (version integer primary key autoincrement, id text, type text, group_by text, sort_by text, date_created timestamp, date_last_modified timestamp, date_deleted timestamp, read_only bool)",
            "CREATE TABLE fixed_context (version integer primary key autoincrement, id text, sorting_scheme_id text, task_dnd_order text)",
            "CREATE TABLE contact (version integer primary key autoincrement, id text, first_name text, last_name text, user_name text, email_address text, is_direct_contact bool, is_pending_contact bool, date_deleted timestamp, sorting_scheme_id text, prev_id text, task_dnd_order text, avatar_path text, blocked_by_contact bool, contact_blocked bool, date_account_closed timestamp)",
            "CREATE TABLE list_permission (version integer primary key autoincrement, list_version integer, list_id text, contact_id text, pending bool, type integer, date_deleted timestamp)",
            "CREATE TABLE notification_sink (version integer primary key autoincrement, id text, address text, date_last_modified timestamp, date_deleted timestamp, im_type text, reminders_active bool, verified bool, name text)",
            "CREATE TABLE series_reminder (version integer primary key autoincrement, id text, task_series_id text, notification_sink_id text, date_last_modified timestamp, date_deleted timestamp, reminder_params text, reminder_type_code integer default 0, generated_from_id text)",
            "CREATE TABLE notification (version integer primary key autoincrement, id text, contact_id text, name text, type text, date_created timestamp, date_deleted timestamp, count integer default 0, seen bool, actioned bool)",
            "CREATE TABLE favorite (version integer primary key autoincrement, id text, ctx_type text, ctx_id text, prev_id text, date_created timestamp, date_last_modified timestamp, date_deleted timestamp)",
            "CREATE TABLE attachment (version integer primary key autoincrement, id text, series_id text, file_service_id text, external_id text, source text, name text, link text, extra_data text, size integer, delete_file bool, date_created timestamp, date_last_modified timestamp, date_deleted timestamp, generated_from_id text)",
            "CREATE TABLE file_service (version integer primary key autoincrement, id text, owner_id text, account_id text, provider text, name text, access_token text, refresh_token text, extra_data text, last_error text, date_created timestamp, date_last_modified timestamp, date_deleted timestamp)",
            "CREATE INDEX list_id_idx ON list (id)", "CREATE INDEX location_id_idx ON location (id)",
            "CREATE INDEX note_id_idx ON note (id)", "CREATE INDEX note_task_series_id_idx ON note (task_series_id)",
            "CREATE INDEX note_sync_id_idx ON note_sync (id)",
            "CREATE INDEX note_sync_task_series_id_idx ON note_sync (task_series_id)",
            "CREATE INDEX ops_idx on ops (acked)", "CREATE UNIQUE INDEX ops_version_idx on ops (version)",
            "CREATE INDEX tag_task_series_id_idx ON tag (task_series_id)",
            "CREATE INDEX task_date_deleted_idx ON task (date_deleted)",
            "CREATE INDEX task_date_last_modified_idx ON task (date_last_modified)",
            "CREATE INDEX task_id_idx ON task (id)", "CREATE INDEX task_list_id_idx ON task (list_id)",
            "CREATE INDEX task_participant_id_idx ON task_participant (task_version, id)",
            "CREATE INDEX task_series_id_idx ON task (series_id)",
            "CREATE INDEX task_series_location_id_idx ON task_series_location (id, location_id)",
            "CREATE INDEX task_series_tag_id_idx ON task_series_tag (task_series_version, task_series_id, tag)",
            "CREATE INDEX tag_props_idx ON tag_props (name)",
            "CREATE INDEX sorting_scheme_id_idx ON sorting_scheme (id)",
            "CREATE INDEX fixed_context_id_idx ON fixed_context (id)", "CREATE INDEX contact_id_idx ON contact (id)",
            "CREATE INDEX list_permission_idx on list_permission (list_version, list_id)",
            "CREATE INDEX notification_sink_idx on notification_sink (id)",
            "CREATE INDEX series_reminder_idx on series_reminder(id, task_series_id)",
            "CREATE INDEX notification_idx on notification (id, contact_id)",
            "CREATE INDEX favorite_idx on favorite (id)", "CREATE INDEX attachment_idx on attachment (id)",
            "CREATE INDEX file_service_idx on file_service (id)"};

    /**
     * Takes the application as the Context that SQLiteOpenHelper needs; the database file is not
     * opened here but when a readable or writable database is first requested.
     */
    public RtmDatabaseHelper(RTMApplication rTMApplication) {
        // A null factory selects the default cursor factory. Version 8 is the value onUpgrade
        // receives as its new version, so raising it needs a new guarded step in onUpgrade and
        // matching edits to SCHEMA_STATEMENTS.
        super(rTMApplication, "rtm_db", null, 8);
    }

    // Selects, for each distinct key value, the row with the highest version.
    public static String buildLatestVersionQuery(String str, String str2) {
        // str is the table name and str2 the key column; the appends below finish the grouped
        // subquery and the join condition. Example: with "task" and "id" they add "task GROUP BY
        // id) AS latest ON latest.id = t1.id AND latest.max_version = t1.version".
        StringBuilder j6 = StringUtils.j("SELECT t1.* FROM ", str, " t1 INNER JOIN (SELECT ", str2, ", MAX(version) AS max_version FROM ");
        // The same table is read twice: once as t1 for the full rows, and once inside the subquery
        // to find each key's maximum version.
        j6.append(str);
        j6.append(" GROUP BY ");
        // Grouping by the key gives one max_version per distinct key value. A NULL key still forms
        // a group, but it never matches in the join, because NULL = NULL is not true in SQL, so
        // rows with a NULL key are left out of the result.
        j6.append(str2);
        j6.append(") AS latest ON latest.");
        j6.append(str2);
        j6.append(" = t1.");
        j6.append(str2);
        // Matching on both the key and max_version keeps only the newest row of each group.
        // Version is an autoincrement primary key in every table in SCHEMA_STATEMENTS, so it is
        // unique, and no key can return two rows.
        j6.append(" AND latest.max_version = t1.version");
        return j6.toString();
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // The page size has to be set before any table exists, because SQLite fixes it once the
        // file has content unless a VACUUM is run; that is why this call comes before the schema
        // statements.
        sQLiteDatabase.setPageSize(8192L);
        for (String str : SCHEMA_STATEMENTS) {
            // execSQL runs a single statement per call, which is why the schema is kept as an
            // array of separate statements and not as one script.
            sQLiteDatabase.execSQL(str);
        }
    }

    /**
     * Does nothing when an existing database is opened; all schema work happens in onCreate and
     * onUpgrade.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onOpen(SQLiteDatabase sQLiteDatabase) {
    }

    /**
     * i is the stored version and i6 the target, which is 8 from the constructor. The steps are
     * separate if statements checked in ascending order, not an else-if chain. Each step runs when
     * the old version is below its number and the new version reaches it, so a jump applies every
     * missing step. Example: going from 4 to 8 runs the steps for 5, 6, 7 and 8 in that order and
     * skips the earlier ones.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i6) {
        // Runs only when the stored version is exactly 1 and the target is at least 3. It adds the
        // compressed-content columns that the fresh note table declares, and existing rows get
        // is_compressed 0.
        if (i == 1 && i6 >= 3) {
            sQLiteDatabase.execSQL("ALTER TABLE note ADD COLUMN is_compressed integer default 0");
            sQLiteDatabase.execSQL("ALTER TABLE note ADD COLUMN compressed_content blob");
        }
        // Creates note_sync with the columns it has at version 3. The version-4 step adds
        // creator_id and last_editor_id, and the version-5 step adds note_generated_from_id, which
        // together bring it level with the fresh schema.
        if (i < 3 && i6 >= 3) {
            sQLiteDatabase.execSQL("CREATE TABLE note_sync (version integer primary key autoincrement, id text, task_series_id text, title text, content text, date_created timestamp, date_last_modified timestamp, date_deleted timestamp, is_compressed integer default 0, compressed_content blob, section text)");
            sQLiteDatabase.execSQL("CREATE INDEX note_sync_id_idx ON note_sync (id)");
            sQLiteDatabase.execSQL("CREATE INDEX note_sync_task_series_id_idx ON note_sync (task_series_id)");
        }
        // Version-4 step. Its ALTERs on note_sync need the table created in the step above, so
        // that step must run first. The first four tables here are created without IF NOT EXISTS,
        // which raises an error if the table is already present. The later ones use IF NOT EXISTS
        // and are skipped when they exist.
        if (i < 4 && i6 >= 4) {
            sQLiteDatabase.execSQL("CREATE TABLE tag_props (version integer primary key autoincrement, name text, fg_color integer, bg_color integer, date_created timestamp, date_last_modified timestamp, date_deleted timestamp, sorting_scheme_id text, prev_id text, task_dnd_order text)");
            sQLiteDatabase.execSQL("CREATE INDEX tag_props_idx ON tag_props (name)");
            sQLiteDatabase.execSQL("CREATE TABLE sorting_scheme (version integer primary key autoincrement, id text, type text, group_by text, sort_by text, date_created timestamp, date_last_modified timestamp, date_deleted timestamp, read_only bool)");
            sQLiteDatabase.execSQL("CREATE INDEX sorting_scheme_id_idx ON sorting_scheme (id);");
            sQLiteDatabase.execSQL("CREATE TABLE fixed_context (version integer primary key autoincrement, id text, sorting_scheme_id text, task_dnd_order text)");
            sQLiteDatabase.execSQL("CREATE INDEX fixed_context_id_idx ON fixed_context (id)");
            sQLiteDatabase.execSQL("CREATE TABLE contact (version integer primary key autoincrement, id text, first_name text, last_name text, user_name text, email_address text, is_direct_contact bool, is_pending_contact bool, date_deleted timestamp, sorting_scheme_id text, prev_id text, task_dnd_order text, avatar_path text, blocked_by_contact bool, contact_blocked bool, date_account_closed timestamp)");
            sQLiteDatabase.execSQL("CREATE INDEX contact_id_idx ON contact (id)");
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS list_permission (version integer primary key autoincrement, list_version integer, list_id text, contact_id text, pending integer, type integer, date_deleted timestamp)");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS list_permission_idx on list_permission (list_version, list_id)");
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS notification_sink (version integer primary key autoincrement, id text, address text, date_last_modified timestamp, date_deleted timestamp, im_type text, reminders_active bool, verified bool, name text)");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS notification_sink_idx on notification_sink (id)");
            // series_reminder is created here without generated_from_id; the version-5 step adds
            // that column.
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS series_reminder (version integer primary key autoincrement, id text, task_series_id text, notification_sink_id text, date_last_modified timestamp, date_deleted timestamp, reminder_params text, reminder_type_code integer default 0)");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS series_reminder_idx on series_reminder(id, task_series_id)");
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS notification (version integer primary key autoincrement, id text, contact_id text, name text, type text, date_created timestamp, date_deleted timestamp, count integer default 0, seen bool, actioned bool)");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS notification_idx on notification(id, contact_id)");
            // ADD COLUMN fills existing rows with the column default, so every existing list gets
            // access 0, while the other added columns start as NULL.
            sQLiteDatabase.execSQL("ALTER TABLE list ADD COLUMN access integer default 0");
            sQLiteDatabase.execSQL("ALTER TABLE list ADD COLUMN sorting_scheme_id text");
            sQLiteDatabase.execSQL("ALTER TABLE list ADD COLUMN prev_id text");
            sQLiteDatabase.execSQL("ALTER TABLE list ADD COLUMN task_dnd_order text");
            sQLiteDatabase.execSQL("ALTER TABLE list ADD COLUMN perms text");
            sQLiteDatabase.execSQL("ALTER TABLE location ADD COLUMN sorting_scheme_id text");
            sQLiteDatabase.execSQL("ALTER TABLE location ADD COLUMN prev_id text");
            sQLiteDatabase.execSQL("ALTER TABLE location ADD COLUMN task_dnd_order text");
            sQLiteDatabase.execSQL("ALTER TABLE location ADD COLUMN owner_id text");
            // These task columns are appended after the existing ones, so on an upgraded database
            // their position can differ from the fresh schema; queries should name columns rather
            // than rely on order.
            sQLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN date_start timestamp");
            sQLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN time_start bool");
            sQLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN parent_task_id text");
            sQLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN task_dnd_order text");
            sQLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN assignee text");
            sQLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN assigner text");
            sQLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN pending bool");
            // note_sync and note receive the same creator and editor columns, so both tables keep
            // the shared note columns of the fresh schema.
            sQLiteDatabase.execSQL("ALTER TABLE note_sync ADD COLUMN creator_id text");
            sQLiteDatabase.execSQL("ALTER TABLE note_sync ADD COLUMN last_editor_id text");
            sQLiteDatabase.execSQL("ALTER TABLE note ADD COLUMN creator_id text");
            sQLiteDatabase.execSQL("ALTER TABLE note ADD COLUMN last_editor_id text");
            // After the version-4 changes, this turns on debug logging and stores
            // sync.must_upgrade as true. onCreate sets neither, so only a database upgraded across
            // version 4 records this preference.
            RTMApplication rTMApplication = RTMApplication.instance;
            RTMApplication.debugLogging = true;
            rTMApplication.putPreference(Boolean.TRUE, "sync.must_upgrade");
        }
        // Version-5 step: adds the generated-from columns to four tables. series_reminder exists
        // at this point because the version-4 step created it.
        if (i < 5 && i6 >= 5) {
            sQLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN task_generated_from_id text");
            sQLiteDatabase.execSQL("ALTER TABLE note_sync ADD COLUMN note_generated_from_id text");
            sQLiteDatabase.execSQL("ALTER TABLE note ADD COLUMN note_generated_from_id text");
            sQLiteDatabase.execSQL("ALTER TABLE series_reminder ADD COLUMN generated_from_id text");
        }
        // Version-6 step: adds the favorite table and its index. IF NOT EXISTS makes both
        // statements do nothing when they are already present.
        if (i < 6 && i6 >= 6) {
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS favorite (version integer primary key autoincrement, id text, ctx_type text, ctx_id text, prev_id text, date_created timestamp, date_last_modified timestamp, date_deleted timestamp)");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS favorite_idx on favorite(id)");
        }
        // Version-7 step: attachment is created without generated_from_id, which the version-8
        // step then adds, so the two steps must run in this order.
        if (i < 7 && i6 >= 7) {
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS attachment (version integer primary key autoincrement, id text, series_id text, file_service_id text, external_id text, source text, name text, link text, extra_data text, size integer, delete_file bool, date_created timestamp, date_last_modified timestamp, date_deleted timestamp)");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS attachment_idx on attachment(id)");
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS file_service (version integer primary key autoincrement, id text, owner_id text, account_id text, provider text, name text, access_token text, refresh_token text, extra_data text, last_error text, date_created timestamp, date_last_modified timestamp, date_deleted timestamp)");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS file_service_idx on file_service(id)");
        }
        // Version-8 step, matching the version passed to the superclass. A later schema change
        // needs a new step after this one with the same guard: old version below the new number,
        // target at least that number.
        if (i < 8 && i6 >= 8) {
            sQLiteDatabase.execSQL("ALTER TABLE attachment ADD COLUMN generated_from_id text");
        }
    }
}
