/*
 * Passes each inner value through the first time its toString2 text appears and returns a null
 * Value of the same type for repeats. The texts already seen live in a table that reset clears.
 * collectNodes delegates to the inner expression, so no node of its own is reported.
 */
package com.syroZo;

import java.util.Hashtable;
import java.util.Vector;

class DistinctFunction extends Expression {
  String name = defaultName;
  String alias = defaultName;

  /**
   * Keys are toString2 texts, so two values count as equal when that text matches; null until the
   * first exec.
   */
  Hashtable seen = null;

  public DistinctFunction(Expression exp) throws Exception {
    super();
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
    seen = null;
    super.reset();
  }

  Vector collectNodes(int searchType) {
    return insideFunc.collectNodes( searchType );
  }

  public Value exec(SQLTable table,Record record) throws Exception {
    Value      value    = insideFunc.exec( table, record );
    Value      ret      = value;
    if ( seen == null ){
      seen = new Hashtable(); // distinct on first value must be itself
      seen.put( value.toString2(), "" );
    }
    else{
      if ( !seen.containsKey( value.toString2() ) ){
        seen.put( value.toString2(), "" );
      }
      else{
        // A repeat, such as a second 5, becomes a null of the same type.
        ret = Value.createNullValue( value.getType() );
      }
    }
    return ret;
  }

  private static String defaultName = "DISTINCT";
}
