package app.model;

import android.database.Cursor;

import app.qualedex.AppUtils;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.DatabaseWriteTask;
import database.OperationBatch;
import database.SqlOperation;
import time.Timestamp;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * A file attached to a task series, kept by the file service fileServiceId. file, uploadPending
 * and uploadTask describe a local copy still being uploaded; they are not stored.
 */
public final class RtmAttachment extends ItemBase {
	public String id;
	public String seriesId;
	public String fileServiceId;
	public String externalId;
	public String source;
	public String name;
	public String link;
	public String extraData;
	public int size;
	public boolean deleteFile;
	public Timestamp dateCreated;
	public Timestamp dateLastModified;
	public Timestamp dateDeleted;
	public File file;
	public boolean uploadPending;
	public Object uploadTask;

	public RtmAttachment() {
	}

	/**
	 * Copies the stored fields; the upload state is not carried over.
	 */
	public RtmAttachment(RtmAttachment a) {
		this.id = a.id;
		this.seriesId = a.seriesId;
		this.fileServiceId = a.fileServiceId;
		this.externalId = a.externalId;
		this.source = a.source;
		this.name = a.name;
		this.link = a.link;
		this.extraData = a.extraData;
		this.size = a.size;
		this.deleteFile = a.deleteFile;
		this.dateCreated = a.dateCreated;
		this.dateLastModified = a.dateLastModified;
		this.dateDeleted = a.dateDeleted;
	}

	/**
	 * Reads columns 1 to 13; column 0 is never read. delete_file is true only for the text "true".
	 */
	public RtmAttachment(Cursor cursor) {
		this.id = cursor.isNull(1) ? null : cursor.getString(1);
		this.seriesId = cursor.isNull(2) ? null : cursor.getString(2);
		this.fileServiceId = cursor.isNull(3) ? null : cursor.getString(3);
		this.externalId = cursor.isNull(4) ? null : cursor.getString(4);
		this.source = cursor.isNull(5) ? null : cursor.getString(5);
		this.name = cursor.isNull(6) ? null : cursor.getString(6);
		this.link = cursor.isNull(7) ? null : cursor.getString(7);
		this.extraData = cursor.isNull(8) ? null : cursor.getString(8);
		this.size = cursor.isNull(9) ? 0 : (int) cursor.getLong(9);
		this.deleteFile = !cursor.isNull(10) && Boolean.parseBoolean(cursor.getString(10));
		this.dateCreated = cursor.isNull(11) ? null : ItemBase.readDate(cursor, 11);
		this.dateLastModified = cursor.isNull(12) ? null : ItemBase.readDate(cursor, 12);
		this.dateDeleted = cursor.isNull(13) ? null : ItemBase.readDate(cursor, 13);
	}

	@Override
	public Timestamp getDateDeleted() {
		return this.dateDeleted;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * A null map leaves every field unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void updateFromMap(HashMap map) {
		if (map == null) return;
		this.id = AppUtils.getStringOrDefault(map, "id", null);
		this.seriesId = AppUtils.getStringOrDefault(map, "series_id", null);
		this.fileServiceId = AppUtils.getStringOrDefault(map, "file_service_id", null);
		this.externalId = AppUtils.getStringOrDefault(map, "external_id", null);
		this.source = AppUtils.getStringOrDefault(map, "source", null);
		this.name = AppUtils.getStringOrDefault(map, "name", null);
		this.link = AppUtils.getStringOrDefault(map, "link", null);
		this.extraData = AppUtils.getStringOrDefault(map, "extra_data", null);
		this.size = AppUtils.getInt(map, "size", 0);
		this.deleteFile = AppUtils.getBoolean("delete_file", map);
		this.dateCreated = ItemBase.dateFromSeconds(AppUtils.getDouble("date_created", map));
		this.dateLastModified = ItemBase.dateFromSeconds(AppUtils.getDouble("date_last_modified", map));
		this.dateDeleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_deleted", map));
	}

	/**
	 * Writes this attachment as a new version under id. A null id, or "new" for a picked file not
	 * saved yet, gets a random UUID, so the caller keys its maps by this.id afterwards.
	 */
	public void insert(String id, Timestamp dateDeleted) {
		boolean isNew = id == null || id.equals("new");
		this.id = isNew ? UUID.randomUUID().toString() : id;
		Timestamp timestamp = new Timestamp();
		if (this.dateCreated == null) this.dateCreated = timestamp;
		this.dateLastModified = timestamp;
		this.dateDeleted = dateDeleted;
		OperationBatch operationBatch = new OperationBatch();
		DatabaseWriteTask sqlOperation = new DatabaseWriteTask();
		sqlOperation.args = new Object[]{"INSERT INTO attachment (id, series_id, file_service_id, external_id, source, name, link, extra_data, size, delete_file, date_created, date_last_modified, date_deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[]{this.id, this.seriesId, this.fileServiceId, this.externalId, this.source, this.name, this.link, this.extraData, this.size, this.deleteFile, this.dateCreated, this.dateLastModified, this.dateDeleted}, SqlOperation.kINSERT};
		operationBatch.operations.add(sqlOperation);
		// The action is 0 for a new id, 2 for a deleted record and 1 otherwise.
		operationBatch.operations.add(DatabaseOperationController.opsInsert(isNew ? 0 : dateDeleted == null ? 1 : 2, this.id, "attachment", null));
		DatabaseHolder.writer.enqueue(operationBatch);
	}

	public void markDeleted(String id, Timestamp dateDeleted) {
		insert(id, dateDeleted);
	}
}
