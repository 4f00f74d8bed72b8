/*
 * Holds the values read from one BLE scan response as public mutable fields with no checks, and
 * renders them as one line for logging. Byte-array addresses are rendered through HexUtil, and a
 * null array or a null name appears as the text null.
 */
package bluetooth;

import ble.HexUtil;

public final class BleScanMessage {
    public int boxBatteryInfo;
    public int color;
    public int connectible;
    public int count;
    public byte[] deviceEdrAddress;
    public String deviceName;
    public boolean edrConnected;
    public byte[] extraData;
    public int flags;
    public int leftBatteryInfo;
    public int pairedFlag;
    public byte[] phoneVirtualAddress;
    public int rightBatteryInfo;
    public int discoverable;
    public int state;
    /**
     * These five fields start at fixed defaults, so toString reports them even when nothing
     * assigns them; every other field starts at zero, false or null.
     */
    public int vendorID = 10007;
    public int productID = 0x34BC;
    public int versionNum = 0;
    public int twsMaster2Slave = 0;
    public int twsBoxStatus = 1;
    /** Flag bits and values of the vendor manufacturer frame, as the advertising parser reads them. */
    public int bit7Flag;
    public int bit1Flag;
    public boolean bit2Set;
    public int deviceInfo;
    public int statusBits;
    public byte[] virtualAddressV2;

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("BleScanMessage{pairedFlag=").append(pairedFlag)
                .append(", phoneVirtualAddress=");
        // Each array is read once into a local so that the null check and the conversion see the
        // same reference; the length passed is always the whole array.
        byte[] mac = this.phoneVirtualAddress;
        StringBuilder builder2 = builder.append(mac == null ? "null" : HexUtil.toHexString(mac.length, mac))
                .append(", deviceEdrAddress=");
        byte[] edrMac = this.deviceEdrAddress;
        StringBuilder builder3 = builder2.append(edrMac == null ? "null" : HexUtil.toHexString(edrMac.length, edrMac))
                .append(", vendorID=0x").append(Integer.toHexString(vendorID))
                .append(", productID=0x").append(Integer.toHexString(productID))
                .append(", deviceName=");
        String name = this.deviceName;
        if (name == null) {
            name = "null";
        }
        // Flags are printed in hex without a prefix, unlike vendorID and productID; for example
        // flags 26 prints as 1a.
        return builder3.append(name).append("', versionNum=").append(versionNum)
                .append(", twsMaster2Slave=").append(twsMaster2Slave)
                .append(", twsBoxStatus=").append(twsBoxStatus)
                .append(", leftBatteryInfo=").append(leftBatteryInfo)
                .append(", rightBatteryInfo=").append(rightBatteryInfo)
                .append(", boxBatteryInfo=").append(boxBatteryInfo)
                .append(", color=").append(color)
                .append(", isEdrConnected=").append(edrConnected)
                .append(", count=").append(count)
                .append(", connectible=").append(connectible)
                .append(", discoverable=").append(discoverable)
                .append(", flags=").append(Integer.toHexString(flags))
                .append('}').toString();
    }
}
