/*
 * Holds one shared Google Drive client built from the access and refresh tokens stored on a
 * FileService. initDrive must have run and returned true before readers of drive, such as
 * FileListTask, can send requests.
 */
package app.ui;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.UserCredentials;

import app.model.FileService;
import app.qualedex.AppUtils;

public final class DriveHolder {
    public static DriveHolder instance = new DriveHolder();

    public Drive drive;

    /**
     * Recreates the holder if the static field has been set to null, so callers always get a
     * holder, though its drive stays null until initDrive runs.
     */
    public static DriveHolder getInstance() {
        if (instance == null) {
            instance = new DriveHolder();
        }
        return instance;
    }

    public final boolean initDrive(FileService fs) {
        // No Drive client is built when the service is set up with the other client id
        if (AppUtils.getStringOrDefault(AppUtils.mapFromJson(fs.extraData), "client_id", "<DRIVE_CLIENT_ID>").equals("<DRIVE_ALT_CLIENT_ID>")) {
            return false;
        }
        // The access token is given no expiry, and the refresh token lets the credentials renew it
        // when needed.
        UserCredentials clientCredentials = UserCredentials.newBuilder()
                .setClientId("<DRIVE_CLIENT_ID>")
                .setClientSecret("")
                .setRefreshToken(fs.refreshToken)
                .setAccessToken(new AccessToken(fs.getAccessToken(), null))
                .build();
        // Replaces any client built by an earlier call.
        this.drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), new HttpCredentialsAdapter(clientCredentials)).setApplicationName("Task Planner").build();
        return true;
    }
}
