/*
 * WebView chrome client that ignores page-load progress updates.
 */
package app.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressChromeClient extends WebChromeClient {
    @Override
    public final void onProgressChanged(WebView webView, int i) {
    }
}
