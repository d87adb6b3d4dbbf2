/*
 * Holds one SQL value as a type code and a null flag, with the data kept in the fields of Operand.
 * The constructors choose the type from the Java type of the argument, and createNullValue builds
 * a null of a given type. compare orders values, toString2 builds hash keys that agree with
 * compare for numbers, and execInstr does arithmetic, widening mixed numbers to the larger type
 * code.
 */
package com.syroZo;

import java.util.Date;

/**
  A typed SQL value: type 0 string, 1 int, 2 long, 3 float, 4 double,
  5 date, 11 any other object.
*/
public class Value extends Operand {
  int type;
  /**
   * Set only by the Object constructor, for null or NullValue; createNullValue goes through that
   * constructor to get it.
   */
  boolean nullValue = false;

  public Value(int n) {
    super(n);
    type = 1;
  }

  public Value(long n) {
    super(n);
    type = 2;
  }

  public Value(float n) {
    super(n);
    type = 3;
  }

  public Value(double n) {
    super(n);
    type = 4;
  }

  public Value(Object o) {
    super(o);
    if (o instanceof Integer) {
      intValue = ((Integer)o).intValue();
      type = 1;
    }
    else if (o instanceof Long) {
      longValue = ((Long)o).longValue();
      type = 2;
    }
    else if (o instanceof Float) {
      floatValue = ((Float)o).floatValue();
      type = 3;
    }
    else if (o instanceof Double) {
      doubleValue = ((Double)o).doubleValue();
      type = 4;
    }
    else if (o instanceof String) {
      stringValue = (String)o;
      type = 0;
    }
    else if (o instanceof Date) {
      type = 5;
    }
    else {
      // Any other object is type 11, and only null or NullValue sets the null flag.
      nullValue = (o == null || o instanceof NullValue);
      type = 11;
    }
  }

  public static Value createNullValue(int type) {
    Value value = new Value((Object)null);
    // The type is replaced after construction, so a null can carry a kind such as 1 to show it is
    // an int column's null.
    value.type = type;
    return value;
  }

  public int getType() {
    return type;
  }

  public boolean isNull() {
    return nullValue;
  }

  /**
    Returns the value as an object, NullValue.getNullValue() for SQL NULL.
  */
  public Object getObject() {
    if (nullValue) {
      return NullValue.getNullValue();
    }
    switch (type) {
      case 0:
        return stringValue;
      case 1:
        return new Integer(intValue);
      case 2:
        return new Long(longValue);
      case 3:
        return new Float(floatValue);
      case 4:
        return new Double(doubleValue);
      default:
        return objectValue;
    }
  }

  boolean isNumber() {
    return type >= 1 && type <= 4;
  }

  long longNumber() {
    // Meaningful for types 1 and 2 only; execInstr calls it only when the wider type is 1 or 2.
    return type == 1 ? intValue : longValue;
  }

  double doubleNumber() {
    switch (type) {
      case 1:
        return intValue;
      case 2:
        return longValue;
      case 3:
        return floatValue;
      default:
        return doubleValue;
    }
  }

  /**
    Compares with another value; a null value comes first.
  */
  public int compare(Value v) {
    if (isNull() || v.isNull()) {
      // Example: null against 5 gives 0 - 1 = -1, 5 against null gives 1, and two nulls give 0.
      return (isNull() ? 0 : 1) - (v.isNull() ? 0 : 1);
    }
    if (isNumber() && v.isNumber()) {
      // Every numeric type is compared as a double, so int 2 equals double 2.0.
      return Double.compare(doubleNumber(), v.doubleNumber());
    }
    // Anything not numeric uses its object's compareTo, so a string compared with a number throws
    // ClassCastException.
    return ((Comparable)getObject()).compareTo(v.getObject());
  }

  /**
    Returns a key that is equal for equal values; numbers are keyed by their value, as compare sees them.
  */
  public String toString2() {
    // Every number uses the "4:" prefix and its double form, so int 1 and double 1.0 both become
    // 4:1.0; other types use their type code as the prefix, and every null shares one key.
    return isNull() ? "\0" : isNumber() ? "4:" + doubleNumber() : type + ":" + getObject();
  }

  /**
    Computes a operator b for the operators 2 +, 3 -, 4 * and 5 /.
    Numbers widen int < long < float < double; / gives a double.
  */
  public static Value execInstr(Value a, Value b, int operator) throws SQLEngineException {
    // The result takes the larger type code: int with long gives 2, long with double gives 4, and
    // division always gives 4.
    int type = Math.max(a.type, b.type);
    if (operator == 5) {
      type = 4;
    }
    // A null operand returns a typed null before any type check, so even a string combined with
    // null gives null and not an error.
    if (a.isNull() || b.isNull()) {
      return createNullValue(type);
    }
    if (!a.isNumber() || !b.isNumber() || operator < 2 || operator > 5) {
      throw new SQLEngineException(messages[0] + a.getObject() + messages[1] + operator +
                                   messages[2] + b.getObject());
    }
    // Integer types are computed in long and cut to int when the type is 1, so int 2147483647 + 1
    // gives -2147483648.
    if (type <= 2) {
      long x = a.longNumber();
      long y = b.longNumber();
      long r = operator == 2 ? x + y : operator == 3 ? x - y : x * y;
      return type == 1 ? new Value((int)r) : new Value(r);
    }
    double x = a.doubleNumber();
    double y = b.doubleNumber();
    // Division uses double rules, so 1 / 0 gives Infinity and not an error.
    double r = operator == 2 ? x + y : operator == 3 ? x - y : operator == 4 ? x * y : x / y;
    // A float result is narrowed back from the double computation.
    return type == 3 ? new Value((float)r) : new Value(r);
  }

  private static String[] messages = {
      "Cannot compute ",
      " with operator ",
      " and "};
}
