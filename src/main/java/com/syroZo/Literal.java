/*
 * Holds a fixed Value built from a number, string, date or existing Value, with its alias set to
 * the value's text. exec returns that value. When an operand follows, exec instead combines it
 * with the operand's result through operator. The literal is reported only for search type 12.
 */
package com.syroZo;

import java.util.Date;
import java.util.Vector;

class Literal extends Expression {
  String name = constantName;
  String alias = constantName;
  Value value=null;

  Literal(int i) {
    value = new Value(i);
    // The alias is the literal's text, for example "42" for Literal(42), so an unaliased constant
    // column is headed by its value.
    setAlias(""+i);
  }
  Literal(float i) {
    value = new Value(i);
    setAlias(""+i);
  }
  Literal(long i) {
    value = new Value(i);
    setAlias(""+i);
  }
  Literal(double i) {
    value = new Value(i);
    setAlias(""+i);
  }
  Literal(Integer i) {
    value = new Value(i);
    setAlias(""+i);
  }
  Literal(Long i) {
    value = new Value(i);
    setAlias(""+i);
  }
  Literal(Float i) {
    value = new Value(i);
    setAlias(""+i);
  }
  Literal(Double i) {
    value = new Value(i);
    setAlias(""+i);
  }
  Literal(String i) {
    value = new Value(i);
    setAlias(""+i+"");
  }
  Literal(Date i) {
    value = new Value(i);
    setAlias(i.toString());
  }
  Literal(Value v){
    value = v;
    // The alias comes from getObject; a null object gives the text "null" through string
    // concatenation.
    setAlias("" + v.getObject() + "");
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String a) {
    alias = a;
  }

  Vector collectNodes(int searchType) {
    Vector nodeList;
    if ( nextOperand != null ){
      nodeList = nextOperand.collectNodes( searchType );
    }
    else {
      nodeList = new Vector();
    }
    switch ( searchType ){
      case 12:
        nodeList.add( this );
        break;
      default:
        break;
    }
    return nodeList;
  }

  public Value exec(SQLTable t, Record r) throws Exception{
    Value retValue = value;
    if ( nextOperand != null ){
      Value rightValue = nextOperand.exec( t, r );
      // The stored value is the left side and the chained expression the right.
      retValue         = Value.execInstr( value, rightValue, operator );
    }
    return retValue;
  }

  private static String constantName = "CONSTANT";
}
