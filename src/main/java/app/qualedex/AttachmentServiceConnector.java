/*
 * Links a Dropbox or Google Drive account as an attachment service and stores it as a FileService.
 * The flow starts with startDropboxAuth or startGoogleAuth. Once the sign-in returns,
 * handleAuthResult reads the outcome and, on success, shows the connecting dialog and starts the
 * token exchange or request task. saveConnection or showConnectionError closes the attempt. State
 * passes between these steps through the static fields: the progress dialog, the pending
 * FileService, the Google result intent and the Dropbox client. reset clears that state together
 * with the instance's context and Google auth objects.
 */
package app.qualedex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.model.FileService;
import app.net.TaggedHolder;
import app.tasks.AppDataSync;
import app.filter.BaseFilter;
import database.ApplicationHolder;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.services.drive.Drive;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.HashMap;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

public final class AttachmentServiceConnector {

    /**
     * Set by showConnectingDialog; every method that dismisses it also nulls it, so a later call
     * skips the dismiss.
     */
    public static ProgressDialog progressDialog;
    /**
     * Holds the Dropbox client built in handleAuthResult from the fresh credential, not the
     * credential itself.
     */
    public static DbxClientV2 dropboxCredential;
    /**
     * While this is non-null, handleAuthResult takes the Google path and ignores anything held in
     * AuthActivity.result.
     */
    public static Intent authIntent;
    /**
     * The connection being built; handleAuthResult creates it for Dropbox, and saveConnection,
     * clearStaleConnection and reset drop it.
     */
    public static FileService pendingConnection;
    public final NetHttpTransport httpTransport;
    public Drive driveService;
    public AuthState authState;
    public final JsonFactory repository;
    public AuthorizationService authService;
    public Context context;
    public final RTMApplication app;

    public AttachmentServiceConnector() {
        httpTransport = new NetHttpTransport();
        authService = null;
        repository = GsonFactory.getDefaultInstance();
        app = RTMApplication.instance;
    }

    /**
     * Always closes the progress dialog; with a null fileService that is all it does. Otherwise
     * the map is written as JSON into extraData and the entry is saved, so the map must hold every
     * extra field before this call.
     */
    public static void saveConnection(FileService fileService, HashMap hashMap) {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
        if (fileService != null) {

            String serviceId = fileService.provider;

            // Reads provider without a null check, so a FileService passed in must have its
            // provider set.
            if (serviceId.equals("googledrive")) {
                hashMap.put("client_id", "your-google-client-id.apps.googleusercontent.com");
            }

            // Serialising after the Google put means a Drive entry's extraData always carries
            // client_id.
            fileService.extraData = AppUtils.objectToJson(hashMap);

            ApplicationHolder.HOLDER.saveFileService(fileService);

            // The pending connection is cleared only on this branch; a null fileService leaves it
            // in place.
            pendingConnection = null;
        }
    }

    // Drops the pending connection when another account of the same service is already stored.
    public static boolean clearStaleConnection(AttachmentServiceConnector attachmentServiceConnector) {
        // Needs pendingConnection to be set, since its provider and accountId are read directly.
        FileService holder = ApplicationHolder.HOLDER.findFileService(pendingConnection.provider);

        boolean busy = false;
        // Returns true and discards the pending entry only when a stored entry for the same
        // provider has a different accountId; no stored entry, or the same account, returns false
        // and keeps it.
        if (holder != null && !holder.accountId.equals(pendingConnection.accountId)) {
            pendingConnection = null;
            busy = true;
        }

        return busy;
    }

    public static void showReconnectError(AttachmentServiceConnector attachmentServiceConnector, final FileService fileService) {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }

        // Resolved once because the same label fills two slots of the message.
        final int labelId = FileService.providerLabel(fileService.provider);
        // The account name fills the first format slot. The provider label fills both the second and
        // the third.
        CharSequence message = BaseFilter.toStyledText(String.format(attachmentServiceConnector.context.getString(R.string.INTERFACE_SETTINGS_ATTACHMENTS_RECONNECT_ERROR_MESSAGE), fileService.name, attachmentServiceConnector.context.getString(labelId), attachmentServiceConnector.context.getString(labelId)));
        AlertDialog.Builder builder = new AlertDialog.Builder(attachmentServiceConnector.context);
        builder.setTitle(attachmentServiceConnector.context.getString(R.string.INTERFACE_SETTINGS_ATTACHMENTS_RECONNECT_ERROR_TITLE));
        builder.setMessage(message);
        // Try again hands the same FileService to SyncChoiceListener; Cancel just closes the
        // dialog.
        builder.setPositiveButton(R.string.INTERFACE_WATCH_TRY_AGAIN, new SyncChoiceListener(attachmentServiceConnector, fileService));
        builder.setNeutralButton(R.string.GENERAL_CANCEL, null);
        builder.create().show();
    }

    public static void showConnectingDialog(Context context, String service) {
        // Any service string other than "dropbox" gets the Google Drive label.
        String message = String.format(context.getString(R.string.INTERFACE_ATTACHMENTS_CONNECTING_TO_SERVICE),
                context.getString(service.equals("dropbox") ? R.string.INTERFACE_ATTACHMENTS_DROPBOX
                        : R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE));
        // Overwrites the shared reference, so only the newest dialog can be dismissed through it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public final void showConnectionError(String str) {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
        // A null message falls back to the generic connection-problem text.
        if (str == null) {
            str = this.app.getString(R.string.INTERFACE_STATUS_ATTACHMENTS_PROBLEM_CONNECTING_MESSAGE);
        }
        // The dialog is built from this.context before reset nulls it, so this order must stay.
        AlertDialog alertDialog = AppUtils.createAlertDialog(this.context, this.app.getString(R.string.INTERFACE_STATUS_ATTACHMENTS_PROBLEM_CONNECTING_TITLE), str);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
        reset();
    }

    /**
     * Clears every static and instance field of the attempt, including AuthActivity.result, so a
     * later handleAuthResult call finds nothing to process.
     */
    public final void reset() {
        progressDialog = null;
        dropboxCredential = null;
        pendingConnection = null;
        authIntent = null;
        AuthActivity.result = null;
        // After this, methods that read context need it assigned again before they run.
        this.context = null;
        this.driveService = null;
        this.authState = null;
    }

    public final void startDropboxAuth() {
        // Clears any leftover result so that handleAuthResult reads only the credential from this
        // sign-in.
        AuthActivity.result = null;
        Auth.startOAuth2PKCE(this.context, "your-dropbox-app-key", new DbxRequestConfig("dropbox/example-app", "en_US"));
    }

    public final void startGoogleAuth() {
        // When the flag is false, no sign-in starts and only the old-API notice appears.
        if (!AppUtils.hasLocationFeature) {
            showOldApiError();
        } else {
            ArrayList arrayList = new ArrayList<>();
            arrayList.add("https://www.googleapis.com/auth/drive.file");
            arrayList.add("https://www.googleapis.com/auth/drive.readonly");
            Uri redirectUri = Uri.parse("com.googleusercontent.apps.your-google-client-id:/oauth2redirect");
            Uri discoveryUri = Uri.parse("https://accounts.google.com/.well-known/openid-configuration");
            // The holder keeps this connector, the redirect URI and both scopes; fetchFromUrl
            // loads the discovery document and passes the result to it.
            TaggedHolder holder = new TaggedHolder(this, redirectUri, arrayList, 5, false);
            AuthorizationServiceConfiguration.fetchFromUrl(discoveryUri, holder);
        }
    }

    public final void showOldApiError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.INTERFACE_STATUS_ATTACHMENTS_OLD_API_TITLE);
        builder.setMessage(String.format(this.context.getString(R.string.INTERFACE_STATUS_ATTACHMENTS_OLD_API_MESSAGE), this.context.getString(R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE)));
        builder.setPositiveButton(R.string.GENERAL_OK, null);
        builder.create().show();
    }

    /**
     * The Google path runs while authIntent is set; otherwise the Dropbox path reads the result
     * left by AuthActivity.
     */
    public final void handleAuthResult() {
        Intent googleIntent = authIntent;
        if (googleIntent != null) {
            AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(googleIntent);
            AuthorizationException authException = AuthorizationException.fromIntent(googleIntent);
            // Cleared before any other work, so a repeated call does not handle the same intent
            // again and falls through to the Dropbox path.
            authIntent = null;
            // The auth state records whichever of response or exception the intent carried.
            this.authState.update(authResponse, authException);
            if (authResponse != null) {
                showConnectingDialog(this.context, "googledrive");
                // The code is exchanged for tokens; AppDataSync receives the result together with
                // this connector.
                this.authService.performTokenRequest(authResponse.createTokenExchangeRequest(), new AppDataSync(11, this));
            } else {
                // On failure the service is disposed and nulled, so a retry needs a new one.
                this.authService.dispose();
                this.authService = null;
                int type = authException.type;
                // Types 1, 2 and 4 show the error code and description joined by "/"; other types
                // get the generic message.
                if (type != 1 && type != 2 && type != 4) {
                    showConnectionError(null);
                } else {
                    showConnectionError(authException.error + "/" + authException.errorDescription);
                }
            }
        } else {
            // Null unless AuthActivity.result holds a token, secret and uid that are all non-empty.
            DbxCredential credential = Auth.getDbxCredential();

            // With no usable credential, the call does nothing.
            if (credential != null) {
                RTMApplication instance = this.app;

                // An active Dropbox connection already exists.
                for (FileService holder : (ArrayList<FileService>) instance.getMatchingLists()) {
                    // A Dropbox entry that has a lastError does not block relinking.
                    if (holder.provider.equals("dropbox") && holder.lastError == null) {
                        // Returning here leaves AuthActivity.result untouched and creates no
                        // pending connection.
                        return;
                    }
                }

                // Cleared now so that a second call cannot build another connection from the same
                // credential.
                AuthActivity.result = null;

                pendingConnection = new FileService();

                pendingConnection.provider = "dropbox";

                String token = credential.getAccessToken();

                // Adds the prefix only when it is missing, e.g. "abc" becomes "Bearer abc" and
                // "Bearer abc" stays as it is.
                pendingConnection.accessToken = !token.startsWith("Bearer ") ? "Bearer ".concat(token) : token;
                pendingConnection.refreshToken = credential.getRefreshToken();
                // The new entry is tied to the current contact's id.
                pendingConnection.ownerId = instance.getCurrentContact().id;

                String provider = pendingConnection.provider;

                showConnectingDialog(context, provider);

                // Kept in the static field so it outlives this method for the request that
                // follows.
                dropboxCredential = new DbxClientV2(new DbxRequestConfig("dropbox/example-app", "en_US"), credential);

                RequestTask task = new RequestTask();
                task.target = this;

                // RequestTask runs with no arguments; everything it needs is reached through
                // target.
                task.execute(new String[0]);
            }
        }
    }
}
