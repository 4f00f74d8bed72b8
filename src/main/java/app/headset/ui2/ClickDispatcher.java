/*
 * A single click listener whose action is picked by the kind code given at construction, with
 * target cast to the type that code expects. The actions are back navigation for two activities,
 * dismissal of a message dialog or a date picker, flipping a switch, or driving the action button
 * of a firmware-update dialog. Kind and target must match, or the first click throws
 * ClassCastException. The firmware case uses the button's tag as a small state machine that moves
 * from "default" to "downloading", with "ok" or "error" closing the screen.
 */
package app.headset.ui2;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import bz.zaa.mibudsm8.ui.activities.LaboratoryActivity;
import bz.zaa.mibudsm8.ui.activities.WidgetsActivity;
import bz.zaa.viewm8.widget.SwitchButton;

import com.google.android.material.datepicker.MaterialDatePicker;

import kotlin.jvm.internal.Intrinsics;
import app.messages.ui.MessageDialog;
import app.ota.FirmwareUpdateController;

public final class ClickDispatcher implements View.OnClickListener{
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int currentKind = this.kind;
        Object obj = this.target;
        switch (currentKind) {
            case 0:
                LaboratoryActivity laboratoryActivity = (LaboratoryActivity) obj;
                int labDefault = LaboratoryActivity.DEFAULT_INT;
                // Throws, naming this$0, if the activity reference is null, before onBackPressed
                // is reached.
                Intrinsics.checkNotNullParameter(laboratoryActivity, "this$0");
                laboratoryActivity.onBackPressed();
                return;
            case 1:
                WidgetsActivity widgetsActivity = (WidgetsActivity) obj;
                int widgetsDefault = WidgetsActivity.DEFAULT_INT;
                Intrinsics.checkNotNullParameter(widgetsActivity, "this$0");
                widgetsActivity.onBackPressed();
                return;
            case 2:
                MessageDialog messageDialog = (MessageDialog) obj;
                int dialogDefault = MessageDialog.DEFAULT_INT;
                Intrinsics.checkNotNullParameter(messageDialog, "this$0");
                messageDialog.dismiss();
                return;
            case 3:
                SwitchButton switchButton = (SwitchButton) obj;
                // Sets the switch to the inverse of its current checked field.
                switchButton.setChecked(!switchButton.checked);
                return;
            case 4:
                FirmwareUpdateController firmwareUpdateController = (FirmwareUpdateController) obj;
                // Tag "default" means no download has begun. The button text gains a trailing
                // "...", the tag becomes "downloading", and the button is disabled so another tap
                // cannot start a second download.
                if ("default".equals(firmwareUpdateController.progressDialog.actionButton.getTag())) {
                    firmwareUpdateController.progressDialog.actionButton.setText(firmwareUpdateController.activity.getResources().getString(2131951717) + "...");
                    firmwareUpdateController.progressDialog.actionButton.setTag("downloading");
                    firmwareUpdateController.progressDialog.actionButton.setEnabled(false);
                    // With an empty filePath, message 2 goes to the controller's own handler.
                    // Otherwise, message 1 goes to the device's uiHandler, and nothing is sent if
                    // that handler is null. The button stays disabled in all of these paths.
                    if (TextUtils.isEmpty(firmwareUpdateController.filePath)) {
                        firmwareUpdateController.handler.sendEmptyMessage(2);
                        return;
                    }
                    Handler handler = firmwareUpdateController.device.uiHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    return;
                }
                // Tags "ok" and "error" close the activity; any other tag, including
                // "downloading", makes the tap do nothing.
                if ("ok".equals(firmwareUpdateController.progressDialog.actionButton.getTag()) || "error".equals(firmwareUpdateController.progressDialog.actionButton.getTag())) {
                    firmwareUpdateController.activity.finish();
                    return;
                }
                return;
            // Every kind other than 0 to 4 is treated as a date picker target, whose button closes it.
            default:
                ((MaterialDatePicker) obj).dismiss();
                return;
        }
    }
}
