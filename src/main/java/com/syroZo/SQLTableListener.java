/*
 * A callback that SQLTable.insert calls once for each stored row, in the order the listeners were
 * added.
 */
package com.syroZo;

/**
  Hears the rows inserted into an SQLTable.
*/
public interface SQLTableListener {
  void rowInserted(SQLTable table, Record record);
}
