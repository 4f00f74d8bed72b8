package ble;

import android.os.ParcelUuid;

public abstract class ByteArrays {

  // the results of these calls are not kept
  static {
    "0123456789ABCDEF".toCharArray();
    ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");
  }

  /**
   * start + length must not exceed src.length.
   */
  public static byte[] copyRange(byte[] src, int start, int length) {
    byte[] ret = new byte[length];
    System.arraycopy(src, start, ret, 0, length);
    return ret;
  }
}
