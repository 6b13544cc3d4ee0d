package app.qualedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;

import app.model.FileService;
import app.net.TaggedHolder;
import app.tasks.AppDataSync;
import common.BaseFilter;
import database.ApplicationHolder;

import com.dropbox.core.android.AuthActivity;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.services.drive.Drive;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Links Dropbox and Google Drive accounts for attachments. The progress dialog, the pending
 * connection and the auth results live in static fields, so only one connection attempt can be
 * tracked at a time. reset() clears all of them.
 */
public final class AttachmentServiceConnector {

    /**
     * This dialog is shared across all instances. Each method that ends a connecting step
     * dismisses it and then sets it to null.
     */
    public static ProgressDialog progressDialog;
    public static TaggedHolder dropboxCredential;
    /**
     * While this is non-null, handleAuthResult takes the Google path and ignores anything held in
     * AuthActivity.n_2.
     */
    public static Intent authIntent;
    /**
     * This holds a connection that is built but not yet stored. It is cleared after a save, on an
     * account conflict, or by reset().
     */
    public static FileService pendingConnection;
    public final NetHttpTransport httpTransport;
    public Drive driveService;
    public AppDataSync authState;
    public final p4.b_2 repository;
    public m9.k authService;
    public Context context;
    public final RTMApplication app;

    /**
     * The context is not set here. Callers must assign it before calling any method that builds a
     * dialog or starts an activity.
     */
    public AttachmentServiceConnector() {
        httpTransport = new NetHttpTransport();
        authService = null;
        repository = p4.a_2.a;
        app = RTMApplication.instance;
    }

    /**
     * Finishes a connection: it closes the progress dialog, then stores the service with hashMap
     * serialized as its auth data. With a null fileService, only the dialog is closed. hashMap
     * must be non-null whenever a service is given.
     */
    public static void saveConnection(FileService fileService, HashMap hashMap) {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
        if (fileService != null) {

            String serviceId = fileService.serviceType;

            // Only Google Drive entries get the client id added before serializing.
            if (serviceId.equals("googledrive")) {
                hashMap.put("client_id", "your-google-client-id.apps.googleusercontent.com");
            }

            fileService.authData = Dialogs.toJson(hashMap);

            ApplicationHolder.HOLDER.saveFileService(fileService);

            // This is cleared only after the save. A null fileService leaves it unchanged.
            pendingConnection = null;
        }
    }

    // Drops the pending connection when another account of the same service is already stored.
    public static boolean hasConflictingAccount(AttachmentServiceConnector attachmentServiceConnector) {
        // pendingConnection must be non-null here. If no service is stored, or the stored one has
        // the same account id, this returns false and keeps the pending connection.
        FileService holder = ApplicationHolder.HOLDER.getFileService(pendingConnection.serviceType);

        boolean busy = false;
        if (holder != null && !holder.accountId.equals(pendingConnection.accountId)) {
            pendingConnection = null;
            busy = true;
        }

        return busy;
    }

    /**
     * Offers a retry for a stored service. Try again hands fileService to SyncChoiceListener;
     * Cancel only closes the alert.
     */
    public static void showReconnectError(AttachmentServiceConnector attachmentServiceConnector, final FileService fileService) {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }

        final int labelId = FileService.providerLabel(fileService.serviceType);
        // accountName fills the first format slot. The provider label fills both the second and
        // the third.
        SpannableString message = BaseFilter.toSpannable(String.format(attachmentServiceConnector.context.getString(R.string.INTERFACE_SETTINGS_ATTACHMENTS_RECONNECT_ERROR_MESSAGE), fileService.accountName, attachmentServiceConnector.context.getString(labelId), attachmentServiceConnector.context.getString(labelId)));
        AlertDialog.Builder builder = new AlertDialog.Builder(attachmentServiceConnector.context);
        builder.setTitle(attachmentServiceConnector.context.getString(R.string.INTERFACE_SETTINGS_ATTACHMENTS_RECONNECT_ERROR_TITLE));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.INTERFACE_WATCH_TRY_AGAIN, new SyncChoiceListener(attachmentServiceConnector, fileService));
        builder.setNeutralButton(R.string.GENERAL_CANCEL, null);
        builder.create().show();
    }

    /**
     * Any service other than "dropbox" is labelled Google Drive. The dialog is kept in
     * progressDialog so that the finishing methods can dismiss it.
     */
    public static void showConnectingDialog(Context context, String service) {
        String message = String.format(context.getString(R.string.INTERFACE_ATTACHMENTS_CONNECTING_TO_SERVICE),
                context.getString(service.equals("dropbox") ? R.string.INTERFACE_ATTACHMENTS_DROPBOX
                        : R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE));
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Shows a connection error, using the generic message when str is null, then clears all
     * connection state.
     */
    public final void showConnectionError(String str) {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
        if (str == null) {
            str = this.app.getString(R.string.INTERFACE_STATUS_ATTACHMENTS_PROBLEM_CONNECTING_MESSAGE);
        }
        AlertDialog alertDialog = Dialogs.createAlertDialog(this.context, this.app.getString(R.string.INTERFACE_STATUS_ATTACHMENTS_PROBLEM_CONNECTING_TITLE), str);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
        // reset() nulls context, so it must run after the dialog has been built from it.
        reset();
    }

    /**
     * Clears every static and instance field of the attempt, including AuthActivity.n_2, so a
     * later handleAuthResult call finds nothing to process.
     */
    public final void reset() {
        progressDialog = null;
        dropboxCredential = null;
        pendingConnection = null;
        authIntent = null;
        AuthActivity.n_2 = null;
        this.context = null;
        this.driveService = null;
        this.authState = null;
    }

    /**
     * Starts the Dropbox link flow. Exactly one activity in this app's package must answer the db-
     * scheme. If none does, or the one that does is in a different package, this throws
     * IllegalStateException. If more than one does, an alert is shown and nothing starts.
     */
    public final void startDropboxAuth() {
        // Cleared first so that handleAuthResult only sees a result from this attempt.
        AuthActivity.n_2 = null;
        Context context = this.context;
        TaggedHolder requestConfig = new TaggedHolder(19);
        v8.j.e(context, "context");
        Intent intent = new Intent("android.intent.action.VIEW");
        String scheme = "db-".concat("your-dropbox-app-key");
        intent.setData(Uri.parse(scheme + "://1/connect"));
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (queryIntentActivities.size() == 0) {
            throw new IllegalStateException("URI scheme in your app's manifest is not set up correctly. You should have a "
                    + AuthActivity.class.getName() + " with the scheme: " + scheme);
        } else if (queryIntentActivities.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Security alert");
            builder.setMessage("Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com.");
            builder.setPositiveButton("OK", new z0.a_2());
            builder.show();
        } else {
            ResolveInfo resolveInfo = queryIntentActivities.get(0);
            if ((resolveInfo != null ? resolveInfo.activityInfo : null) == null || !v8.j.a(context.getPackageName(), resolveInfo.activityInfo.packageName)) {
                throw new IllegalStateException("There must be a " + AuthActivity.class.getName()
                        + " within your app's package registered for your URI scheme (" + scheme
                        + "). However, it appears that an activity in a different package is registered for that scheme instead. If you have multiple apps that all want to use the same accesstoken pair, designate one of them to do authentication and have the other apps launch it and then retrieve the token pair from it.");
            }
            k8.n defaultScopes = k8.n.l;
            y0.o defaultMode = y0.o.e;
            AuthActivity.o = new a1.a_2(defaultScopes, requestConfig, defaultMode, null);
            Intent authActivityIntent = new Intent(context, AuthActivity.class);
            // Starting an activity from a non-Activity context requires the new-task flag; without
            // it, Android throws.
            if (!(context instanceof Activity)) {
                // Intent.FLAG_ACTIVITY_NEW_TASK
                authActivityIntent.addFlags(268435456);
            }
            context.startActivity(authActivityIntent);
        }
    }

    /**
     * Requests the drive.file and drive.readonly scopes using the OpenID discovery document. When
     * AppUtils.hasLocationFeature is false, it only shows the old-API dialog.
     */
    public final void startGoogleDriveAuth() {
        if (!AppUtils.hasLocationFeature) {
            showOldApiDialog();
        } else {
            ArrayList arrayList = new ArrayList<>();
            arrayList.add("https://www.googleapis.com/auth/drive.file");
            arrayList.add("https://www.googleapis.com/auth/drive.readonly");
            Uri redirectUri = Uri.parse("com.googleusercontent.apps.your-google-client-id:/oauth2redirect");
            Uri discoveryUri = Uri.parse("https://accounts.google.com/.well-known/openid-configuration");
            TaggedHolder holder = new TaggedHolder(this, redirectUri, arrayList, 5, false);
            o9.a_2 defaultInstance = o9.a_2.a;
            AppUtils2.requireNonNull(discoveryUri, "openIDConnectDiscoveryUri cannot be null");
            new m9.l(discoveryUri, holder).execute(new Void[0]);
        }
    }

    public final void showOldApiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.INTERFACE_STATUS_ATTACHMENTS_OLD_API_TITLE);
        builder.setMessage(String.format(this.context.getString(R.string.INTERFACE_STATUS_ATTACHMENTS_OLD_API_MESSAGE), this.context.getString(R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE)));
        builder.setPositiveButton(R.string.GENERAL_OK, null);
        builder.create().show();
    }

    /**
     * Handles whichever auth result is waiting. A Google intent in authIntent takes precedence;
     * otherwise the extras of AuthActivity.n_2 are read. With neither present, nothing happens.
     */
    public final void handleAuthResult() {
        Intent googleIntent = authIntent;
        if (googleIntent != null) {
            Set builtInParams = m9.i.m;
            m9.i authResponse;
            // A malformed JSON extra throws IllegalArgumentException rather than being treated as
            // absent.
            if (!googleIntent.hasExtra("net.openid.appauth.AuthorizationResponse")) {
                authResponse = null;
            } else {
                try {
                    authResponse = m9.i.Q(googleIntent.getStringExtra("net.openid.appauth.AuthorizationResponse"));
                } catch (JSONException e) {
                    throw new IllegalArgumentException("Intent contains malformed auth response", e);
                }
            }
            Intent exceptionIntent = authIntent;
            int exceptionType = m9.e_2.q;
            m9.e_2 authException;
            if (!exceptionIntent.hasExtra("net.openid.appauth.AuthorizationException")) {
                authException = null;
            } else {
                try {
                    authException = m9.e_2.e(exceptionIntent.getStringExtra("net.openid.appauth.AuthorizationException"));
                } catch (JSONException e) {
                    throw new IllegalArgumentException("Intent contains malformed exception data", e);
                }
            }
            // Cleared before use so the same intent is never handled twice.
            authIntent = null;
            AppDataSync state = this.authState;
            // Exactly one of response and exception must be present. If both or neither are
            // present, this throws.
            AppUtils2.checkArgument("exactly one of authResponse or authException should be non-null", authResponse != null ^ authException != null);
            if (authException != null) {
                if (authException.l == 1) {
                    state.authorizationException = authException;
                }
            } else {
                state.authorizationException = null;
                if (authResponse.k == null) {
                    String str = authResponse.d.i;
                }
            }
            // A response leads on to the code exchange. An exception ends the attempt with an
            // error dialog.
            if (authResponse != null) {
                showConnectingDialog(this.context, "googledrive");
                m9.k service = this.authService;
                Map exchangeParams = Collections.emptyMap();
                AppUtils2.requireNonNull(exchangeParams, "additionalExchangeParameters cannot be null");
                String authorizationCode = authResponse.g;
                // The exchange needs both an authorization code and a redirect URI. If either is
                // missing, this throws IllegalStateException.
                if (authorizationCode == null) {
                    throw new IllegalStateException("authorizationCode not available for exchange request");
                }
                m9.h request = authResponse.d;
                m9.m configuration = request.a;
                String clientId = request.b;
                AppUtils2.checkNotEmpty(clientId, "clientId cannot be null or empty");
                new LinkedHashMap<>();
                AppUtils2.checkNotEmpty("authorization_code", "grantType cannot be null or empty");
                Uri redirectUri = request.h;
                if (redirectUri != null) {
                    AppUtils2.requireNonNull(redirectUri.getScheme(), "redirectUri must have a scheme");
                }
                String codeVerifier = request.l;
                if (codeVerifier != null) {
                    m9.p.a(codeVerifier);
                }
                AppUtils2.checkNullOrNotEmpty(authorizationCode, "authorization code must not be empty");
                Map additionalParams = j7.c0.d(exchangeParams, m9.w.i);
                String nonce = request.k;
                // An empty nonce is passed on as null.
                String nonceOrNull = TextUtils.isEmpty(nonce) ? null : nonce;
                if (redirectUri == null) {
                    throw new IllegalStateException("no redirect URI specified on token request for code exchange");
                }
                Map unmodifiable = Collections.unmodifiableMap(additionalParams);
                m9.w tokenRequest = new m9.w(configuration, clientId, nonceOrNull, "authorization_code", redirectUri, authorizationCode, codeVerifier, unmodifiable);
                AppDataSync callback = new AppDataSync(11, this);
                service.a();
                p9.a_2.d("Initiating code exchange request to %s", configuration.b);
                m9.a_2 serviceConfig = service.b;
                o9.a_2 connectionBuilder = o9.a_2.a;
                Boolean configFlag = serviceConfig.b;
                new m9.j(tokenRequest, callback, configFlag).execute(new Void[0]);
            } else {
                this.authService.b();
                this.authService = null;
                // Types 1, 2 and 4 show the exception's two detail fields joined by "/". Any other
                // type shows the generic message.
                int type = authException.l;
                if (type != 1 && type != 2 && type != 4) {
                    showConnectionError(null);
                } else {
                    showConnectionError(authException.n + "/" + authException.o);
                }
            }
        } else {
            Intent resultIntent = AuthActivity.n_2;

            d1.c_2 credential;
            if (resultIntent != null) {
                String accessToken = resultIntent.getStringExtra("ACCESS_TOKEN");
                String accessSecret = resultIntent.getStringExtra("ACCESS_SECRET");
                String uid = resultIntent.getStringExtra("UID");

                // The token, secret and uid must all be non-empty; otherwise the result is
                // ignored.
                if (accessToken != null && !"".equals(accessToken) && accessSecret != null && !"".equals(accessSecret) && uid != null && !"".equals(uid)) {

                    String consumerKey = resultIntent.getStringExtra("CONSUMER_KEY");
                    String refreshToken = resultIntent.getStringExtra("REFRESH_TOKEN");

                    // A missing EXPIRES_AT reads as -1, and any negative value yields no expiry
                    // time.
                    long longExtra = resultIntent.getLongExtra("EXPIRES_AT", -1L);

                    credential = new d1.c_2(accessSecret, (longExtra >= 0L ? Long.valueOf(longExtra) : null), refreshToken, consumerKey, null);
                } else {
                    credential = null;
                }
            } else {
                credential = null;
            }

            if (credential != null) {
                RTMApplication instance = this.app;

                // An active Dropbox connection already exists.
                for (FileService holder : (ArrayList<FileService>) instance.getFileServices()) {
                    // A Dropbox entry that has a disconnectReason does not block relinking.
                    if (holder.serviceType.equals("dropbox") && holder.disconnectReason == null) {
                        return;
                    }
                }

                AuthActivity.n_2 = null;

                pendingConnection = new FileService();

                pendingConnection.serviceType = "dropbox";

                String token = credential.a;

                // The Bearer prefix is added only once: "abc" becomes "Bearer abc", and "Bearer
                // abc" is kept as it is.
                pendingConnection.accessToken = !token.startsWith("Bearer ") ? "Bearer ".concat(token) : token;
                pendingConnection.refreshToken = credential.c;
                pendingConnection.ownerId = instance.getAccount().id;

                String provider = pendingConnection.serviceType;

                showConnectingDialog(context, provider);

                dropboxCredential = new TaggedHolder(new TaggedHolder(19), credential);

                DropboxConnectTask task = new DropboxConnectTask();
                task.connector = this;

                task.execute(new String[0]);
            }
        }
    }
}
