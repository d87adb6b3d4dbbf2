/*
 * Keeps columns in the order they were added and finds them by position, or by name with an
 * optional table qualifier; duplicates are allowed.
 */
package com.syroZo;

import java.util.Vector;

/**
  The ordered columns of a table or record.
*/
public class Columns {
  private Vector columns = new Vector();

  public void add(Column column) {
    columns.add(column);
  }

  public Column get(int i) {
    return (Column)columns.get(i);
  }

  /**
    Returns the matching column or null: names are compared ignoring case,
    and a qualified column matches only the column of its table.
  */
  public Column get(Column column) {
    int i = indexOf(column);
    return i < 0 ? null : get(i);
  }

  /**
   * A linear scan in which the first match wins, and an unqualified lookup matches that name in
   * any table; example: looking up b.id in [a.id, b.id] skips a.id and returns 1.
   */
  int indexOf(Column column) {
    for (int i = 0; i < columns.size(); i++) {
      Column cur = get(i);
      if (cur.getName().equalsIgnoreCase(column.getName()) &&
          (column.getTableName() == null || column.getTableName().equalsIgnoreCase(cur.getTableName()))) {
        return i;
      }
    }
    return -1;
  }

  public int size() {
    return columns.size();
  }
}
