package app.features;

import android.os.SystemProperties;
import android.text.TextUtils;

/** Capabilities of the phone the app runs on. */
public final class FeatureFlags {
    /** System property a phone sets when it can stream to two A2DP devices at once (audio sharing). */
    public static final String MULTI_A2DP_PROPERTY = "persist.vendor.bt.a2dp.multi_device";

    private FeatureFlags() {
    }

    /** The phone's chip platform: "qcom", "mtk", or the hardware name when unknown. */
    public static String getPlatform() {
        String manufacturer = SystemProperties.get("ro.soc.manufacturer", "");
        if (manufacturer.equalsIgnoreCase("QTI") || manufacturer.toLowerCase().contains("qualcomm")) {
            return "qcom";
        }
        if (manufacturer.toLowerCase().contains("mediatek")) {
            return "mtk";
        }
        String hardware = SystemProperties.get("ro.hardware", "");
        if (hardware.startsWith("qcom")) {
            return "qcom";
        }
        if (hardware.startsWith("mt")) {
            return "mtk";
        }
        return TextUtils.isEmpty(hardware) ? "" : hardware;
    }

    /** Whether the phone supports multi-A2DP audio sharing. */
    public static boolean isMultiA2dpSupported() {
        return SystemProperties.getBoolean(MULTI_A2DP_PROPERTY, false);
    }
}
