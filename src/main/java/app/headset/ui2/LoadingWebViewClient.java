/*
 * Drives a WebView's loading UI: the bar is hidden whenever a page finishes, and both error
 * callbacks share one flag that allows a single reload of the fixed url.
 */
package app.headset.ui2;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hides the progress bar when a page finishes and loads the configured url once more after a
 * main-frame load error or an SSL error.
 */
public final class LoadingWebViewClient extends WebViewClient {

    public final String url;
    public final ProgressBar progressBar;
    /**
     * Set by whichever error callback reloads first and never cleared, so the client reloads at
     * most once in its lifetime and a failing url cannot loop.
     */
    private boolean reloaded;

    public LoadingWebViewClient(String str, ProgressBar progressBar) {
        this.url = str;
        this.progressBar = progressBar;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(str, "url");
        super.onPageFinished(webView, str);
        // 8 is View.GONE. This also runs for error pages, so a failed load hides the bar too.
        this.progressBar.setVisibility(8);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Intrinsics.checkNotNullParameter(webResourceError, "error");
        Log.e("M8BaseActivity", "Error: " + webResourceError);
        // Subresource failures, such as images, are ignored, and a null url turns the retry off.
        if (this.url != null && webResourceRequest.isForMainFrame() && !this.reloaded) {
            this.reloaded = true;
            webView.loadUrl(this.url);
        }
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Log.e("M8BaseActivity", "Error SSL: " + sslError);
        // cancel() tells the WebView not to go on with the failing connection; the same url is
        // then loaded once, and a second failure finds the flag already set.
        sslErrorHandler.cancel();
        if (this.url != null && webView != null && !this.reloaded) {
            this.reloaded = true;
            webView.loadUrl(this.url);
        }
    }
}
