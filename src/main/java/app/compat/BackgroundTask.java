/*
 * Runs one of three jobs off the main thread, chosen by mode at construction. Modes 0 and 1 bind
 * to a service with the receiver's Intent through a ForegroundServiceConnection. They spin until
 * that connection reports success or failure or a deadline passes, then finish the broadcast's
 * PendingResult in onPostExecute. Mode 2 posts a signed JSON form to a registration URL with
 * OkHttp and returns the response body, or null on any failure. payload and data are untyped and
 * their meaning depends on mode, so every branch casts them.
 */
package app.compat;

import app.config.Endpoints;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zenderex.MobileRTM.RTMApplication;

import crypto.Signer;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;

import app.qualedex.AppUtils;
import app.sync.error.JsonSyncEngine;

public final class BackgroundTask extends AsyncTask {
    

    /**
     * Holds the PendingResult for modes 0 and 1 and the base URL String for mode 2; each branch
     * casts it to the type its mode stored.
     */
    public final Object payload;
    /**
     * The Intent for modes 0 and 1, the request map for mode 2.
     */
    public final Cloneable data;
    
    public final int mode; // 0 = RTMAlertReceiver, 1 = RTMSyncReceiver, 2 = registration request
    
    /**
     * type selects the branch; only 0 and 1 match the Intent and PendingResult stored here,
     * because any other value reaches the registration branch, which casts payload to String.
     */
    public BackgroundTask(final BroadcastReceiver.PendingResult pendingResult, final Intent intent, int type)
    {
        super();
        this.mode = type;
        this.payload = pendingResult;
        this.data = intent;
    }
    
    /**
     * Always registration mode; the base URL already carries a query string, so the timestamp
     * parameter added later joins with an ampersand.
     */
    public BackgroundTask(final HashMap data)
    {
        super();
        this.mode = 2;
        this.payload = "https://sync.example/sync/android/gcm?register=1";
        this.data = data;
    }
    
    
    @Override
    public final Object doInBackground(Object[] args) {
    
    switch (this.mode) {
    
    case 0: { // BroadcastReceiver -> RTMAlertReceiver
        
        AppUtils.logVerboseMessage("RTMAlertReceiver", "doInBackground");
        final RTMApplication app = RTMApplication.instance;
        final Intent intent = (Intent)this.data;
        // getExtras returns null when the Intent has no extras; substituting an empty Bundle means
        // the connection always has a non-null Bundle to copy into its start Intent.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        
        ForegroundServiceConnection serviceConnection = new ForegroundServiceConnection(app, bundle, 0);
        // Binding is asynchronous: the connection callbacks run later on the main thread and set
        // the flags that this thread polls below.
        app.bindService(intent, serviceConnection, 1);
        
        // wait up to 3.5 seconds for the connection to succeed or fail
        long l = 3500L + System.currentTimeMillis();
        // The empty loop re-reads the volatile flags on each pass and exits on whichever comes
        // first: connected, failed or the deadline.
        while (!serviceConnection.connected && !serviceConnection.failed && System.currentTimeMillis() < l) {}
        // Cleared once waiting ends, so a connection that arrives after the deadline marks itself
        // failed instead of starting the service in the foreground.
        serviceConnection.allowStart = false;
        
        // The empty string goes to onPostExecute, which only needs to finish the PendingResult.
        return ""; }
        
        
    case 1: { // BroadcastReceiver -> RTMSyncReceiver
        
        AppUtils.logVerboseMessage("RTMSyncReceiver", "doInBackground");
        final RTMApplication app = RTMApplication.instance;
        final Intent intent = (Intent)this.data;
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        
        // Identical to the alert branch except for receiver type 1, which makes the connection
        // expect a SyncBinder and start the sync service.
        ForegroundServiceConnection serviceConnection = new ForegroundServiceConnection(app, bundle, 1);
        app.bindService(intent, serviceConnection, 1);
        
        // wait up to 3.5 seconds for the connection to succeed or fail
        long l = 3500L + System.currentTimeMillis();
        while (!serviceConnection.connected && !serviceConnection.failed && System.currentTimeMillis() < l) {}
        
        serviceConnection.allowStart = false;
        
        return ""; }
    
    
    // registration request
    default: {
        
    final String _fullurl_base = (String)this.payload;
    final HashMap data_map = (HashMap)this.data;
    final RTMApplication app = RTMApplication.instance;
    String res = null;
    
    try {
        String jsonstring;
        String cryptsignature;
        String msg_str;
        
        final DateTime timestamp0 = new DateTime();
        
        final Locale locale = Locale.ENGLISH;
        // Appending the current epoch milliseconds gives each request a distinct URL, e.g. base +
        // "&zx=12345".
        final String fullurl = _fullurl_base + "&zx=" + timestamp0.getMillis();
        
        
        // client with 7 second timeouts
        
        final OkHttpClient.Builder clientbuilder = new OkHttpClient.Builder();
        
        final TimeUnit timeUnit = TimeUnit.SECONDS;
        final long timeout = 7L;
        // Connect, write and read each get their own 7-second limit, so one whole call can take
        // longer than 7 seconds in total.
        clientbuilder.connectTimeout(timeout, timeUnit);
        clientbuilder.writeTimeout(timeout, timeUnit);
        clientbuilder.readTimeout(timeout, timeUnit);
        
        final OkHttpClient client = clientbuilder.build();
        
        
        // post data: the request and its signature
        
        jsonstring = AppUtils.objectToJson(data_map);
        
        msg_str = "SIGNATURE_SALT_PLACEHOLDER";
        
        // The signed text is the JSON followed by the fixed suffix; only the JSON (as req) and the
        // signature (as h) are sent, never the suffix.
        cryptsignature = Signer.sign("" + jsonstring + msg_str);
        
        final FormBody.Builder bytebuf = new FormBody.Builder();
        bytebuf.add("req", jsonstring);
        bytebuf.add("h", cryptsignature);
        final FormBody body = bytebuf.build();
        
        
        // url, user agent, post
        
        final Request.Builder fullurl_obj = new Request.Builder();
        
        // The request goes to whatever Endpoints.rewrite returns for the full URL, not directly to
        // the string built above.
        fullurl_obj.url(Endpoints.rewrite(fullurl));
        
        final String userAgent = JsonSyncEngine.userAgent();
        fullurl_obj.header("User-Agent", userAgent);
        
        fullurl_obj.method("POST", body);
        
        // execute the request
        final Response response = client.newCall(fullurl_obj.build()).execute();
        
        
        // Any non-2xx status leaves res null; the body is closed on both paths to release the
        // connection.
        if (!response.isSuccessful()) {
            
            response.body().close();
            
        } else {
            
            // string() reads the whole body into memory before it is closed.
            final String datastring = response.body().string();
            
            response.body().close();
            
            res = datastring;
            
        }
    }
    
    catch (final Exception apiException) {
        // failures leave the result null
    }
    
    // null stands for every failure, whether a bad status or an exception, and the caller does not
    // tell them apart.
    return res; }

    } // switch
    
    }
    

    @Override
    public final void onPostExecute(Object pipefunction) {
    
    switch (this.mode) {
    case 0: { // BroadcastReceiver -> RTMAlertReceiver

        super.onPostExecute((String)pipefunction);
        
        final BroadcastReceiver.PendingResult result = (BroadcastReceiver.PendingResult)this.payload;
        // finish() ends the receiver's asynchronous work; without it the broadcast for modes 0 and
        // 1 would stay unfinished.
        result.finish();
        
        break; }
    case 1: { // BroadcastReceiver -> RTMSyncReceiver
        
        super.onPostExecute((String)pipefunction);
        
        final BroadcastReceiver.PendingResult result = (BroadcastReceiver.PendingResult)this.payload;
        result.finish();
        
        break; }
        
    default:
        pipefunction = (String)pipefunction;
        // the registration result is not used
        break;
    }
    
    }
    
}
