/*
 * Handles the result of fetching an authorization service configuration, used through the three
 * untyped slots: third is the attachment connector, first the redirect URI and second the scope
 * list. If the fetch failed, the connector shows the error. Otherwise the handler resets the
 * connector's auth state, builds an authorization-code request and creates an authorization
 * service limited to an allow list of browsers. It then starts the browser flow, and the result
 * comes back to PostGoogleAuthActivity through a pending intent.
 */
package app.net;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenderex.MobileRTM.RTMFileServiceAuthorizer;

import java.util.ArrayList;

import app.qualedex.AttachmentServiceConnector;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.browser.BrowserAllowList;
import net.openid.appauth.browser.VersionedBrowserMatcher;

public class TaggedHolder implements AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
    // Selects which role this instance plays; the three slots below are used differently per kind.
    public final int kind;
    public Object third;
    public Object first;
    public Object second;

    public TaggedHolder(Object third, Object first, Object second, int kind, boolean z7) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration authConfig, AuthorizationException authException) {
        try {
            AttachmentServiceConnector attachmentServiceConnector = (AttachmentServiceConnector) this.third;
            // The error path runs only when the config is missing and an exception was given; its
            // text reads as error(code)/description.
            if (authConfig == null && authException != null) {
                attachmentServiceConnector.showConnectionError(authException.error + "(" + authException.code + ")/" + authException.errorDescription);
            } else {
                // A fresh AuthState replaces any earlier one before the new request starts.
                attachmentServiceConnector.authState = new AuthState();
                Uri uri = (Uri) this.first;
                // The "code" response type asks for an authorization code; the second slot must
                // hold an ArrayList of scope strings.
                AuthorizationRequest request = new AuthorizationRequest.Builder(authConfig, "your-google-client-id.apps.googleusercontent.com", "code", uri).setScopes((ArrayList<String>) this.second).build();
                Context _context = attachmentServiceConnector.context;
                // Only these browsers are allowed. If none of them is installed, the
                // ActivityNotFoundException branch below shows the browser message.
                BrowserAllowList allowedBrowsers = new BrowserAllowList(VersionedBrowserMatcher.CHROME_BROWSER, VersionedBrowserMatcher.CHROME_CUSTOM_TAB, VersionedBrowserMatcher.FIREFOX_BROWSER, VersionedBrowserMatcher.FIREFOX_CUSTOM_TAB, VersionedBrowserMatcher.SAMSUNG_CUSTOM_TAB, VersionedBrowserMatcher.SAMSUNG_BROWSER);
                attachmentServiceConnector.authService = new AuthorizationService(_context, new AppAuthConfiguration.Builder().setBrowserMatcher(allowedBrowsers).build());
                Intent intent = new Intent(attachmentServiceConnector.context, RTMFileServiceAuthorizer.PostGoogleAuthActivity.class);
                // The pending intent opens PostGoogleAuthActivity when the browser flow returns.
                PendingIntent activity = PendingIntent.getActivity(attachmentServiceConnector.context, 5, intent, 167772160);
                try {
                    attachmentServiceConnector.authService.performAuthorizationRequest(request, activity);
                } catch (ActivityNotFoundException unused) {
                    attachmentServiceConnector.showConnectionError("Unable to find an appropriate Web browser, please try installing Chrome or Firefox as the default browser.");
                } catch (Exception unused2) {
                    // Any other failure while launching the request shows the error with a null
                    // message.
                    attachmentServiceConnector.showConnectionError(null);
                }
            }
        } catch (Throwable th) {
            // Every Throwable from the handler, checked or not, propagates unchanged rather than
            // being wrapped.
            throw rethrow(th);
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
