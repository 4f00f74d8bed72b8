/*
 * Two fixed arrays of integer resource identifiers, one holding nine values and the other three.
 */
package app.ui;

public abstract class ResourceIds {

    public static final int[] attrIds = {16842930, 16843256, 2130968618, 2130968972, 2130969036, 2130969037, 2130969038, 2130969039, 2130969908};
    public static final int[] flagAttrIds = {2130969602, 2130969603, 2130969671};

}
