/*
 * Keeps a running total and count of the non-null values its inner expression yields across
 * successive exec calls. After each record it returns an average built from the whole total and
 * count, chained with nextOperand through operator when one follows. reset clears both so a new
 * group starts from scratch. Input values of type 0 or 11 are refused with an error.
 */
package com.syroZo;

import java.util.Vector;

class AverageFunction extends Expression {
  String name = messages[0];
  String alias = messages[0];
  /**
   * Running total; null until the first record, and it can still hold a null Value if the first
   * inputs were null.
   */
  Value sum = null;
  /**
   * Number of non-null inputs folded into sum.
   */
  int count = 0;

  public AverageFunction(Expression exp) throws Exception {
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

  /**
   * Must run between groups, or sum and count carry over into the next group's average.
   */
  public void reset() {
    sum = null;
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
    Value retValue=null;
    Value newValue = insideFunc.exec( table, record );
    // Only types 0 and 11 are refused, with messages[1]; every other type enters the total.
    if ( newValue.getType() != 0 &&
         newValue.getType() != 11 )
    {
      if ( sum == null ){
        sum  = newValue;
        if ( !sum.isNull() ){
          count ++;
        }
      }
      else{
        if ( ! newValue.isNull() ){
          count ++;
          // A null first value is replaced by the first non-null one rather than combined with it.
          if ( sum.isNull() ){
            sum = newValue;
          }
          else{
            sum = Value.execInstr( sum, newValue, 2 );
          }
        }
      }
      // Recomputed from the full total on every call; after inputs 4, null, 8 the count is 2,
      // since the null is skipped.
      Value avg = Value.execInstr( sum, new Value( count ), 5 );

      if ( nextOperand != null ){
        retValue = Value.execInstr( avg, nextOperand.exec(table, record), operator );
      }
      else{
        retValue = avg;
      }
    }
    else{
      throw new SQLEngineException( messages[1] );
    }
    return retValue;
  }

  private static String[] messages = {
      "AVG",
      "AVG needs a number"};
}
