/*
 * Sets up a Google Drive connection off the main thread. It reads the account's email and
 * permission id into AttachmentServiceConnector.pendingConnection, finds or creates a folder named
 * Tasks App, takes a change-list start token and registers a changes watch channel. doInBackground
 * returns one of three results: a map of folder, cursor and channel details, a String error
 * message, or null when clearStaleConnection stops the setup. onPostExecute turns these into
 * saving the connection, showing an error or prompting a reconnect, in that order. drive and
 * callback must be set before execute.
 */
package app.qualedex;

import android.os.AsyncTask;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.Channel;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import database.ApplicationHolder;
import time.Timestamp;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class DriveSetupTask extends AsyncTask {

    public AttachmentServiceConnector callback;
    public Drive drive;

    @Override
    public final Object doInBackground(Object[] objectArr) {
        String[] strArr = (String[]) objectArr;
        Object string;
        try {
            About execute = drive.about().get().setFields("user(emailAddress, permissionId)").execute();
            AttachmentServiceConnector.pendingConnection.name = execute.getUser().getEmailAddress();
            AttachmentServiceConnector.pendingConnection.accountId = execute.getUser().getPermissionId();
            // A true result ends the setup with null, which onPostExecute turns into the reconnect
            // prompt.
            if (AttachmentServiceConnector.clearStaleConnection(callback)) {
                return null;
            }
            Drive.Files.List listFiles = drive.files().list();
            listFiles.setPageSize(Integer.valueOf(1000));
            listFiles.setFields("files(id, name, trashed, permissions)");
            listFiles.setQ("mimeType='application/vnd.google-apps.folder' AND trashed=false AND name='Tasks App'");
            FileList fileList = listFiles.execute();
            List<File> files = fileList.getFiles();
            File file = new File();
            // If no folder matches, a new one is created; if several share the name, the first one
            // returned is used.
            if (files == null || files.size() == 0) {
                file.setName("Tasks App");
                file.setMimeType("application/vnd.google-apps.folder");
                file = drive.files().create(file).execute();
            } else {
                file = files.get(0);
            }
            HashMap hashMap = new HashMap();
            hashMap.put("folder_id", file.getId());
            // The same token is stored as the cursor and passed to watch, so both notifications
            // and later change reads start from this point.
            String startPageToken = drive.changes().getStartPageToken().setFields("kind, startPageToken").execute().getStartPageToken();
            hashMap.put("cursor", startPageToken);
            Channel channel = new Channel();
            channel.setId(UUID.randomUUID().toString());
            channel.setType("web_hook");
            channel.setAddress("https://www.tasks.example/googledrive/webhook");
            Timestamp timestamp = new Timestamp();
            // Watch channel expires one week from now
            channel.setExpiration(timestamp.withMillis(timestamp.chronology.seconds().add(timestamp.millis, 604800)).millis);
            channel.setToken(AttachmentServiceConnector.pendingConnection.accountId);
            Channel execute2 = drive.changes().watch(startPageToken, channel).execute();
            hashMap.put("channel_id", execute2.getId());
            hashMap.put("channel_resource_id", execute2.getResourceId());
            hashMap.put("channel_resource_uri", execute2.getResourceUri());
            hashMap.put("channel_expiration", execute2.getExpiration().toString());
            string = hashMap;
        } catch (Exception e) {
            // Any failure returns its message. A null message makes the whole result null, which
            // takes the reconnect path in onPostExecute instead of the error path.
            string = e.getMessage();
        }
        return string;
    }

    @Override
    public final void onPostExecute(Object obj) {
        // The error text itself is not passed on; showConnectionError receives null.
        if (obj != null) {
            if (obj instanceof HashMap) {
                AttachmentServiceConnector.saveConnection(AttachmentServiceConnector.pendingConnection, (HashMap) obj);
            } else if (obj instanceof String) {
                callback.showConnectionError(null);
            }
        } else {
            AttachmentServiceConnector.showReconnectError(callback, ApplicationHolder.HOLDER.findFileService("googledrive"));
        }
        // Dropping the callback reference after this single result lets the callback be
        // garbage-collected.
        callback = null;
    }
}
