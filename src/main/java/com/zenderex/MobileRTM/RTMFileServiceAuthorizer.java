/*
 * Runs the sign-in flows that connect a Dropbox or Google Drive account for attachments, then
 * hands the new account to background tasks and saves it. One shared instance keeps its state,
 * most of it in static fields: the progress dialog, the pending FileService, the Dropbox client
 * and the redirect intent. attachContext must come first, since it clears that state and sets the
 * Context that every dialog uses. startGoogleAuth or startDropboxAuth then leaves the app for
 * sign-in. On return, handleAuthResult turns the result into a token and a pending service, and
 * later steps save it through onServiceConnected or report an error.
 */
package com.zenderex.MobileRTM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import app.filter.BaseFilter;
import app.model.FileService;
import app.net.TaggedHolder;
import app.qualedex.AppUtils;
import app.qualedex.AttachmentServiceConnector;
import app.qualedex.DriveSetupTask;
import app.qualedex.RequestTask;
import app.qualedex.ServiceHolder;
import app.qualedex.SyncChoiceListener;
import app.tasks.AppDataSync;
import database.ApplicationHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

public class RTMFileServiceAuthorizer {
    /**
     * Static so every caller shares one dialog; it is set to null after dismissal, so the dismiss
     * step is safe to repeat.
     */
    private static ProgressDialog progressDialog;
    private static Intent authResultIntent;
    /**
     * Account being set up between sign-in and save; it is built from the token response and
     * cleared once saved, rejected or failed.
     */
    static FileService pendingService;
    RTMApplication application;
    Context context;
    Drive driveService;
    AuthState authorizationService;
    /**
     * The same transport and JSON factory serve both the Google credential and the Drive client
     * built from it.
     */
    final HttpTransport httpTransport = new NetHttpTransport();
    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    AuthorizationService tokenService = null;
    static DbxClientV2 dropboxSession;

    static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The holder class is only initialised on the first call, so the instance is created lazily,
     * and the JVM guarantees this happens once even across threads.
     */
    public static RTMFileServiceAuthorizer getInstance() {
        return InstanceHolder.instance;
    }

    public void showConnectionError() {
        Context context;

        dismissProgressDialog();

        context = this.context;
        AlertDialog alert = AppUtils.createAlertDialog(context,context.getString(R.string.INTERFACE_STATUS_ATTACHMENTS_PROBLEM_CONNECTING_TITLE),context.getString(R.string.INTERFACE_STATUS_ATTACHMENTS_PROBLEM_CONNECTING_MESSAGE));
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();

        // Clears the same state as attachContext and also drops the context, so attachContext must
        // run again before any further flow or dialog.
        progressDialog = null;
        dropboxSession = null;
        pendingService = null;
        authResultIntent = null;
        AuthActivity.result = null;
        this.context = null;
        driveService = null;
        authorizationService = null;
    }

    public void showOldApiAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle(R.string.INTERFACE_STATUS_ATTACHMENTS_OLD_API_TITLE);
        alert.setMessage(String.format(this.context.getString(R.string.INTERFACE_STATUS_ATTACHMENTS_OLD_API_MESSAGE), this.context.getString(R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE)));
        alert.setPositiveButton(R.string.GENERAL_OK, null);
        alert.create().show();
    }

    public void startGoogleAuth () {
        // Without this flag no Google sign-in starts and the user only sees the old-API alert.
        if (!AppUtils.hasLocationFeature) {
            this.showOldApiAlert();
            return;
        }

        List scopes = new ArrayList();
        scopes.add("https://www.googleapis.com/auth/drive.file");
        scopes.add("https://www.googleapis.com/auth/drive.readonly");
        Uri redirectUri = Uri.parse("com.googleusercontent.apps.YOUR_GOOGLE_CLIENT_ID:/oauth2redirect");
        TaggedHolder builder = new TaggedHolder(ServiceHolder.sync, redirectUri, scopes, 5, false);
        // Loads Google's discovery document asynchronously; the TaggedHolder receives the
        // resulting configuration as AppAuth's callback and carries the redirect URI and scopes on
        // to the next step.
        AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse("https://accounts.google.com/.well-known/openid-configuration"), builder);
    }

    public void handleAuthResult() {
        if (authResultIntent != null) {
            final AuthorizationResponse job;
            final AuthorizationException exception;

            job = AuthorizationResponse.fromIntent(authResultIntent);
            exception = AuthorizationException.fromIntent(authResultIntent);

            // Cleared before use so that a later call does not handle the same redirect a second
            // time.
            authResultIntent = null;
            // AppAuth fills only one of response and exception, and the auth state records
            // whichever is set.
            authorizationService.update(job,exception);
            if (job != null) {
                AuthorizationService service;
                RTMFileServiceAuthorizer.showConnectingDialog("googledrive",this.context);
                service = this.tokenService;
                // Swaps the one-time authorization code for access and refresh tokens; the reply
                // arrives asynchronously through the AppDataSync callback.
                service.performTokenRequest(job.createTokenExchangeRequest(), new AppDataSync(11, ServiceHolder.sync));
            } else {
                // No token request will follow, so the service is released and dropped here.
                this.tokenService.dispose();
                this.tokenService = null;
                switch (exception.code) {
                    case 1:
                    case 2:
                    case 4:
                        this.showConnectionError();
                        break;
                    default:
                        this.showConnectionError();
                }
            }
        } else if (AuthActivity.result != null) {
            String token;
            // Null unless the result holds an access token, a secret and a uid.
            DbxCredential data = Auth.getDbxCredential();

            if (data==null) {
                token = null;
            } else {
                token = data.getAccessToken();
            }

            // A Dropbox account whose status is null stops the flow here, leaving AuthActivity.result
            // set, so a later call reads the same result again.
            if (token!=null) {
                for (FileService job : (ArrayList<FileService>) this.application.getMatchingLists()) {
                    if (job.provider.equals("dropbox") && job.lastError == null) {
                        return;
                    }
                }

                // Cleared only past the duplicate check, so once a new account is under way the
                // same result is not processed again.
                AuthActivity.result = null;
                pendingService = new FileService();
                pendingService.provider = "dropbox";
                // Stored values always carry the Bearer prefix: a token "abc" becomes "Bearer
                // abc", while "Bearer abc" stays unchanged. The Dropbox client below still gets
                // the raw token.
                pendingService.accessToken = !token.startsWith("Bearer ") ? "Bearer ".concat(token) : token;
                pendingService.ownerId = this.application.getCurrentContact().id;
                RTMFileServiceAuthorizer.showConnectingDialog(pendingService.provider,this.context);
                final DbxRequestConfig dropboxConfig = new DbxRequestConfig("dropbox/example-tasks","en_US");
                // Kept static so that the RequestTask started next runs with this session.
                dropboxSession = new DbxClientV2(dropboxConfig,token);
                RequestTask task = new RequestTask();
                task.target=ServiceHolder.sync;
                task.execute(new String[0]);
            }
        }
    }

    /**
     * Returns this so a call such as getInstance().attachContext(ctx) can chain into a start
     * method.
     */
    public RTMFileServiceAuthorizer attachContext (Context context) {
        progressDialog = null;
        dropboxSession = null;
        pendingService = null;
        authResultIntent = null;
        AuthActivity.result = null;
        this.context = null;
        this.driveService = null;
        this.authorizationService = null;
        this.context = context;
        return this;
    }

    public void startDropboxAuth() {
        // Cleared first so that a result left over from an earlier sign-in is not taken as this
        // one's.
        AuthActivity.result = null;
        Auth.startOAuth2Authentication(this.context,"YOUR_DROPBOX_APP_KEY");
    }

    /**
     * Finishes the Google flow once the token reply arrives: it records the reply, releases the
     * token service, and with a response builds a Drive client for DriveSetupTask; with no
     * response the error path runs.
     */
    static void onGoogleTokenResponse(RTMFileServiceAuthorizer authorizer, TokenResponse response, AuthorizationException exception) {
        authorizer.authorizationService.update(response, exception);
        authorizer.tokenService.dispose();
        authorizer.tokenService = null;
        if (response != null) {
            pendingService = new FileService();
            pendingService.provider = "googledrive";
            // Same prefix rule as the Dropbox path; the refresh token is stored as received.
            pendingService.accessToken = !response.accessToken.startsWith("Bearer ") ? "Bearer ".concat(response.accessToken) : response.accessToken;
            pendingService.refreshToken = response.refreshToken;
            pendingService.ownerId = authorizer.application.getCurrentContact().id;
            GoogleCredential credential = new GoogleCredential.Builder().setTransport(authorizer.httpTransport)
                    .setJsonFactory(authorizer.jsonFactory)
                    .setClientSecrets("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com", null)
                    .build();
            credential.setAccessToken(pendingService.getAccessToken());
            credential.setRefreshToken(response.refreshToken);
            // AppAuth gives the expiry as an absolute time in milliseconds, which matches what
            // GoogleCredential expects here.
            credential.setExpirationTimeMilliseconds(response.accessTokenExpirationTime);
            authorizer.driveService = new Drive.Builder(authorizer.httpTransport, authorizer.jsonFactory, credential)
                    .setApplicationName("Example Tasks").build();
            DriveSetupTask task = new DriveSetupTask();
            task.drive = authorizer.driveService;
            task.callback = ServiceHolder.sync;
            task.execute(new String[0]);
        } else {
            authorizer.showConnectionError();
        }
    }

    /**
     * Final step of either flow: a null service only closes the progress dialog, while a real one
     * gets the map stored as JSON in extraData and is saved.
     */
    static void onServiceConnected(FileService service, HashMap map) {
        dismissProgressDialog();
        if (service != null) {
            if (service.provider.equals("googledrive")) {
                // Only Google Drive services record the client id, added to the map before it is
                // serialised.
                map.put("client_id", "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com");
            }
            service.extraData = AppUtils.objectToJson(map);
            ApplicationHolder.HOLDER.saveFileService(service);
            pendingService = null;
        }
    }

    static void showReconnectError(RTMFileServiceAuthorizer authorizer, FileService service) {
        int nameId;
        CharSequence message;

        dismissProgressDialog();
        // Resource id of the provider's display name, used twice in the message along with the
        // service's own name.
        nameId = FileService.providerLabel(service.provider);
        message = BaseFilter.toStyledText(String.format(authorizer.context.getString(R.string.INTERFACE_SETTINGS_ATTACHMENTS_RECONNECT_ERROR_MESSAGE),
                service.name, authorizer.context.getString(nameId), authorizer.context.getString(nameId)));
        AlertDialog.Builder alert = new AlertDialog.Builder(authorizer.context);
        alert.setTitle(authorizer.context.getString(R.string.INTERFACE_SETTINGS_ATTACHMENTS_RECONNECT_ERROR_TITLE));
        alert.setMessage(message);
        // Try again hands this same service to SyncChoiceListener; Cancel just closes the dialog.
        alert.setPositiveButton(R.string.INTERFACE_WATCH_TRY_AGAIN, new SyncChoiceListener(ServiceHolder.sync, service));
        alert.setNeutralButton(R.string.GENERAL_CANCEL, null);
        alert.create().show();
    }

    // Drops the pending service when another account of the same type is already connected.
    static boolean isOtherAccountConnected(RTMFileServiceAuthorizer authorizer) {
        FileService existing = ApplicationHolder.HOLDER.findFileService(pendingService.provider);
        // The same account signing in again keeps the pending service and returns false, and so
        // does a provider with no saved service.
        if (existing != null && !existing.accountId.equals(pendingService.accountId)) {
            pendingService = null;
            return true;
        }
        return false;
    }

    private static void showConnectingDialog (String service, Context context) {
        int id;
        String message;

        // Any provider other than "dropbox" is shown with the Google Drive label.
        id = service.equals("dropbox")?R.string.INTERFACE_ATTACHMENTS_DROPBOX:R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE;
        message = context.getString(id);
        message = String.format(context.getString(R.string.INTERFACE_ATTACHMENTS_CONNECTING_TO_SERVICE),message);
        // Assigned to the shared static so that dismissProgressDialog and the error paths can
        // close it later.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    RTMFileServiceAuthorizer(TaggedHolder ignored) {
        // The argument is unused; the application must already be available when getInstance first
        // runs.
        this.application = RTMApplication.getInstance();
    }

    static class InstanceHolder {
        static final RTMFileServiceAuthorizer instance = new RTMFileServiceAuthorizer(null);
    }

    // Receives the OAuth redirect and keeps it for handleAuthResult().
    public static class PostGoogleAuthActivity extends Activity {
        public PostGoogleAuthActivity() {
        }

        @Override
        public void onCreate(Bundle save) {
            super.onCreate(save);
            // Keeps the launching intent, which holds the OAuth redirect data, and closes straight
            // away so the activity never shows a screen.
            AttachmentServiceConnector.authIntent = this.getIntent();
            this.finish();
        }
    }
}
