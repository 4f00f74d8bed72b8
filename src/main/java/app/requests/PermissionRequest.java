package app.requests;

/** A runtime permission request and the texts of its rationale dialog. */
public final class PermissionRequest {
    public String[] perms;
    public int requestCode;
    /** Theme of the rationale dialog; 0 for the default dialog theme. */
    public int theme;
    public String rationale;
    public String positiveButtonText;
    public String negativeButtonText;
}
