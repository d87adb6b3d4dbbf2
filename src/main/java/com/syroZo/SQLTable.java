/*
 * Joins a Columns list to a DataIF store and wraps each stored row in a Record as it is read. The
 * store is chosen once in the constructor from Catalog.isSwapMode, so switching that mode later
 * does not affect existing tables. After each insert, every registered SQLTableListener is told
 * about the stored row. All reads use the store's single cursor, so two scans of the same table
 * cannot be interleaved.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import velvinex.database.DefaultSQLTableAdapter;
import velvinex.utils.swap.SwapData;
import velvinex.utils.swap.SwapList;

/**
  A table of the SQL engine: its columns and its rows, kept in memory,
  or in swap storage while the catalog is in swap mode.
*/
public class SQLTable {
  private Columns columns;
  private DataIF data;
  private String name = null;
  private Catalog tableSpace = null;
  private Vector listeners = new Vector();

  public SQLTable(Columns columns) {
    // 10 is only the starting capacity of the in-memory list.
    this(columns, 10);
  }

  public SQLTable(Columns columns, int recordCount) {
    this.columns = columns;
    if (Catalog.isSwapMode()) {
      data = new SwapData(new SwapList(DefaultSQLTableAdapter.convertColumns2Fields(columns)));
    }
    else {
      data = new MemoryData(new ArrayList(recordCount));
    }
  }

  public Columns getColumns() {
    return columns;
  }

  public String getName() {
    return name;
  }

  /**
    Names the table and gives its columns that table name.
  */
  public void setName(String name) {
    // Naming the table also qualifies every column, so a lookup such as t.id matches afterwards;
    // the Columns object is not copied, so anyone else holding it sees the change.
    this.name = name;
    for (int i = 0; i < columns.size(); i++) {
      columns.get(i).setTableName(name);
    }
  }

  public void setTableSpace(Catalog tableSpace) {
    this.tableSpace = tableSpace;
  }

  public void insert(Object[] values) {
    // The stored row is a new list copied from values, but listeners receive a Record over the
    // caller's own array.
    data.add(new ArrayList(Arrays.asList(values)));
    for (int i = 0; i < listeners.size(); i++) {
      ((SQLTableListener)listeners.get(i)).rowInserted(this, new Record(columns, values));
    }
  }

  /**
    Inserts the values named by cols into their matching columns;
    a column without a value gets NULL.
  */
  public void insert(Columns cols, Object[] values) {
    // Values are placed by column lookup, names this table lacks are dropped, and the row always
    // has this table's width; example: a table (a,b,c) with cols (c,a) and values (1,2) gets the
    // row 2, NULL, 1.
    Object[] row = new Object[columns.size()];
    Arrays.fill(row, NullValue.getNullValue());
    for (int j = 0; j < cols.size(); j++) {
      int i = columns.indexOf(cols.get(j));
      if (i >= 0) {
        row[i] = values[j];
      }
    }
    insert(row);
  }

  public void fillFrom(Columns cols, SQLTable source) {
    // Uses the source's cursor, so it restarts any scan of the source that is in progress.
    source.beforeFirst();
    while (source.hasNext()) {
      insert(cols, source.next().getRecordObjects());
    }
  }

  public Record getRecord(int i) {
    // Each call builds a new array, so changing the Record's objects leaves the stored row
    // unchanged.
    return new Record(columns, data.get(i).toArray());
  }

  /**
   * Taken from the store's size, which for MemoryData includes removed slots until pack.
   */
  public int getRowCount() {
    return data.size();
  }

  public void beforeFirst() {
    data.beforeFirst();
  }

  public boolean hasNext() {
    return data.hasNext();
  }

  public Record next() {
    return new Record(columns, data.next().toArray());
  }

  public void clear() {
    data.clear();
  }

  public void addSQLTableListener(SQLTableListener listener) {
    listeners.add(listener);
  }

  public void removeSQLTableListener(SQLTableListener listener) {
    listeners.remove(listener);
  }
}
