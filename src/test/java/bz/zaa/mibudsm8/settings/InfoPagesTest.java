/*
 * Checks the info rows of the settings screen against a LocalWebServer. Help and privacy open
 * WebView dialogs whose URLs sit on that server, EULA and the open_source row start a browser
 * intent, and changelog shows a text dialog. Each test builds the screen only after
 * Host.pointWebAt and the key_developer_site preference name the server, so the rows' URLs are
 * asserted under it. The server is closed after each test.
 */
package bz.zaa.mibudsm8.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.Host;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.SettingsActivity;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.LocalWebServer;

/** Help, privacy, EULA, donate and changelog from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalWebServer server;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        server = new LocalWebServer("app", "key");
        Host.pointWebAt(server);
        AppUtils.putStringPref("key_developer_site", server.url(LocalWebServer.PAGES));
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Clicks a row, lets the posted dialog work run, and returns the WebView with the given id
     * from the newest dialog; the result is null when that dialog has no such view.
     */
    private WebView click(int row, int webViewId) {
        settings.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(webViewId);
    }

    @Test
    public void helpOpensTheFaqPageInADialogAndEulaOpensTheBrowser() {
        WebView faq = click(R.id.help, R.id.webView);
        assertEquals(server.url("/pages/apps/mibudsm8/faq.html"), shadowOf(faq).getLastLoadedUrl());
        // The FAQ dialog shrinks its text to 80 percent of normal.
        assertEquals(80, faq.getSettings().getTextZoom());

        settings.findViewById(R.id.eula).performClick();
        // EULA opens no dialog but an ACTION_VIEW intent, taken here from the started-activity
        // queue.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(server.url("/pages/app")), browser.getData());
        settings.findViewById(R.id.open_source).performClick();
        // The open_source row leads to the donate page on the same server.
        assertEquals(Uri.parse(server.url("/pages/donate")), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void privacyPolicyFallsBackToTheBundledPageWhenTheSiteFails() {
        WebView privacy = click(R.id.privacy_policy, R.id.policyWebView);
        assertEquals(server.url("/pages/apps/mibudsm8/privacy.html"), shadowOf(privacy).getLastLoadedUrl());

        // Calls the dialog's WebViewClient directly with a failed main-frame load, as the WebView
        // would report one.
        shadowOf(privacy).getWebViewClient().onReceivedError(privacy, new Request(), new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "host lookup"; }
        });
        // After the error the dialog loads the copy of the page bundled in the app's assets.
        assertEquals("file:///android_asset/www/privacy.html", shadowOf(privacy).getLastLoadedUrl());
    }

    @Test
    public void changelogShowsTheChangelogText() {
        settings.findViewById(R.id.changelog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The changelog dialog shows the changelog_text string resource unchanged.
        assertEquals(settings.getString(R.string.changelog_text), ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
    }

    /**
     * The least WebResourceRequest that onReceivedError takes: a main-frame GET with no gesture,
     * redirect or headers.
     */
    private static final class Request implements WebResourceRequest {
        @Override public Uri getUrl() { return Uri.parse("https://x/"); }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return null; }
    }
}
