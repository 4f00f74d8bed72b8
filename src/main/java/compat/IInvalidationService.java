package compat;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Content handed over by a keyboard: its content URI, description and optional link, and the
 * permission request for reading it.
 */
public interface IInvalidationService {
    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    Object getInputContentInfo();

    void requestPermission();
}
