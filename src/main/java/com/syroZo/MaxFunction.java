/*
 * Tracks the largest value of its inner expression across exec calls, comparing with Value.compare
 * and skipping nulls after the first value. It returns the current maximum, combined with
 * nextOperand through operator when present. reset clears the maximum for the next group.
 */
package com.syroZo;

import java.util.Vector;

class MaxFunction extends Expression {
  String name = defaultName;
  String alias = defaultName;
  Value  extreme = null;

  public MaxFunction(Expression exp) throws Exception{
    addInsideFunc( exp );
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

  public void reset() {
    extreme = null;
    super.reset();
  }

  Vector collectNodes(int searchType) {
    Vector nodeList;
    if ( nextOperand != null ){
      nodeList = nextOperand.collectNodes( searchType );
    }
    else{
      nodeList = new Vector();
    }
    switch ( searchType ){
      case 10:
        nodeList.add( this );
        break;
      default:
        break;
    }
    return nodeList;
  }

  public Value exec(SQLTable table, Record record) throws Exception{
    Value value = insideFunc.exec( table, record );
    // The very first value is taken even if null; a later non-null value then replaces a null
    // extreme.
    if ( extreme == null ){
      extreme = value;
    }
    else if ( ! value.isNull() ){
      if ( extreme.isNull() ){
        extreme = value;
      }
      else if ( value.compare(extreme) > 0 ){
        extreme = value;
      }
    }
    if ( nextOperand != null ){
      return Value.execInstr( extreme, nextOperand.exec(table, record), operator );
    }
    else{
      return extreme;
    }
  }

  private static String defaultName = "MAX";
}
