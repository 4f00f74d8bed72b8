package bz.zaa.mibudsm8.views;

import android.content.Context;
import android.util.AttributeSet;

import app.listener.TransparentLevelListener;

/**
 * Transparency level picker. It draws and picks points like the ANC level picker and reports the
 * picked level to a transparency listener.
 */
public class MiuiHeadsetTransparentAdjustView extends MiuiHeadsetAncAdjustView {

    public MiuiHeadsetTransparentAdjustView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setTransparentLevelChangeListener(TransparentLevelListener listener) {
        setAncLevelChangeListener(listener == null ? null : listener::onTransparentLevelChange);
    }
}
