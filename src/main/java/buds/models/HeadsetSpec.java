/*
 * Holds one catalogue row as immutable package-private fields. The catalogue classes create it in
 * specOf and read each field once, in declaration order, when calling their superclass
 * constructor.
 */
package buds.models;

/**
 * Constructor arguments of {@link headset.database.BaseHeadsetPage} for one headset variant.
 */
final class HeadsetSpec {
    final int modelId;
    final String name;
    final String codename;
    final String deviceCode;
    final String featureMask;
    /**
     * The hex strings hold the same numbers as vendorId and productId written as hex text, e.g.
     * "5A4D" and 23117.
     */
    final String vendorIdHex;
    final String productIdHex;
    final int vendorId;
    final int productId;
    final int colorId;

    HeadsetSpec(int modelId, String name, String codename, String deviceCode, String featureMask,
            String vendorIdHex, String productIdHex, int vendorId, int productId, int colorId) {
        this.modelId = modelId;
        this.name = name;
        this.codename = codename;
        this.deviceCode = deviceCode;
        this.featureMask = featureMask;
        this.vendorIdHex = vendorIdHex;
        this.productIdHex = productIdHex;
        this.vendorId = vendorId;
        this.productId = productId;
        this.colorId = colorId;
    }
}
