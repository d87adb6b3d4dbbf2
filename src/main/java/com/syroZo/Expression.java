/*
 * Base class of all expression nodes; SQL resets each item before a run, uses collectNodes to
 * decide whether the query is an aggregate, and calls exec once per row.
 */
package com.syroZo;

import java.util.Vector;

/**
  A node of an expression chain: this node, then operator and nextOperand
  for the rest of the chain; functions hold their argument in insideFunc.
*/
abstract class Expression {
  Expression nextOperand = null;
  /**
   * Stays 0 while no operator follows; the parser stores a code from 2 to 5 here together with
   * nextOperand.
   */
  int operator = 0;
  Expression insideFunc = null;

  void addInsideFunc(Expression exp) {
    insideFunc = exp;
  }

  /**
   * Resets the argument and then the rest of the chain, so resetting the first node of a chain
   * resets all of it.
   */
  public void reset() {
    if ( insideFunc != null ){
      insideFunc.reset();
    }
    if ( nextOperand != null ){
      nextOperand.reset();
    }
  }

  abstract Vector collectNodes(int searchType);

  public abstract Value exec(SQLTable table, Record record) throws Exception;

  /**
   * Gives the result when no input row exists: a null of type 0 combined with the rest of the
   * chain, and since execInstr returns null when either side is null, the result stays null.
   */
  Value execDefault(SQLTable table, Record record) throws Exception {
    Value retValue = Value.createNullValue( 0 );
    if ( nextOperand != null ){
      retValue = Value.execInstr( retValue, nextOperand.exec( table, record ), operator );
    }
    return retValue;
  }

  public abstract String getName();

  public abstract String getAlias();

  public abstract void setAlias(String a);
}
