/*
 * Walks a BLE advertisement payload as a chain of length-type-value structures and copies what it
 * recognizes into a BleScanMessage. The return value says whether any vendor or fast-connect
 * content was found. parseScanData drives the walk over one buffer. Service data goes to
 * parseFastConnectAdv. Manufacturer data goes either to parseVendorData, which checks the
 * nine-byte SIGNATURE prefix and then walks its own nested records, or to fixed-offset decoding of
 * a 26-byte block plus the record that follows it. Fields written to msg stay set even when a
 * later step returns false.
 */
package ble;

import bluetooth.BleScanMessage;
import common.Checks;
import app.util.FragmentViewUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public abstract class AdvertisingParser {
  /**
   * parseVendorData compares all nine bytes with the start of the manufacturer payload that
   * follows the first two bytes; any difference means the record is not found.
   */
  public static final byte[] SIGNATURE = {8, 0, 88, 77, 83, 77, 65, 82, 84};
  /**
   * Compared with macData[2] to pick the variant whose following record is 11 bytes long.
   */
  public static final byte[] MARKER = {77};

  /**
   * Null or empty data returns false at once. Each pass reads an unsigned length, which counts the
   * type byte and the payload, and then the type. The walk stops when fewer than three bytes
   * remain and keeps whatever was parsed so far.
   */
  public static boolean parseScanData(BleScanMessage msg, final byte[] data) {
    if (data == null || data.length <= 0) {
      return false;
    }

    boolean found = false;
    boolean fastConnectAdv = false;
    // All reads here are single bytes or byte arrays, so the little-endian order never changes a
    // result.
    final ByteBuffer buff = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    while (buff.remaining() > 2) {
      // length is read as an unsigned byte
      int len = buff.get() & 0xff;

      // check length
      if (len == 0) {
        break;
      } else if (len > buff.remaining()) {
        // A length that runs past the end marks a truncated structure; stopping here keeps the
        // reads below from underflowing the buffer.
        break;
      }

      // fetch AD type
      int type = buff.get() & 0xff;
      switch (type) {
        // Service Data - 16-bit UUID
        case 0x16:
          // len includes the type byte, so the payload is len - 1 bytes; len 20 gives 19 bytes,
          // the two UUID bytes plus a 17-byte block.
          final byte[] serviceData = new byte[len - 1];
          buff.get(serviceData, 0, serviceData.length);
          if (serviceData.length > 0) {
            try {
              fastConnectAdv = parseFastConnectAdv(msg, serviceData, serviceData.length);
            } catch (Exception e) {
              String hex = HexUtil.toHexString(serviceData.length, serviceData);
              Checks.logError("M8MiFastConnectAdv", "unable to parse scan record, exception: " + e + ", data:" + hex);
              fastConnectAdv = false;
            }

            FragmentViewUtils.logWithBoolean("Fast connect -> ", fastConnectAdv, 3, "M8ParseScanData");
          } else {
            fastConnectAdv = false;
          }
          // found stays true once any structure succeeds. fastConnectAdv is also read later, in
          // the manufacturer-data branch.
          found = fastConnectAdv || found;
          break;
        // Flags
        case 0x01:
          final byte[] flags = new byte[1];
          buff.get(flags, 0, 1);
          // Stored unsigned, 0 to 255.
          msg.flags = (flags[0] & 0xff);
          break;
        // Device LocalName
        case 0x08:
        case 0x09:
          final byte[] name = new byte[len - 1];
          buff.get(name, 0, name.length);
          // Decoded with the platform default charset.
          msg.deviceName = new String(name);
          break;
        // Manufacture data
        case 0xFF:
          // A manufacturer record of length 27 carries 26 payload bytes decoded at fixed offsets;
          // any other length goes through the tagged path in the else branch.
          if (27 == len) {
            byte[] macData = new byte[26];
            buff.get(macData, 0, macData.length);
            // The first two payload bytes, combined big-endian, equal to 911 make the whole scan
            // return false, dropping any earlier found.
            if (HexUtil.combineBytes(macData[0], macData[1]) == 911) {
              return false;
            }
            // The wrapped buffer starts at position 2 with 24 bytes remaining, so parseVendorData
            // sees the payload after the two leading bytes.
            boolean vendorFound = parseVendorData(ByteBuffer.wrap(macData,
                2,
                macData.length - 2), msg);
            found = vendorFound || found;
            if (vendorFound) {
              Checks.log(3, "ParseScanData", "parseBleScanMsg: parse v1 s18.");
            } else if (buff.remaining() >= 2) {
              int checkLen = buff.get();
              byte t0 = MARKER[0];
              byte b = macData[2];
              if (t0 == b && checkLen == 11) {
                // Checksum: the low 8 bits of the sum of bytes 5 to 12 must equal byte 4. Signed
                // addition gives the same low 8 bits as unsigned; a sum of 0x1F3 passes only if
                // byte 4 is 0xF3.
                int sum = ((macData[5]) + (macData[6]) + (macData[7]) + (macData[8])
                    + (macData[9]) + (macData[10]) + (macData[11]) + (macData[12])) & 0xFF;
                if (sum != (macData[4] & 0xFF)) {
                  // Stepping back one byte lets the outer loop read checkLen again as the next
                  // structure's length.
                  buff.position(buff.position() - 1);
                  break;
                }

                msg.bit7Flag = (macData[6] & 0x80) > 0 ? 1 : 0;
                msg.bit1Flag = ((macData[6] & 0xff) & 2) > 0 ? 1 : 0;
                msg.bit2Set = (macData[6] & 4) > 0;
                byte[] addr = new byte[6];
                // Bit 0 of byte 5 picks the address field, bytes 20 to 25 or bytes 13 to 18. Its
                // bytes are taken in the order second, first, third, sixth, fifth, fourth.
                if ((macData[5] & 0x01) != 0) {
                  addr[0] = macData[21];
                  addr[1] = macData[20];
                  addr[2] = macData[22];
                  addr[3] = macData[25];
                  addr[4] = macData[24];
                  addr[5] = macData[23];
                } else {
                  addr[0] = macData[14];
                  addr[1] = macData[13];
                  addr[2] = macData[15];
                  addr[3] = macData[18];
                  addr[4] = macData[17];
                  addr[5] = macData[16];
                }
                msg.deviceEdrAddress = addr;
                msg.deviceInfo = macData[19] & 0xFF;
                int pdLen = checkLen;
                // A short remainder leaves the switch with checkLen already consumed, so the outer
                // loop resumes at the next byte and found is not set.
                if (buff.remaining() < pdLen) {
                  break;
                }
                byte[] pdData = new byte[pdLen];
                buff.get(pdData, 0, pdData.length);
                // The 11-byte record needs 0xFF (signed -1) at index 0 and 1 at index 3. Bytes 1-2
                // and 4-5 give the big-endian vendor and product IDs, bytes 6 to 9 the virtual
                // address, and bit 7 of byte 10 the paired flag.
                if (pdData[0] == -1 && pdData[3] == 1) {
                  msg.versionNum = 1;
                  msg.vendorID = HexUtil.combineBytes(pdData[1], pdData[2]);
                  msg.productID = HexUtil.combineBytes(pdData[4], pdData[5]);
                  byte[] key = new byte[4];
                  System.arraycopy(pdData, 6, key, 0, 4);
                  msg.phoneVirtualAddress = key;
                  msg.pairedFlag = (pdData[10] & 0x80) > 0 ? 1 : 0;
                } else {
                  // The break leaves the switch and skips found = true.
                  break;
                }
              } else if ((0x17 == b || 0x16 == b)
                  && 0x01 == macData[3]) {

                // A fast-connect record found earlier in this scan ends parsing with true, before
                // any field of this record is written.
                if (fastConnectAdv) {
                  return true;
                }

                msg.vendorID = macData[4] & 0xFF;
                // Bits 1 to 3 of byte 5; 0x0B gives 0x0A >> 1 = 5. Bit 0 of the same byte selects
                // the address field below.
                msg.productID = ((macData[5] & 0xFF) & 0x0E) >> 1;
                int t = macData[6] & 0xff;
                msg.bit7Flag = (t & 0x80) > 0 ? 1 : 0;
                msg.bit1Flag = (t & 2) > 0 ? 1 : 0;
                msg.bit2Set = (t & 4) > 0;

                byte[] addr = new byte[6];
                if ((macData[5] & 0x01) != 0) {
                  addr[0] = macData[21];
                  addr[1] = macData[20];
                  addr[2] = macData[22];
                  addr[3] = macData[25];
                  addr[4] = macData[24];
                  addr[5] = macData[23];
                } else {
                  addr[0] = macData[14];
                  addr[1] = macData[13];
                  addr[2] = macData[15];
                  addr[3] = macData[18];
                  addr[4] = macData[17];
                  addr[5] = macData[16];
                }
                msg.deviceEdrAddress = addr;
                msg.deviceInfo = macData[19] & 0xFF;

                // Only a 13-byte following record is decoded, and its IDs replace the ones set
                // above.
                if (checkLen == 13 && buff.remaining() >= checkLen) {
                  int pdLen = checkLen;
                  byte[] pdData = new byte[pdLen];
                  buff.get(pdData, 0, pdData.length);
                  // The record needs 0xFF at index 0, at least 8 at index 3 and 3 at index 4. The
                  // status bits are bits 3 to 6 of byte 12, so 0xA8 gives 0x28 >> 3 = 5, and its
                  // bit 7 sets pairedFlag to 1.
                  if (pdData[0] == -1 && pdData[3] >= 8 && pdData[4] == 3) {
                    msg.versionNum = pdData[5];
                    msg.vendorID = HexUtil.combineBytes(pdData[1], pdData[2]);
                    msg.productID = HexUtil.combineBytes(pdData[6], pdData[7]);
                    msg.statusBits = (pdData[12] & 0xFF & 0x78) >> 3;
                    // Bytes 8 to 11 go to phoneVirtualAddress for version 1 and to
                    // virtualAddressV2 for version 2; any other version makes the whole scan
                    // return false.
                    if (msg.versionNum == 1) {
                      byte[] virAddr = new byte[4];
                      System.arraycopy(pdData, 8, virAddr, 0, 4);
                      msg.phoneVirtualAddress = virAddr;
                      msg.pairedFlag = (pdData[12] & 0x80) > 0 ? 1 : 0;
                    } else if (msg.versionNum == 2) {
                      byte[] virAddr = new byte[4];
                      System.arraycopy(pdData, 8, virAddr, 0, 4);
                      msg.virtualAddressV2 = virAddr;
                      msg.pairedFlag = (pdData[12] & 0x80) > 0 ? 1 : 0;
                    } else {
                      Checks.logError("ParseScanData", "Invalid version:" + msg.versionNum);
                      return false;
                    }
                  }
                } else {
                  // hand the length byte back to the outer loop
                  buff.position(buff.position() - 1);
                }
              } else {
                // Neither variant matched, so checkLen is handed back and found is not set.
                buff.position(buff.position() - 1);
                break;
              }

              // Reached by both variants even when no following record was decoded.
              found = true;
            } else {
              Checks.log(3, "ParseScanData", "parseBleScanMsg: no remaining.");
            }
            break;
          } else {
            // The next two bytes must combine big-endian to 36611, or the whole scan returns
            // false.
            if (buff.remaining() < 2) {
              return false;
            }
            int typeTag = HexUtil.combineBytes(buff.get(), buff.get());
            if (36611 != typeTag) {
              return false;
            }
            // len - 3 removes the type byte and the two tag bytes; Math.max keeps a small len from
            // giving a negative size.
            byte[] vendorBytes = new byte[Math.max(0, len - 3)];
            buff.get(vendorBytes, 0, vendorBytes.length);
            // Assigns rather than ORs, so this result replaces any earlier found value.
            found = parseVendorData(ByteBuffer.wrap(vendorBytes), msg);
            break;
          }
        default:
          // Unknown types are skipped by their len - 1 payload bytes. A length of 1 has no
          // payload, so it is only logged.
          int position = len - 1;
          if (position > 0) {
            buff.position(buff.position() + position);
          } else {
            Checks.log(5, "ParseScanData", "Invalid adv format");
          }
          break;
      }
    }
    return found;
  }

  /**
   * Consumes data: it checks the SIGNATURE prefix, then walks nested length, type and payload
   * records. A clean end of the walk returns true, even with nothing after the signature; a bad
   * length returns false, and fields set by earlier records stay in msg.
   */
  public static boolean parseVendorData(final ByteBuffer data, final BleScanMessage msg) {
    byte[] SERVICE_UUID_BYTES = new byte[9];
    if (data.remaining() < SERVICE_UUID_BYTES.length) {
      return false;
    }
    data.get(SERVICE_UUID_BYTES, 0, SERVICE_UUID_BYTES.length);
    if (!Arrays.equals(SIGNATURE, SERVICE_UUID_BYTES)) {
      return false;
    }

    byte[] vendorData = new byte[data.remaining()];
    data.get(vendorData, 0, data.remaining());
    ByteBuffer vendordata = ByteBuffer.wrap(vendorData);
    if (vendordata != null) {
      int vendorDataLen = 0;
      while (vendordata.remaining() > 2) {
        int maxLen = vendordata.remaining();
        // A length byte at or above min(remaining, 31) ends the walk with true; with 10 bytes
        // left, a length of 10 stops it.
        if (maxLen > 31) {
          maxLen = 31;
        }

        vendorDataLen = vendordata.get();
        if (vendorDataLen == 0 || vendorDataLen >= maxLen) {
          break;
        }
        int vendorV = vendordata.get();
        // the length includes the type byte
        vendorDataLen = (byte) (vendorDataLen - 1);

        String errorPerfix = null;
        switch (vendorV) {
          case 0: {
            // The seven bytes are read and thrown away.
            if (vendorDataLen != 7) {
              errorPerfix = "Invalid SCAN_TYPE_FLAG_CONTENT length.";
            } else {
              byte[] vendorDataBytes = new byte[vendorDataLen];
              vendordata.get(vendorDataBytes, 0, vendorDataBytes.length);
            }
            break;
          }
          case 1: {
            if (vendorDataLen != 1) {
              errorPerfix = "Invalid SCAN_TYPE_FLAG_PAIRED length.";
            } else {
              // Stored as the raw signed byte.
              msg.pairedFlag = vendordata.get();
            }
            break;
          }
          case 2:
            if (vendorDataLen == 4) {
              byte[] pva = new byte[vendorDataLen];
              vendordata.get(pva, 0, pva.length);
              msg.phoneVirtualAddress = pva;
            } else {
              errorPerfix = "Invalid SCAN_TYPE_FLAG_PHONE_VIRTUAL_ADDRESS length.";
            }
            break;
          case 3:
            // Two big-endian pairs, vendor then product. A wrong length here is only logged, not
            // treated as an error.
            if (vendorDataLen == 4) {
              msg.vendorID = HexUtil.combineBytes(vendordata.get(), vendordata.get());
              msg.productID = HexUtil.combineBytes(vendordata.get(), vendordata.get());
            } else {
              Checks.log(5, "ParseScanData", "Invalid SCAN_TYPE_FLAG_VID_AND_PID length.");
            }
            break;
          default:
            if (vendorDataLen > 0) {
              int oldPosition = vendordata.position();
              Checks.log(5, "ParseScanData", "old position : " + oldPosition + " ,length : "
                  + vendorDataLen + " ,buffer limit : " + vendordata.limit());
              // An unknown type is skipped only when its payload fits inside the buffer limit.
              if (oldPosition + vendorDataLen <= vendordata.limit()) {
                vendordata.position(oldPosition + vendorDataLen);
              } else {
                errorPerfix = "Invalid length, type " + Integer.toHexString(vendorV);
              }
            } else {
              errorPerfix = "Invalid adv format type " + Integer.toHexString(vendorV);
            }
            break;
        }
        // Any recorded error ends the walk with false.
        if (errorPerfix != null) {
          Checks.log(5, "ParseScanData", errorPerfix);
          return false;
        }
      }

      return true;
    }
    return false;
  }

  /**
   * Fast-connect service data: the 16-bit service UUID (little-endian, 0xFD2D) and then the
   * status block, whose bytes 12, 13 and 14 are the right, left and case battery (bit 7
   * charging). Returns false for another UUID or a block too short to hold the batteries.
   */
  public static boolean parseFastConnectAdv(BleScanMessage msg, byte[] serviceData, int length) {
    // The length must cover two UUID bytes plus 15 block bytes so that block[14] exists; length 17
    // gives a 15-byte block.
    if (serviceData == null || length < 2 + 15 || length > serviceData.length) {
      return false;
    }
    // Read little-endian: bytes 2D FD give 0xFD2D.
    int uuid = (serviceData[0] & 0xff) | ((serviceData[1] & 0xff) << 8);
    if (uuid != 0xFD2D) {
      return false;
    }
    byte[] block = Arrays.copyOfRange(serviceData, 2, length);
    msg.rightBatteryInfo = block[12] & 0xff;
    msg.leftBatteryInfo = block[13] & 0xff;
    msg.boxBatteryInfo = block[14] & 0xff;
    // The whole block, from byte 2 up to length, is kept.
    msg.extraData = block;
    return true;
  }
}
