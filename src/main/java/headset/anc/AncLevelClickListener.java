/*
 * Routes a tap on a noise-control button to the controller's setAncMode, picking the mode from the
 * id fixed at construction.
 */
package headset.anc;

import android.view.View;

public final class AncLevelClickListener implements View.OnClickListener {
    public final int id;

    public final HeadsetAncController controller;

    public AncLevelClickListener(HeadsetAncController controller, int id) {
        this.id = id;
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = this.id;
        HeadsetAncController headsetAncController = this.controller;
        // Id 0 sends mode 2, id 1 sends mode 1, and every other id sends mode 0.
        switch (id) {
            case 0:
                headsetAncController.setAncMode(2);
                return;
            case 1:
                headsetAncController.setAncMode(1);
                return;
            default:
                headsetAncController.setAncMode(0);
                return;
        }
    }
}
