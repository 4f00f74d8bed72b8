/*
 * Groups headset model codes into fixed sets, each tested by exact string equality. isSupported
 * joins five of these tests, and isModeSupported decides per mode from group eleven and one fixed
 * code. The static arrays feed isListedCode and isGroupSevenCode. Two methods log fixed tags, and
 * checkCompatibleVersion also reads a static field from BuildInfo by reflection.
 */
package app.util2;

import app.build.BuildInfo;

public abstract class HeadsetFeatures {

    /**
     * A raw, mutable list that isSupported reads with contains().
     */
    public static final java.util.ArrayList supportedFeatureCodes = new java.util.ArrayList(java.util.Arrays.asList(
            "01011204", "01011205", "01011206", "01011207", "01011104", "01011106",
            "01011603", "01011604", "01011605", "0201010002", "0201010003", "0201010004",
            "01011706", "01011800", "01011801", "01011707", "020101000E", "0201010010",
            "0201010011", "020101000F", "01011905", "01011906", "01011907", "0201010012",
            "0201010013", "0201010014"
    ));
    /**
     * Read by isListedCode together with featureCodesSecondary. For example, "01011306" counts as
     * supported only through this array.
     */
    public static final java.lang.String[] featureCodesPrimary = new java.lang.String[] {
            "01011104",
            "01011106",

            "0201010011",
            "0201010013",

            "01011306"
    };
    public static final java.lang.String[] featureCodesSecondary = new java.lang.String[] {
            "01011105",
            "01011107",

            "0201010012",
            "0201010014"
    };
    /**
     * Used only by isGroupSevenCode.
     */
    public static final java.lang.String[] featureCodesTertiary = new java.lang.String[] {
            "01011200",
            "01011201",
            "01011202",
            "01011203"
    };

    /**
     * Logs two fixed tags and returns true.
     */
    public static boolean checkMmaFeature() {
        try {
            java.lang.String TAG_PROOF_OF_CONCEPT = "ProofOfConcept";
            java.lang.String TAG_C_2_LITE_MMA_FEATURE_NAME = "EROS_MMA_FEATURE";

            android.util.Log.d(TAG_PROOF_OF_CONCEPT, TAG_C_2_LITE_MMA_FEATURE_NAME);

            return true;
        } catch (java.lang.Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * The checks are joined with OR. For example, "01011105" is not in supportedFeatureCodes but
     * is in featureCodesSecondary, so isListedCode makes it true, and null gives false from every
     * check.
     */
    public static boolean isSupported(java.lang.String com) {
        return isGroupElevenCode(com)
                || HeadsetFeatures.supportedFeatureCodes.contains(com)
                || isGroupTwelveCode(com)
                || isListedCode(com)
                || isGroupEightCode(com);
    }

    /**
     * Reads the static field by name through reflection and logs its string form. A missing field
     * or a null value throws, which is printed and not rethrown.
     */
    public static void checkCompatibleVersion() {
        try {
            java.lang.String className = BuildInfo.class.getName();
            java.lang.Class clz = java.lang.Class.forName(className);
            java.lang.Object rtx = clz.getDeclaredField("SURPPORT_COMPATIBLE_AT_VERSION").get(null);
            java.lang.String compatibleVersion = rtx.toString();
            android.util.Log.d("M8HeadsetIDConstants", "isEqualsHeadsetFeatureValue V2.4.3.0 " +
                    compatibleVersion);

            java.lang.String TAG_PROOF_OF_CONCEPT = "ProofOfConcept";
            java.lang.String TAG_COMPATIBLE_VERSION = "SURPPORT_COMPATIBLE_AT_VERSION";

            android.util.Log.d(TAG_PROOF_OF_CONCEPT, TAG_COMPATIBLE_VERSION);

            "V2.4.3.0".equals(compatibleVersion);
        } catch (java.lang.Exception exception) {
            exception.printStackTrace();
        }
    }

        public static boolean isGroupOneCode(java.lang.String com) {
            return "01011204".equals(com)
             || "01011305".equals(com)
             || "01011205".equals(com);
        }

        public static boolean isDefaultCode(java.lang.String com) {
            return !android.text.TextUtils.isEmpty(com)
             && "0201010000".equals(com);
        }

        public static boolean isGroupTwoCode(java.lang.String com) {
            return "01010607".equals(com)
             || "01010703".equals(com)
             || "01010704".equals(com)
             || "01011004".equals(com);
        }

        /**
         * Holds every group-two code plus three more, so any code that passes isGroupTwoCode also
         * passes this.
         */
        public static boolean isGroupThreeCode(java.lang.String com) {
            return "01010607".equals(com)
             || "01010703".equals(com)
             || "01010704".equals(com)
             || "01011004".equals(com)
             || "01010705".equals(com)
             || "01010707".equals(com)
             || "01011103".equals(com);
        }

        public static boolean isGroupFiveCode(java.lang.String com) {
            return "01010901".equals(com)
             || "01010902".equals(com)
             || "01010903".equals(com)
             || "01010904".equals(com)
             || "01011507".equals(com);
        }

        public static boolean isGroupSixCode(java.lang.String com) {
            return "01010605".equals(com)
             || "01010606".equals(com);
        }

        /**
         * The && binds tighter than ||, so the empty check guards only the featureCodesTertiary
         * lookup.
         */
        public static boolean isGroupSevenCode(java.lang.String com) {
            return "01011005".equals(com)
             || "01011006".equals(com)
             || "01011407".equals(com)
             || !android.text.TextUtils.isEmpty(com)
             && java.util.Arrays.asList(HeadsetFeatures.featureCodesTertiary).contains(com);
        }

        /**
         * Codes here carry a hyphen suffix and are compared exactly. "01011702" fails here but
         * passes isGroupTwelveCode.
         */
        public static boolean isGroupEightCode(java.lang.String com) {
            return "01011702-3".equals(com)
                    || "01011701-2".equals(com)
                    || "01011700-1".equals(com)
                    || "01011704-4".equals(com);
        }

        public static boolean isGroupNineCode(java.lang.String com) {
            return "01011202-5".equals(com)
             || "01011203-6".equals(com)
             || "01011203-7".equals(com)
                    || "01011203-1".equals(com)
                    || "01011203-2".equals(com)
                    || "01011203-3".equals(com);
        }

        public static boolean isGroupTenCode(java.lang.String headsetCode) {
            return "01010402".equals(headsetCode)
                    || "01010600".equals(headsetCode)
                    || "01010602".equals(headsetCode)
                    || "01010603".equals(headsetCode)
                    || "01010601".equals(headsetCode)
                    || "01010906".equals(headsetCode)
                    || "01010907".equals(headsetCode);
        }

        public static boolean isGroupElevenCode(java.lang.String headsetCode) {
            return "01011001".equals(headsetCode)
                    || "01011007".equals(headsetCode)
                    || "01011002".equals(headsetCode)
                    || "01011003".equals(headsetCode);
        }

        public static boolean isGroupTwelveCode(java.lang.String headsetCode) {
            return "01011803".equals(headsetCode)
                    || "01011606".equals(headsetCode)
                    || "01011607".equals(headsetCode)
                    || "01011702".equals(headsetCode);
        }

        /**
         * Empty or null returns false before either array is searched.
         */
        public static boolean isListedCode(java.lang.String headsetCode) {
            if (android.text.TextUtils.isEmpty(headsetCode)) {
                return false;
            } else {
                return java.util.Arrays.asList(HeadsetFeatures.featureCodesPrimary).contains(headsetCode)
                        || java.util.Arrays.asList(HeadsetFeatures.featureCodesSecondary).contains(headsetCode);
            }
        }

        /**
         * mode must not be null, because a switch on a null String throws NullPointerException.
         * Unknown modes return true. Example: ("anc", "01011001") is true through group eleven,
         * and ("common", "01011001") is false.
         */
        public static boolean isModeSupported(java.lang.String mode, java.lang.String headsetCode) {

            boolean isSupported = true;

            // The last case group needs no break because it is the final one.
            switch (mode) {
                case "common":
                    isSupported = "01010403".equals(headsetCode);
                    break;
                case "fitness":
                case "anc":
                    isSupported = isGroupElevenCode(headsetCode)
                            || "01010403".equals(headsetCode);
                    break;
                case "unpair":
                case "gesture":
                    isSupported = isGroupElevenCode(headsetCode);
            }

            return isSupported;
        }

    /** Whether the model's press keys are set up on the Leto key page (group eight). */
    public static boolean usesLetoKeyConfig(java.lang.String headsetCode) {
        return isGroupEightCode(headsetCode);
    }

    /** Whether the model's press keys are set up on the headset key page (group twelve). */
    public static boolean usesHeadsetKeyConfig(java.lang.String headsetCode) {
        return isGroupTwelveCode(headsetCode);
    }
}
