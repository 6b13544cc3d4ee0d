/*
 * Runs one two-way sync of the local SQLite task database with a JSON-over-HTTP service, as a
 * background thread whose run method steps through a numbered phase machine: hello and
 * authentication, upload of pending ops, paging of further reply chunks, commit, then writing the
 * server's objects and id remaps into local tables. The public instance fields carry state between
 * phases and helpers: token, timestamps, the last parsed reply, syncObjects, contactRemaps,
 * changeCount and transactionDepth. All SQL goes through executeStatement, and
 * beginTransaction/endTransaction count nesting so that only the outermost pair issues BEGIN and
 * COMMIT. Progress, results and settings go to the main thread through static handler posts. After
 * a successful run, once more than 600 changes have built up since the last prune, old row
 * versions and old completed tasks are deleted and the database is vacuumed.
 */
package app.sync.error;

import app.config.Endpoints;
import static database.SqlOperation.kCOMMAND;
import static database.SqlOperation.kDELETE;
import static database.SqlOperation.kINSERT;
import static database.SqlOperation.kSELECT;
import static database.SqlOperation.kUPDATE;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.SettingsFragments.RTMSettingsGeneralF;
import com.zenderex.MobileRTM.SettingsFragments.RTMSettingsTasksF;

import app.qualedex.AppUtils;
import app.qualedex.AppUtils2;
import app.qualedex.TaggedValue;

import app.model.FixedContext;
import app.model.ItemBase;
import app.model.Note;
import app.model.Participant;
import app.model.Task;
import app.model.TagProperty;

import app.tasks.AppDataSync;
import app.tasks.sort.SortSetting;

import codec.Crypto;

import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.SqlOperation;


import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;


import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import text.StringUtils;

import time.Timestamp;

/**
 * Extends Thread so that start() runs the whole sync off the main thread; the helper methods share
 * the public fields below, so they are meant to be called from within run on this thread.
 */
public final class JsonSyncEngine extends Thread
{
	/**
	 * run calls tryAcquire first and returns at once when it fails, and calls tryRelease in its
	 * finally block, so the permit is given back on normal ends, early breaks and exceptions
	 * alike.
	 */
	public static final AppDataSync SYNC_PERMITS = new AppDataSync(10);

	/**
	 * Both statics must be set before a run for any message or setting to reach the main thread;
	 * postMessage and postSetting silently do nothing while either is null.
	 */
	public static RTMApplication application = null;
	public static Handler mainHandler = null;

	public final OkHttpClient httpClient;
	public final ObjectMapper jsonMapper = new ObjectMapper();
	/**
	 * Current state of the run loop: 0 hello, 1 read hello reply, 2 send sync, 3 read sync reply,
	 * 4 ask for next chunk, 5 read chunk, 6 commit, 7 read commit reply, 8 error, 9 done.
	 */
	public int phase = 0;
	/**
	 * Incremented before use in buildRequest, so after reset the first request carries cid 1, the
	 * next cid 2, and so on.
	 */
	public int commandId = 0;
	/**
	 * Session token from the hello reply's tok field; buildRequest adds it to every later request
	 * while it is non-null.
	 */
	public String token = null;
	/**
	 * reset sets 2; the hello reply then replaces it, and the sync and next requests send it back.
	 */
	public int direction = 0;
	/**
	 * lastTs is what the client already has (0 means a full download); nextTs comes from the hello
	 * reply and is echoed in sync, next and commit.
	 */
	public long lastTs = 0L;
	public long nextTs = 0L;
	/**
	 * chunkSeq is the seq value sent with each next request and, with numChunks from the sync
	 * reply, drives the 0.35 to 0.55 progress range.
	 */
	public int chunkSeq = 0;
	public int numChunks = 0;
	/**
	 * Each counts retries of the whole handshake; they are sent in hello and, once either exceeds
	 * 4, phase 0 stops with error 1002.
	 */
	public int conflictAttempts = 0;
	public int busyAttempts = 0;
	/**
	 * Set when at least one note row was staged into note_sync; gates the copy into note in
	 * insertSyncData and the rebuild of Note objects in phase 7.
	 */
	public boolean hasNotes = false;
	public SQLiteDatabase database = null;
	public String username = null;
    public String password = null;
    public boolean useLegacyAuth = false;
	public boolean pendingAccountSwitch;
    public boolean firstSync;
	/**
	 * Server objects merged from all reply chunks, nested as type, then section such as add or
	 * vanish, then item key; phase 3 creates a fresh map, and phases 6 and 7 refuse to go on while
	 * it is null.
	 */
	public HashMap syncObjects;
	/**
	 * Per-type id remap tables taken from the commit reply's map field (task, list, series,
	 * reminder, note, location, favorite, attachment, file_service); insertSyncData also adds a
	 * contact table of full contact rows keyed by the old key.
	 */
	public HashMap contactRemaps;
    /**
     * Last reply parsed by sendRequest; a failed request leaves the previous reply here, and
     * getResponse reads its first resp element.
     */
    public HashMap response;
	/**
	 * -1 after reset means no error; setErrorCode stores a code here and phase 8 turns any other
	 * value into the final error.
	 */
	public int errorCode;
    public int serverCode;
	/**
	 * Number of rows written or touched in this run; added to the stored sync.changes_since_prune
	 * to decide when to prune.
	 */
	public int changeCount;
	/**
	 * Nesting depth for beginTransaction/endTransaction; BEGIN is issued on 0 to 1 and COMMIT on 1
	 * to 0.
	 */
	public int transactionDepth;
	/**
	 * Versions of the ops rows sent by collectOps; insertSyncData marks exactly these as sent and
	 * acked once the commit reply is applied, then clears the list.
	 */
	public ArrayList opVersions;
	public boolean finished = false;
	public boolean forceFullSync = false;
	public RtmError error = null;
	/**
	 * When true, hello sends check and the run ends right after the hello reply, without syncing
	 * any data.
	 */
	public boolean checkRequested = false;
	/**
	 * Rowid of the last successful INSERT; callers read it right after their insert to fetch that
	 * row's version, so no other INSERT may run in between.
	 */
	public long lastInsertRowId = -1L;

	/**
	 * Posts a SyncEventTask with the code in what and 0 as second argument; run uses codes 2 to 7,
	 * 10, 11, 12 and 14, and reportProgress uses 12.
	 */
	public static void postMessage(int what, Object obj)
	{
		if (application == null || mainHandler == null)
			return;
		mainHandler.post(new SyncEventTask(what, 0, obj));
	}

	/**
	 * persist is not passed on: the lambda writes value under column through putPreference on the
	 * main thread, so the write happens after this returns.
	 */
	public static void postSetting(String column, Object value, boolean persist)
	{
		if (application == null || mainHandler == null)
			return;
		mainHandler.post(() -> application.putPreference(value, column));
	}

	/**
	 * Progress is a fraction from 0 to 1, posted as code 12 with a boxed Double.
	 */
	public static void reportProgress(double progress)
	{
		postMessage(12, Double.valueOf(progress));
	}

	/**
	 * Binds args in order to the 1-based SQLite placeholders; Booleans are stored as the text true
	 * or false, which the SELECT path of executeStatement turns back into Boolean, a Timestamp
	 * binds its millis, and any unlisted type binds NULL. Returns false for a null statement or
	 * null args, so an INSERT or bound UPDATE must pass an array.
	 */
	public static boolean bindArgs(SQLiteStatement compiled_statement, Object[] args)
	{
		if (compiled_statement == null || args == null)
			return false;
		int arg_index = 1;
		for (Object arg : args) {
			if (arg == null)
				compiled_statement.bindNull(arg_index);
			else if (arg instanceof String)
				compiled_statement.bindString(arg_index, (String)arg);
			else if (arg instanceof Long)
				compiled_statement.bindLong(arg_index, ((Long)arg).longValue());
			else if (arg instanceof Integer)
				compiled_statement.bindLong(arg_index, ((Integer)arg).longValue());
			else if (arg instanceof Double)
				compiled_statement.bindDouble(arg_index, ((Double)arg).doubleValue());
			else if (arg instanceof Boolean)
				compiled_statement.bindString(arg_index, arg.toString());
			else if (arg instanceof Timestamp)
				compiled_statement.bindLong(arg_index, ((Timestamp)arg).millis);
			else if (arg instanceof byte[])
				compiled_statement.bindBlob(arg_index, (byte[])arg);
			else
				compiled_statement.bindNull(arg_index);
			arg_index++;
		}
		return true;
	}

	/**
	 * Builds the add, update and delete maps that every object type in the sync request carries;
	 * collectOps makes one per type and applyOps fills them.
	 */
	public static HashMap newOpMap()
	{
		return AppUtils.mapOf("add", new HashMap(), "update", new HashMap(), "delete", new HashMap());
	}

	/**
	 * Converts millis to fractional seconds, e.g. 1500 ms gives 1.5; null stays null so the column
	 * binds NULL.
	 */
	public static Double toSeconds(Timestamp date)
	{
		return date == null ? null : Double.valueOf((double)date.millis / 1000.0D);
	}

	/**
	 * Tables keep several versions per id; for table list and column id this selects version and
	 * id AS thing_id of only the highest version of each id, which pruneTable uses to delete
	 * everything below it.
	 */
	public static String latestVersionIdsQuery(String table, String idColumn)
	{
		return StringUtils.finish(StringUtils.builder("SELECT t1.version, t1.", idColumn, " AS thing_id FROM ", table, " t1 INNER JOIN (SELECT ").append(idColumn).append(", MAX(version) AS max_version FROM ").append(table).append(" GROUP BY ").append(idColumn).append(") AS latest ON latest.").append(idColumn).append(" = t1."), idColumn, " AND latest.max_version  = t1.version");
	}

	/**
	 * Same join as latestVersionIdsQuery but returns whole latest rows, limited to the ids joined
	 * by commas straight into the IN clause.
	 */
	public static String latestRowsQuery(String table, String idColumn, ArrayList ids)
	{
		String idList = AppUtils.joinCollection(ids, ",");
		return StringUtils.builder("SELECT t1.* FROM ", table, " t1 INNER JOIN (SELECT ", idColumn, ", MAX(version) AS max_version FROM ").append(table).append(" WHERE ").append(idColumn).append(" IN (").append(idList).append(") GROUP BY ").append(idColumn).append(") AS latest ON latest.").append(idColumn).append(" = t1.").append(idColumn).append(" AND latest.max_version  = t1.version").toString();
	}

	/**
	 * Combines a fixed client and protocol prefix with Build.MODEL and Build.VERSION.RELEASE into
	 * the User-Agent header value.
	 */
	public static String userAgent()
	{
		return StringUtils.concat5("MobileRTM/4.9.0 (Android, ", Build.MODEL, "/", Build.VERSION.RELEASE, ") SyncProto/8");
	}

	/**
	 * Connect, write and read timeouts are each 90 seconds, so a stalled request can hold the sync
	 * for up to that long per stage.
	 */
	public JsonSyncEngine()
	{
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(90L, TimeUnit.SECONDS);
		builder.writeTimeout(90L, TimeUnit.SECONDS);
		builder.readTimeout(90L, TimeUnit.SECONDS);
		httpClient = builder.build();
		setName("RTMJSONSyncEngine");
	}

	/**
	 * Serializes p to JSON, posts it as the form field req and parses the reply into a HashMap
	 * stored in response. An exception anywhere gives error 1001 and false; a non-2xx status or a
	 * body that is not valid JSON leaves r null and gives error 1002. Callers still call
	 * setErrorCode on false, since setFailure alone does not change phase.
	 */
	public final boolean sendRequest(HashMap p) {
        HashMap r = null;
        InputStream istream = null;
        Response response = null;

        try {
            long time = System.currentTimeMillis();
            // The current time in millis goes into the zx parameter, so each request URL differs
            // from the last one.
            String urlString = String.format(Locale.ENGLISH, "https://%s/sync/android/?zx=%d", "www.tasksync.example", time).trim();

            String jsonString = null;
            StringWriter writer = new StringWriter();

            try {
                // A failed serialization leaves jsonString null; the throw below then sends
                // control to the outer catch, giving error 1001.
                jsonMapper.writeValue(writer, p);
                jsonString = writer.toString();
            } catch (Exception ignored) {
            }
            if (jsonString == null)
                throw new NullPointerException("value == null");

            // form-encode the single "req" field
            FormBody formBody = new FormBody.Builder().add("req", jsonString).build();

            Request.Builder requestBuilder = new Request.Builder();
            // Both the URL and the Host header pass through Endpoints before use, so the request
            // goes wherever Endpoints maps them.
            requestBuilder.url(Endpoints.rewrite(urlString));
            requestBuilder.addHeader("User-Agent", userAgent());
            requestBuilder.addHeader("Accept-Encoding", "gzip");
            requestBuilder.addHeader("Connection", "keep-alive");
            requestBuilder.addHeader("Host", Endpoints.host("www.tasksync.example"));
            requestBuilder.method("POST", formBody);
            Request request = requestBuilder.build();

            try {
                response = httpClient.newCall(request).execute();

                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    istream = responseBody.source().inputStream();
                    String content_encoding = response.header("Content-Encoding");
                    // Because Accept-Encoding is set by hand, OkHttp does not unzip the body
                    // itself; it is wrapped here only when the server says gzip.
                    if ("gzip".equals(content_encoding))
                        istream = new GZIPInputStream(istream);
                    r = jsonMapper.readValue(istream, HashMap.class);
                }
            } catch (JsonParseException tne) {
                // no usable response; reported below
            } catch (JsonMappingException ioe) {
                // no usable response; reported below
            } finally {
                // Closes the stream and body on every path, including parse failures, so the
                // connection can be reused.
                try {
                    if (istream != null)
                        istream.close();
                    if ((response != null) && (response.body() != null))
                        response.body().close();
                } catch (Exception stream_e) {
                }
            }

        } catch (Exception e) {
            AppUtils.logException("RTMJSONSyncEngine", "SendRequest failed", e);
            setFailure(new RtmError(1001));
            return false;
        }

        if (r == null) {
            setFailure(new RtmError(1002));
        } else {
            this.response = r;
        }

		return r != null;
	}

	/**
	 * For one object type, loads the latest stored row of each pending op's id and files it into
	 * objs' add, update or delete map by op code 0, 1 or 2. For task it also returns a map of task
	 * ids, series ids and series ids per op kind, used by collectOps for tags and locations; other
	 * types, or tasks with no stored rows, give null. Any exception leaves the maps partly filled.
	 */
	public final HashMap applyOps(HashMap objs, HashMap ops, String objName) {
		if (objs == null)
			return null;

		// tag_props rows are keyed by name, not by id, both in the query and when reading the key
		// from each row.
		boolean isTag = (objName.equals("tag_props"));
		ArrayList ids = new ArrayList(ops.size());
		for (Object opEntry : ops.values())
			ids.add(((HashMap)opEntry).get("id"));
		ArrayList rows;
		if (isTag)
			rows = queryLatestRows(objName, "name", ids);
		else
			rows = queryLatestRows(objName, "id", ids);

		HashMap adds = AppUtils.getMap("add", objs);
		HashMap updates = AppUtils.getMap("update", objs);
		HashMap deletes = AppUtils.getMap("delete", objs);

		HashMap seriesOps = null;
		String seriesName = null;
		boolean isTasks = false;
		try {
			if (rows != null) {
				if (rows.size() > 0 && objName.equals("task")) {
					isTasks = true;
					seriesOps = AppUtils.mapOf("task", new HashMap(), "series", new HashMap(), "add", new HashMap(), "update", new HashMap(), "delete", new HashMap());
				}
				for (Iterator it = rows.iterator(); it.hasNext(); ) {
					HashMap obj = (HashMap)it.next();

					String key = (String)obj.get(isTag ? "name" : "id");

					if (isTasks) {
						AppUtils.getMap("task", seriesOps).put(key, Boolean.TRUE);

						// Read on every row and kept for the switch below, so a task row with no
						// series_id adds nothing to the per-op series sets.
						seriesName = (String)obj.get("series_id");
						AppUtils.getMap("series", seriesOps).put(seriesName, Boolean.TRUE);
					}

					// collectOps keys ops as the id wrapped in single quotes, so the same quoting
					// is rebuilt here; a plain id would find nothing.
					HashMap op = (HashMap)ops.get("'" + key + "'");

					// task_dnd_order is stored as JSON text and is parsed back into a map so the
					// request carries it as an object.
					Object dndOrder = obj.get("task_dnd_order");
					if (dndOrder != null)
						obj.put("task_dnd_order", AppUtils.mapFromJson((String)dndOrder));

					// Stays -1 when no op matches or it lacks op; such rows reach neither add,
					// update nor delete, though tasks still appear in the task and series sets.
					int opValue = -1;
					if (op != null)
						opValue = AppUtils.getInt(op, "op", -1);

					switch (opValue) {
						case 0:
							adds.put(key, obj);
							if (seriesName != null)
								AppUtils.getMap("add", seriesOps).put(seriesName, Boolean.TRUE);
							break;
						case 1:
							updates.put(key, obj);
							if (seriesName != null)
								AppUtils.getMap("update", seriesOps).put(seriesName, Boolean.TRUE);
							break;
						case 2:
							deletes.put(key, obj);
							if (seriesName != null)
								AppUtils.getMap("delete", seriesOps).put(seriesName, Boolean.TRUE);
							break;
					}
				}
			}
		} catch (Exception e) {
		}

		return seriesOps;
	}

	/**
	 * Replies look like {"resp":[{...}]}; buildRequest sends one request per call, so the first
	 * element is its answer. Returns null with no reply, no resp list or an empty one.
	 */
	public final HashMap getResponse() {
		if (response == null) {
			return null;
		}

		ArrayList r = (ArrayList)response.get("resp");
		if (r != null && r.size() > 0) {
			return (HashMap)r.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Drives the phase machine until it reaches a final state or the thread is interrupted. Inside
	 * the switch, continue starts the next loop turn with the new phase, while break leaves the
	 * switch and the break after it ends the loop; cases 8 with an error, 9 and unknown phases end
	 * the loop. After the loop come pruning, result messages and the permit release.
	 */
	@Override
	public final void run()
	{
		if (!SYNC_PERMITS.tryAcquire())
			return;
		try {

		// Code 2 with this engine marks the start; the same code with null is posted at the end.
		postMessage(2, this);

		postMessage(3, null);

		// Labelled block, so break sync below can skip the whole phase loop when the database
		// cannot be opened and go straight to cleanup and result posting.
		sync:
		if (application != null)
		{
			ConnectivityManager conn_manager = (ConnectivityManager)application.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network_info = null;
			if (conn_manager != null)
				network_info = conn_manager.getActiveNetworkInfo();
			// Without an active connected network the run fails with 1001 and never sends a
			// request.
			if (conn_manager != null && network_info != null && network_info.getState() == NetworkInfo.State.CONNECTED)
			{
				reset();

				try
				{
					// note_sync is a staging table for notes received in this run; emptying it
					// first keeps notes from earlier runs out of this run's copy into note.
					database = DatabaseHolder.writer.dbHelper.getWritableDatabase();

					beginTransaction();
					executeStatement(database, "DELETE FROM note_sync", SqlOperation.kDELETE, null, null);
					endTransaction();
				}
				catch (Exception e)
				{
					e.toString();
					break sync;
				}

				// Must follow reset, which clears username and password unless an account switch
				// is pending; loadAccount then fills them and lastTs.
				loadAccount();

				// A forced full sync asks for everything from timestamp 0 after wiping all synced
				// tables.
				if (forceFullSync) {
					lastTs = 0;
					clearDatabase();
				}

				// Code 5 carries whether this is a full download, i.e. lastTs is 0.
				postMessage(5, (lastTs == 0) ? Boolean.TRUE : Boolean.FALSE);

				reportProgress(0.10);
				while (!isInterrupted())
				{
					switch (phase)
					{
						case 0:
						{
							// No credentials means error 1003 and the run goes to phase 8 without
							// touching the network.
							Serializable auth = buildAuth();
							if (auth == null) {
								setErrorCode(1003);
								continue;
							}
							// Up to five tries per counter (values 0 to 4); e.g. after the fifth
							// busy reply busyAttempts is 5 and the next turn ends with 1002.
							if (busyAttempts <= 4 && conflictAttempts <= 4) {
								HashMap gcmExtra = new HashMap(1);
								gcmExtra.put("gcm_token", RTMApplication.authToken);
								// The hello request carries credentials, lastTs, direction 2, the
								// check flag, the gcm_token extra and both retry counters.
								if (!sendRequest(buildRequest("hello", AppUtils.mapOf("auth", auth, "last_ts", Long.valueOf(lastTs), "direction", Integer.valueOf(2), "check", Boolean.valueOf(checkRequested), "extra", gcmExtra, "conflict_attempt", Integer.valueOf(conflictAttempts), "busy_attempt", Integer.valueOf(busyAttempts))))) {
									setErrorCode(1001);
									continue;
								}
								phase = 1;
								reportProgress(0.15);
								continue;
							}
							setErrorCode(1002);
							continue;
						}
						case 1:
						{
							HashMap r = getResponse();
							if (r != null) {
								Object stat = r.get("stat");
								if (stat != null && ((String) stat).equals("ok")) {
									HashMap rsp = (HashMap) r.get("rsp");
									// Busy server: waits busyAttempts times please_wait seconds
									// and retries hello; e.g. the second busy reply with
									// please_wait missing uses 5, so 2 × 5 = 10 s. An interrupt
									// during the sleep is re-flagged so the loop condition ends
									// the run.
									if (AppUtils.getBoolean("busy", rsp)) {
										this.busyAttempts++;
										int please_wait = AppUtils.getInt(rsp, "please_wait", 0);
										if (please_wait == 0)
											please_wait = 5;
										try {
											//Sleep for please_wait which is in seconds
											Thread.sleep(this.busyAttempts * please_wait * 1000);
										} catch (Exception e) {
											if (e instanceof InterruptedException)
												Thread.currentThread().interrupt();
										}
										this.phase = 0;
										continue;
									}
									// These hello fields drive the rest of the run: tok goes into
									// later requests, last_ts and next_ts into sync, next and
									// commit, and extra.code into serverCode.
									this.token = AppUtils.getStringOrDefault(rsp, "tok", null);
									this.lastTs = AppUtils.getLong("last_ts", rsp);
									this.nextTs = AppUtils.getLong("next_ts", rsp);
									this.direction = AppUtils.getInt(rsp, "direction", 0);
									HashMap extra = (HashMap) rsp.get("extra");
									this.serverCode = AppUtils.getInt(extra, "code", 0);
									// A last_ts of 0 from the server marks a first sync, reported
									// in the final result and as code 4.
									if (this.lastTs == 0)
										this.firstSync = true;
									postMessage(11, extra);
									postMessage(4, firstSync);
									reportProgress(0.20);

									// In check mode a serverCode of 1005 to 1010 ends the run
									// without an error; any other value, 0 included, becomes the
									// error code.
									if (this.checkRequested) {
										int code = this.serverCode;
										if (code != 1005 && code != 1006 && code != 1007 && code != 1008 && code != 1009 && code != 1010) {
											setErrorCode(code);
											continue;
										}
										this.phase = 9;
										continue;
									}
									this.phase = 2;
									continue;
								}

								// Server errors map to local codes: 403 to 1004, 600 to 1005, 610
								// to 1009, 620 to 1013, 630 to 1012, 800 to 1017, others to 1002;
								// for 600 to 630 and 800 the reply's extra is posted as code 11
								// first. A reply with neither ok nor err also gives 1002.
								int err_code = AppUtils.getInt(r, "err", 0);
								if (err_code != 0) {
									if (err_code == 600 || err_code == 610 || err_code == 620 || err_code == 630 || err_code == 800)
										postMessage(11, (HashMap)r.get("extra"));

									int err_to_use;
									switch (err_code) {
										case 403:
											err_to_use = 1004;
											break;
										case 600:
											err_to_use = 1005;
											break;
										case 610:
											err_to_use = 1009;
											break;
										case 620:
											err_to_use = 1013;
											break;
										case 630:
											err_to_use = 1012;
											break;
										case 800:
											err_to_use = 1017;
											break;
										default:
											err_to_use = 1002;
											break;
									}

									setErrorCode(err_to_use);
									continue;
								}
								setErrorCode(1002);
								continue;
							}
							setErrorCode(1002);
							continue;
						}
						case 2:
						{
							reportProgress(0.25);

							HashMap ops = collectOps();

							// Uploads pending local changes gathered by collectOps together with
							// both timestamps, the direction and the completed-tasks window
							// setting (default 1m).
							if (!sendRequest(buildRequest("sync", AppUtils.mapOf("last_ts", Long.valueOf(lastTs), "next_ts", Long.valueOf(nextTs), "direction", Integer.valueOf(direction), "completed", application.getSetting("1m", "set.sync.completed"), "objs", ops)))) {
								setErrorCode(1001);
								continue;
							}
							phase = 3;
							reportProgress(0.35);
							continue;
						}
						case 3:
						{
							HashMap r = getResponse();

							Object stat = r.get("stat");
							if (stat != null && ((String) stat).equals("ok")) {
								HashMap rsp = (HashMap) r.get("rsp");
								// A conflict restarts from hello after 500 ms with
								// conflictAttempts raised, so the server sees the retry count and
								// the handshake is repeated.
								Boolean has_conflict = (Boolean) rsp.get("conflict");
								if ((has_conflict != null) && has_conflict.booleanValue()) {
									conflictAttempts++;
									try {
										Thread.sleep(500L);
									} catch (Exception e) {
										if (e instanceof InterruptedException)
											Thread.currentThread().interrupt();
									}
									phase = 0;
									continue;
								}
								// A fresh map per sync reply, so objects from an attempt that
								// ended in conflict do not leak into this one.
								syncObjects = new HashMap();
								applyServerObjects((HashMap) rsp.get("objs"));
								boolean more = (Boolean) rsp.get("more");
								numChunks = AppUtils.getInt(rsp, "num_chunks", 0);
								if (!more) {
									phase = 6;
									continue;
								}
								// Chunks are asked for from seq 1; the post-increment in phase 4
								// sends 1, then 2, and so on.
								chunkSeq = 1;
								phase = 4;
								continue;
							}
							setErrorCode(1002);
							continue;
						}
						case 4:
						{
							if (!sendRequest(buildRequest("next", AppUtils.mapOf("last_ts", Long.valueOf(lastTs), "next_ts", Long.valueOf(nextTs), "direction", Integer.valueOf(direction), "seq", Integer.valueOf(chunkSeq++))))) {
								setErrorCode(1001);
								continue;
							}
							phase = 5;
							// chunkSeq is already incremented here; e.g. with numChunks 4 and seq
							// 1 just sent, 2/4 × 0.2 + 0.35 = 0.45, reaching 0.55 when chunkSeq
							// equals numChunks.
							reportProgress((double) chunkSeq / ((double) numChunks * 1.0D) * 0.20000000000000007D + 0.35);
							continue;
						}
						case 5:
						{
							HashMap r = getResponse();
							Object stat = r.get("stat");
							if (stat != null && ((String) stat).equals("ok")) {
								HashMap rsp = (HashMap) r.get("rsp");
								// Each chunk is merged into the same syncObjects, so earlier
								// chunks are kept.
								applyServerObjects((HashMap) rsp.get("objs"));
								boolean more = (Boolean) rsp.get("more");
								if (!more) {
									phase = 6;
									continue;
								} else {
									phase = 4;
									continue;
								}
							}
							setErrorCode(1002);
							continue;
						}
						case 6:
						{
							// Commit echoes both timestamps and, only when the
							// extra-settings-changed flag is set, adds the user's task defaults
							// and start view.
							if (syncObjects != null) {
								HashMap extra = AppUtils.mapOf("last_ts", Long.valueOf(lastTs), "next_ts", Long.valueOf(nextTs));
								if (((Boolean) application.getSetting(Boolean.FALSE, "sExtraSettingsChangedSinceSync")).booleanValue()) {
									RTMApplication app = application;
									HashMap dndExtras = new HashMap(3);
									// The stored sort order key (default 0) is translated by
									// SortSetting.remapKey before being sent.
									dndExtras.put("default_sort_order", Integer.valueOf(SortSetting.remapKey((String) app.getSetting("0", "set.tasks.sortorder"))));
									String default_list = (String) app.getSetting(app.getDefaultListId(), "set.tasks.list");
									if (default_list != null)
										dndExtras.put("default_list", default_list);
									// The local value never is sent as an empty due date; other
									// values, default today, go as they are.
									String default_due_date = (String) app.getSetting("today", "set.tasks.duedate");
									if (default_due_date.equals("never"))
										default_due_date = "";
									dndExtras.put("default_due_date", default_due_date);
									ArrayList default_fields = new ArrayList(10);
									// default_fields is a bit mask (default 6); each
									// DEFAULT_FIELDS key whose bits are all set adds its name,
									// e.g. with mask 6 a key of 2 or 4 passes and a key of 1 does
									// not.
									int default_fields_flag = ((Integer) app.getSetting(Integer.valueOf(6), "set.tasks.default_fields")).intValue();
									for (Integer flag : RTMSettingsTasksF.DEFAULT_FIELDS.keySet()) {
										if ((default_fields_flag & flag.intValue()) == flag.intValue())
											default_fields.add(RTMSettingsTasksF.DEFAULT_FIELDS.get(flag));
									}
									dndExtras.put("default_fields", default_fields);
									RTMApplication launchApp = RTMApplication.instance;
									String launchType = (String) launchApp.getSetting(null, "set.launch.type_v2");
									String startView;
									if (launchType == null) {
										startView = null;
									} else {
										String str;
										// Known launch types become view names; a value that
										// matches none is sent unchanged.
										if (launchType.equals(RTMSettingsGeneralF.launchTypeValue(2)))
											str = "inbox";
										else if (launchType.equals(RTMSettingsGeneralF.launchTypeValue(3)))
											str = "allTasks";
										else if (launchType.equals(RTMSettingsGeneralF.launchTypeValue(4)))
											str = "today";
										else if (launchType.equals(RTMSettingsGeneralF.launchTypeValue(5)))
											str = "tomorrow";
										else if (launchType.equals(RTMSettingsGeneralF.launchTypeValue(6)))
											str = "thisWeek";
										else if (launchType.equals(RTMSettingsGeneralF.launchTypeValue(7)))
											str = "given";
										else if (launchType.equals(RTMSettingsGeneralF.launchTypeValue(10)))
											str = "list";
										else if (launchType.equals(RTMSettingsGeneralF.launchTypeValue(11)))
											str = "smartList";
										else if (launchType.equals(RTMSettingsGeneralF.launchTypeValue(12)))
											str = "contact";
										else if (launchType.equals(RTMSettingsGeneralF.launchTypeValue(13)))
											str = "tag";
										else if (launchType.equals(RTMSettingsGeneralF.launchTypeValue(14)))
											str = "location";
										else
											str = launchType;
										String suffix;
										// Launch types that use a list id get a dash and the
										// stored list id appended, e.g. list plus abc gives
										// list-abc; others get an empty suffix.
										if (RTMSettingsGeneralF.usesListId(launchType)) {
											suffix = (String) launchApp.getSetting(null, "set.launch.list");
											if (suffix != null)
												suffix = "-".concat(suffix);
										} else {
											suffix = "";
										}
										startView = str + suffix;
									}
									dndExtras.put("start_view", startView);
									dndExtras.put("use_smart_add", (Boolean)app.getSetting(Boolean.TRUE, "set.tasks.date_detection"));
									extra.put("extra", dndExtras);
								}
								if (!sendRequest(buildRequest("commit", extra))) {
									setErrorCode(1001);
									continue;
								}
								phase = 7;
								continue;
							}
							// Reaching commit without any merged server objects is treated as a
							// network failure, 1001.
							setErrorCode(1001);
							continue;
						}
						case 7:
						{
							HashMap r = getResponse();
							Object stat = r.get("stat");
							if ((syncObjects != null) && (stat != null) && (((String) stat).equals("ok"))) {
								HashMap rsp = (HashMap) r.get("rsp");
								Boolean has_conflict = (Boolean) rsp.get("conflict");
								if ((has_conflict != null) && has_conflict.booleanValue()) {
									conflictAttempts++;
									// Conflict at commit: the staged notes are dropped, since the
									// hello, sync and chunk cycle will stage them again, and the
									// run restarts after 500 ms.
									executeStatement(database, "DELETE FROM note_sync", SqlOperation.kDELETE, null, null);
									try {
										Thread.sleep(500L);
									} catch (Exception e) {
										if (e instanceof InterruptedException)
											Thread.currentThread().interrupt();
									}
									phase = 0;
									continue;
								}
								// The reply's map holds server-assigned ids for objects created
								// locally; insertSyncData applies them after writing all server
								// objects.
								contactRemaps = AppUtils.getMap("map", rsp);
								insertSyncData(rsp);

								// Rebuilds Note objects from the staged rows into syncObjects'
								// notes by section; ordering by version lets a later version of an
								// id overwrite an earlier one in sectionmap.
								if (hasNotes && syncObjects != null) {
									ArrayList rows = queryList(this.database, "SELECT id, task_series_id, title, date_created, date_last_modified, date_deleted, is_compressed, section, creator_id, last_editor_id, note_generated_from_id FROM note_sync ORDER BY version ASC", null);
									if ((rows != null) && (rows.size() != 0)) {
										HashMap notesmap = (HashMap) syncObjects.get("notes");
										if (notesmap == null) {
											notesmap = new HashMap();
											syncObjects.put("notes", notesmap);
										}
										Iterator rowIt = rows.iterator();
										while (rowIt.hasNext()) {
											HashMap row = (HashMap) rowIt.next();
											String section = (String) row.get("section");
											HashMap sectionmap = (HashMap) notesmap.get(section);
											if (sectionmap == null) {
												sectionmap = new HashMap();
												notesmap.put(section, sectionmap);
											}
											// Rows are marked not loaded before conversion, so
											// every rebuilt Note has loaded set to false.
											row.put("is_loaded", Boolean.FALSE);
											Note note = new Note();
											note.id = AppUtils.getStringOrDefault(row, "id", null);
											note.seriesId = AppUtils.getStringOrDefault(row, "task_series_id", null);
											note.title = AppUtils.getStringOrDefault(row, "title", null);
											note.content = AppUtils.getStringOrDefault(row, "content", null);
											note.dateCreated = ItemBase.dateFromSeconds(AppUtils.getDouble("date_created", row));
											note.dateLastModified = ItemBase.dateFromSeconds(AppUtils.getDouble("date_last_modified", row));
											note.dateDeleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_deleted", row));
											note.compressed = AppUtils.getBoolean("is_compressed", row);
											note.compressedContent = null;
											note.loaded = AppUtils.getBoolean("is_loaded", row);
											note.sourceId = AppUtils.getStringOrDefault(row, "creator_id", null);
											note.sourceName = AppUtils.getStringOrDefault(row, "last_editor_id", null);
											// Drops any entry for this id from Note.cache before
											// the new Note object is stored.
											Note.cache.remove(note.id);
											note.genFrom = AppUtils.getStringOrDefault(row, "note_generated_from_id", null);
											sectionmap.put((String) row.get("id"), note);
										}
									}
								}
								phase = 9;
								reportProgress(0.90);
								continue;
							}
							setErrorCode(1001);
							continue;
						}
						// An errorCode still at -1 is not treated as a failure and the run
						// finishes as in phase 9.
						case 8:
						{
							if (errorCode != -1) {
								setFailure(new RtmError(errorCode));
								break;
							}
							phase = 9;
							continue;
						}
						case 9:
							reportProgress(0.95);
							break;
						default:
							break;
					}
					break;
				}
			} else {
				setFailure(new RtmError(1001));
			}
		}
		// An interrupted run drops the database reference and skips pruning and result messages;
		// only the final code 2 post and the permit release follow.
		if (isInterrupted()) {
			try {
				if (database != null) {
					database = null;
				}
			} catch (SQLiteException e) {
				AppUtils.logException("RTMJSONSyncEngine", "databaseCleanup: caught exception", e);
			}

		} else {
			// Pruning is considered only after an incremental sync, when lastTs is above 0.
			if (lastTs > 0) {
				Object o = application.getSetting(null, "sync.changes_since_prune");
				int changes_since_prune = o != null ? ((Integer)o).intValue() : 0;
				int new_changes_since_prune = this.changeCount + changes_since_prune;

				// E.g. 550 stored changes plus 80 from this run gives 630, above 600, so the
				// tables are pruned and the counter restarts at 0; with 500 stored, 580 would be
				// stored instead.
				if (new_changes_since_prune > 600) {

					changeCount = 0;

					if (database == null) {
						database = DatabaseHolder.writer.dbHelper.getWritableDatabase();
					}

					// One outer transaction covers all prune deletes; the nested begin for
					// completed tasks only raises the depth, so COMMIT happens at the final
					// endTransaction.
					beginTransaction();

					pruneTable("list");
					pruneTable("note");

					// Pages through the latest version of each task 100 at a time and deletes
					// older versions of those tasks and their participants. Deleting only older
					// versions leaves the set of latest rows unchanged, so OFFSET paging stays
					// aligned; a page of fewer than 100 rows, or a failed query, ends the loop.
					for (int offset = 0; ; offset += 100) {

						final int batchSize = 100;

						String selectSql = "SELECT t1.version, t1.id AS thing_id FROM task t1 INNER JOIN (SELECT id, MAX(version) AS max_version FROM task GROUP BY id) AS latest ON latest.id = t1.id AND latest.max_version = t1.version ORDER BY t1.version ASC LIMIT 100 OFFSET " + offset;
						ArrayList batch = queryList(database, selectSql, null);
						int count = 0;

						if (batch != null) {

							ArrayList sqlQueries = new ArrayList(batchSize);
							ArrayList sqlSubqueriesParticipant = new ArrayList(batchSize);
							// One argument list serves both statements because each clause in
							// either list takes the same id and version pair.
							ArrayList batchArgs = new ArrayList(batchSize * 2);

							int pending = 0;
							for (Iterator rowIt = batch.iterator(); rowIt.hasNext(); ) {
								HashMap map = (HashMap)rowIt.next();

								sqlQueries.add("(id = ? AND version < ?)");

								sqlSubqueriesParticipant.add("(id = ? AND task_version < ?)");

								batchArgs.add(map.get("thing_id"));
								batchArgs.add(map.get("version"));

								pending++;

								// Flushes when 100 clauses have built up, so one statement never
								// holds more than 200 bound values.
								if (pending == batchSize) {

									String sqlQuery1 = "DELETE FROM task WHERE " + AppUtils.joinCollection(sqlQueries, " OR ");
									String sqlQuery2 = "DELETE FROM task_participant WHERE " + AppUtils.joinCollection(sqlSubqueriesParticipant, " OR ");

									executeStatement(database, sqlQuery1, kDELETE, batchArgs.toArray(), null);
									executeStatement(database, sqlQuery2, kDELETE, batchArgs.toArray(), null);

									count += sqlQueries.size();

									sqlQueries.clear();
									sqlSubqueriesParticipant.clear();
									batchArgs.clear();
									pending = 0;
								}
							}
							if (sqlQueries.size() > 0) {

								String sqlQuery1 = "DELETE FROM task WHERE " + AppUtils.joinCollection(sqlQueries, " OR ");
								String sqlQuery2 = "DELETE FROM task_participant WHERE " + AppUtils.joinCollection(sqlSubqueriesParticipant, " OR ");

								executeStatement(database, sqlQuery1, kDELETE, batchArgs.toArray(), null);
								executeStatement(database, sqlQuery2, kDELETE, batchArgs.toArray(), null);

								count += sqlQueries.size();
							}
						}
						if (count < batchSize)
							break;
					}
					pruneTable("location");
					pruneTable("task_series_location");

					String sql;

					//Delete Tags
					{
						// Same pruning for tags: older tag versions of each series, and
						// task_series_tag rows whose task_series_version is below the latest.
						sql = latestVersionIdsQuery("tag", "task_series_id");
						ArrayList rows = queryList(database, sql, null);
						if (rows != null) {
							ArrayList clauseWhere = new ArrayList(rows.size());
							ArrayList clauseNot = new ArrayList(rows.size());
							ArrayList clauseArgs = new ArrayList(rows.size() * 2);

							Iterator rowIt = rows.iterator();
							while (rowIt.hasNext()) {
								HashMap map = (HashMap)rowIt.next();
								clauseWhere.add("(task_series_id = ? AND version < ?)");
								clauseNot.add("(task_series_id = ? AND task_series_version < ?)");
								clauseArgs.add(map.get("thing_id"));
								clauseArgs.add(map.get("version"));
							}
							executeBatchedDeletes(clauseWhere, clauseArgs, "tag");
							executeBatchedDeletes(clauseNot, clauseArgs, "task_series_tag");
						}
					}

					//Pruning completed tasks
					if (database == null) {
						database = DatabaseHolder.writer.dbHelper.getWritableDatabase();
					}

					// The cut-off for completed tasks is counted back from the Timestamp returned
					// by getFilterQuery.
					Timestamp today = application.getFilterQuery();

					String completed = (String) application.getSetting("1m", "set.sync.completed");
					Timestamp date = null;

					// Only 2w, 1m, 3m and 6m give a cut-off; any other value leaves date null and
					// no completed tasks are deleted.
					if (completed.equals("2w")) {
						date = today.withMillis(today.chronology.weeks().subtract(today.millis, 2));
					} else if (completed.equals("1m")) {
						date = today.minusMonths(1);
					} else if (completed.equals("3m")) {
						date = today.minusMonths(3);
					} else if (completed.equals("6m")) {
						date = today.minusMonths(6);
					}

					if (date != null) {

						// Integer seconds are passed through Double.toString, so e.g. 1700000000
						// becomes 1.7E9 in the SQL, which SQLite reads as a number.
						sql = StringUtils.concat3("SELECT t1.* FROM task t1 INNER JOIN (SELECT id, MAX(version) AS max_version FROM task GROUP BY id) AS latest ON latest.id = t1.id AND latest.max_version  = t1.version AND (t1.date_completed IS NOT NULL AND t1.date_completed < ", Double.toString(date.millis / 1000L), ")");

						ArrayList cursor = queryList(database, sql, null);

						if (cursor != null && cursor.size() != 0) {

							ArrayList uidLinesToDelete = new ArrayList(100);

							beginTransaction();

							int count = cursor.size();
							//Iterate through all the completed tasks
							for (int i2 = 0; i2 < count; i2++) {
								uidLinesToDelete.add(((HashMap) cursor.get(i2)).get("id"));

								// The first flush happens at index 100 with 101 ids, then every
								// 100; e.g. 250 rows give deletes of 101, 100 and a remaining 49.
								if (i2 > 0 && i2 % 100 == 0) {
									String sqlQuery = StringUtils.concat3("DELETE FROM task WHERE id IN (", placeholders(uidLinesToDelete.size()), ")");
									executeStatement(database, sqlQuery, kDELETE, uidLinesToDelete.toArray(), null);
									uidLinesToDelete.clear();
								}
							}

							if (uidLinesToDelete.size() > 0) {
								String sqlQuery = StringUtils.concat3("DELETE FROM task WHERE id IN (", placeholders(uidLinesToDelete.size()), ")");
								executeStatement(database, sqlQuery, kDELETE, uidLinesToDelete.toArray(), null);
							}
							//Done deleting the completed tasks
							endTransaction();
						}
					}
					// VACUUM cannot run inside a transaction in SQLite, so it follows the commit.
					endTransaction();
					executeStatement(database, "VACUUM", kCOMMAND, null, null);
				} else {
					changeCount = new_changes_since_prune;
				}

				// The new count is stored on the main thread for the next run's threshold check.
				postSetting("sync.changes_since_prune", changeCount, false);
			}
			try {
				if (database != null) {
					database = null;
				}
			} catch (SQLiteException e) {
				AppUtils.logException("RTMJSONSyncEngine", "databaseCleanup: caught exception", e);
			}

			reportProgress(0.999);

			// An error with code 200 is reported as code 6 with no payload; any other error goes
			// out as a copy in code 10.
			if (error != null) {
				if (error.code == 200)
					postMessage(6, null);
				else {
					RtmError new_error = new RtmError();
					new_error.domain = new String(error.domain);
					new_error.code = error.code;
					reportProgress(1.0);
					postMessage(10, new_error);
				}
			} else {
				int msg = 0;

				// serverCode 601 adds message 1006 to the result, and 602 adds 1007 and also sets
				// the trial-shown flag.
				if (serverCode == 601)
					msg = 1006;
				else if (serverCode == 602) {
					msg = 1007;
					postSetting("account.trial_shown_1_day", "1", true);
				}

				// The success payload gives the main thread the merged objects, the id remaps, the
				// message code and the first-sync flag.
				HashMap result = AppUtils.mapOf("objs", syncObjects, "map", contactRemaps, "message", Integer.valueOf(msg), "first_sync", firstSync);
				reportProgress(1.0);
				postMessage(7, result);
				this.finished = true;
			}
		}
		postMessage(2, null);
		} finally {
		SYNC_PERMITS.tryRelease();
		}
	}

	/**
	 * Puts every per-run field back to its starting value before a sync; credentials survive only
	 * while an account switch is pending, so loadAccount can apply them.
	 */
	public final void reset() {
		error = null;
		phase = 0;
		commandId = 0;
		lastTs = 0L;
		nextTs = 0L;
		chunkSeq = 0;
		numChunks = 0;
		hasNotes = false;
		finished = false;
		token = null;
		direction = 2;
		errorCode = -1;
		if (!pendingAccountSwitch) {
			username = null;
			password = null;
			useLegacyAuth = false;
		}
		response = null;
		database = null;
		syncObjects = null;
		contactRemaps = null;
		serverCode = 0;
		changeCount = 0;
		conflictAttempts = 0;
		busyAttempts = 0;
	}

	/**
	 * Moving to phase 8 is what makes run stop and turn the code into the final error; storing the
	 * code alone would not stop the loop.
	 */
	public final void setErrorCode(int error_code) {
		this.errorCode = error_code;
		this.phase = 8;
	}

	/**
	 * Errors from any domain other than com.zenderex.jsonsync are replaced by 1001.
	 */
	public final void setFailure(RtmError err) {
		// err and its domain are dereferenced, so both must be non-null.
		this.error = (err.domain.equals("com.zenderex.jsonsync") ? err : new RtmError(1001));
	}

	@SuppressWarnings("unchecked")
	public final void loadAccount() {
		if (application == null) {
			return;
		}
		String account_username = (String)application.getSetting(null, "auth.username");
		TaggedValue credentials = application.getStoredCredentials();

		boolean username_has_not_changed = true;
		if (this.pendingAccountSwitch && this.username != null && this.password != null) {
			username_has_not_changed = (account_username == null || account_username.equals(this.username));
			postSetting("auth.username", this.username, false);
			postSetting("auth.password", this.password, false);
			postSetting("auth.enc_pwd", null, false);
			if (!username_has_not_changed)
				clearDatabase();
		} else {
			if (account_username != null)
				this.username = account_username;
			if (credentials != null) {
				this.password = ((String)credentials.value);
				this.useLegacyAuth = credentials.flag;
			}
		}

		Object last_ts = application.getSetting(null, "sync.last_ts");
		if (!username_has_not_changed || last_ts == null) {
			this.lastTs = 0;
		} else {
			if ((last_ts instanceof String)) {
				this.lastTs = Long.parseLong((String)last_ts);
			} else {
				if ((last_ts instanceof Long)) {
					this.lastTs = ((Long)last_ts).longValue();
				} else {
					this.lastTs = 0;
				}
			}
		}
	}

    /**
     * Legacy accounts send a map with v 1, u and p; others send username:password as UTF-8 bytes
     * run through Crypto.encode and turned into a String. Missing credentials or an encoding
     * exception give null, which phase 0 reports as 1003.
     */
    public final Serializable buildAuth() {
        String rsp;
        if (username == null || password == null) {
            return null;
        }
        if (useLegacyAuth) {
            HashMap auth = new HashMap();
            auth.put("v", "1");
            auth.put("u", username);
            auth.put("p", password);
            return auth;
        }
        rsp = username + ":" + password;
        try {
            return new String(Crypto.encode(AppUtils.toUtf8Bytes(rsp)));
        } catch (Exception e) {
            return null;
        }
    }

	/**
	 * First row of queryList, or null for no rows or a failed query.
	 */
	public final HashMap queryFirst(SQLiteDatabase db, String query, Object[] sel_args) {
		ArrayList rows = queryList(db, query, sel_args);
		if (rows != null && rows.size() != 0) {
			return (HashMap)rows.get(0);
		}
		return null;
	}

	/**
	 * Returns null when executeStatement refuses or fails the query, and an empty list when it
	 * simply finds no rows.
	 */
	public final ArrayList queryList(SQLiteDatabase db, String query, Object[] sel_args) {
		ArrayList list = new ArrayList();
		return executeStatement(db, query, kSELECT, sel_args, list) ? list : null;
	}

	/**
	 * Runs one statement by kind and returns false on refusal or SQL failure. Any ';' in the text,
	 * even inside a literal, is refused, so each call runs at most one statement. SELECT rows are
	 * converted into maps and appended to pOut, which must then be non-null.
	 */
	public final boolean executeStatement(SQLiteDatabase database, String query, SqlOperation op_type, Object[] sel_args, ArrayList pOut) {

		if (query.indexOf(";") != -1) {
			AppUtils.logWarning("RTMJSONSyncEngine", "DatabaseExecute: query contains ';'");
			return false;
		}

		switch (op_type) {
			// INSERT needs a non-null argument array, because bindArgs rejects null, and records
			// the new rowid in lastInsertRowId on success.
			case kINSERT:
				SQLiteStatement sql_statement = null;
				try {
					sql_statement = database.compileStatement(query);
				} catch (Exception e) {
				}

				if (!(bindArgs(sql_statement, sel_args))) {
					AppUtils.logWarning("RTMJSONSyncEngine", "DatabaseExecute: INSERT failed binding paramaters");
					sql_statement.close();
					return false;
				}
				try {
					lastInsertRowId = sql_statement.executeInsert();
					sql_statement.close();
				} catch (SQLException e) {
					AppUtils.logException("RTMJSONSyncEngine", "DatabaseExecute: INSERT failed execution", e);
					sql_statement.close();
					return false;
				}
				break;
			case kUPDATE:
			case kDELETE:
				SQLiteStatement sql_statement_up = null;
				// Without arguments the text runs through execSQL; with them it is compiled and
				// bound, which is how every parameterised UPDATE and DELETE here is run.
				if (sel_args == null) {
					try {
						database.execSQL(query);
					} catch (SQLException e) {
						AppUtils.logException("RTMJSONSyncEngine", "DatabaseExecute UPDATE failed execution", e);
						return false;
					}
				} else {
					try {
						sql_statement_up = database.compileStatement(query);
					} catch (Exception e) {
					}

					if (!(bindArgs(sql_statement_up, sel_args))) {
						AppUtils.logWarning("RTMJSONSyncEngine", "DatabaseExecute: UPDATE failed binding paramaters");
						return false;
					}
					try {
						sql_statement_up.execute();
					} catch (SQLException e) {
						AppUtils.logException("RTMJSONSyncEngine", "DatabaseExecute UPDATE failed execution with bound paramaters", e);
						return false;
					} finally {
						sql_statement_up.close();
					}
				}
				break;
			case kSELECT:
				int col_idx;
				int col_count;
				Cursor results;
				if (sel_args == null) {
					results = database.rawQuery(query, null);
				} else {
					// SELECT arguments go in as strings; a Timestamp becomes whole seconds as a
					// double, e.g. 1500 ms gives 1.0, unlike bindArgs, which binds millis.
					String[] s_select_args = new String[sel_args.length];
					col_count = sel_args.length;
					for (int n = 0; n < col_count; n++) {
						Object arg = sel_args[n];
						if (arg == null)
							s_select_args[n] = null;
						else if (arg instanceof Timestamp)
							s_select_args[n] = String.valueOf((double) (((Timestamp)arg).millis / 1000L));
						else
							s_select_args[n] = arg.toString();
					}

					results = database.rawQuery(query, s_select_args);
				}

				// Column values are typed by name: compressed_content as a blob, names starting
				// with date_ and latitude/longitude as doubles, names containing id or listed in
				// stringColumnNames as text. Other text is tried as Long, then Double, then the
				// words true/false; e.g. "3" gives 3L, "1.5" gives 1.5, "true" gives Boolean.TRUE,
				// which reverses how bindArgs stores Booleans.
				String[] col_names = results.getColumnNames();
				col_count = results.getColumnCount();
				while (results.moveToNext()) {
					HashMap dict = new HashMap();
					for (col_idx = 0; col_idx < col_count; col_idx++) {
						if (results.isNull(col_idx)) {
							dict.put(col_names[col_idx], null);
						} else {
							String name = col_names[col_idx];
							if (name.equals("compressed_content")) {
								dict.put(name, results.getBlob(col_idx));
							} else if (name.indexOf("date_") == 0) {
								double double_value = results.getDouble(col_idx);
								dict.put(name, double_value);
							} else if ((name.equals("longitude")) || (name.equals("latitude"))) {
								dict.put(name, results.getDouble(col_idx));
							} else {
								String sval = results.getString(col_idx);
								if ((name.indexOf("id") != -1) || (DatabaseOperationController.stringColumnNames.contains(name))) {
									dict.put(name, sval);
								} else {
									try {
										dict.put(name, Long.parseLong(sval, 10));
									} catch (NumberFormatException e) {
										try {
											dict.put(name, Double.parseDouble(sval));
										} catch (NumberFormatException nfe_2) {
											if (sval.equals("true")) {
												dict.put(name, Boolean.TRUE);
											} else if (sval.equals("false")) {
												dict.put(name, Boolean.FALSE);
											} else {
												dict.put(name, sval);
											}
										}
									}
								}
							}
						}
					}
					pOut.add(dict);
				}
				results.close();

				break;
			// Commands such as BEGIN, COMMIT and VACUUM ignore any arguments and run through
			// execSQL.
			case kCOMMAND:
				try {
					database.execSQL(query);
				} catch (SQLException e) {
					AppUtils.logException("RTMJSONSyncEngine", "DatabaseExecute COMMAND failed execution", e);
					return false;
				}
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Builds a comma-separated list of count placeholders, e.g. 3 gives "?, ?, ?" and 0 gives an
	 * empty string.
	 */
	private static String placeholders(int count)
	{
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < count; n++)
			sb.append(n == 0 ? "?" : ", ?");
		return sb.toString();
	}

	/**
	 * Null ids are dropped, and the rest are bound 500 at a time to stay under SQLite's limit on
	 * bound variables; e.g. 1200 ids give queries of 500, 500 and 200. A failed chunk is skipped,
	 * so the result may miss rows; no ids gives an empty list.
	 */
	private ArrayList queryLatestRows(String table, String idColumn, ArrayList ids)
	{
		ArrayList keys = new ArrayList(ids.size());
		for (Object id : ids)
			if (id != null)
				keys.add(id);
		ArrayList rows = new ArrayList();
		for (int start = 0; start < keys.size(); start += 500) {
			int end = Math.min(start + 500, keys.size());
			String sql = "SELECT t1.* FROM " + table + " t1 INNER JOIN (SELECT " + idColumn + ", MAX(version) AS max_version FROM " + table + " WHERE " + idColumn + " IN (" + placeholders(end - start) + ") GROUP BY " + idColumn + ") AS latest ON latest." + idColumn + " = t1." + idColumn + " AND latest.max_version  = t1.version";
			ArrayList part = queryList(database, sql, keys.subList(start, end).toArray());
			if (part != null)
				rows.addAll(part);
		}
		return rows;
	}

	/**
	 * Joins clauses with OR, 100 per DELETE, and gives each statement its matching slice of args;
	 * e.g. 250 clauses with 500 args gives 2 per clause and slices 0-200, 200-400 and 400-500.
	 * Every clause must take the same number of args.
	 */
	private void executeBatchedDeletes(ArrayList clauses, ArrayList args, String tableName)
	{
		int size = clauses.size();
		int argsPerClause = size == 0 ? 0 : args.size() / size;
		for (int start = 0; start < size; start += 100) {
			int end = Math.min(start + 100, size);
			String sql = "DELETE FROM " + tableName + " WHERE " + AppUtils.joinCollection(new ArrayList(clauses.subList(start, end)), " OR ");
			executeStatement(database, sql, SqlOperation.kDELETE, args.subList(start * argsPerClause, end * argsPerClause).toArray(), null);
		}
	}

	/**
	 * Builds the DELETE texts without arguments, 100 clauses each; e.g. 250 clauses give ceil(2.5)
	 * = 3 statements.
	 */
	public static ArrayList buildBatchedDeletes(ArrayList clauses, String tableName) {

		ArrayList sqlQueries = new ArrayList();
		int size = clauses.size();

		int chunks = (int)Math.ceil(size / 100.0F);

		for (int chunk = 0; chunk < chunks; chunk++) {
			ArrayList splitWindow = new ArrayList();
			for (int k = 0; k < 100; k++ ) {
				int index = chunk * 100 + k;
				if (index >= size) break;
				splitWindow.add((String) clauses.get(index));
			}
			String sqlQueryWhere = "DELETE FROM " + tableName + " WHERE " + AppUtils.joinCollection(splitWindow, " OR ");
			sqlQueries.add(sqlQueryWhere);
		}
		return sqlQueries;
	}

	/**
	 * Empties every synced table inside one transaction; only when that transaction commits is
	 * sync.last_ts cleared, so the next loadAccount starts from 0. When called inside an open
	 * transaction, endTransaction just lowers the depth and returns true. VACUUM runs afterwards.
	 */
	public final void clearDatabase()
	{
		if (database == null) {
			try {
				database = DatabaseHolder.writer.dbHelper.getWritableDatabase();
			}
			catch (Exception e)
			{
				e.toString();
				return;
			}
		}

		beginTransaction();
		executeStatement(database, "DELETE FROM list", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM task", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM task_participant", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM note", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM note_sync", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM tag", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM tag_props", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM location", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM task_series_tag", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM task_series_location", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM ops", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM sorting_scheme", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM fixed_context", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM tag_props", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM contact", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM notification_sink", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM series_reminder", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM notification", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM favorite", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM attachment", SqlOperation.kDELETE, null, null);
		executeStatement(database, "DELETE FROM file_service", SqlOperation.kDELETE, null, null);

		if (endTransaction())
			if (application != null)
				postSetting("sync.last_ts", null, true);
		executeStatement(database, "VACUUM", SqlOperation.kCOMMAND, null, null);
	}

	/**
	 * Writes one contact row as a new version; the three flags are read as Booleans and
	 * task_dnd_order is turned back into JSON text.
	 */
	public final void insertContact(SQLiteDatabase database, HashMap row)
	{
		if (row == null) {
			return;
		}
		Object[] statement_args = new Object[15];
		statement_args[0] = row.get("id");
		statement_args[1] = row.get("first_name");
		statement_args[2] = row.get("last_name");
		statement_args[3] = row.get("user_name");
		statement_args[4] = AppUtils.getStringOrDefault(row, "email_address", null);
		statement_args[5] = Boolean.valueOf(AppUtils.getBoolean("is_direct_contact", row));
		statement_args[6] = Boolean.valueOf(AppUtils.getBoolean("is_pending_contact", row));
		statement_args[7] = row.get("date_deleted");
		statement_args[8] = row.get("sorting_scheme_id");
		statement_args[9] = row.get("prev_id");
		statement_args[10] = AppUtils.objectToJson(row.get("task_dnd_order"));
		statement_args[11] = row.get("avatar_path");
		statement_args[12] = Boolean.valueOf(AppUtils.getBoolean("blocked_by_contact", row));
		statement_args[13] = Boolean.valueOf(AppUtils.getBoolean("contact_blocked", row));
		statement_args[14] = row.get("date_account_closed");
		executeStatement(database, "INSERT INTO contact (id, first_name, last_name, user_name, email_address, is_direct_contact, is_pending_contact, date_deleted, sorting_scheme_id, prev_id, task_dnd_order, avatar_path, blocked_by_contact, contact_blocked, date_account_closed) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, statement_args, null);
	}

	/**
	 * Only the outermost call issues BEGIN; inner calls just count, so helpers can open their own
	 * transaction inside a larger one.
	 */
	public final void beginTransaction()
	{
		if (transactionDepth == 0)
			executeStatement(database, "BEGIN TRANSACTION", kCOMMAND, null, null);
		transactionDepth += 1;
	}

	/**
	 * Returns the COMMIT result only when the depth drops to 0; inner calls return true without
	 * writing anything.
	 */
	public final boolean endTransaction() {
		transactionDepth -= 1;

		if (transactionDepth == 0)
			return executeStatement(database, "COMMIT", kCOMMAND, null, null);
		return true;
	}

	/**
	 * Adds device info, the command name, a new cid and the token to args itself, then wraps it as
	 * {"req":[args]}, the shape getResponse expects back.
	 */
	public final HashMap buildRequest(String command, HashMap args)
	{
		args.put("dev", AppUtils2.getDeviceInfo(application.getApplicationContext()));

		args.put("cmd", command);
		args.put("cid", Integer.valueOf(++commandId));
		if (token != null)
			args.put("tok", token);

		return AppUtils.mapOf("req", AppUtils.listOf(args));
	}

	/**
	 * Reads unacknowledged ops in version order, records their versions for acking, and groups
	 * them by type keyed by quoted id; a later op on the same id replaces an earlier one. applyOps
	 * then loads each object's latest row into add, update or delete. Task ops, or tag ops alone,
	 * also yield tag and task-series-location entries derived from the app's in-memory maps. Any
	 * exception returns what was built so far.
	 */
	public final HashMap collectOps() {
		ArrayList resultset = queryList(this.database, "SELECT * FROM ops WHERE acked IS NULL ORDER BY version ASC", null);

		HashMap lists = newOpMap();
		HashMap locations = newOpMap();
		HashMap notes = newOpMap();
		HashMap tasks = newOpMap();
		HashMap tags = newOpMap();
		HashMap tag_props = newOpMap();
		HashMap ts_locations = newOpMap();
		HashMap fixed_contexts = newOpMap();
		HashMap contacts = newOpMap();
		HashMap series_reminders = newOpMap();
		HashMap notifications = newOpMap();
		HashMap favorites = newOpMap();
		HashMap attachments = newOpMap();
		HashMap file_services = newOpMap();

		HashMap ops = AppUtils.mapOf("lists", lists, "locations", locations, "notes", notes, "tasks", tasks, "tags", tags, "tag_props", tag_props, "ts_locations", ts_locations, "fixed_contexts", fixed_contexts, "contacts", contacts, "series_reminders", series_reminders, "notifications", notifications, "favorites", favorites, "attachments", attachments, "file_services", file_services);

		HashMap tasks_ops = new HashMap();
		HashMap lists_ops = new HashMap();
		HashMap locations_ops = new HashMap();
		HashMap notes_ops = new HashMap();
		HashMap tags_props_ops = new HashMap();
		HashMap fixed_contexts_ops = new HashMap();
		HashMap contacts_ops = new HashMap();
		HashMap series_reminders_ops = new HashMap();
		HashMap notifications_ops = new HashMap();
		HashMap favorites_ops = new HashMap();
		HashMap attachments_ops = new HashMap();
		HashMap file_services_ops = new HashMap();

		ArrayList tag_ops = new ArrayList();
		this.opVersions = new ArrayList(resultset.size());
		try {

			for (Iterator opIt = resultset.iterator(); opIt.hasNext(); ) {
				HashMap op = (HashMap)opIt.next();
				String type = (String)op.get("type");
				this.opVersions.add((Long)op.get("version"));

				// A tag op's hint holds comma-separated values, each becoming its own [value, op]
				// entry; later code uses these values as keys into tagsBySeriesId and series_ids.
				if (type.equals("tag")) {
					String hint = (String)op.get("hint");
					String[] names = hint.split(",");
					for (String name : names) {
						ArrayList tagRow = AppUtils.listOf(name, op.get("op"));
						tag_ops.add(tagRow);
					}
				} else {
					String id = (String)op.get("id");

					// Ids with an entry in the app's remap tables are replaced before grouping, so
					// the request and the row lookup use the remapped id.
					if (application != null) {
						String alt_id = null;
						if (type.equals("task") && (alt_id = (String)application.taskIdRemap.get(id)) != null) {
							id = alt_id;
						}
						else if (type.equals("list") && (alt_id = (String)application.listIdRemap.get(id)) != null) {
							id = alt_id;
						}
						else if (type.equals("location") && (alt_id = (String)application.locationIdRemap.get(id)) != null) {
							id = alt_id;
						}
						else if (type.equals("note")) {
							alt_id = (String)application.noteIdRemap.get(id);
							if (alt_id != null)
								id = alt_id;
						}
					}

					// Wrapped in single quotes, matching the lookup applyOps makes with the same
					// quoting.
					String key = "'" + id + "'";

					HashMap map = AppUtils.mapOf("id", id, "op", op.get("op"), "version", op.get("version"));
					if (type.equals("task"))
						tasks_ops.put(key, map);
					else if (type.equals("list"))
						lists_ops.put(key, map);
					else if (type.equals("location"))
						locations_ops.put(key, map);
					else if (type.equals("note"))
						notes_ops.put(key, map);
					else if (type.equals("tag_props"))
						tags_props_ops.put(key, map);
					else if (type.equals("fixed_context"))
						fixed_contexts_ops.put(key, map);
					else if (type.equals("contact"))
						contacts_ops.put(key, map);
					else if (type.equals("series_reminder"))
						series_reminders_ops.put(key, map);
					else if (type.equals("notification"))
						notifications_ops.put(key, map);
					else if (type.equals("favorite"))
						favorites_ops.put(key, map);
					else if (type.equals("attachment"))
						attachments_ops.put(key, map);
					else if (type.equals("file_service"))
						file_services_ops.put(key, map);
				}
			}
			HashMap series = null;
			if (tasks_ops.size() > 0)
				series = applyOps(tasks, tasks_ops, "task");
			if (lists_ops.size() > 0)
				applyOps(lists, lists_ops, "list");
			if (locations_ops.size() > 0)
				applyOps(locations, locations_ops, "location");
			if (notes_ops.size() > 0)
				applyOps(notes, notes_ops, "note");
			if (tags_props_ops.size() > 0)
				applyOps(tag_props, tags_props_ops, "tag_props");
			if (fixed_contexts_ops.size() > 0)
				applyOps(fixed_contexts, fixed_contexts_ops, "fixed_context");
			if (contacts_ops.size() > 0)
				applyOps(contacts, contacts_ops, "contact");
			if (series_reminders_ops.size() > 0)
				applyOps(series_reminders, series_reminders_ops, "series_reminder");
			if (notifications_ops.size() > 0)
				applyOps(notifications, notifications_ops, "notification");
			if (favorites_ops.size() > 0)
				applyOps(favorites, favorites_ops, "favorite");
			if (attachments_ops.size() > 0)
				applyOps(attachments, attachments_ops, "attachment");
			if (file_services_ops.size() > 0)
				applyOps(file_services, file_services_ops, "file_service");

			if (application != null && !application.isSessionValid && ((series != null) || ((series == null) && (tag_ops.size() > 0)))) {
				application.updateRequiredCounts(1, 24);
			}

			// Tag ops with no task ops: each series with tags in tagsBySeriesId goes into tags'
			// update as the list of its tag keys, and a series without any goes into delete with
			// null. Returns early, so locations are not sent in this case.
			if ((series == null) && (tag_ops.size() > 0)) {
				HashMap tasks_ids = new HashMap(application.tagsBySeriesId);
				HashMap s = new HashMap();
				int op_size = tag_ops.size();
				for (int j = 0; j < op_size; j++) {
					ArrayList tag_op = (ArrayList)tag_ops.get(j);
					String id = (String)tag_op.get(0);
					HashMap task = (HashMap)tasks_ids.get(id);
					if (task != null)
						s.put(id, task);
					else {
						s.put(id, null);
					}
				}
				HashMap update = AppUtils.getMap("update", tags);
				HashMap delete = AppUtils.getMap("delete", tags);

				for (String id : (Set<String>) s.keySet()) {
					HashMap task = (HashMap)s.get(id);
					if (task == null)
						delete.put(id, null);
					else {
						update.put(id, AppUtils.toList(task.keySet().iterator()));
					}
				}
				return ops;
			}

			if (series != null) {
				HashMap series_ids = AppUtils.getMap("series", series);
				HashMap add = AppUtils.getMap("add", series);
				HashMap update = AppUtils.getMap("update", series);
				HashMap delete = AppUtils.getMap("delete", series);

				HashMap tasks_ids = new HashMap(application.tagsBySeriesId);
				HashMap tag_ids = new HashMap(application.locationIdBySeriesId);
				HashMap add_ids = new HashMap();
				HashMap add_tags = new HashMap();

				if (tag_ops.size() > 0) {
					int op_size = tag_ops.size();
					for (int j = 0; j < op_size; j++) {
						ArrayList tag_op = (ArrayList)tag_ops.get(j);
						// The stored value is never read; only the key matters, adding the series
						// to the set handled below.
						series_ids.put((String)tag_op.get(0), "foo");
					}
				}

				for (String id : (Set<String>) series_ids.keySet()) {
					HashMap task = (HashMap)tasks_ids.get(id);
					if (task != null) {
						add_ids.put(id, task);
					}
					String tag = (String)tag_ids.get(id);
					if (tag != null)
						add_tags.put(id, tag);
				}
				// On an incremental sync a series with no tags or location in memory is marked for
				// deletion with null, unless it is a plain add; e.g. an added series without tags
				// is skipped, while an updated one without tags goes into tags' delete.
				if (lastTs > 0L) {
					for (String id : (Set<String>) series_ids.keySet()) {
						boolean is_valid = (add.get(id) != null) && (update.get(id) == null) && (delete.get(id) == null);

						if (add_ids.get(id) == null) {
							if (is_valid) {
								continue;
							}
							add_ids.put(id, null);
						}
						if (add_tags.get(id) == null && !is_valid) {
							add_tags.put(id, null);
						}
					}
				}

				HashMap tags_add = AppUtils.getMap("add", tags);
				HashMap tags_update = AppUtils.getMap("update", tags);
				HashMap tags_delete = AppUtils.getMap("delete", tags);
				// A null entry becomes a delete; otherwise added series go into add and all others
				// into update, each as the list of tag keys.
				for (String id : (Set<String>) add_ids.keySet()) {
					HashMap task = AppUtils.getMap(id, add_ids);
					if (task == null) {
						tags_delete.put(id, null);
					} else {
						if (add.get(id) != null)
							tags_add.put(id, AppUtils.toList(task.keySet().iterator()));
						else {
							tags_update.put(id, AppUtils.toList(task.keySet().iterator()));
						}
					}
				}
				HashMap ts_locations_add = AppUtils.getMap("add", ts_locations);
				HashMap ts_locations_update = AppUtils.getMap("update", ts_locations);
				HashMap ts_locations_delete = AppUtils.getMap("delete", ts_locations);

				// Same split for task-series locations, whose value is the location id.
				for (String id : (Set<String>) add_tags.keySet()) {
					String tag = AppUtils.getStringOrDefault(add_tags, id, null);
					if (tag == null) {
						ts_locations_delete.put(id, null);
					}
					else {
						if (add.get(id) != null)
							ts_locations_add.put(id, tag);
						else {
							ts_locations_update.put(id, tag);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return ops;
	}

	/**
	 * Writes every merged server object as a new row version, marks the sent ops acked, applies
	 * the id remaps from the commit reply, then commits. Two begins open the work, the first
	 * endTransaction only lowers the depth, and the second commits it all at once. sync.last_ts
	 * becomes next_ts only when that commit succeeds, so a failed write makes the next run fetch
	 * the same data again.
	 */
	public final void insertSyncData(HashMap result) {
		long next_ts = AppUtils.getLong("next_ts", result);

		Long next_ts_val = new Long(next_ts);

		beginTransaction();

		HashMap objs = this.syncObjects;

		SQLiteDatabase database = this.database;

		beginTransaction();

		HashMap listmap = AppUtils.getMap("lists", objs);
		if (listmap != null)
			for (String key : (Set<String>) listmap.keySet()) {
				HashMap sublistmap = AppUtils.getMap(key, listmap);
				if (sublistmap != null) {
					for (String list_key : (Set<String>) sublistmap.keySet()) {
						// Counted per entry even when its map is null, so changeCount follows the
						// number of entries received rather than rows written.
						++changeCount;
						HashMap map = AppUtils.getMap(list_key, sublistmap);
						if (map != null) {
							short index = 0;
							Object[] statement_args = new Object[17];
							statement_args[(index++)] = map.get("id");
							statement_args[(index++)] = map.get("name");
							statement_args[(index++)] = map.get("locked");
							statement_args[(index++)] = map.get("position");
							statement_args[(index++)] = map.get("filter");
							statement_args[(index++)] = map.get("date_created");
							statement_args[(index++)] = map.get("date_last_modified");
							statement_args[(index++)] = map.get("date_deleted");
							statement_args[(index++)] = map.get("date_archived");
							statement_args[(index++)] = map.get("sort_order");
							statement_args[(index++)] = map.get("syncable");
							statement_args[(index++)] = map.get("token");
							statement_args[(index++)] = map.get("access");
							statement_args[(index++)] = map.get("sorting_scheme_id");
							statement_args[(index++)] = map.get("prev_id");
							statement_args[(index++)] = AppUtils.objectToJson(map.get("task_dnd_order"));
							statement_args[(index++)] = AppUtils.objectToJson(map.get("perms"));

							// Permission rows are tied to the version of the list row just
							// inserted, read back through its rowid.
							if (executeStatement(database, "INSERT INTO list (id, name, locked, position, filter, date_created, date_last_modified, date_deleted, date_archived, sort_order, syncable, token, access, sorting_scheme_id, prev_id, task_dnd_order, perms) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, statement_args, null)) {
								Object perms = map.get("perms");
								if ((perms != null) && (perms.getClass() == java.util.ArrayList.class)) {
									ArrayList perms_arr = (ArrayList)perms;
									HashMap list_row = queryFirst(database, "SELECT version FROM list WHERE rowid = ?", new Object[] { Long.valueOf(this.lastInsertRowId) });
									if (list_row != null) {
										Long list_version = (Long)list_row.get("version");
										if (list_version != null) {
											for (Iterator permIt = perms_arr.iterator(); permIt.hasNext(); ) {
												HashMap perm = (HashMap)permIt.next();
												if (perm != null)
													executeStatement(database, "INSERT INTO list_permission (list_version, list_id, contact_id, pending, type, date_deleted) VALUES (?, ?, ?, ?, ?, ?)", kINSERT, new Object[] { list_version, map.get("id"), perm.get("contact_id"), perm.get("pending"), perm.get("type"), perm.get("date_deleted") }, null);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		reportProgress(0.55);

		HashMap tasks = AppUtils.getMap("tasks", objs);
		if (tasks != null) {
			for (String key : (Set<String>) tasks.keySet()) {
				HashMap taskmap = AppUtils.getMap(key, tasks);
				if (taskmap != null) {
					Iterator itr = taskmap.keySet().iterator();
					// The vanish section carries only ids; the latest version of each task is
					// soft-deleted in place by setting date_deleted and date_last_modified to now,
					// keeping its list_id.
					if (!key.equals("vanish")) {
						while (itr.hasNext()) {
							String task_id = (String)itr.next();
							++changeCount;
							Task task = (Task)taskmap.get(task_id);
							if (task != null) {
								short index = 0;
								// The 28 values are bound in the order of the column list below;
								// applyServerObjects filled the Task fields so that each lands in
								// its column, e.g. completedAt holds the server's date_added.
								Object[] statement_args = new Object[28];

								statement_args[(index++)] = task.taskId;
								statement_args[(index++)] = task.listId;
								statement_args[(index++)] = task.seriesId;
								statement_args[(index++)] = task.name;
								statement_args[(index++)] = toSeconds(task.createdAt);
								statement_args[(index++)] = toSeconds(task.completedAt);
								statement_args[(index++)] = toSeconds(task.updatedAt);
								statement_args[(index++)] = toSeconds(task.postponedAt);
								statement_args[(index++)] = toSeconds(task.reminderTime);
								statement_args[(index++)] = toSeconds(task.dueDate);
								statement_args[(index++)] = task.isRecurring;
								statement_args[(index++)] = task.priorityName;
								statement_args[(index++)] = task.order;
								statement_args[(index++)] = task.locationName;
								statement_args[(index++)] = task.isNote;
								statement_args[(index++)] = (task.notes != null ? task.notes : null);
								statement_args[(index++)] = (task.notes != null ? Boolean.valueOf(task.isSubtask) : Boolean.valueOf(false));
								statement_args[(index++)] = task.tags;
								statement_args[(index++)] = task.recurrence;
								statement_args[(index++)] = task.sequenceNumber;
								statement_args[(index++)] = toSeconds(task.startDate);
								statement_args[(index++)] = task.isTimed;
								statement_args[(index++)] = task.parentTaskId;
								statement_args[(index++)] = task.serializedFilter;
								statement_args[(index++)] = task.repeatRule;
								statement_args[(index++)] = task.timeEstimate;
								statement_args[(index++)] = task.isSynced;
								statement_args[(index++)] = task.sourceId;

								if (executeStatement(database, "INSERT INTO task (id, list_id, series_id, name, date_created, date_added, date_last_modified, date_completed, date_deleted, date_due, time_due, priority, postponed, estimate, completed, rrule, rrule_every, url, source, instance, date_start, time_start, parent_task_id, task_dnd_order, assignee, assigner, pending, task_generated_from_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, statement_args, null)) {
									ArrayList taskparticipants = task.subtasks;
									if (taskparticipants != null) {
										// Participants are attached to the version of the task row
										// just inserted, found through its rowid.
										HashMap task_row = queryFirst(database, "SELECT version FROM task WHERE rowid = ?", new Object[] { Long.valueOf(this.lastInsertRowId) });
										if (task_row != null) {
											Long task_version = (Long)task_row.get("version");
											if (task_version != null)
												for (Iterator partIt = taskparticipants.iterator(); partIt.hasNext(); ) {
													Participant participant = (Participant)partIt.next();
													if (participant != null)
														executeStatement(database, "INSERT INTO task_participant (task_version, id, contact_id, contact_first_name, contact_last_name, contact_username, is_shared) VALUES (?, ?, ?, ?, ?, ?, ?)", kINSERT, new Object[] { task_version, participant.targetId, participant.contactId, participant.name, participant.email, participant.phone, participant.active }, null);
												}
										}
									}
								}
							}
						}
					}
					else if (taskmap.size() > 0)
					{
						ArrayList rows = queryLatestRows("task", "id", AppUtils.toList(itr));

						Timestamp date = new Timestamp();
						Object[] statement_args = new Object[5];
						statement_args[0] = toSeconds(date);
						statement_args[1] = toSeconds(date);

						for (Iterator rowIt = rows.iterator(); rowIt.hasNext(); ) {
							HashMap map = (HashMap)rowIt.next();
							Object version = map.get("version");
							Object task_id = map.get("id");
							statement_args[2] = map.get("list_id");
							statement_args[3] = task_id;
							statement_args[4] = version;
							executeStatement(database, "UPDATE task SET date_deleted = ?, date_last_modified = ?, list_id = ? WHERE id = ? AND version = ?", SqlOperation.kUPDATE, statement_args, null);
							changeCount += 1;
						}
					}
				}
			}
		}
		reportProgress(0.60);

		// Staged notes are copied into note in version order; section, used only to group notes in
		// syncObjects, is not copied.
		if (hasNotes)
			executeStatement(this.database, "insert into note (id, task_series_id, title, content, date_created, date_last_modified, date_deleted, is_compressed, compressed_content, creator_id, last_editor_id, note_generated_from_id) select id, task_series_id, title, content, date_created, date_last_modified, date_deleted, is_compressed, compressed_content, creator_id, last_editor_id, note_generated_from_id from note_sync order by version asc", SqlOperation.kCOMMAND, null, null);
		reportProgress(0.65);

		HashMap locationmap = AppUtils.getMap("locations", objs);
		if (locationmap != null) {
			for (String key : (Set<String>) locationmap.keySet()) {
				HashMap sublocationmap = AppUtils.getMap(key, locationmap);
				if (sublocationmap != null) {
					for (String loc_key : (Set<String>) sublocationmap.keySet()) {
						++changeCount;
						HashMap map = AppUtils.getMap(loc_key, sublocationmap);
						if (map != null) {
							short index = 0;
							Object[] statement_args = new Object[15];
							statement_args[(index++)] = map.get("id");
							statement_args[(index++)] = map.get("name");
							statement_args[(index++)] = map.get("latitude");
							statement_args[(index++)] = map.get("longitude");
							statement_args[(index++)] = map.get("address");
							statement_args[(index++)] = map.get("zoom");
							statement_args[(index++)] = map.get("viewable");
							statement_args[(index++)] = map.get("date_created");
							statement_args[(index++)] = map.get("date_added");
							statement_args[(index++)] = map.get("date_last_modified");
							statement_args[(index++)] = map.get("date_deleted");
							statement_args[(index++)] = map.get("sorting_scheme_id");
							statement_args[(index++)] = map.get("prev_id");
							statement_args[(index++)] = AppUtils.objectToJson(map.get("task_dnd_order"));
							statement_args[(index++)] = map.get("owner_id");
							executeStatement(database, "INSERT INTO location (id, name, latitude, longitude, address, zoom, viewable, date_created, date_added, date_last_modified, date_deleted, sorting_scheme_id, prev_id, task_dnd_order, owner_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, statement_args, null);
						}
					}
				}
			}
		}
		reportProgress(0.70);

		HashMap tslocationmap = AppUtils.getMap("ts_locations", objs);
		if (tslocationmap != null) {
			for (String key : (Set<String>) tslocationmap.keySet()) {
				HashMap subtslocationmap = AppUtils.getMap(key, tslocationmap);
				if (subtslocationmap != null) {
					for (String tsloc_key : (Set<String>) subtslocationmap.keySet()) {
						++changeCount;
						// Each ts_locations entry maps a series id to a location id and becomes
						// one link row.
						executeStatement(database, "INSERT INTO task_series_location (id, location_id) VALUES (?, ?)", kINSERT, new Object[] { tsloc_key, AppUtils.getStringOrDefault(subtslocationmap, tsloc_key, null) }, null);
					}
				}
			}
		}
		reportProgress(0.725);

		HashMap tagmap = AppUtils.getMap("tags", objs);
		if (tagmap != null) {
			for (String key : (Set<String>) tagmap.keySet()) {
				HashMap tagmap_map = AppUtils.getMap(key, tagmap);
				if (tagmap_map != null) {
					for (String tag_key : (Set<String>) tagmap_map.keySet()) {
						++changeCount;
						ArrayList tags = AppUtils.getList(tag_key, tagmap_map);
						if (tags != null) {
							// One tag row is inserted per series, then one task_series_tag row per
							// tag name, all pointing at that tag row's version.
							if (executeStatement(database, "INSERT INTO tag (task_series_id) VALUES (?)", kINSERT, new Object[] { tag_key }, null)) {
								Long rowid_obj = Long.valueOf(this.lastInsertRowId);
								int size = tags.size();
								for (int n = 0; n < size; n++) {
									String tag = (String)tags.get(n);
									HashMap tag_row = queryFirst(database, "SELECT version FROM tag WHERE rowid = ?", new Object[] { rowid_obj });
									Object tag_version = tag_row.get("version");
									executeStatement(database, "INSERT INTO task_series_tag (task_series_version, task_series_id, tag) VALUES (?, ?, ?)", kINSERT, new Object[] { tag_version, tag_key, tag }, null);
								}
							}
						}
					}
				}
			}
		}
		HashMap tagpropsmap = AppUtils.getMap("tag_props", objs);
		if (tagpropsmap != null) {
			for (String key : (Set<String>) tagpropsmap.keySet()) {
				HashMap tagpropsmap_map = AppUtils.getMap(key, tagpropsmap);
				if (tagpropsmap_map != null) {
					for (String tagprops_key : (Set<String>) tagpropsmap_map.keySet()) {
						++changeCount;
						HashMap map = AppUtils.getMap(tagprops_key, tagpropsmap_map);
						if (map != null) {
							executeStatement(database, "INSERT INTO tag_props (name, fg_color, bg_color, date_created, date_last_modified, date_deleted, sorting_scheme_id, prev_id, task_dnd_order) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, new Object[] { map.get("name"), TagProperty.readColour(map, true), TagProperty.readColour(map, false), map.get("date_created"), map.get("date_last_modified"), map.get("date_deleted"), map.get("sorting_scheme_id"), map.get("prev_id"), AppUtils.objectToJson(map.get("task_dnd_order")) }, null);
						}
					}
				}
			}
		}
		HashMap sortingschemesmap = AppUtils.getMap("sorting_schemes", objs);
		if (sortingschemesmap != null) {
			for (String key : (Set<String>) sortingschemesmap.keySet()) {
				HashMap sortingschemesmap_map = AppUtils.getMap(key, sortingschemesmap);
				if (sortingschemesmap_map != null) {
					for (String sortingscheme_key : (Set<String>) sortingschemesmap_map.keySet()) {
						++changeCount;
						HashMap map = AppUtils.getMap(sortingscheme_key, sortingschemesmap_map);
						if (map != null) {
							Object sort_obj = map.get("sort_by");
							// sort_by is turned into JSON text before storing and written back
							// into the map; a failed conversion stores null.
							StringWriter writer = new StringWriter();
							String sort_by;
							try {
								jsonMapper.writeValue(writer, sort_obj);
								sort_by = writer.toString();
							} catch (Exception e) {
								sort_by = null;
							}
							map.put("sort_by", sort_by);
							executeStatement(database, "INSERT INTO sorting_scheme (id, type, group_by, sort_by, date_created, date_last_modified, date_deleted, read_only) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, new Object[] { map.get("id"), map.get("type"), map.get("group_by"), sort_by, map.get("date_created"), map.get("date_last_modified"), map.get("date_deleted"), AppUtils.getBoolean("read_only", map) }, null);
						}
					}
				}
			}
		}
		HashMap fcontmap = AppUtils.getMap("fixed_contexts", objs);
		if (fcontmap != null) {
			for (String key : (Set<String>) fcontmap.keySet()) {
				HashMap fcontmap_map = AppUtils.getMap(key, fcontmap);
				if (fcontmap_map != null) {
					for (String fcont_key : (Set<String>) fcontmap_map.keySet()) {
						++changeCount;
						HashMap map = AppUtils.getMap(fcont_key, fcontmap_map);
						if (map != null) {
							Object[] statement_args = new Object[] {map.get("id"), map.get("sorting_scheme_id"), AppUtils.objectToJson(map.get("task_dnd_order"))};
							boolean insert = true;

							// A fixed context already known in memory is written again only when
							// its sorting scheme differs (ignoring case) or it carries a
							// task_dnd_order; unknown ones are written as they come.
							FixedContext ctx = (FixedContext)application.fixedContexts.get(map.get("id"));
							if (ctx != null) {
								String sorting_scheme_id = AppUtils.getStringOrDefault(map, "sorting_scheme_id", null);
								HashMap task_dnd_order = AppUtils.getMap("task_dnd_order", map);

								insert = ((sorting_scheme_id != null) && (!(sorting_scheme_id.equalsIgnoreCase(ctx.sortingSchemeId)))) || ((task_dnd_order != null));
							}

							if (insert)
								executeStatement(database, "INSERT INTO fixed_context (id, sorting_scheme_id, task_dnd_order) VALUES (?, ?, ?)", kINSERT, statement_args, null);
						}
					}
				}
			}
		}
		HashMap contactsmap = AppUtils.getMap("contacts", objs);
		if (contactsmap != null) {
			for (String key : (Set<String>) contactsmap.keySet()) {
				HashMap contactsmap_map = AppUtils.getMap(key, contactsmap);
				if (contactsmap_map != null) {
					for (String contact_key : (Set<String>) contactsmap_map.keySet()) {
						HashMap map = AppUtils.getMap(contact_key, contactsmap_map);
						++changeCount;
						insertContact(database, map);
						// For a contact outside the delete section, if its email (or the email of
						// a delete entry with the same id) differs from its id and is a key in
						// contactsById, the row is queued under contactRemaps' contact table keyed
						// by that email, so the remap step below renames the old rows.
						if (!(key.equals("delete"))) {
							String email = AppUtils.getStringOrDefault(map, "email_address", null);
							String id = AppUtils.getStringOrDefault(map, "id", null);
							if (contactsmap.containsKey("delete")) {
								HashMap dels = AppUtils.getMap("delete", contactsmap);
								if (dels != null) {
									for (String del_key : (Set<String>) dels.keySet()) {
										HashMap del = AppUtils.getMap(del_key, dels);
										Object id_obj = del.get("id");
										if (id_obj.equals(id)) {
											email = AppUtils.getStringOrDefault(del, "email_address", null);
										}
									}
								}
							}
							if ((email != null) && (!(email.equals(id))) && (application.contactsById.containsKey(email))) {
								if (this.contactRemaps == null)
									this.contactRemaps = new HashMap();
								HashMap contactMap = (HashMap)this.contactRemaps.get("contact");
								if (contactMap == null) {
									contactMap = new HashMap();
									contactRemaps.put("contact", contactMap);
								}
								contactMap.put(email, map);
							}
						}
					}
				}
			}
		}
		HashMap notisinksmap = AppUtils.getMap("notification_sinks", objs);
		if (notisinksmap != null) {
			for (String key : (Set<String>) notisinksmap.keySet()) {
				HashMap notisinksmap_map = AppUtils.getMap(key, notisinksmap);
				if (notisinksmap_map != null) {
					for (String notisinks_key : (Set<String>) notisinksmap_map.keySet()) {
						++changeCount;
						HashMap map = AppUtils.getMap(notisinks_key, notisinksmap_map);
						executeStatement(database, "INSERT INTO notification_sink (id, address, date_last_modified, date_deleted, im_type, reminders_active, verified, name) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, new Object[] { map.get("id"), map.get("address"), map.get("date_last_modified"), map.get("date_deleted"), map.get("im_type"), map.get("reminders_active"), map.get("verified"), map.get("name") }, null);
					}
				}
			}
		}
		HashMap seriesremindersmap = AppUtils.getMap("series_reminders", objs);
		if (seriesremindersmap != null) {
			for (String key : (Set<String>) seriesremindersmap.keySet()) {
				HashMap seriesremindersmap_map = AppUtils.getMap(key, seriesremindersmap);
				if (seriesremindersmap_map != null) {
					for (String seriesreminders_key : (Set<String>) seriesremindersmap_map.keySet()) {
						++changeCount;
						HashMap map = AppUtils.getMap(seriesreminders_key, seriesremindersmap_map);
						executeStatement(database, "INSERT INTO series_reminder (id, task_series_id, notification_sink_id, date_last_modified, date_deleted, reminder_params, reminder_type_code, generated_from_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, new Object[] { map.get("id"), map.get("task_series_id"), map.get("notification_sink_id"), map.get("date_last_modified"), map.get("date_deleted"), map.get("reminder_params"), map.get("reminder_type_code"), map.get("generated_from_id") }, null);
					}
				}
			}
		}
		HashMap notificationsmap = AppUtils.getMap("notifications", objs);
		if (notificationsmap != null) {
			for (String key : (Set<String>) notificationsmap.keySet()) {
				HashMap notificationsmap_map = AppUtils.getMap(key, notificationsmap);
				if (notificationsmap_map != null) {
					for (String notifications_key : (Set<String>) notificationsmap_map.keySet()) {
						++changeCount;
						HashMap map = AppUtils.getMap(notifications_key, notificationsmap_map);
						executeStatement(database, "INSERT INTO notification (id, contact_id, name, type, date_created, date_deleted, count, seen, actioned) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, new Object[] { map.get("id"), map.get("contact_id"), map.get("name"), map.get("type"), map.get("date_created"), map.get("date_deleted"), map.get("count"), map.get("seen"), map.get("actioned") }, null);
					}
				}
			}
		}
		HashMap favoritesmap = AppUtils.getMap("favorites", objs);
		if (favoritesmap != null) {
			for (String key : (Set<String>) favoritesmap.keySet()) {
				HashMap favoritesmap_map = AppUtils.getMap(key, favoritesmap);
				if (favoritesmap_map != null) {
					for (String favorites_key : (Set<String>) favoritesmap_map.keySet()) {
						++changeCount;
						HashMap map = AppUtils.getMap(favorites_key, favoritesmap_map);
						executeStatement(database, "INSERT INTO favorite (id, ctx_type, ctx_id, prev_id, date_created, date_last_modified, date_deleted) VALUES (?, ?, ?, ?, ?, ?, ?)", kINSERT, new Object[] { map.get("id"), map.get("ctx_type"), map.get("ctx_id"), map.get("prev_id"), map.get("date_created"), map.get("date_last_modified"), map.get("date_deleted") }, null);
					}
				}
			}
		}
		HashMap attachmentsmap = AppUtils.getMap("attachments", objs);
		if (attachmentsmap != null) {
			for (String key : (Set<String>) attachmentsmap.keySet()) {
				HashMap attachmentsmap_map = AppUtils.getMap(key, attachmentsmap);
				if (attachmentsmap_map != null) {
					for (String attachments_key : (Set<String>) attachmentsmap_map.keySet()) {
						++changeCount;
						HashMap map = AppUtils.getMap(attachments_key, attachmentsmap_map);
						executeStatement(database, "INSERT INTO attachment (id, series_id, file_service_id, external_id, source, name, link, extra_data, size, date_created, date_last_modified, date_deleted, generated_from_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, new Object[] { map.get("id"), map.get("series_id"), map.get("file_service_id"), map.get("external_id"), map.get("source"), map.get("name"), map.get("link"), map.get("extra_data"), map.get("size"), map.get("date_created"), map.get("date_last_modified"), map.get("date_deleted"), map.get("generated_from_id") }, null);
					}
				}
			}
		}
		HashMap file_servicesmap = AppUtils.getMap("file_services", objs);
		if (file_servicesmap != null) {
			for (String key : (Set<String>) file_servicesmap.keySet()) {
				HashMap file_servicesmap_map = AppUtils.getMap(key, file_servicesmap);
				if (file_servicesmap_map != null) {
					for (String file_services_key : (Set<String>) file_servicesmap_map.keySet()) {
						++changeCount;
						HashMap file_service = AppUtils.getMap(file_services_key, file_servicesmap_map);
						executeStatement(database, "INSERT INTO file_service (id, owner_id, account_id, provider, name, access_token, refresh_token, extra_data, last_error, date_created, date_last_modified, date_deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, new Object[] { file_service.get("id"), file_service.get("owner_id"), file_service.get("account_id"), file_service.get("provider"), file_service.get("name"), file_service.get("access_token"), file_service.get("refresh_token"), file_service.get("extra_data"), file_service.get("last_error"), file_service.get("date_created"), file_service.get("date_last_modified"), file_service.get("date_deleted") }, null);
					}
				}
			}
		}
		reportProgress(0.75);

		endTransaction();

		// Acks exactly the ops sent by collectOps; sent and acked get the same Timestamp, which
		// bindArgs stores as millis.
		if ((this.opVersions != null) && (this.opVersions.size() > 0)) {
			Timestamp date = new Timestamp();
			Object[] statement_args = new Object[2];
			statement_args[0] = date;
			statement_args[1] = date;

			executeStatement(this.database, StringUtils.concat3("UPDATE ops SET sent = ?, acked = ? WHERE version IN (", AppUtils.joinCollection(this.opVersions, ", "), ")"), SqlOperation.kUPDATE, statement_args, null);
			this.opVersions = null;
		}
		reportProgress(0.80);

		if (this.contactRemaps != null) {
			HashMap taskRemaps = AppUtils.getMap("task", this.contactRemaps);
			if (taskRemaps != null) {

				Collection remapIds = taskRemaps.keySet();
				ArrayList insertIDs = new ArrayList(remapIds.size());
				for (String remapId : (Collection<String>) remapIds) {
					// Keys wrapped in double quotes are unwrapped for the row lookup, e.g. a key
					// of three characters with quotes around a gives a.
					if (remapId.charAt(0) == '"' && remapId.length() > 1 && remapId.charAt(remapId.length() - 1) == '"') {
						insertIDs.add(remapId.substring(1, remapId.length() - 1));
						continue;
					}
					insertIDs.add(remapId);
				}

				ArrayList task_rows = queryLatestRows("task", "id", insertIDs);
				HashMap foundTasks = new HashMap();
				for (HashMap row : (ArrayList<HashMap>) task_rows) {
					String id = AppUtils.getStringOrDefault(row, "id", null);
					foundTasks.put(id, row);
				}
				// Records the parent's new id when the parent is remapped too, so the task case of
				// remapDndOrder edits the parent's order under its new id.
				for (HashMap row : (ArrayList<HashMap>) task_rows) {
					String parent_id = AppUtils.getStringOrDefault(row, "parent_task_id", null);
					if ((parent_id != null) && (taskRemaps.containsKey(parent_id))) {
						row.put("remapped_parent_id", taskRemaps.get(parent_id));
					}
				}

				// For each old id, drag-and-drop orders are rewritten first while the task row is
				// still known, then the id is renamed in task, parent links, participants and
				// unacked task ops.
				for (String old_id_key : (Set<String>) taskRemaps.keySet()) {
					Object new_id = taskRemaps.get(old_id_key);
					if (foundTasks.containsKey(old_id_key)) {
						HashMap task_row = (HashMap)foundTasks.get(old_id_key);

						remapDndOrder(this.database, "list", old_id_key, new_id, task_row);
						remapDndOrder(this.database, "tag_props", old_id_key, new_id, task_row);
						remapDndOrder(this.database, "location", old_id_key, new_id, task_row);
						remapDndOrder(this.database, "contact", old_id_key, new_id, task_row);
						remapDndOrder(this.database, "smartlist", old_id_key, new_id, task_row);
						remapDndOrder(this.database, "fixed_context", old_id_key, new_id, task_row);
						remapDndOrder(this.database, "task", old_id_key, new_id, task_row);
					}

					Object[] statement_args = new Object[] { new_id, old_id_key };

					executeStatement(this.database, "UPDATE task SET id = ? WHERE id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE task SET parent_task_id = ? WHERE parent_task_id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE task_participant SET id = ? WHERE id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE ops SET id = ? WHERE id = ? AND type = 'task' AND acked IS NULL", SqlOperation.kUPDATE, statement_args, null);
				}
			}

			// The remaps below rename an id in its own table and in every column that refers to
			// it; ops rows are renamed only while unacknowledged, so pending local changes follow
			// the new id.
			HashMap list_map = AppUtils.getMap("list", this.contactRemaps);
			if (list_map != null) {
				for (String key : (Set<String>) list_map.keySet()) {
					Object[] statement_args = new Object[] { list_map.get(key), key };
					executeStatement(this.database, "UPDATE list SET id = ? WHERE id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE task SET list_id = ? WHERE list_id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE favorite SET ctx_id = ? WHERE ctx_id = ? AND ctx_type = 'list'", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE ops SET id = ? WHERE id = ? AND type = 'list' AND acked IS NULL", SqlOperation.kUPDATE, statement_args, null);
				}
			}

			HashMap series_map = AppUtils.getMap("series", this.contactRemaps);
			if (series_map != null) {
				for (String key : (Set<String>) series_map.keySet()) {
					Object[] statement_args = new Object[] { series_map.get(key), key };
					executeStatement(this.database, "UPDATE task SET series_id = ? WHERE series_id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE tag SET task_series_id = ? WHERE task_series_id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE task_series_tag SET task_series_id = ? WHERE task_series_id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE task_series_location SET id = ? WHERE id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE note SET task_series_id = ? WHERE task_series_id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE series_reminder SET task_series_id = ? WHERE task_series_id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE attachment SET series_id = ? WHERE series_id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE task SET task_generated_from_id = ? WHERE task_generated_from_id = ?", SqlOperation.kUPDATE, statement_args, null);
				}
			}

			HashMap reminder_map = AppUtils.getMap("reminder", this.contactRemaps);
			if (reminder_map != null) {
				for (String key : (Set<String>) reminder_map.keySet()) {
					Object[] statement_args = new Object[] { reminder_map.get(key), key };
					executeStatement(this.database, "UPDATE series_reminder SET id = ? WHERE id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE series_reminder SET generated_from_id = ? WHERE generated_from_id = ?", SqlOperation.kUPDATE, statement_args, null);
				}
			}

			HashMap note_map = AppUtils.getMap("note", this.contactRemaps);
			if (note_map != null) {
				for (String key : (Set<String>) note_map.keySet()) {
					Object[] statement_args = new Object[] { note_map.get(key), key };
					executeStatement(this.database, "UPDATE note SET id = ? WHERE id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE ops SET id = ? WHERE id = ? AND type = 'note' AND acked IS NULL", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE note SET note_generated_from_id = ? WHERE note_generated_from_id = ?", SqlOperation.kUPDATE, statement_args, null);
				}
			}

			HashMap location_map = AppUtils.getMap("location", this.contactRemaps);
			if (location_map != null) {
				for (String key : (Set<String>) location_map.keySet()) {
					Object[] statement_args = new Object[] { location_map.get(key), key };
					executeStatement(this.database, "UPDATE location SET id = ? WHERE id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE task_series_location SET location_id = ? WHERE location_id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE favorite SET ctx_id = ? WHERE ctx_id = ? AND ctx_type = 'location'", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE ops SET id = ? WHERE id = ? AND type = 'location' AND acked IS NULL", SqlOperation.kUPDATE, statement_args, null);
				}
			}

			// The full contact row is inserted first, then rows still under the old key (the
			// email) are renamed to the row's id in contacts, assignees, favorites and pending
			// ops.
			HashMap contact_map = AppUtils.getMap("contact", this.contactRemaps);
			if (contact_map != null) {
				for (String key : (Set<String>) contact_map.keySet()) {
					HashMap contact_row = (HashMap)contact_map.get(key);
					insertContact(this.database, contact_row);
					++changeCount;
					Object[] statement_args = new Object[] { (String) contact_row.get("id"), key };
					executeStatement(this.database, "UPDATE contact SET id = ? WHERE id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE task SET assignee = ? WHERE assignee = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE favorite SET ctx_id = ? WHERE ctx_id = ? AND ctx_type = 'contact'", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE ops SET id = ? WHERE id = ? AND type = 'contact' AND acked IS NULL", SqlOperation.kUPDATE, statement_args, null);
				}
			}

			HashMap favorite_map = AppUtils.getMap("favorite", this.contactRemaps);
			if (favorite_map != null) {
				for (String key : (Set<String>) favorite_map.keySet()) {
					Object[] statement_args = new Object[] { favorite_map.get(key), key };
					executeStatement(this.database, "UPDATE favorite SET id = ? WHERE id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE ops SET id = ? WHERE id = ? AND type = 'favorite' AND acked IS NULL", SqlOperation.kUPDATE, statement_args, null);
				}
			}

			HashMap attachment_map = AppUtils.getMap("attachment", this.contactRemaps);
			if (attachment_map != null) {
				for (String key : (Set<String>) attachment_map.keySet()) {
					Object[] statement_args = new Object[] { attachment_map.get(key), key };
					executeStatement(this.database, "UPDATE attachment SET id = ? WHERE id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE ops SET id = ? WHERE id = ? AND type = 'attachment' AND acked IS NULL", SqlOperation.kUPDATE, statement_args, null);
				}
			}

			HashMap file_service_map = AppUtils.getMap("file_service", this.contactRemaps);
			if (file_service_map != null) {
				for (String key : (Set<String>) file_service_map.keySet()) {
					Object[] statement_args = new Object[] { file_service_map.get(key), key };
					executeStatement(this.database, "UPDATE file_service SET id = ? WHERE id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE attachment SET file_service_id = ? WHERE file_service_id = ?", SqlOperation.kUPDATE, statement_args, null);
					executeStatement(this.database, "UPDATE ops SET id = ? WHERE id = ? AND type = 'file_service' AND acked IS NULL", SqlOperation.kUPDATE, statement_args, null);
				}
			}
		}

		// This is the commit for the whole write; next_ts is stored as a String, the form
		// loadAccount parses.
		if (endTransaction()) {
			if (application != null) {
				postSetting("sync.last_ts", next_ts_val.toString(), true);
			}
		}

		postMessage(14, null);

		reportProgress(0.85);
	}

	// Rewrites quoted task ids inside the task_dnd_order of the containers that may hold the task
	public final void remapDndOrder(SQLiteDatabase database, String dnd_list, String old_id_key, Object new_id, HashMap task_row)
	{
		String table = dnd_list;
		String idColumn = "id";
		if (old_id_key != null && new_id != null && database != null && task_row != null) {
			String series_id = AppUtils.getStringOrDefault(task_row, "series_id", null);
			String owner_id;
			if (dnd_list.equals("list")) {
				owner_id = AppUtils.getStringOrDefault(task_row, "list_id", null);
			} else if (dnd_list.equals("tag_props")) {
				owner_id = null;
				if (series_id != null) {
					for (HashMap row : (ArrayList<HashMap>) queryList(database, "SELECT t1.* FROM " + dnd_list + " t1 INNER JOIN task_series_tag AS t2 ON t1.name = t2.tag AND t2.task_series_id = ? WHERE t1.version = (SELECT MAX(version) FROM " + dnd_list + " WHERE name = t1.name) AND t1.task_dnd_order IS NOT NULL", new Object[] { series_id })) {
						owner_id = AppUtils.getStringOrDefault(row, "name", null);
						if (owner_id != null) {
							replaceDndOrderId(database, dnd_list, "name", old_id_key, new_id, owner_id);
						}
					}
				}
				// tag_props rows are found by name, so the final update below must match on that
				// column too.
				idColumn = "name";
			} else if (dnd_list.equals("location")) {
				owner_id = null;
				if (series_id != null) {
					for (HashMap row : (ArrayList<HashMap>) queryList(database, "SELECT t1.* FROM " + dnd_list + " t1 INNER JOIN task_series_location AS t2 ON t1.id = t2.location_id AND t2.id = ? WHERE t1.version = (SELECT MAX(version) FROM " + dnd_list + " WHERE id = t1.id) AND t1.task_dnd_order IS NOT NULL", new Object[] { series_id })) {
						owner_id = AppUtils.getStringOrDefault(row, "id", null);
						if (owner_id != null) {
							replaceDndOrderId(database, dnd_list, "id", old_id_key, new_id, owner_id);
						}
					}
				}
			} else if (dnd_list.equals("contact")) {
				owner_id = AppUtils.getStringOrDefault(task_row, "assignee", null);
			} else if (dnd_list.equals("smartlist")) {
				owner_id = null;
				for (HashMap row : (ArrayList<HashMap>) queryList(database, "SELECT t1.* FROM list t1 INNER JOIN (SELECT id, MAX(version) AS max_version FROM list GROUP BY id) AS latest ON latest.id = t1.id AND latest.max_version = t1.version WHERE t1.filter IS NOT NULL AND t1.task_dnd_order IS NOT NULL", null)) {
					owner_id = AppUtils.getStringOrDefault(row, "id", null);
					if (owner_id != null) {
						replaceDndOrderId(database, "list", "id", old_id_key, new_id, owner_id);
					}
				}
				// Smart lists live in the list table, so the final update targets it.
				table = "list";
			} else if (dnd_list.equals("fixed_context")) {
				// Rewrites the id in the latest version of every fixed_context row holding an
				// order, with no owner lookup.
				executeStatement(database, "UPDATE " + dnd_list + " SET task_dnd_order = replace(task_dnd_order, ?, ?) WHERE task_dnd_order IS NOT NULL AND version = (SELECT MAX(version) FROM " + dnd_list + " AS t2 WHERE t2.id = " + dnd_list + ".id)", kUPDATE, new Object[] { "\"" + old_id_key + "\"", "\"" + new_id + "\"" }, null);
				owner_id = null;
			} else if (dnd_list.equals("task")) {
				owner_id = AppUtils.getStringOrDefault(task_row, "parent_task_id", null);
				if (owner_id != null) {
					String remapped_parent = AppUtils.getStringOrDefault(task_row, "remapped_parent_id", null);
					if (remapped_parent != null) {
						replaceDndOrderId(database, dnd_list, "id", old_id_key, new_id, remapped_parent);
					}
				}
			} else {
				owner_id = null;
			}
			if (owner_id != null) {
				replaceDndOrderId(database, table, idColumn, old_id_key, new_id, owner_id);
			}
		}
	}

	/**
	 * Replaces the quoted old id with the quoted new id inside the JSON text of the owner's latest
	 * row only; the quotes keep an id such as 12 from matching inside 123.
	 */
	private void replaceDndOrderId(SQLiteDatabase database, String table, String column, String old_id_key, Object new_id, String owner_id)
	{
		executeStatement(database, "UPDATE " + table + " SET task_dnd_order = replace(task_dnd_order, ?, ?) WHERE " + column + " = ? AND task_dnd_order IS NOT NULL AND version = (SELECT MAX(version) FROM " + table + " WHERE " + column + " = ?)", kUPDATE, new Object[] { "\"" + old_id_key + "\"", "\"" + new_id + "\"", owner_id, owner_id }, null);
	}

	/**
	 * Merges one reply's objects into syncObjects by type and section; it runs once per chunk, so
	 * later chunks add to earlier ones. Non-vanish tasks become Task objects, notes go only to
	 * note_sync, and other types are kept as raw maps.
	 */
	public final void applyServerObjects(HashMap objs)
	{
		// A type whose section holds notes is written in its own transaction, so each chunk's
		// notes are staged as one unit.
		if (objs != null && syncObjects != null) {
			for (String type : (Set<String>) objs.keySet()) {
				HashMap typeMap = (HashMap) syncObjects.get(type);
				if (typeMap == null) {
					typeMap = new HashMap();
					syncObjects.put(type, typeMap);
				}
				boolean isTasks = type.equals("tasks");
				boolean isNotes = type.equals("notes");
				if (isNotes)
					beginTransaction();
				HashMap sections = (HashMap) objs.get(type);
				for (String section : (Set<String>) sections.keySet()) {
					boolean isVanish = section.equals("vanish");
					HashMap sectionMap = (HashMap) typeMap.get(section);
					if (sectionMap == null) {
						sectionMap = new HashMap();
						typeMap.put(section, sectionMap);
					}
					HashMap items = (HashMap) sections.get(section);
					for (String itemKey : (Set<String>) items.keySet()) {
						if (isTasks && !isVanish) {
							Task task = new Task();
							HashMap row = (HashMap) items.get(itemKey);
							// A null row still stores an empty Task under its key.
							if (row != null) {
								Timestamp dateCompleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_completed", row));
								Timestamp dateDeleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_deleted", row));
								Timestamp dateDue = ItemBase.dateFromSeconds(AppUtils.getDouble("date_due", row));
								task.taskId = AppUtils.getStringOrDefault(row, "id", null);
								task.listId = AppUtils.getStringOrDefault(row, "list_id", null);
								task.seriesId = AppUtils.getStringOrDefault(row, "series_id", null);
								task.name = AppUtils.getStringOrDefault(row, "name", null);
								task.createdAt = ItemBase.dateFromSeconds(AppUtils.getDouble("date_created", row));
								task.postponedAt = dateCompleted;
								task.updatedAt = ItemBase.dateFromSeconds(AppUtils.getDouble("date_last_modified", row));
								task.dueDate = dateDue;
								// Field names do not follow the server columns; each value goes
								// into the Task field that insertSyncData binds to the column of
								// the same name, e.g. time_due into isRecurring.
								task.isRecurring = AppUtils.getBoolean("time_due", row);
								task.completedAt = ItemBase.dateFromSeconds(AppUtils.getDouble("date_added", row));
								task.priorityName = AppUtils.getStringOrDefault(row, "priority", null);
								task.order = AppUtils.getInt(row, "postponed", 0);
								task.locationName = AppUtils.getStringOrDefault(row, "estimate", null);
								task.isNote = AppUtils.getBoolean("completed", row);
								// reoccur is a two-element list: the rule text and the every flag,
								// bound later to rrule and rrule_every.
								ArrayList reoccur = (ArrayList) row.get("reoccur");
								if (reoccur == null) {
									task.notes = null;
									task.isSubtask = false;
								} else {
									task.notes = (String) reoccur.get(0);
									task.isSubtask = (Boolean) reoccur.get(1);
								}
								task.tags = AppUtils.getStringOrDefault(row, "url", null);
								task.recurrence = AppUtils.getStringOrDefault(row, "source", null);
								// instance defaults to 1 when the server omits it.
								task.sequenceNumber = AppUtils.getInt(row, "instance", 1);
								task.reminderTime = dateDeleted;
								task.startDate = ItemBase.dateFromSeconds(AppUtils.getDouble("date_start", row));
								task.isTimed = AppUtils.getBoolean("time_start", row);
								task.parentTaskId = AppUtils.getStringOrDefault(row, "parent_task_id", null);
								ArrayList participantRows = (ArrayList) row.get("participants");
								if (participantRows == null) {
									task.subtasks = null;
								} else {
									ArrayList participants = new ArrayList();
									int size = participantRows.size();
									for (int n = 0; n < size; n++) {
										HashMap participantRow = (HashMap) participantRows.get(n);
										Participant participant = new Participant();
										// A null participant row still adds an empty Participant,
										// so the list keeps the server's length and order.
										if (participantRow != null) {
											participant.targetId = AppUtils.getStringOrDefault(participantRow, "task_id", null);
											participant.contactId = AppUtils.getStringOrDefault(participantRow, "person_id", null);
											participant.name = AppUtils.getStringOrDefault(participantRow, "person_first_name", null);
											participant.email = AppUtils.getStringOrDefault(participantRow, "person_last_name", null);
											participant.phone = AppUtils.getStringOrDefault(participantRow, "person_username", null);
											participant.active = AppUtils.getBoolean("is_shared", participantRow);
										}
										participants.add(participant);
									}
									task.subtasks = participants;
								}
								task.setFromMap(AppUtils.getMap("task_dnd_order", row));
								task.repeatRule = AppUtils.getStringOrDefault(row, "assignee", null);
								task.timeEstimate = AppUtils.getStringOrDefault(row, "assigner", null);
								task.isSynced = AppUtils.getBoolean("pending", row);
								task.sourceId = AppUtils.getStringOrDefault(row, "task_generated_from_id", null);
							}
							sectionMap.put(itemKey, task);
						} else if (!isNotes) {
							sectionMap.put(itemKey, items.get(itemKey));
						} else {
							SQLiteDatabase database = this.database;
							HashMap row = (HashMap) items.get(itemKey);
							if (row != null) {
								changeCount++;
								hasNotes = true;
								String content = (String) row.get("content");
								byte[] data;
								boolean compressed;
								// long notes are stored compressed
								if (content != null && content.length() > 250) {
									data = null;
									try {
										data = AppUtils.gzipBytes(content.getBytes("UTF-8"));
									} catch (UnsupportedEncodingException e) {
									}
									if (data != null) {
										content = null;
										compressed = true;
									} else {
										compressed = false;
									}
								} else {
									data = null;
									compressed = false;
								}
								String compressedContent = (String) row.get("compressed_content");
								// Server-sent compressed content overrides the local choice: its
								// decoded bytes replace data and the note is marked compressed.
								if (compressedContent != null) {
									// base64-decode the server's compressed content, skipping characters outside the alphabet
									byte[] bytes = compressedContent.getBytes();
									byte[] decodeTable = Crypto.DECODE_TABLE;
									byte[] filtered = new byte[bytes.length];
									int len = 0;
									for (int n = 0; n < bytes.length; n++) {
										byte b = bytes[n];
										// Keeps '=' (61) and any byte whose table entry is not -1,
										// dropping all other bytes before decoding.
										if (b == 61 || decodeTable[b] != -1) {
											filtered[len] = b;
											len++;
										}
									}
									byte[] trimmed = new byte[len];
									System.arraycopy(filtered, 0, trimmed, 0, len);
									// Trailing '=' characters are counted off len, while quads
									// comes from the length before that; output size is len minus
									// quads. E.g. 8 characters with no padding give 8 - 2 = 6
									// bytes, 8 ending in one '=' give 7 - 2 = 5 bytes, and input
									// of only '=' gives an empty array.
									decoded: {
										if (len != 0) {
											int quads = len / 4;
											do {
												if (trimmed[len - 1] != 61) {
													data = new byte[len - quads];
													int out = 0;
													for (int quad = 0; quad < quads; quad++) {
														int base = quad * 4;
														byte third = trimmed[base + 2];
														byte fourth = trimmed[base + 3];
														byte value1 = decodeTable[trimmed[base]];
														byte value2 = decodeTable[trimmed[base + 1]];
														if (third != 61 && fourth != 61) {
															byte value3 = decodeTable[third];
															byte value4 = decodeTable[fourth];
															data[out] = (byte) (value1 << 2 | value2 >> 4);
															data[out + 1] = (byte) ((value2 & 0xf) << 4 | value3 >> 2 & 0xf);
															data[out + 2] = (byte) (value3 << 6 | value4);
														} else if (third == 61) {
															data[out] = (byte) (value1 << 2 | value2 >> 4);
														} else if (fourth == 61) {
															byte value3 = decodeTable[third];
															data[out] = (byte) (value1 << 2 | value2 >> 4);
															data[out + 1] = (byte) ((value2 & 0xf) << 4 | value3 >> 2 & 0xf);
														}
														out += 3;
													}
													break decoded;
												}
											} while (--len != 0);
											data = new byte[0];
										} else {
											data = new byte[0];
										}
									}
									compressed = true;
									content = null;
								}
								// The section is staged with the note so phase 7 can group rebuilt
								// notes by section.
								Object[] statement_args = new Object[] { row.get("id"), row.get("task_series_id"), row.get("title"), content, row.get("date_created"), row.get("date_last_modified"), row.get("date_deleted"), compressed, data, section, row.get("creator_id"), row.get("last_editor_id"), row.get("note_generated_from_id") };
								executeStatement(database, "INSERT INTO note_sync (id, task_series_id, title, content, date_created, date_last_modified, date_deleted, is_compressed, compressed_content, section, creator_id, last_editor_id, note_generated_from_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", kINSERT, statement_args, null);
							}
						}
					}
				}
				if (isNotes)
					endTransaction();
			}
		}
	}

	/**
	 * Deletes every version of each id below its highest one, building one (id, version) clause
	 * per id and running them 100 per DELETE.
	 */
	public final void pruneTable(String table)
	{
		String selectSql = latestVersionIdsQuery(table, "id");

		ArrayList batch = queryList(this.database, selectSql, null);
		if (batch != null)
		{
			ArrayList sqlQueries = new ArrayList(batch.size());
			ArrayList sqlArgs = new ArrayList(batch.size() * 2);
			for (HashMap map : (ArrayList<HashMap>) batch)
			{
				sqlQueries.add("(id = ? AND version < ?)");
				sqlArgs.add(map.get("thing_id"));
				sqlArgs.add(map.get("version"));
			}
			executeBatchedDeletes(sqlQueries, sqlArgs, table);
		}
	}
}
