/*
 * A single shared instance that rows hold to mean SQL NULL; Value and Record recognize it with
 * instanceof.
 */
package com.syroZo;

/**
  The one object that stands for SQL NULL inside rows.
*/
public class NullValue {
  private static final NullValue nullValue = new NullValue();

  private NullValue() {
  }

  public static NullValue getNullValue() {
    return nullValue;
  }

  public String toString() {
    return "NULL";
  }
}
