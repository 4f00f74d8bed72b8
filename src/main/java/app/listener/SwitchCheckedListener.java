package app.listener;

import android.os.Handler;
import android.widget.CompoundButton;

import headset.anc.AncController;
import headset.anc.HeadsetStateTask;

/**
 * Listener of the auto ANC switch on the ANC page of an {@link AncController}. A change is
 * applied on the page's UI handler by {@link HeadsetStateTask} id 0 (true turns auto ANC on).
 */
public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final AncController controller;

    public SwitchCheckedListener(int type, AncController controller) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        HeadsetStateTask task = new HeadsetStateTask(this.controller, isChecked, 0);
        Handler handler = this.controller.handlerRef != null ? this.controller.handlerRef.get() : null;
        if (handler != null) {
            handler.post(task);
        } else {
            task.run();
        }
    }
}
