/*
 * Holds one value in whichever field its constructor sets, leaving the others at defaults.
 * takeObject hands the object out once. toString reports the first field found set.
 */
package com.syroZo;

class Operand{
  boolean consumed = false;
  int intValue;
  boolean booleanValue;
  float floatValue;
  long longValue;
  double doubleValue;
  String stringValue;
  Object objectValue;

  Operand() {
  }

  Operand(int n) {
    intValue=n;
  }

  Operand(boolean b) {
    booleanValue=b;
  }

  Operand(float n) {
    floatValue=n;
  }

  Operand(long n) {
    longValue=n;
  }

  Operand(double n) {
    doubleValue=n;
  }

  Operand(String s) {
    stringValue=s;
  }

  Operand(Object s) {
    objectValue=s;
  }

  /**
   * Returns objectValue on the first call only; every later call gets null.
   */
  Object takeObject(){
    Object ret=null;
    if (!consumed){
      ret = objectValue;
      consumed=true;
    }
    return ret;
  }

  /**
   * Checks string, then int, float, double, long; zero values or Operand(true) print "0".
   */
  public String toString(){
    String ret="0";
    if (stringValue!=null) ret=stringValue;
    else if (intValue!=0) ret=String.valueOf(intValue);
    else if (floatValue!=(float)0) ret=String.valueOf(floatValue);
    else if (doubleValue!=(double)0) ret=String.valueOf(doubleValue);
    else if (longValue!=0) ret=String.valueOf(longValue);

    return ret;
  }
}
