/*
 * Counts the non-null values of its inner expression across successive exec calls and returns the
 * running count as a new Value each time. When an operand follows, it combines that count with it
 * through operator. reset sets the tally back to zero. execDefault gives a count of 0 without
 * evaluating the inner expression.
 */
package com.syroZo;

import java.util.Vector;

class CountFunction extends Expression {
  String name = defaultName;
  String alias = defaultName;
  /**
   * Running tally, cleared only by reset.
   */
  int count = 0;

  public CountFunction(Expression exp) throws Exception{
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
    count = 0;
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
    Value retValue = null;
    Value value    = insideFunc.exec( table, record );
    // Nulls are still evaluated but not counted; inputs "x", null, "y" give a count of 2.
    if ( ! value.isNull() ){
      count ++;
    }
    if ( nextOperand != null ){
      retValue = Value.execInstr( new Value( count ), nextOperand.exec( table, record ), operator );
    }
    else{
      retValue = new Value( count );
    }
    return retValue;
  }

  /**
   * Yields 0 without touching the inner expression, still applying the chained operand so the
   * result takes the same form as exec.
   */
  Value execDefault(SQLTable table, Record record) throws Exception {
    Value retValue = null;
    if ( nextOperand != null ){
      retValue = Value.execInstr( new Value( 0 ), nextOperand.exec( table, record ), operator );
    }
    else{
      retValue = new Value( 0 );
    }
    return retValue;
  }

  private static String defaultName = "COUNT";
}
