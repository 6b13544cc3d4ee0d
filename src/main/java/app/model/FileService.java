/*
 * Holds a linked file storage account with its provider, name and tokens, filled from a server map
 * through updateFromMap or from a database row through the cursor constructor. toRequest turns the
 * stored tokens into a Dropbox client, first stripping any "Bearer " prefix from the access token.
 * The static helpers map a provider string to an icon and a label resource.
 */
package app.model;

import android.database.Cursor;

import com.zenderex.MobileRTM.R;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

import java.util.HashMap;

import app.qualedex.AppUtils;
import time.Timestamp;

public final class FileService extends ItemBase {
	public String id;
	public String ownerId;
	public String accountId;
	public String provider;
	public String name;
	public String accessToken;
	public String refreshToken;
	public String extraData;
	public String lastError;
	public Timestamp dateCreated;
	public Timestamp dateLastModified;
	public Timestamp dateDeleted;

	public static int providerIcon(String provider) {
		// Only the exact string "dropbox" gets the Dropbox icon; any other provider gets the other
		// icon, and a null provider throws.
		return provider.equals("dropbox") ? R.drawable.ico_dropbox : R.drawable.ico_googledrive;
	}

	public static int providerLabel(String provider) {
		// Follows the same rule as providerIcon, applied to the label string resource.
		return provider.equals("dropbox") ? R.string.INTERFACE_ATTACHMENTS_DROPBOX : R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE;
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

	public String getAccessToken() {
		// "Bearer abc" gives "abc", and a token without the prefix is returned as it is; the
		// access token must be non-null.
		return this.accessToken.startsWith("Bearer ") ? this.accessToken.replace("Bearer ", "") : this.accessToken;
	}

	public DbxClientV2 toRequest() {
		String accessToken = this.getAccessToken();
		String refreshToken = this.refreshToken;
		// A null or blank refresh token yields a credential holding only the access token;
		// otherwise the credential carries an expiry of 0, the refresh token and the app key.
		DbxCredential token = (refreshToken == null || refreshToken.trim().isEmpty())
				? new DbxCredential(accessToken, null, null, null, null)
				: new DbxCredential(accessToken, 0L, refreshToken, "YOUR_DROPBOX_APP_KEY", null);

		// A new client and request config are built on every call; nothing is cached on this
		// object.
		return new DbxClientV2(new DbxRequestConfig("dropbox/example-app", "en_US"), token);
	}

	@SuppressWarnings("unchecked")
	public void updateFromMap(HashMap map) {
		// A null map changes nothing; otherwise every field is overwritten, with null as the
		// default for the strings, and dateFromSeconds turns a NaN date into null.
		if (map == null) return;
		this.id = AppUtils.getStringOrDefault(map, "id", null);
		this.ownerId = AppUtils.getStringOrDefault(map, "owner_id", null);
		this.accountId = AppUtils.getStringOrDefault(map, "account_id", null);
		this.provider = AppUtils.getStringOrDefault(map, "provider", null);
		this.name = AppUtils.getStringOrDefault(map, "name", null);
		this.accessToken = AppUtils.getStringOrDefault(map, "access_token", null);
		this.refreshToken = AppUtils.getStringOrDefault(map, "refresh_token", null);
		this.extraData = AppUtils.getStringOrDefault(map, "extra_data", null);
		this.lastError = AppUtils.getStringOrDefault(map, "last_error", null);
		this.dateCreated = ItemBase.dateFromSeconds(AppUtils.getDouble("date_created", map));
		this.dateLastModified = ItemBase.dateFromSeconds(AppUtils.getDouble("date_last_modified", map));
		this.dateDeleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_deleted", map));
	}

	@Override
	public String toString() {
		return "" + "<RTMFileService[" + this.id + "]" + " - name: " + this.name + " acID: " + this.accountId + " provider: "
				+ this.provider + " access: " + this.accessToken + " refresh: " + this.refreshToken + " owner: " + this.ownerId + " extra: " + this.extraData + " lastError: "
				+ this.lastError + ">";
	}

	public FileService() {
		this.id = null;
		this.ownerId = null;
		this.accountId = null;
		this.provider = null;
		this.name = null;
		this.accessToken = null;
		this.refreshToken = null;
		this.extraData = null;
		this.lastError = null;
		this.dateCreated = null;
		this.dateLastModified = null;
		this.dateDeleted = null;
	}

	/**
	 * Resets every field to null first, then reads columns 1 to 9 as strings in field order and
	 * columns 10 to 12 as dates in seconds; column 0 is not read.
	 */
	public FileService(android.database.Cursor cursor) {
		this.id = null;
		this.ownerId = null;
		this.accountId = null;
		this.provider = null;
		this.name = null;
		this.accessToken = null;
		this.refreshToken = null;
		this.extraData = null;
		this.lastError = null;
		this.dateCreated = null;
		this.dateLastModified = null;
		this.dateDeleted = null;
		if (!cursor.isNull(1)) {
			this.id = cursor.getString(1);
		}
		if (!cursor.isNull(2)) {
			this.ownerId = cursor.getString(2);
		}
		if (!cursor.isNull(3)) {
			this.accountId = cursor.getString(3);
		}
		if (!cursor.isNull(4)) {
			this.provider = cursor.getString(4);
		}
		if (!cursor.isNull(5)) {
			this.name = cursor.getString(5);
		}
		if (!cursor.isNull(6)) {
			this.accessToken = cursor.getString(6);
		}
		if (!cursor.isNull(7)) {
			this.refreshToken = cursor.getString(7);
		}
		if (!cursor.isNull(8)) {
			this.extraData = cursor.getString(8);
		}
		if (!cursor.isNull(9)) {
			this.lastError = cursor.getString(9);
		}
		if (!cursor.isNull(10)) {
			this.dateCreated = ItemBase.readDate(cursor, 10);
		}
		if (!cursor.isNull(11)) {
			this.dateLastModified = ItemBase.readDate(cursor, 11);
		}
		if (!cursor.isNull(12)) {
			this.dateDeleted = ItemBase.readDate(cursor, 12);
		}
	}
}
