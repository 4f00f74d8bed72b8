/*
 * Maps an integer variant to one fixed headset description. specOf turns the variant into a
 * HeadsetSpec whose ten values feed the BaseHeadsetPage constructor, and each overridden getter
 * switches on the stored variant to pick notes, drawables, a region label or a reset-config asset
 * path. Only the final variant field is kept after construction, so the getters depend on no
 * shared mutable state and may be called in any order. Each switch has its own default branch. A
 * value outside 0–29, such as 30, therefore gets variant 0's spec from specOf, but icon
 * buds_gsyh_a77s and region Global from the getters.
 */
package buds.models;

import bz.zaa.mibudsm8.R;

import headset.database.BaseHeadsetPage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BudsModelCatalogA
extends BaseHeadsetPage {
    // Selects which headset model and colour this instance describes.
    public final int variant;

    /**
     * Java allows no statement before super(...). Computing the spec in a static call and handing
     * it to the private constructor lets all ten superclass arguments come from a single specOf
     * call.
     */
    public BudsModelCatalogA(int variant) {
        this(variant, specOf(variant));
    }

    /**
     * The spec is only unpacked into the superclass and is not stored, so variant is the one value
     * the getters below can switch on.
     */
    private BudsModelCatalogA(int variant, HeadsetSpec spec) {
        super(spec.modelId, spec.name, spec.codename, spec.deviceCode, spec.featureMask, spec.vendorIdHex, spec.productIdHex, spec.vendorId, spec.productId, spec.colorId);
        this.variant = variant;
    }

    /**
     * Builds a new HeadsetSpec on every call. The default branch holds variant 0's row, so 0 and
     * every value not listed from 1 to 29, negatives included, get that same row.
     */
    private static HeadsetSpec specOf(int variant) {
        HeadsetSpec spec;
        switch (variant) {
            default: {
                // Variant 1 differs from this row only in modelId, deviceCode and the product id,
                // which is "0001" / 1 there instead of "0000" / 0.
                spec = new HeadsetSpec(100, "FlipBuds Pro", "K71", "0201010000", "111111101111000010100000", "0001", "0000", 1, 0, 0);
                break;
            }
            case 1: {
                spec = new HeadsetSpec(101, "FlipBuds Pro", "K71", "0201010001", "111111101111000010100000", "0001", "0001", 1, 1, 0);
                break;
            }
            case 2: {
                // Each hex string and its int partner carry the same number: "2717" is 0x2717 =
                // 10007 and "5025" is 0x5025 = 20517. A row edited in one form must be edited in
                // the other to stay consistent.
                spec = new HeadsetSpec(500, "Xiaomi Buds 3 Pro", "K73", "01010703", "111111101111000010100100", "2717", "5025", 10007, 20517, 2);
                break;
            }
            case 3: {
                spec = new HeadsetSpec(503, "Xiaomi Buds 3 Pro", "K73", "01011004", "111111101111000010100100", "2717", "5025", 10007, 20517, 4);
                break;
            }
            case 4: {
                spec = new HeadsetSpec(501, "Xiaomi Buds 3 Pro", "K73", "01010704", "111111101111000010100100", "2717", "5025", 10007, 20517, 3);
                break;
            }
            case 5: {
                spec = new HeadsetSpec(502, "Xiaomi Buds 3 Pro", "K73", "01010607", "111111101111000010100100", "2717", "5025", 10007, 20517, 1);
                break;
            }
            case 6: {
                // Hex letters are upper case in this row ("502D" = 20525) but lower case in
                // others, such as "502b" = 20523. The int column holds the value either way.
                spec = new HeadsetSpec(505, "Xiaomi Buds 3T Pro", "K73a", "01010707", "111111101111000010100100", "2717", "502D", 10007, 20525, 2);
                break;
            }
            case 7: {
                spec = new HeadsetSpec(504, "Xiaomi Buds 3T Pro", "K73a", "01011103", "111111101111000010100100", "2717", "502D", 10007, 20525, 3);
                break;
            }
            case 8: {
                spec = new HeadsetSpec(506, "Xiaomi Buds 3T Pro", "K73a", "01010705", "111111101111000010100100", "2717", "502D", 10007, 20525, 1);
                break;
            }
            case 9: {
                // featureMask is a 24-character string of 0 and 1 characters. Rows 9 to 14 all
                // carry this same value.
                spec = new HeadsetSpec(708, "Xiaomi Buds 3 Disney 100th", "K75M", "01011507", "111110101111000010101010", "2717", "5066", 10007, 20582, 9);
                break;
            }
            case 10: {
                spec = new HeadsetSpec(700, "Xiaomi Buds 3", "K75", "01010902", "111110101111000010101010", "2717", "5026", 10007, 20518, 2);
                break;
            }
            case 11: {
                spec = new HeadsetSpec(701, "Xiaomi Buds 3", "K75", "01010901", "111110101111000010101010", "2717", "5026", 10007, 20518, 1);
                break;
            }
            case 12: {
                spec = new HeadsetSpec(705, "Xiaomi Buds 3", "K75A", "01010904", "111110101111000010101010", "2717", "502b", 10007, 20523, 2);
                break;
            }
            case 13: {
                spec = new HeadsetSpec(706, "Xiaomi Buds 3", "K75A", "01010903", "111110101111000010101010", "2717", "502b", 10007, 20523, 1);
                break;
            }
            case 14: {
                spec = new HeadsetSpec(707, "Xiaomi Buds 3 Star Wars", "K75S", "01010908", "111110101111000010101010", "2717", "505e", 10007, 20574, 2);
                break;
            }
            case 15: {
                // Here "5A4D" is 23117 and "EA03" is 14·4096 + 10·256 + 3 = 59907, again matching
                // the int columns.
                spec = new HeadsetSpec(200, "Redmi AirDots 3 Pro", "K76", "01010600", "111001101111000011101000", "5A4D", "EA03", 23117, 59907, 2);
                break;
            }
            case 16: {
                spec = new HeadsetSpec(201, "Redmi AirDots 3 Pro", "K76", "01010402", "111001101111000011101000", "5A4D", "EA03", 23117, 59907, 1);
                break;
            }
            case 17: {
                spec = new HeadsetSpec(400, "Redmi Buds 3 Pro", "K76", "01010603", "111001101111000011101000", "5A4D", "EA0B", 23117, 59915, 2);
                break;
            }
            case 18: {
                spec = new HeadsetSpec(401, "Redmi Buds 3 Pro", "K76", "01010602", "111001101111000011101000", "5A4D", "EA0A", 23117, 59914, 1);
                break;
            }
            case 19: {
                // Shares modelId 202 with variant 20, so modelId alone does not tell these two
                // rows apart. Their deviceCode and productId (59916 vs 59917) do differ.
                spec = new HeadsetSpec(202, "POCO Buds Pro", "K76s", "01010907", "111001101111000011101000", "5A4D", "EA0C", 23117, 59916, 0);
                break;
            }
            case 20: {
                spec = new HeadsetSpec(202, "Redmi AirDots 3 Pro \u539f\u795e\u7248", "K76s", "01010906", "111001101111000011101000", "5A4D", "EA0D", 23117, 59917, 0);
                break;
            }
            case 21: {
                // Variants 21 and 22 differ only in modelId (301 vs 302) and deviceCode. Every
                // other value is the same.
                spec = new HeadsetSpec(301, "Redmi Buds 3", "K77S", "01010605", "111000001111000000000000", "2717", "5027", 10007, 20519, 0);
                break;
            }
            case 22: {
                spec = new HeadsetSpec(302, "Redmi Buds 3", "K77S", "01010606", "111000001111000000000000", "2717", "5027", 10007, 20519, 0);
                break;
            }
            case 23: {
                // Case numbers do not follow modelId order: 23, 24 and 25 carry 1020, 1022 and
                // 1021. Look a row up by its case label, not by counting ids.
                spec = new HeadsetSpec(1020, "Xiaomi Buds 4 Pro", "L71C", "01011106", "111111101111000110110000", "2717", "5035", 10007, 20533, 1);
                break;
            }
            case 24: {
                spec = new HeadsetSpec(1022, "Xiaomi Buds 4 Pro", "L71C", "01011306", "111111101111000110110000", "2717", "5035", 10007, 20533, 3);
                break;
            }
            case 25: {
                spec = new HeadsetSpec(1021, "Xiaomi Buds 4 Pro", "L71C", "01011104", "111111101111000110110000", "2717", "5035", 10007, 20533, 2);
                break;
            }
            case 26: {
                spec = new HeadsetSpec(1030, "Xiaomi Buds 4 Pro", "L71G", "01011107", "111111101111000110110000", "2717", "503b", 10007, 20539, 1);
                break;
            }
            case 27: {
                spec = new HeadsetSpec(1031, "Xiaomi Buds 4 Pro", "L71G", "01011105", "111111101111000110110000", "2717", "503b", 10007, 20539, 2);
                break;
            }
            case 28: {
                spec = new HeadsetSpec(1000, "Redmi Buds 4 Pro", "L76", "01011001", "111001101111000110101100", "5A4D", "EA0E", 23117, 59918, 1);
                break;
            }
            case 29: {
                spec = new HeadsetSpec(1010, "Redmi Buds 4 Pro", "L76", "01011002", "111001101111000110101100", "5A4D", "EA0F", 23117, 59919, 1);
                break;
            }
        }
        // Every branch, default included, assigns spec, so the returned value is never null.
        return spec;
    }

    /**
     * Only variants 9 and 19 return any notes. Variant 20 gets the empty list even though it
     * shares its icon, photo and reset file with 19.
     */
    @Override
    public final List<String> getNotes() {
        switch (this.variant) {
            default: {
                // A new ArrayList is built on each call and can be added to. The Arrays.asList
                // results below are fixed-size, so adding to a non-empty result throws.
                return new ArrayList();
            }
            case 9: {
                return Arrays.asList("Xiaomi \u771f\u65e0\u7ebf\u964d\u566a\u8033\u673a 3 \u8fea\u58eb\u5c3c100\u5468\u5e74\u9650\u5b9a\u7248");
            }
            // Case 19 has no body and leaves the switch. It is the only label that reaches the
            // return after it.
            case 19: 
        }
        return Arrays.asList("POCO Buds Pro \u00d7 Genshin Impact");
    }

    /**
     * Several variants share a drawable. For example, 10 and 12 both return buds_3_white, and 11
     * and 13 both return buds_3_milky.
     */
    @Override
    public final int getIconResId() {
        switch (this.variant) {
            default: {
                // Reached by 28, 29 and any value outside 0–29, since none of these has its own
                // label.
                return R.drawable.buds_gsyh_a77s;
            }
            case 0: 
            case 1: {
                return R.drawable.buds_flip_pro;
            }
            case 2: {
                return R.drawable.buds_3_pro_blue;
            }
            case 4: {
                return R.drawable.buds_3_pro_pink;
            }
            case 3: {
                return R.drawable.buds_3_pro_lavender;
            }
            case 5: {
                return R.drawable.buds_3_pro_white;
            }
            case 6: {
                return R.drawable.buds_3t_pro_orange;
            }
            case 7: {
                return R.drawable.buds_3t_pro_milky;
            }
            case 8: {
                return R.drawable.buds_3t_pro_blue;
            }
            case 9: {
                return R.drawable.buds_3_mickey;
            }
            case 10: {
                return R.drawable.buds_3_white;
            }
            case 11: {
                return R.drawable.buds_3_milky;
            }
            case 12: {
                return R.drawable.buds_3_white;
            }
            case 13: {
                return R.drawable.buds_3_milky;
            }
            case 14: {
                return R.drawable.buds_3_starward;
            }
            case 15: {
                return R.drawable.buds_airdots_milky;
            }
            case 16: {
                return R.drawable.buds_airdots_blue;
            }
            case 17: {
                return R.drawable.buds_airdots_milky;
            }
            case 18: {
                return R.drawable.buds_airdots_blue;
            }
            case 20: 
            case 19: {
                return R.drawable.buds_poco_gsyhbuds;
            }
            case 21: 
            case 22: {
                return R.drawable.buds_a77s_white;
            }
            case 23: {
                return R.drawable.buds_4_pro_jade;
            }
            case 24: {
                return R.drawable.buds_4_pro_ruby;
            }
            case 25: {
                return R.drawable.buds_4_pro_zircon;
            }
            case 26: {
                return R.drawable.buds_4_pro_jade;
            }
            // 27 has no body, so it leaves the switch and gets the same zircon icon as 25.
            case 27: 
        }
        return R.drawable.buds_4_pro_zircon;
    }

    /**
     * The order of the labels in the list does not matter, since every label in the group shares
     * one return.
     */
    @Override
    public final String getRegion() {
        switch (this.variant) {
            default: {
                // Global is the result for 1, 6, 7, 8, 12, 13, 17, 18, 19, 22, 26, 27, 29 and any
                // out-of-range value.
                return "Global";
            }
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 9: 
            case 10: 
            case 11: 
            case 14: 
            case 20: 
            case 21: 
            case 15: 
            case 16: 
            case 28: 
            case 0: 
                return "China";
            // 23 to 25 leave the switch and reach the return of All. 26 and 27 carry the same
            // model name but are not listed, so they get Global.
            case 23: 
            case 24: 
            case 25: 
        }
        return "All";
    }

    /**
     * Returns a path relative to a device_connect folder. Many variants share one file: 2 through
     * 13 all get the k73 file, and 23 and 26 share l71c-golden.
     */
    @Override
    public final String getResetConfigPath() {
        switch (this.variant) {
            default: {
                // Reached by 28 and 29, which have no label here, and by any value outside 0–29.
                return "device_connect/l76_reset.json";
            }
            case 0: 
            case 1: {
                return "device_connect/k71_reset.json";
            }
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: {
                return "device_connect/k73_reset.json";
            }
            case 9: {
                return "device_connect/k75m_reset.json";
            }
            // 10 to 13 return the same k73 path as 2 to 8 above, even though their spec rows carry
            // a different codename.
            case 10: 
            case 11: 
            case 12: 
            case 13: 
                return "device_connect/k73_reset.json";
            case 14: {
                return "device_connect/k75s_sw_reset.json";
            }
            case 15: 
            case 16: 
            case 17: 
            case 18: {
                return "device_connect/k76_reset.json";
            }
            case 21: 
            case 22: {
                return "device_connect/k77s_reset.json";
            }
            case 19: 
            case 20: {
                return "device_connect/k76s_reset.json";
            }
            case 23: {
                return "device_connect/l71c-golden.json";
            }
            case 24: 
            case 25: {
                return "device_connect/l71c-tarnish.json";
            }
            case 26: {
                return "device_connect/l71c-golden.json";
            }
            // 27 falls out of the switch to the tarnish file, the same one used by 24 and 25.
            case 27: 
        }
        return "device_connect/l71c-tarnish.json";
    }

    /**
     * Returns the same string resource for every variant, so no switch is needed.
     */
    @Override
    public final int getTitleResId() {
        return R.string.buds;
    }

    @Override
    public final int getBadgeResId() {
        switch (this.variant) {
            default: {
                // The default covers 28, 29 and any value outside 0–29.
                return R.drawable.device_badge_redmi2;
            }
            case 0: 
            case 1: {
                return R.drawable.device_badge_miui;
            }
            case 2: {
                return R.drawable.device_badge_xiaomi;
            }
            case 3: {
                return R.drawable.device_badge_splashprotocol;
            }
            case 4: {
                return R.drawable.device_badge_splashguard;
            }
            case 5: {
                return R.drawable.device_badge_starry;
            }
            case 6: {
                return R.drawable.device_badge_moonlight;
            }
            case 7: {
                return R.drawable.device_badge_sunset;
            }
            case 8: {
                return R.drawable.device_badge_milkmist;
            }
            case 9: {
                return R.drawable.device_badge_mickey;
            }
            case 10: {
                return R.drawable.device_badge_bianbian;
            }
            case 11: {
                return R.drawable.device_badge_minie;
            }
            case 12: {
                return R.drawable.device_badge_bianbian;
            }
            case 13: {
                return R.drawable.device_badge_minie;
            }
            case 14: {
                return R.drawable.device_badge_x_starwars;
            }
            case 15: {
                return R.drawable.device_badge_dreamblue;
            }
            case 16: {
                return R.drawable.device_badge_airfog;
            }
            case 17: {
                return R.drawable.device_badge_dreamblue;
            }
            case 18: {
                return R.drawable.device_badge_airfog;
            }
            case 19: 
            case 20: {
                return R.drawable.device_badge_poco;
            }
            // 21 and 22 are the only variants here that return -1 instead of a drawable id, so
            // code reading this result must handle that value.
            case 21: 
            case 22: {
                return -1;
            }
            case 23: {
                return R.drawable.device_badge_snowwhite;
            }
            case 24: {
                return R.drawable.device_badge_rosebronze;
            }
            case 25: {
                return R.drawable.device_badge_lavendermist;
            }
            case 26: {
                return R.drawable.device_badge_snowwhite;
            }
            // 27 falls out to lavendermist, matching 25.
            case 27: 
        }
        return R.drawable.device_badge_lavendermist;
    }

    /**
     * Matches getIconResId except where a case image exists. Variants 0, 1, 15 to 18, 21, 22 and
     * the default branch return _case drawables, while the rest reuse the drawable their icon
     * uses.
     */
    @Override
    public final int getPhotoResId() {
        switch (this.variant) {
            default: {
                // Reached by 28, 29 and any value outside 0–29.
                return R.drawable.buds_gsyh_a77s_white_case;
            }
            case 0: 
            case 1: {
                return R.drawable.buds_flip_pro_case;
            }
            case 2: {
                return R.drawable.buds_3_pro_blue;
            }
            case 4: {
                return R.drawable.buds_3_pro_pink;
            }
            case 3: {
                return R.drawable.buds_3_pro_lavender;
            }
            case 5: {
                return R.drawable.buds_3_pro_white;
            }
            case 6: {
                return R.drawable.buds_3t_pro_orange;
            }
            case 7: {
                return R.drawable.buds_3t_pro_milky;
            }
            case 8: {
                return R.drawable.buds_3t_pro_blue;
            }
            case 9: {
                return R.drawable.buds_3_mickey;
            }
            case 10: {
                return R.drawable.buds_3_white;
            }
            case 11: {
                return R.drawable.buds_3_milky;
            }
            case 12: {
                return R.drawable.buds_3_white;
            }
            case 13: {
                return R.drawable.buds_3_milky;
            }
            case 14: {
                return R.drawable.buds_3_starward;
            }
            case 15: {
                return R.drawable.buds_airdots_milky_case;
            }
            case 16: {
                return R.drawable.buds_airdots_blue_case;
            }
            case 17: {
                return R.drawable.buds_airdots_milky_case;
            }
            case 18: {
                return R.drawable.buds_airdots_blue_case;
            }
            case 20: 
            case 19: {
                return R.drawable.buds_poco_gsyhbuds;
            }
            case 21: 
            case 22: {
                return R.drawable.buds_a77s_white_case;
            }
            case 23: {
                return R.drawable.buds_4_pro_jade;
            }
            case 24: {
                return R.drawable.buds_4_pro_ruby;
            }
            case 25: {
                return R.drawable.buds_4_pro_zircon;
            }
            case 26: {
                return R.drawable.buds_4_pro_jade;
            }
            // 27 has no body and shares the zircon photo with 25.
            case 27: 
        }
        return R.drawable.buds_4_pro_zircon;
    }
}
