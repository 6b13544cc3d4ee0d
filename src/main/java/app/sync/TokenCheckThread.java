/*
 * Runs one HTTP GET on a background thread to a URL derived from the stored auth token and reports
 * the outcome to a Handler as a SyncEventTask. The static fields are shared setup: authToken must
 * be set before start for a request to happen, and app and handler for its report to be posted.
 * Type 1 messages carry the response text; type 2 messages carry 2003 for a failed or empty
 * response and 2002 when an exception occurs.
 */
package app.sync;

import app.config.Endpoints;
import android.os.Handler;

import app.sync.error.JsonSyncEngine;
import app.sync.error.SyncEventTask;

import app.tasks.AppDataSync;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class TokenCheckThread extends Thread
{
    /**
     * Shared gate across all threads of this class: run makes the request only when tryAcquire
     * succeeds.
     */
    public static final AppDataSync tokenLimiter = new AppDataSync( 10 );
    public static String authToken     = null;
    public static RTMApplication app         = null;
    public static Handler handler         = null;

    public static void postMessage(int type, Object message )
    {
        // Messages are dropped while app or handler is unset; otherwise the task runs on the
        // handler's thread.
        if (app != null && handler != null) {
            handler.post( new SyncEventTask( type, 1, message ) );
        }
    }

    @Override
    public final void run()
    {
        // When tryAcquire fails, the thread ends without posting anything.
        if (tokenLimiter.tryAcquire()) {
            if (authToken != null && !isInterrupted()) {
                try {
                    // 7 second timeouts
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout( 7L, TimeUnit.SECONDS );
                    builder.writeTimeout( 7L, TimeUnit.SECONDS );
                    builder.readTimeout( 7L, TimeUnit.SECONDS );

                    OkHttpClient okClient = builder.build();
                    Request.Builder builder2 = new Request.Builder();
                    // Endpoints.rewrite turns the token into the request URL.
                    builder2.url( Endpoints.rewrite(authToken) );
                    String userAgent = JsonSyncEngine.userAgent();
                    builder2.header( "User-Agent", userAgent );
                    Request request = builder2.build();

                    try {
                        Response response = okClient.newCall( request ).execute();
                        boolean successful = response.isSuccessful();

                        ResponseBody body = response.body();

                        if (!successful) {
                            body.close();
                            postMessage( 2, 2003 );
                        }
                        else {
                            String content = body.string();
                            body.close();

                            // A successful response with an empty body is reported the same way as
                            // a failed status.
                            if (!content.equals( "" )) {
                                postMessage( 1, content );
                            }
                            else {
                                postMessage( 2, 2003 );
                            }
                        }
                    }
                    catch (Exception ignored) {
                        postMessage( 2, 2002 );
                    }
                }
                catch (Exception ex) {
                    postMessage( 2, 2002 );
                }
            }

            // Reached after either caught exception too, because both catch blocks complete
            // normally.
            tokenLimiter.tryRelease();
        }
    }
}
