/*
 * An AlertDialog whose content is an inflated layout; it keeps the root view and the action button
 * so the update controller can fill in and update them.
 */
package app.ota;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public final class UpdateProgressDialog extends AlertDialog {

    public final View contentView;
    public final Button actionButton;

    public UpdateProgressDialog(Context context) {
        super(context, 2132017471);
        this.contentView = this.getLayoutInflater().inflate(2131558464, null);
        this.setView(contentView);
        this.actionButton = contentView.findViewById(2131361939);
    }

}
