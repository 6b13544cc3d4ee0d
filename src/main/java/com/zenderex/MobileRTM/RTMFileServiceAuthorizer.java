package com.zenderex.MobileRTM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.SpannableString;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.oauth.DbxCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.Drive;
import com.zenderex.MobileRTM.data.FileServiceManager;
import com.zenderex.MobileRTM.model.FileServiceAccount;

import d.d.b.a.a.k.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.c0;

public class RTMFileServiceAuthorizer {
    private static ProgressDialog progressDialog;
    private static Intent authResultIntent;
    static FileServiceAccount pendingService;
    RTMApplication application;
    Context context;
    Drive driveService;
    AuthState authorizationService;
    final HttpTransport httpTransport = MediaSessionCompat.b();
    final JsonFactory jsonFactory = b.a();
    AuthorizationService tokenService = null;
    static d.b.b.p0.b dropboxSession;

    /**
     * Nulled after dismissing, so repeated calls do nothing.
     */
    static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static RTMFileServiceAuthorizer getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Resets all pending state, including the context, so attachContext must be called again
     * before another attempt. The context is read before it is cleared because the alert still
     * needs it.
     */
    public void showConnectionError() {
        Context context;

        dismissProgressDialog();

        context = this.context;
        AlertDialog alert = RTMUtils.createAlert(context,R.string.INTERFACE_STATUS_ATTACHMENTS_PROBLEM_CONNECTING_TITLE,R.string.INTERFACE_STATUS_ATTACHMENTS_PROBLEM_CONNECTING_MESSAGE);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();

        progressDialog = null;
        dropboxSession = null;
        pendingService = null;
        authResultIntent = null;
        com.dropbox.core.android.AuthActivity.r = null;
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
        // Devices without the modern API get an alert and no sign-in flow starts.
        if (!DeviceInfo.supportsModernApi) {
            this.showOldApiAlert();
            return;
        }

        List scopes = new ArrayList();
        scopes.add("https://www.googleapis.com/auth/drive.file");
        scopes.add("https://www.googleapis.com/auth/drive.readonly");
        Uri redirectUri = Uri.parse("com.googleusercontent.apps.YOUR_GOOGLE_CLIENT_ID:/oauth2redirect");
        GoogleConfigurationCallback builder = new GoogleConfigurationCallback(this, redirectUri, scopes);
        // The discovery document is requested with a callback that carries the redirect URI and
        // both scopes.
        AuthorizationServiceConfiguration.a(Uri.parse("https://accounts.google.com/.well-known/openid-configuration"), builder);
    }

    public void handleAuthResult() {
        if (authResultIntent != null) {
            final AuthorizationResponse job;
            final AuthorizationException exception;

            job = AuthorizationResponse.fromIntent(authResultIntent);
            exception = AuthorizationException.fromIntent(authResultIntent);

            // Cleared before the response is handled, so a second call does not exchange the same
            // redirect again and falls through to the Dropbox check instead.
            authResultIntent = null;
            authorizationService.update(job,exception);
            if (job != null) {
                AuthorizationService service;
                RTMFileServiceAuthorizer.showConnectingDialog("googledrive",this.context);
                service = this.tokenService;
                Map<String, String> last = Collections.emptyMap();
                MediaSessionCompat.b((Object)last, (Object)"additionalExchangeParameters cannot be null");
                // The token exchange needs the authorization code; a response without one stops
                // here with an exception rather than sending an incomplete request.
                if (job.d == null) {
                    throw new IllegalStateException("authorizationCode not available for exchange request");
                }
                c0 request = new c0(job.a_3.a_3, job.a_3.b);
                request.c("authorization_code");
                request.a(job.a_3.g);
                request.b(job.a_3.j);
                request.a(job.d);
                request.a(last);
                service.performTokenRequest(request.a(), new GoogleTokenCallback(this));
            } else {
                // On failure the token service is released here; on success it stays alive until
                // onGoogleTokenResponse releases it after the exchange.
                this.tokenService.a();
                this.tokenService = null;
                // Every error code currently ends in the same connection error.
                switch (exception.c) {
                    case 1:
                    case 2:
                    case 4:
                        this.showConnectionError();
                        break;
                    default:
                        this.showConnectionError();
                }
            }
        } else if (AuthActivity.r != null) {
            DbxCredential data;
            String token;
            Long timer;
            String uid;

            if (AuthActivity.r != null) {
                String AccessToken = AuthActivity.r.getStringExtra("ACCESS_TOKEN");
                // An empty extra counts as missing, the same as null.
                if ("".equals(AccessToken) || AccessToken == null) {
                    AccessToken = null;
                }
                String AccessSecret = AuthActivity.r.getStringExtra("ACCESS_SECRET");
                if ("".equals(AccessSecret) || AccessSecret == null) {
                    AccessSecret = null;
                }
                uid = AuthActivity.r.getStringExtra("UID");
                if ("".equals(uid) || uid == null) {
                    uid = null;
                }
                // All three of token, secret and uid must be present, otherwise no credential is
                // built and nothing happens.
                if (AccessToken != null && AccessSecret != null && uid != null) {
                    String appKey = AuthActivity.r.getStringExtra("CONSUMER_KEY");
                    token = AuthActivity.r.getStringExtra("REFRESH_TOKEN");

                    // -1 is the default when the extra is absent, so any negative value leaves the
                    // expiry null.
                    long skew = AuthActivity.r.getLongExtra("EXPIRES_AT", -1L);

                    if (skew >= 0L) {
                        timer = skew;
                    } else {
                        timer = null;
                    }

                    data = new DbxCredential(AccessSecret, timer, token, appKey, null);

                } else {
                    data = null;
                }
            } else {
                data = null;
            }

            if (data==null) {
                token = null;
            } else {
                token = data.b();
            }

            // A Dropbox account whose status is null stops the flow here, leaving AuthActivity.r
            // set, so a later call reads the same result again.
            if (token!=null) {
                for (FileServiceAccount job : this.application.getFileServices()) {
                    if (job.type.equals("dropbox") && job.status == null) {
                        return;
                    }
                }

                // Cleared only once a connection is actually started, so the same result cannot
                // start a second one.
                AuthActivity.r = null;
                pendingService = new FileServiceAccount();
                pendingService.type = "dropbox";
                pendingService.token = FileServiceAccount.encodeToken(token);
                pendingService.ownerId = this.application.getCurrentAccount().id;
                RTMFileServiceAuthorizer.showConnectingDialog(pendingService.type,this.context);
                final DbxRequestConfig dropboxConfig = new DbxRequestConfig("dropbox/example-tasks","en_US");
                dropboxSession = new d.b.b.p0.b(dropboxConfig,token);
                DropboxAccountTask task = new DropboxAccountTask(null);
                task.authorizer=this;
                task.execute(new String[0]);
            }
        }
    }

    /**
     * Clears any leftover state from an earlier attempt before taking the new context; the start
     * methods and dialogs all use this context.
     */
    public RTMFileServiceAuthorizer attachContext (Context context) {
        progressDialog = null;
        dropboxSession = null;
        pendingService = null;
        authResultIntent = null;
        com.dropbox.core.android.AuthActivity.r = null;
        this.context = null;
        this.driveService = null;
        this.authorizationService = null;
        this.context = context;
        return this;
    }

    public void startDropboxAuth() {
        // Drops an older Dropbox result so handleAuthResult only sees the one from this attempt.
        com.dropbox.core.android.AuthActivity.r = null;
        Auth.startOAuth2Authentication(this.context,"YOUR_DROPBOX_APP_KEY");
    }

    /**
     * The auth state is updated with the token result first, whatever the outcome, and the token
     * service is always released.
     */
    static void onGoogleTokenResponse(RTMFileServiceAuthorizer authorizer, TokenResponse response, AuthorizationException exception) {
        authorizer.authorizationService.update(response, exception);
        authorizer.tokenService.a();
        authorizer.tokenService = null;
        if (response != null) {
            pendingService = new FileServiceAccount();
            pendingService.type = "googledrive";
            // Only the access token is encoded; the refresh token is stored as received.
            pendingService.token = FileServiceAccount.encodeToken(response.a);
            pendingService.refreshToken = response.c;
            pendingService.ownerId = authorizer.application.getCurrentAccount().id;
            GoogleCredential credential = new GoogleCredential.Builder().setTransport(authorizer.httpTransport)
                    .setJsonFactory(authorizer.jsonFactory)
                    .setClientSecrets("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com", null)
                    .build();
            credential.setAccessToken(pendingService.getAccessToken());
            credential.setRefreshToken(response.c);
            credential.setExpiresInSeconds(response.b);
            authorizer.driveService = new Drive.Builder(authorizer.httpTransport, authorizer.jsonFactory, credential)
                    .setApplicationName("Example Tasks").build();
            GoogleDriveAccountTask task = new GoogleDriveAccountTask(null);
            task.drive = authorizer.driveService;
            task.authorizer = authorizer;
            task.execute(new String[0]);
        } else {
            authorizer.showConnectionError();
        }
    }

    /**
     * A null service only dismisses the dialog; nothing is saved and the pending service is left
     * as it was.
     */
    static void onServiceConnected(FileServiceAccount service, HashMap map) {
        dismissProgressDialog();
        if (service != null) {
            if (service.type.equals("googledrive")) {
                // Google Drive settings also record the client id used for sign-in.
                map.put("client_id", "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com");
            }
            service.settings = RTMUtils.encodeMap(map);
            FileServiceManager.getInstance().saveService(service);
            pendingService = null;
        }
    }

    static void showReconnectError(RTMFileServiceAuthorizer authorizer, FileServiceAccount service) {
        int nameId;
        SpannableString message;

        dismissProgressDialog();
        nameId = FileServiceAccount.getServiceNameResId(service.type);
        // The service name fills two places in the message, after the account name.
        message = SpanFormatter.parse(String.format(authorizer.context.getString(R.string.INTERFACE_SETTINGS_ATTACHMENTS_RECONNECT_ERROR_MESSAGE),
                service.accountName, authorizer.context.getString(nameId), authorizer.context.getString(nameId)));
        AlertDialog.Builder alert = new AlertDialog.Builder(authorizer.context);
        alert.setTitle(authorizer.context.getString(R.string.INTERFACE_SETTINGS_ATTACHMENTS_RECONNECT_ERROR_TITLE));
        alert.setMessage(message);
        alert.setPositiveButton(R.string.INTERFACE_WATCH_TRY_AGAIN, new ReconnectClickListener(authorizer, service));
        alert.setNeutralButton(R.string.GENERAL_CANCEL, null);
        alert.create().show();
    }

    // Drops the pending service when another account of the same type is already connected.
    static boolean isOtherAccountConnected(RTMFileServiceAuthorizer authorizer) {
        FileServiceAccount existing = FileServiceManager.getInstance().getServiceByType(pendingService.type);
        // The same account reconnecting is not treated as another account, so the pending service
        // is kept.
        if (existing != null && !existing.accountId.equals(pendingService.accountId)) {
            pendingService = null;
            return true;
        }
        return false;
    }

    /**
     * The dialog is kept in a static field so dismissProgressDialog can close it from the static
     * callbacks.
     */
    private static void showConnectingDialog (String service, Context context) {
        int id;
        String message;

        // Any type other than "dropbox" is shown as Google Drive.
        id = service.equals("dropbox")?R.string.INTERFACE_ATTACHMENTS_DROPBOX:R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE;
        message = context.getString(id);
        message = String.format(context.getString(R.string.INTERFACE_ATTACHMENTS_CONNECTING_TO_SERVICE),message);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * The argument is unused; the shared instance comes from getInstance.
     */
    RTMFileServiceAuthorizer(GoogleConfigurationCallback ignored) {
        this.application = RTMApplication.getInstance();
    }

    // Receives the OAuth redirect and keeps it for handleAuthResult().
    public static class PostGoogleAuthActivity extends Activity {
        public PostGoogleAuthActivity() {
        }

        @Override
        public void onCreate(Bundle save) {
            super.onCreate(save);
            // The redirect is only stored here; handleAuthResult must be called afterwards to
            // process it.
            authResultIntent = this.getIntent();
            this.finish();
        }
    }
}
