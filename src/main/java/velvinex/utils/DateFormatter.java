/*
 * Parses date text by trying SimpleDateFormat patterns in order and returning the first successful
 * result. Patterns come from a semicolon-separated string, or from def_form_str when none is
 * given.
 */
package velvinex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class DateFormatter {
  public SimpleDateFormat firstFormat = null;
  String[] formats;
  public DateFormatter() {
    this(def_form_str);
  }

  /**
   * Tokens are trimmed and kept in order; at least one pattern is needed because firstFormat is
   * built from formats[0].
   */
  public DateFormatter(String dates) {
    StringTokenizer st = new StringTokenizer(dates,
                                             ";");

    formats = new String[st.countTokens()];
    for (int i = 0; i < formats.length; i++) {
      formats[i] = st.nextToken().trim();
    }
    firstFormat = new SimpleDateFormat(formats[0]);
  }

  /**
   * A fresh formatter per attempt shares no parse state between calls. Order matters: the first
   * pattern that parses wins even if a later one fits better. Null is never returned.
   */
  public Date parseDate(String date) throws Exception {
    Date result = null;
    for (int i = 0; i < formats.length; i++) {
      try {
        result = new SimpleDateFormat(formats[i]).parse(date);
      }
      catch (Exception ex) {
        continue;
      }
      break;
    }
    if (result == null) {
      throw new Exception( strings[2]+ date + "");
    }
    return result;
  }

  public static String def_form_str = decodeString(xorChars(""));

  public static String getDefaultFormatString() {
    return def_form_str;
  }

  /**
   * Parses a built-in sample with the default patterns and prints the result.
   */
  public static void main(String[] params) throws Exception {
    Date date = (new DateFormatter()).parseDate(strings[0]);
    System.out.println(strings[1] + date.toString());
  }

  //quick decoding string.
  private static char[] xorChars(String str) {
    // Only a one-character string is changed; longer strings pass through untouched.
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x6E;
    }
    return chars;
  }

  /**
   * XORs each character in place with a key picked by its index mod 5, then interns the result.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      char key;
      switch (i % 5) {
        case 0:
          key = 0x1A;
          break;
        case 1:
          key = 0xA;
          break;
        case 2:
          key = 0x42;
          break;
        case 3:
          key = 0x1B;
          break;
        default:
          key = 0x6E;
      };
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }

  private static final String[] strings = new String[]{
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))};
}
