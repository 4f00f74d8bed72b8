/*
 * Static one-line wrappers around platform calls for content-info builders, window rounded
 * corners, expedited jobs and the foreground-service start exception. Callers pass in an existing
 * builder or insets and get back the platform's own result, with no state kept between calls.
 */
package app.headset;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.job.JobInfo;
import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class ApiCompat {
    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }
    public static android.view.RoundedCorner getTopLeftCorner(WindowInsets insets) {
        // Index 0 is the platform's top-left rounded-corner position; the result may be null when
        // the display reports no corner there.
        return insets.getRoundedCorner(0);
    }
    public static void setJobExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }
    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }
    public static void setContentLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }
    public static void setContentExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
    public static boolean isForegroundStartException(Exception e) {
        // False for null and for any other exception type, since instanceof never matches null.
        return e instanceof ForegroundServiceStartNotAllowedException;
    }
    public static android.view.RoundedCorner getTopRightCorner(WindowInsets insets) {
        // Index 1 is the platform's top-right rounded-corner position.
        return insets.getRoundedCorner(1);
    }
}
