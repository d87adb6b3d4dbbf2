/*
 * Pairs a row's objects with the Columns that name them by position, so objects[i] belongs to
 * columns.get(i). getValue finds a column by name and qualifier and wraps its object in a Value.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Arrays;

/**
  One row of an SQLTable with the columns that name its objects.
*/
public class Record {
  private Columns columns;
  private Object[] objects;

  public Record(Columns columns, Object[] objects) {
    this.columns = columns;
    this.objects = objects;
  }

  /**
    Returns the value of a column, or null when the column is not in the record.
  */
  public Value getValue(Column column) {
    int i = columns.indexOf(column);
    if (i < 0) {
      return null;
    }
    // Java null and NullValue both give a null Value typed with the column's kind, so a null still
    // carries the column's declared kind.
    if (objects[i] == null || objects[i] instanceof NullValue) {
      return Value.createNullValue(columns.get(i).getKind());
    }
    return new Value(objects[i]);
  }

  public Columns getRecordColumns() {
    return columns;
  }

  public Object[] getRecordObjects() {
    return objects;
  }

  public ArrayList getArrayListRow() {
    // Returns a new list, so changing it leaves the record's array untouched.
    return new ArrayList(Arrays.asList(objects));
  }
}
