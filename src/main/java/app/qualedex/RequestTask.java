/*
 * Runs one of three network jobs on a background thread through AsyncTask, chosen by mode, and
 * hands the result to onPostExecute on the main thread, which acts on the target given at
 * construction. Mode 0 reads the linked Dropbox account into
 * AttachmentServiceConnector.pendingConnection and fetches a folder cursor. The other modes POST a
 * signed JSON request with 7-second timeouts and parse the JSON reply into a map. Errors raised
 * during a request are caught: they become null, or in mode 0 the caught exception, and
 * onPostExecute tells these apart to report them. target must have the type the mode expects, or
 * the casts fail.
 */
package app.qualedex;

import app.config.Endpoints;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.ui.BellNotifController;
import com.zenderex.MobileRTM.Activities.RTMSignUpActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;
import database.ApplicationHolder;
import crypto.Signer;
import app.sync.error.JsonSyncEngine;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.ListFolderGetLatestCursorResult;
import com.dropbox.core.v2.users.FullAccount;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

// mode 0: Dropbox account link, mode 1: sign-up request, any other mode: notification request
public final class RequestTask extends AsyncTask {
   /**
    * Selects both the job in doInBackground and the handling in onPostExecute; the no-arg
    * constructor fixes it at 0.
    */
   public final int mode;
   /**
    * Receiver of the result: an AttachmentServiceConnector in mode 0, an RTMSignUpActivity in mode
    * 1, and a BellNotifController otherwise; mode 0 clears it once the result is handled.
    */
   public Object target;

   public RequestTask(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   public RequestTask() {
      this.mode = 0;
   }

   @Override
   public final Object doInBackground(Object... params) {
      switch(this.mode) {
         case 0:
            String[] param = (String[])params;
            Object result;

            try {
               // Fills pendingConnection with the account ID and email before the stale check, so
               // onPostExecute can save it together with the cursor.
               FullAccount account = AttachmentServiceConnector.dropboxCredential.users().getCurrentAccount();
               AttachmentServiceConnector.pendingConnection.accountId = account.getAccountId();
               AttachmentServiceConnector.pendingConnection.name = account.getEmail();

               // A true return makes the result null, which onPostExecute reports as a reconnect
               // error instead of saving anything.
               if (AttachmentServiceConnector.clearStaleConnection((AttachmentServiceConnector)this.target)) {
                  result = null;
               } else {
                  // The empty path names the root folder; only the cursor string is passed on,
                  // under the key cursor.
                  ListFolderGetLatestCursorResult session = AttachmentServiceConnector.dropboxCredential.files().listFolderGetLatestCursor("");
                  HashMap cursorMap = new HashMap();
                  result = cursorMap;
                  cursorMap.put("cursor", session.getCursor());
               }
            } catch (DbxException exception) {
               // Exceptions are returned rather than thrown, so onPostExecute, which checks the
               // result's type, can show a connection error.
               result = exception;
            } catch (Exception ex) {
               result = ex;
            }

            return result;
         case 1: {
            // Only the first map is sent; an empty array yields null without any request.
            HashMap[] requests = (HashMap[])params;
            if (requests.length > 0) {
               HashMap request = requests[0];
               RTMSignUpActivity activity = (RTMSignUpActivity)this.target;
               int flag = RTMSignUpActivity.SOME_STATIC_FLAG;
               HashMap response;
               try {
                  DateTime now = new DateTime();
                  Locale locale = Locale.ENGLISH;
                  // The current time in milliseconds is appended as zx, so every request URL
                  // differs.
                  String url = "https://www.tasks.example/sync/android/signup.rtm?zx=" + now.getMillis();
                  String body = AppUtils.objectToJson(request);
                  // h is a signature over the JSON body concatenated with a fixed salt; it is sent
                  // alongside the body, which goes as req.
                  String hash = Signer.sign(body + "YOUR_SIGNING_SALT");
                  OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                  TimeUnit unit = TimeUnit.SECONDS;
                  // Connecting, writing and reading each time out after 7 seconds; a timeout
                  // throws and ends as a null response.
                  clientBuilder.connectTimeout(7L, unit);
                  clientBuilder.writeTimeout(7L, unit);
                  clientBuilder.readTimeout(7L, unit);
                  OkHttpClient client = clientBuilder.build();
                  FormBody.Builder formBuilder = new FormBody.Builder();
                  formBuilder.add("req", body);
                  formBuilder.add("h", hash);
                  FormBody form = formBuilder.build();
                  Request.Builder requestBuilder = new Request.Builder();
                  requestBuilder.url(Endpoints.rewrite(url));
                  String userAgent = JsonSyncEngine.userAgent();
                  requestBuilder.header("User-Agent", userAgent);
                  requestBuilder.method("POST", form);
                  Response httpResponse = client.newCall(requestBuilder.build()).execute();
                  // A non-2xx status closes the body unread and gives null; an empty body or any
                  // exception below also gives null.
                  if (!httpResponse.isSuccessful()) {
                     httpResponse.body().close();
                     response = null;
                  } else {
                     String text = httpResponse.body().string();
                     httpResponse.body().close();
                     if (!text.equals("")) {
                        response = AppUtils.mapFromJson(text);
                     } else {
                        response = null;
                     }
                  }
               } catch (Exception e) {
                  response = null;
               }
               if (response != null) {
                  return response;
               }
            }

            return null;
         }
         default: {
            // Same signed POST as mode 1 but to the notification endpoint; the parsed map is
            // returned, though onPostExecute does not read it.
            HashMap[] requests = (HashMap[])params;
            if (requests.length > 0) {
               BellNotifController controller = (BellNotifController)this.target;
               HashMap request = requests[0];
               HashMap response;
               try {
                  DateTime now = new DateTime();
                  Locale locale = Locale.ENGLISH;
                  String url = "https://www.tasks.example/sync/iphone/notif.rtm?zx=" + now.getMillis();
                  String body = AppUtils.objectToJson(request);
                  String hash = Signer.sign(body + "YOUR_SIGNING_SALT");
                  OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                  TimeUnit unit = TimeUnit.SECONDS;
                  clientBuilder.connectTimeout(7L, unit);
                  clientBuilder.writeTimeout(7L, unit);
                  clientBuilder.readTimeout(7L, unit);
                  OkHttpClient client = clientBuilder.build();
                  FormBody.Builder formBuilder = new FormBody.Builder();
                  formBuilder.add("req", body);
                  formBuilder.add("h", hash);
                  FormBody form = formBuilder.build();
                  Request.Builder requestBuilder = new Request.Builder();
                  requestBuilder.url(Endpoints.rewrite(url));
                  String userAgent = JsonSyncEngine.userAgent();
                  requestBuilder.header("User-Agent", userAgent);
                  requestBuilder.method("POST", form);
                  Response httpResponse = client.newCall(requestBuilder.build()).execute();
                  if (!httpResponse.isSuccessful()) {
                     httpResponse.body().close();
                     response = null;
                  } else {
                     String text = httpResponse.body().string();
                     if (!text.equals("")) {
                        response = AppUtils.mapFromJson(text);
                     } else {
                        response = null;
                     }
                  }
               } catch (Exception e) {
                  response = null;
               }
               if (response != null) {
                  return response;
               }
            }

            return null;
         }
      }
   }

   @Override
   public final void onPostExecute(Object result) {
      // Runs on the main thread with doInBackground's return value.
      switch(this.mode) {
         case 0:
            if (result != null) {
               // A map means the cursor was fetched, so the pending connection is saved with it;
               // an exception shows a connection error instead.
               if (result instanceof HashMap) {
                  AttachmentServiceConnector.saveConnection(AttachmentServiceConnector.pendingConnection, (HashMap)result);
               } else if (result instanceof Exception) {
                  ((AttachmentServiceConnector)this.target).showConnectionError(null);
               }
            } else {
               // Null comes only from a true clearStaleConnection, so the user is told to
               // reconnect the dropbox file service.
               AttachmentServiceConnector.showReconnectError((AttachmentServiceConnector)this.target, ApplicationHolder.HOLDER.findFileService("dropbox"));
            }

            // Drops the reference to the connector once the result is handled.
            this.target = null;
            break;
         case 1:
            HashMap response = (HashMap)result;
            int flag = RTMSignUpActivity.SOME_STATIC_FLAG;
            RTMSignUpActivity activity = (RTMSignUpActivity)this.target;
            // Null covers every network, status and parse failure from doInBackground and is
            // reported with the same fixed code as an unknown stat.
            if (response == null) {
               activity.showSignUpError(16384);
            } else {
               activity.getClass();
               // stat decides the outcome: fail passes on the server's code (0 if absent), ok
               // starts syncing, and anything else is a generic error.
               String status = AppUtils.getStringOrDefault(response, "stat", (String)null);
               if ("fail".equals(status)) {
                  activity.showSignUpError(AppUtils.getInt(response, "code", 0));
               } else if ("ok".equals(status)) {
                  String userName = AppUtils.getStringOrDefault(response, "username", (String)null);
                  // On success, firstRun is set, then the returned user name and the password
                  // still in the form are sent to RTMSyncReceiver in a SYNC_START broadcast.
                  RTMApplication.firstRun = true;
                  String password = activity.getFieldText(R.id.password_field);
                  Object receiverLock = RTMSyncReceiver.lock;
                  Context context = RTMApplication.instance;
                  Intent intent = new Intent(context, RTMSyncReceiver.class);
                  intent.setAction("com.zenderex.MobileRTM.SYNC_START");
                  intent.putExtra("user", userName);
                  intent.putExtra("pass", password);
                  context.sendBroadcast(intent);
               } else {
                  activity.showSignUpError(16384);
               }
            }

            // Runs after every branch, error or success, so the activity's lock is released
            // however the request ended.
            activity.syncLock.tryRelease();
            break;
         default:
            HashMap notifResponse = (HashMap)result;
            // The notification reply is not inspected; auto sync starts whatever came back,
            // including null.
            RTMApplication.instance.startAutoSync();
      }

   }
}
