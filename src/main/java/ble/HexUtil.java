/*
 * Static helpers for bytes and hex: big-endian packing and unpacking of 2- and 4-byte values, hex
 * and MAC-address formatting and parsing, and expansion of a byte into bits. toBytes parses hex
 * through text: hexNibbleToBits turns each digit into a four-character bit string, and
 * hexCharsToByte joins two of them and parses the result in base 2. Most bad input gives an empty,
 * zero or null result rather than an exception.
 */
package ble;

import android.text.TextUtils;

import common.Checks;

import java.util.Locale;

public abstract class HexUtil {
  /**
   * Uppercase digits, indexed by a nibble value from 0 to 15.
   */
  public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Needs a ':' and six bytes after the colons are removed. "AA:BB:CC:DD:EE:FF" gives {0xAA, ...,
   * 0xFF}. Thirteen characters also pass because 13 / 2 = 6, and the last one is ignored.
   */
  public static byte[] parseMacAddress(String str) {
    if (TextUtils.isEmpty(str) || !str.contains(":")) {
      return null;
    }
    str = str.replace(":", "");
    byte[] arr = new byte[str.length() / 2];
    if (arr.length != 6) {
      return null;
    }
    for (int i = 0; i < arr.length; i++) {
      if ((i * 2) + 2 <= str.length()) {
        try {
          // The cast keeps the low 8 bits, so "FF" becomes -1. A bad digit is logged and makes the
          // whole result null.
          arr[i] = (byte) (int) Integer.valueOf(str.substring(i * 2, (i * 2) + 2), 16);
        } catch (Exception e) {
          e.printStackTrace();
          Checks.logException("M8CHexConver", "addressCovertToByteArray", e);
          return null;
        }
      }
    }
    return arr;
  }

  /**
   * Formats the first len bytes as two uppercase digits each, with no separator; {0x0A, (byte)
   * 0xFF} with len 2 gives "0AFF". A null array gives "".
   */
  public static String toHexString(int len, byte[] arr) {
    if (arr == null) {
      return "";
    } else {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < len; ++i) {
        sb.append(HEX_DIGITS[(arr[i] & 0xff) >> 4]);
        sb.append(HEX_DIGITS[arr[i] & 0x0f]);
      }
      return sb.toString().trim().toUpperCase(Locale.US);
    }
  }

  /**
   * Big-endian: first is the high byte, so 0x12 and 0x34 give 0x1234 = 4660.
   */
  public static int combineBytes(byte first, byte second) {
    int value = (first & 0xff);
    value = (value << 8) + (second & 0xff);
    return value;
  }

  /**
   * The first four bytes, big-endian, as the inverse of intToBytes; null or shorter arrays give 0.
   */
  public static int bytesToInt(final byte[] bytes) {
    if (bytes != null && bytes.length >= 4) {
      return ((bytes[3] & 0xFF)) |
          ((bytes[0] & 0xFF) << 24) |
          ((bytes[1] & 0xFF) << 16) |
          ((bytes[2] & 0xFF) << 8);
    }
    return 0;
  }

  /**
   * An invalid digit adds nothing, so one valid digit gives a 4-bit value and none gives 0.
   * 'F','0' gives "11110000", so 240 - 256 = -16, which is (byte) 0xF0.
   */
  public static byte hexCharsToByte(char ch1, char ch2) {
    byte ret = 0;
    String binaryIntStr = hexNibbleToBits(ch1);
    String next = hexNibbleToBits(ch2);
    if (TextUtils.isEmpty(binaryIntStr)) {
      binaryIntStr = "";
    }
    if (!TextUtils.isEmpty(next)) {
      binaryIntStr = binaryIntStr.concat(next);
    }
    if (TextUtils.isEmpty(binaryIntStr)) {
      return 0;
    }
    if (binaryIntStr == null) {
      return ret;
    }
    int len = binaryIntStr.length();
    if (len != 4 && len != 8) {
      return ret;
    } else {
      if (len == 8 && binaryIntStr.charAt(0) != '0') {
        ret = (byte) (Integer.parseInt(binaryIntStr, 2) - 256);
      } else {
        ret = (byte) Integer.parseInt(binaryIntStr, 2);
      }
      return ret;
    }
  }

  /**
   * The most significant bit goes at index 0; 0x05 gives {0,0,0,0,0,1,0,1}.
   */
  public static byte[] toBitsHighFirst(byte b) {
    byte[] array = new byte[8];
    for (int i = 7; i >= 0; i--) {
      array[i] = (byte) (b & 0x1);
      b = (byte) (b >> 1);
    }
    return array;
  }

  /**
   * The least significant bit goes at index 0; 0x05 gives {1,0,1,0,0,0,0,0}.
   */
  public static byte[] toBitsLowFirst(byte b) {
    byte[] array = new byte[8];
    for (int i = 0; i < 8; i++) {
      array[i] = (byte) (b & 0x1);
      b = (byte) (b >> 1);
    }
    return array;
  }

  // Converts a single hex digit character to a binary representation
  public static String hexNibbleToBits(char ch) {
    // Any other character gives an empty string, which hexCharsToByte treats as no bits.
    String retval = "";
    if (ch == '0') { retval = "0000"; }
    if (ch == '1') { retval = "0001"; }
    if (ch == '2') { retval = "0010"; }
    if (ch == '3') { retval = "0011"; }
    if (ch == '4') { retval = "0100"; }
    if (ch == '5') { retval = "0101"; }
    if (ch == '6') { retval = "0110"; }
    if (ch == '7') { retval = "0111"; }
    if (ch == '8') { retval = "1000"; }
    if (ch == '9') { retval = "1001"; }
    if (ch == 'A' || ch == 'a') { retval = "1010"; }
    if (ch == 'B' || ch == 'b') { retval = "1011"; }
    if (ch == 'C' || ch == 'c') { retval = "1100"; }
    if (ch == 'D' || ch == 'd') { retval = "1101"; }
    if (ch == 'E' || ch == 'e') { retval = "1110"; }
    if (ch == 'F' || ch == 'f') { retval = "1111"; }
    return retval;
  }

  /**
   * Only six-byte arrays are formatted, as "AA:BB:CC:DD:EE:FF"; anything else gives "".
   */
  public static String toMacString(byte[] macValue) {
    StringBuilder strBuffer = new StringBuilder("");
    if (macValue != null && macValue.length == 6) {
      for (int i = 0; i < macValue.length; i++) {
        strBuffer.append(HEX_DIGITS[(macValue[i] & 0xff) >> 4]);
        strBuffer.append(HEX_DIGITS[macValue[i] & 0x0f]);
        if (i != macValue.length - 1) {
          strBuffer.append(":");
        }
      }
    }
    return strBuffer.toString();
  }

  /**
   * Keeps the low 16 bits, high byte first; 0x12345 gives {0x23, 0x45}.
   */
  public static byte[] shortToBytes(int value) {
    byte[] valueByte = new byte[2];
    valueByte[0] = (byte) ((value >> 8) & 0xff);
    valueByte[1] = (byte) (value & 0xff);
    return valueByte;
  }

  public static byte[] intToBytes(int value) {
    byte[] valueByte = new byte[4];
    valueByte[0] = (byte) ((value >> 24) & 0xff);
    valueByte[1] = (byte) ((value >> 16) & 0xff);
    valueByte[2] = (byte) ((value >> 8) & 0xff);
    valueByte[3] = (byte) (value & 0xff);
    return valueByte;
  }

  /**
   * Bytes of a hex string, two digits per byte ("0A1B" gives {0x0A, 0x1B}). Null gives an empty
   * array and a trailing odd digit is ignored.
   */
  public static byte[] toBytes(String hex) {
    if (hex == null) {
      return new byte[0];
    }
    byte[] out = new byte[hex.length() / 2];
    for (int i = 0; i < out.length; i++) {
      // A pair with a bad digit becomes 0 or a 4-bit value, following hexCharsToByte.
      out[i] = hexCharsToByte(hex.charAt(i * 2), hex.charAt(i * 2 + 1));
    }
    return out;
  }
}
