/*
 * Maps an integer variant, 0 to 24, to one headset description. specOf builds a HeadsetSpec for
 * the BaseHeadsetPage constructor, and each overridden getter switches on the stored variant to
 * choose notes, drawables, region, title string or reset asset path. Only the variant is kept
 * after construction, so the getters have no required call order. In specOf the default branch
 * holds variant 0's row. Variant 24, however, has no label in any getter, so an out-of-range value
 * such as 25 gets variant 0's spec but variant 24's result from every getter.
 */
package buds.models;

import bz.zaa.mibudsm8.R;

import headset.database.BaseHeadsetPage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BudsModelCatalogB
extends BaseHeadsetPage {
    // Selects which headset model and colour this instance describes.
    public final int variant;

    /**
     * specOf runs before the private constructor because nothing may precede super(...). This lets
     * one spec supply all ten superclass arguments.
     */
    public BudsModelCatalogB(int variant) {
        this(variant, specOf(variant));
    }

    /**
     * The spec is unpacked and then dropped, so only variant survives for the getters.
     */
    private BudsModelCatalogB(int variant, HeadsetSpec spec) {
        super(spec.modelId, spec.name, spec.codename, spec.deviceCode, spec.featureMask, spec.vendorIdHex, spec.productIdHex, spec.vendorId, spec.productId, spec.colorId);
        this.variant = variant;
    }

    /**
     * Returns a new HeadsetSpec per call. The default branch is variant 0's row, used for 0 and
     * every unlisted value.
     */
    private static HeadsetSpec specOf(int variant) {
        HeadsetSpec spec;
        switch (variant) {
            default: {
                // modelId 1011 also appears in variant 3 with a different name and codename, so
                // modelId does not single out a row.
                spec = new HeadsetSpec(1011, "Redmi Buds 4 Pro", "L76", "01011003", "111001101111000110101100", "5A4D", "EA0F", 23117, 59919, 2);
                break;
            }
            case 1: {
                spec = new HeadsetSpec(1001, "Redmi Buds 4 Pro", "L76", "01011007", "111001101111000110101100", "5A4D", "EA0E", 23117, 59918, 2);
                break;
            }
            case 2: {
                spec = new HeadsetSpec(1014, "Redmi Buds 4 \u54c8\u5229\u6ce2\u7279\u7248", "L77S", "01011407", "111111101111000110100001", "2717", "505d", 10007, 20573, 4);
                break;
            }
            case 3: {
                spec = new HeadsetSpec(1011, "Redmi Buds 4", "L77", "01011006", "111111101111000110100001", "2717", "5034", 10007, 20532, 2);
                break;
            }
            case 4: {
                spec = new HeadsetSpec(1013, "Redmi Buds 4", "L77", "01011201", "111111101111000110100001", "2717", "5034", 10007, 20532, 2);
                break;
            }
            case 5: {
                spec = new HeadsetSpec(1012, "Redmi Buds 4", "L77", "01011200", "111111101111000110100001", "2717", "5034", 10007, 20532, 1);
                break;
            }
            case 6: {
                spec = new HeadsetSpec(1010, "Redmi Buds 4", "L77", "01011005", "111111101111000110100001", "2717", "5034", 10007, 20532, 1);
                break;
            }
            case 7: {
                spec = new HeadsetSpec(1071, "Xiaomi Buds 4", "M75A", "01011204", "111111101111000110101010", "2717", "5044", 10007, 20548, 1);
                break;
            }
            case 8: {
                spec = new HeadsetSpec(1073, "Xiaomi Buds 4", "M75A", "01011305", "111111101111000110101010", "2717", "5044", 10007, 20548, 3);
                break;
            }
            case 9: {
                spec = new HeadsetSpec(1075, "Xiaomi Buds 4", "M75A", "01011205", "111111101111000110101010", "2717", "5044", 10007, 20548, 3);
                break;
            }
            case 10: {
                // Variants 10 to 15 carry an all-zero featureMask and a deviceCode with a hyphen
                // suffix. In every suffixed row of this table (10–15 and 20–23), the digit after
                // the hyphen equals colorId, e.g. "01011202-5" with colorId 5.
                spec = new HeadsetSpec(1015, "Redmi Buds 4\u6d3b\u529b\u7248", "M79A", "01011202-5", "000000000000000000000000", "2717", "5069", 10007, 20585, 5);
                break;
            }
            case 11: {
                spec = new HeadsetSpec(1016, "Redmi Buds 4\u6d3b\u529b\u7248", "M79A", "01011203-6", "000000000000000000000000", "2717", "5069", 10007, 20585, 6);
                break;
            }
            case 12: {
                // modelId 10190 is the only five-digit id in this table.
                spec = new HeadsetSpec(10190, "POCO Pods", "M79AP", "01011203-3", "000000000000000000000000", "2717", "5062", 10007, 20578, 3);
                break;
            }
            case 13: {
                spec = new HeadsetSpec(1018, "Redmi Buds 4 Active", "M79A", "01011203-1", "000000000000000000000000", "2717", "505f", 10007, 20575, 1);
                break;
            }
            case 14: {
                spec = new HeadsetSpec(1017, "Redmi Buds 4 Active", "M79A", "01011203-7", "000000000000000000000000", "2717", "505f", 10007, 20575, 7);
                break;
            }
            case 15: {
                spec = new HeadsetSpec(1019, "Redmi Buds 4 Active", "M79A", "01011203-2", "000000000000000000000000", "2717", "5060", 10007, 20576, 2);
                break;
            }
            case 16: {
                // 16, 17 and 19 share product id "506c" = 20588, while 18 uses "506d" = 20589.
                spec = new HeadsetSpec(1052, "Redmi Buds 5 Pro", "N76", "01011606", "111111101111000110100001", "2717", "506c", 10007, 20588, 2);
                break;
            }
            case 17: {
                spec = new HeadsetSpec(1053, "Redmi Buds 5 Pro", "N76", "01011607", "111111101111000110100001", "2717", "506c", 10007, 20588, 10);
                break;
            }
            case 18: {
                spec = new HeadsetSpec(1054, "Redmi Buds 5 Pro", "N76", "01011702", "111111101111000110100001", "2717", "506d", 10007, 20589, 9);
                break;
            }
            case 19: {
                spec = new HeadsetSpec(1050, "Redmi Buds 5 Pro", "N76", "01011803", "111111101111000110100001", "2717", "506c", 10007, 20588, 1);
                break;
            }
            case 20: {
                spec = new HeadsetSpec(1044, "Redmi Buds 5 AAPE", "N77IP", "01011704-4", "111111101111000110100001", "2717", "506b", 10007, 20587, 4);
                break;
            }
            case 21: {
                spec = new HeadsetSpec(1042, "Redmi Buds 5", "N77", "01011701-2", "111111101111000110100001", "2717", "506a", 10007, 20586, 2);
                break;
            }
            case 22: {
                spec = new HeadsetSpec(1043, "Redmi Buds 5", "N77", "01011702-3", "111111101111000110100001", "2717", "506a", 10007, 20586, 3);
                break;
            }
            case 23: {
                spec = new HeadsetSpec(1040, "Redmi Buds 5", "N77", "01011700-1", "111111101111000110100001", "2717", "506a", 10007, 20586, 1);
                break;
            }
            case 24: {
                spec = new HeadsetSpec(1062, "Redmi Buds 5 Pro Gaming", "N79G", "01011703", "111111101111000110100001", "2717", "506f", 10007, 20591, 2);
                break;
            }
        }
        // Every branch assigns spec, so it is never null here.
        return spec;
    }

    /**
     * Only variant 2 has notes. Every other value, out-of-range ones included, gets a new empty
     * ArrayList.
     */
    @Override
    public final List<String> getNotes() {
        switch (this.variant) {
            default: {
                return new ArrayList();
            }
            // 2 has no body, so it leaves the switch and returns a fixed-size list of two entries.
            case 2: 
        }
        return Arrays.asList("Redmi Buds 4 \u54c8\u5229\u00b7\u6ce2\u7279\u7248", "Redmi Buds 4 \u54c8\u5229 \u6ce2\u7279\u7248");
    }

    @Override
    public final int getIconResId() {
        // Pairs 0/1, 3/4 and 5/6 each share one icon.
        switch (this.variant) {
            case 0: 
            case 1: {
                return R.drawable.buds_4_pro_white;
            }
            case 3: 
            case 4: {
                return R.drawable.buds_4_walnut;
            }
            case 5: 
            case 6: {
                return R.drawable.buds_4_stone;
            }
            case 2: {
                return R.drawable.buds_4_blue;
            }
            case 7: {
                return R.drawable.buds_4_moon;
            }
            case 8: {
                return R.drawable.buds_4_cloudysea;
            }
            case 9: {
                return R.drawable.buds_4_morning;
            }
            case 10: {
                return R.drawable.buds_4_go_orange;
            }
            case 11: {
                return R.drawable.buds_4_go_yellow;
            }
            case 12: {
                return R.drawable.buds_4_pods;
            }
            case 13: {
                return R.drawable.buds_4_go_blue;
            }
            case 14: {
                return R.drawable.buds_4_go_green;
            }
            case 15: {
                return R.drawable.buds_4_go_white;
            }
            case 16: {
                return R.drawable.buds_5_linen;
            }
            case 17: {
                return R.drawable.buds_5_chrysanthemum;
            }
            case 18: {
                return R.drawable.buds_5_rainforest;
            }
            case 19: {
                return R.drawable.buds_5_porcelain;
            }
            case 20: {
                return R.drawable.buds_5_aape;
            }
            case 21: {
                return R.drawable.buds_5_nebula;
            }
            case 22: {
                return R.drawable.buds_5_warm_yellow;
            }
            case 23: {
                return R.drawable.buds_5_black;
            }
            // default is empty and placed last. 24 and every value outside 0–23 leave the switch
            // and get the gaming drawable, since label position does not change which value a
            // label matches.
            default: 
        }
        return R.drawable.buds_5_gaming;
    }

    /**
     * Every branch returns, so no return is needed after the switch. One label can be reached from
     * several groups; Global comes from 13, 14 and 18, and again from 0, 4 and 5.
     */
    @Override
    public final String getRegion() {
        switch (this.variant) {
            default: {
                // China covers 1, 2, 3, 6 to 11, 17, 24 and any out-of-range value.
                return "China";
            }
            case 12: {
                return "India";
            }
            case 13: 
            case 14: 
            case 18: {
                return "Global";
            }
            case 19: 
            case 22: 
            case 23: 
            case 16: 
            case 20: 
            case 21: 
                return "All";
            case 0: 
            case 4: 
            case 5: 
                return "Global";
            // 15 is the last label and returns India on its own, matching 12.
            case 15: 
                return "India";
        }
    }

    @Override
    public final String getResetConfigPath() {
        switch (this.variant) {
            default: {
                // Reached only by 24 and by values outside 0–23.
                return "device_connect/n79g_reset.json";
            }
            case 0: 
            case 1: {
                return "device_connect/l76_reset.json";
            }
            case 2: {
                return "device_connect/l77s_hp_reset.json";
            }
            case 3: 
            case 4: 
            case 5: 
            case 6: {
                return "device_connect/l77_reset.json";
            }
            case 7: 
            case 8: 
            case 9: {
                return "device_connect/m75a_reset.json";
            }
            // 10 and 11, and further down 13 to 15, return the same m79a file. Among 10–15, only
            // 12 has its own file.
            case 10: 
            case 11: 
                return "device_connect/m79a_reset.json";
            case 12: {
                return "device_connect/m79ap_reset.json";
            }
            case 13: 
            case 14: 
            case 15: {
                return "device_connect/m79a_reset.json";
            }
            case 16: 
            case 17: 
            case 18: 
            case 19: {
                return "device_connect/n76_reset.json";
            }
            case 20: {
                return "device_connect/n77ip_reset.json";
            }
            // 21 to 23 fall out of the switch to the n77 file, while 20 has its own file.
            case 21: 
            case 22: 
            case 23: 
        }
        return "device_connect/n77_reset.json";
    }

    @Override
    public final int getTitleResId() {
        // The default covers 0 to 9, 16 to 24 and any out-of-range value.
        switch (this.variant) {
            default: {
                return R.string.buds;
            }
            // 10 to 15 have no bodies and fall through to the final return, so all six get
            // buds_active.
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 15: 
        }
        return R.string.buds_active;
    }

    @Override
    public final int getBadgeResId() {
        switch (this.variant) {
            default: {
                // The default covers 24 and any value outside 0–23.
                return R.drawable.device_badge_mi;
            }
            case 0: 
            case 1: {
                return R.drawable.device_badge_globalflag;
            }
            case 18: {
                return R.drawable.device_badge_moonwhite;
            }
            case 16: {
                return R.drawable.device_badge_nordblue;
            }
            case 17: {
                return R.drawable.device_badge_skyblue;
            }
            case 19: {
                return R.drawable.device_badge_glacier;
            }
            case 21: {
                return R.drawable.device_badge_cloudytea;
            }
            case 20: {
                return R.drawable.device_badge_aape;
            }
            case 22: {
                return R.drawable.device_badge_orangetwilight;
            }
            case 23: {
                return R.drawable.device_badge_nebula;
            }
            // 2 to 15 have no bodies and fall out to -1, so fourteen variants return -1 instead of
            // a drawable id. Code reading this value must handle it.
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 15: 
        }
        return -1;
    }

    @Override
    public final int getPhotoResId() {
        // Matches getIconResId in every branch except 0 and 1, which return the white_case
        // drawable instead of the icon.
        switch (this.variant) {
            case 0: 
            case 1: {
                return R.drawable.buds_4_pro_white_case;
            }
            case 3: 
            case 4: {
                return R.drawable.buds_4_walnut;
            }
            case 5: 
            case 6: {
                return R.drawable.buds_4_stone;
            }
            case 2: {
                return R.drawable.buds_4_blue;
            }
            case 7: {
                return R.drawable.buds_4_moon;
            }
            case 8: {
                return R.drawable.buds_4_cloudysea;
            }
            case 9: {
                return R.drawable.buds_4_morning;
            }
            case 10: {
                return R.drawable.buds_4_go_orange;
            }
            case 11: {
                return R.drawable.buds_4_go_yellow;
            }
            case 12: {
                return R.drawable.buds_4_pods;
            }
            case 13: {
                return R.drawable.buds_4_go_blue;
            }
            case 14: {
                return R.drawable.buds_4_go_green;
            }
            case 15: {
                return R.drawable.buds_4_go_white;
            }
            case 16: {
                return R.drawable.buds_5_linen;
            }
            case 17: {
                return R.drawable.buds_5_chrysanthemum;
            }
            case 18: {
                return R.drawable.buds_5_rainforest;
            }
            case 19: {
                return R.drawable.buds_5_porcelain;
            }
            case 20: {
                return R.drawable.buds_5_aape;
            }
            case 21: {
                return R.drawable.buds_5_nebula;
            }
            case 22: {
                return R.drawable.buds_5_warm_yellow;
            }
            case 23: {
                return R.drawable.buds_5_black;
            }
            // Placed last and empty, so 24 and any value outside 0–23 get the gaming drawable.
            default: 
        }
        return R.drawable.buds_5_gaming;
    }
}
