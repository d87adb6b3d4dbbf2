/*
 * Trims only trailing space characters: "ab  " gives "ab", a string of blanks gives "", and tabs
 * stay.
 */
package velvinex.utils;

/**
 * Small string helpers.
 */
public class StringUtils {

  /**
   * Drops the trailing blanks of a string.
   */
  public static String rightTrim(String value) {
    int end = value.length();
    while (end > 0 && value.charAt(end - 1) == ' ') {
      end--;
    }
    return value.substring(0, end);
  }
}
