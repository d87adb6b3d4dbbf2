/*
 * Checks that each ConversionUtils encoder and decoder pair round-trips a value through a byte
 * array. It covers ints in both encodings, longs, floats, doubles, dates, booleans and serialized
 * objects. Negative numbers are used, so the sign must survive each encoding.
 */
package velvinex.utils;

import static org.junit.Assert.*;
import static velvinex.utils.ConversionUtils.*;

import java.util.Date;
import org.junit.Test;

public class ConversionUtilsTest {

  @Test
  public void valuesSurviveBytes() throws Exception {
    Integer i = new Integer(-123456789);
    assertEquals(i, byteArrayToInteger(intToByteArray(i)));
    assertEquals(-5, byteArrayToPrimitiveInt(intToByteArray(-5)));
    assertEquals(i, byteArrayToInteger2(intToByteArray2(i)));
    Long l = new Long(-1234567890123L);
    assertEquals(l, byteArrayToLong(longToByteArray(l)));
    Float f = new Float(-1.25f);
    assertEquals(f, byteArrayToFloat(floatToByteArray(f)));
    Double d = new Double(3.75);
    assertEquals(d, byteArrayToDouble(doubleToByteArray(d)));
    Date t = new Date(1234567890123L);
    assertEquals(t, byteArrayToDate(dateToByteArray(t)));
    assertEquals(Boolean.TRUE, byteArrayToBoolean(booleanToByteArray(true)));
    assertEquals(Boolean.FALSE, byteArrayToBoolean(booleanToByteArray(false)));
    // The encoded object is cast to byte[] before it is decoded.
    assertEquals("ab", byteArrayToObject((byte[]) objectToByteArray("ab")));
  }
}
