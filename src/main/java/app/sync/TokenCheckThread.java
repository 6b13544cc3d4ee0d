package app.sync;

import android.os.Handler;

import app.net.RequestBuilder;

import app.sync.error.JsonSyncEngine;
import app.sync.error.SyncEventTask;

import app.tasks.AppDataSync;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.concurrent.TimeUnit;

import q9.r;
import q9.s;
import q9.u_2;
import q9.v;
import q9.x_2;
import q9.z_2;

public final class TokenCheckThread extends Thread
{
    /**
     * Shared by all threads. A thread does its work only if it acquires the limiter.
     */
    public static final AppDataSync tokenLimiter = new AppDataSync( 10 );
    public static String authToken     = null;
    public static RTMApplication app_context = null;
    public static Handler handler         = null;

    public static void postMessage(int type, Object message )
    {
        // Messages are dropped unless both the application and the handler are set.
        if (app_context != null && handler != null) {
            handler.post( new SyncEventTask( type, 1, message ) );
        }
    }

    @Override
    public final void run()
    {
        if (tokenLimiter.tryAcquire()) {
            // With no token or after an interrupt, no request is made, but the limiter is still
            // released below.
            if (authToken != null && !isInterrupted()) {
                try {
                    // 7 second timeouts
                    r builder = new r();
                    builder.a( 7L, TimeUnit.SECONDS );
                    builder.c( 7L, TimeUnit.SECONDS );
                    builder.b( 7L, TimeUnit.SECONDS );

                    s okClient = new s( builder );
                    RequestBuilder builder2 = new RequestBuilder( 3 );
                    // The token value is used as the request URL.
                    builder2.url( authToken );
                    String userAgent = JsonSyncEngine.getUserAgent();
                    ((AppDataSync) builder2.headers).set( "User-Agent", userAgent );
                    v request = builder2.build();

                    try {
                        x_2 response = u_2.c( okClient, request ).a();
                        boolean successful = response.c();

                        z_2 body = response.r;

                        // The body is closed on every path before posting. A failed status or an
                        // empty body both post 2003.
                        if (!successful) {
                            body.close();
                            postMessage( 2, 2003 );
                        }
                        else {
                            String content = body.g();
                            body.close();

                            if (!content.equals( "" )) {
                                postMessage( 1, content );
                            }
                            else {
                                postMessage( 2, 2003 );
                            }
                        }
                    }
                    catch (Exception ignored) {
                        // Any failure while executing the request or reading the body posts 2002.
                        postMessage( 2, 2002 );
                    }
                }
                catch (Exception ex) {
                    postMessage( 2, 2002 );
                }
            }

            // Released only on the path that acquired it.
            tokenLimiter.tryRelease();
        }
    }
}
