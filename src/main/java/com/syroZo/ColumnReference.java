/*
 * Reads one column's value from the current record and, when an operand follows, combines it with
 * that operand's result through operator. A record with no value for the column raises an error
 * rather than yielding a value. The alias starts as the column's own name, while name stays
 * COLUMN.
 */
package com.syroZo;

import java.util.Vector;

class ColumnReference extends Expression {
  String name = messages[2];

  String alias = messages[2];
  Column column;

  public ColumnReference(Column column) {
    this.column = column;
    // Result headers show the column name until setAlias replaces it.
    alias = column.getName();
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

  String getColumnName(){
    return column.getName();
  }

  Vector collectNodes(int searchType) {
    Vector nodeList;
    if ( nextOperand != null ){
      nodeList = nextOperand.collectNodes( searchType );
    }
    else{
      nodeList = new Vector();
    }
    // Reported for both search types 11 and 12, appended after the nodes of the rest of the chain.
    switch ( searchType ){
      case 11:
        nodeList.add( this );
        break;
      case 12:
        nodeList.add( this );
        break;
      default:
        break;
    }
    return nodeList;
  }

  public Value exec(SQLTable table, Record record) throws Exception{
    Value value = record.getValue(column);
    // A null from getValue is treated as the column being absent from this row and raises "Column
    // <full name> is not in the row".
    if ( value == null ){
      throw new SQLEngineException( messages[1] + column.getFullName() +
                                   messages[0] );
    }
    if ( nextOperand != null ){
      value = Value.execInstr( value, nextOperand.exec(table, record), operator );
    }
    return value;
  }

  private static String[] messages = {" is not in the row",
      "Column ",
      "COLUMN"};
}
