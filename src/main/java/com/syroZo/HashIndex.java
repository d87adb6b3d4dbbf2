/*
 * Built once over a whole table, it maps the toString2 key of each row's value to the numbers of
 * the rows holding it, so SQL can find join partners without scanning again. Keys follow
 * toString2, so 1 and 1.0 share a key, and all null values share one key.
 */
package com.syroZo;

import java.util.Hashtable;
import java.util.Vector;

/**
  An index over one column of an SQLTable: value key to row numbers.
*/
public class HashIndex {
  private String tableName;
  private Hashtable index = new Hashtable();

  public HashIndex(SQLTable table, Column column) throws Exception {
    tableName = table.getName();
    table.beforeFirst();
    // row counts from 0 in cursor order and is the number SQL later passes to getRecord.
    for (int row = 0; table.hasNext(); row++) {
      String key = table.next().getValue(column).toString2();
      Vector rows = (Vector)index.get(key);
      if (rows == null) {
        rows = new Vector();
        index.put(key, rows);
      }
      rows.add(new Integer(row));
    }
  }

  /**
    Returns the numbers of the rows holding the value, an empty Vector when none.
  */
  public Vector getRows(Value key) {
    // Returns the Vector stored in the index itself, so changing it changes the index.
    Vector rows = (Vector)index.get(key.toString2());
    return rows == null ? new Vector() : rows;
  }

  public String getTableName() {
    return tableName;
  }

  public void clear() {
    index.clear();
  }
}
