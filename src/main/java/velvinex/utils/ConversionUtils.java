/*
 * Converts booleans, numbers, dates and serializable objects to and from byte arrays. Numbers and
 * dates are written with DataOutputStream and read back with DataInputStream, so the layout is
 * big-endian with fixed sizes: 4 bytes for int and float, 8 for long, double and a date's
 * millisecond value. The shift-based int pair yields the same 4-byte layout as the stream-based
 * pair, so the two can be mixed. Booleans are one byte, 1 or 0.
 */
package velvinex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;

public class ConversionUtils {
  /**
   * Shared constants; booleanToByteArray returns these arrays themselves, not copies, so callers
   * must not change the result.
   */
  final static byte[] TRUE_BYTES = {
      1}
  ;
  final static byte[] FALSE_BYTES = {
      0}
  ;

  /**
   * Unboxes b, so null throws NullPointerException.
   */
  public static byte[] booleanToByteArray(Boolean b) {
    if (b) {
      return TRUE_BYTES;
    }
    else {
      return FALSE_BYTES;
    }
  }

  public static Boolean byteArrayToBoolean(byte[] bytes) {
    // Only the exact one-byte array {1} reads as true; {2}, an empty array and null all give
    // false.
    if (Arrays.equals(bytes, TRUE_BYTES)) {
      return new Boolean(true);
    }
    else {
      return new Boolean(false);
    }
  }

  public static Integer byteArrayToInteger(byte[] bytes) throws IOException {
    return new Integer(byteArrayToPrimitiveInt(bytes));
  }

  /**
   * Reads the first 4 bytes big-endian; extra bytes are ignored and fewer than 4 throw
   * EOFException. Example: {0,0,1,2} gives 258.
   */
  public static int byteArrayToPrimitiveInt(byte[] bytes) throws IOException {
    ByteArrayInputStream inputBytes = new ByteArrayInputStream(bytes);
    DataInputStream input = new DataInputStream(inputBytes);
    return input.readInt();
  }

  public static Long byteArrayToLong(byte[] bytes) throws IOException {
    ByteArrayInputStream inputBytes = new ByteArrayInputStream(bytes);
    DataInputStream input = new DataInputStream(inputBytes);
    return new Long(input.readLong());
  }

  public static Float byteArrayToFloat(byte[] bytes) throws IOException {
    ByteArrayInputStream inputBytes = new ByteArrayInputStream(bytes);
    DataInputStream input = new DataInputStream(inputBytes);
    return new Float(input.readFloat());
  }

  public static Double byteArrayToDouble(byte[] bytes) throws IOException {
    ByteArrayInputStream inputBytes = new ByteArrayInputStream(bytes);
    DataInputStream input = new DataInputStream(inputBytes);
    return new Double(input.readDouble());
  }

  /**
   * The 8 bytes are milliseconds since the epoch, as written by dateToByteArray.
   */
  public static Date byteArrayToDate(byte[] bytes) throws IOException {
    ByteArrayInputStream inputBytes = new ByteArrayInputStream(bytes);
    DataInputStream input = new DataInputStream(inputBytes);
    return new Date(input.readLong());
  }

  /**
   * Java deserialization of bytes from objectToByteArray; ClassNotFoundException is covered by
   * throws Exception.
   */
  public static Object byteArrayToObject(byte[] bytes) throws Exception {
    ByteArrayInputStream inputBytes = new ByteArrayInputStream(bytes);
    ObjectInputStream inputObject = new ObjectInputStream(inputBytes);
    return inputObject.readObject();
  }

  public static byte[] intToByteArray(Integer i) throws IOException {
    return intToByteArray(i.intValue());
  }

  /**
   * The result always has 4 bytes; for example 258 becomes {0,0,1,2}.
   */
  public static byte[] intToByteArray(int i) throws IOException {
    ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(outputBytes);
    output.writeInt(i);
    output.flush();
    return outputBytes.toByteArray();
  }

  /**
   * Masking bytes 1 to 3 with 0xff stops sign extension; byte 0 needs no mask because shifting by
   * 24 drops its extended bits. Example: {0xFF,0xFF,0xFF,0xFE} gives 0xFF000000 | 0xFF0000 |
   * 0xFF00 | 0xFE = -2. Fewer than 4 bytes throws ArrayIndexOutOfBoundsException.
   */
  public static Integer byteArrayToInteger2(byte[] b) {
    return new Integer( (b[0] << 24)
                       | ( (b[1] & 0xff) << 16)
                       | ( (b[2] & 0xff) << 8)
                       | (b[3] & 0xff));
  }

  /**
   * Each byte cast keeps only the low 8 bits of its shift, so 0x01020304 becomes {1,2,3,4}.
   */
  public static byte[] intToByteArray2(Integer b) {
    int value = b.intValue();
    byte[] four = new byte[4];
    four[0] = (byte) (value >> 24);
    four[1] = (byte) (value >> 16);
    four[2] = (byte) (value >> 8);
    four[3] = (byte) value;
    return four;
  }

  public static byte[] longToByteArray(Long i) throws IOException {
    ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(outputBytes);
    output.writeLong(i.longValue());
    output.flush();
    return outputBytes.toByteArray();
  }

  public static byte[] floatToByteArray(Float i) throws IOException {
    ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(outputBytes);
    output.writeFloat(i.floatValue());
    output.flush();
    return outputBytes.toByteArray();
  }

  public static byte[] doubleToByteArray(Double i) throws IOException {
    ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(outputBytes);
    output.writeDouble(i.doubleValue());
    output.flush();
    return outputBytes.toByteArray();
  }

  public static byte[] dateToByteArray(Date i) throws IOException {
    ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(outputBytes);
    output.writeLong(i.getTime());
    output.flush();
    return outputBytes.toByteArray();
  }

  /**
   * Returns the serialized bytes typed as Object; from must be Serializable or writeObject throws
   * NotSerializableException.
   */
  public static Object objectToByteArray(Object from) throws IOException {
    ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
    ObjectOutputStream outputObject = new ObjectOutputStream(outputBytes);
    outputObject.writeObject(from);
    return outputBytes.toByteArray();
  }

}
