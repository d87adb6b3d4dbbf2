/*
 * Uses the given list itself as storage and iterates it with a single shared cursor. remove only
 * sets a slot to null, so row numbers stay stable; hasNext steps over such slots, while pack and
 * sort close the gaps and shift the later rows down.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
  DataIF over a list of ArrayList rows held in memory.
  A removed row leaves an empty slot (null) until pack().
*/
public class MemoryData implements DataIF {
  protected List dataList;
  private int cursor = 0;

  public MemoryData(List dataList) {
    this.dataList = dataList;
  }

  public void beforeFirst() {
    cursor = 0;
  }

  public boolean hasNext() {
    // Skips removed slots so that next never returns null; next depends on hasNext having been
    // called first.
    while (cursor < dataList.size() && dataList.get(cursor) == null) {
      cursor++;
    }
    return cursor < dataList.size();
  }

  public ArrayList next() {
    return (ArrayList)dataList.get(cursor++);
  }

  public ArrayList get(int iRow) {
    return (ArrayList)dataList.get(iRow);
  }

  public void add(ArrayList arrList) {
    dataList.add(arrList);
  }

  public void set(int iRow, ArrayList arrList) {
    dataList.set(iRow, arrList);
  }

  public void remove(int iRow) {
    dataList.set(iRow, null);
  }

  public void pack() {
    // Removes every null slot in one pass, so each row after a removed row moves down by one.
    dataList.removeAll(Collections.singleton(null));
  }

  public DataIF sort(Comparator cmp) throws Exception {
    // Packs first so the comparator never sees a null row, then sorts in place and returns this
    // same store.
    pack();
    Collections.sort(dataList, cmp);
    return this;
  }

  /**
   * Counts removed slots too, until pack is called.
   */
  public int size() {
    return dataList.size();
  }

  public DataIF cloneData() {
    // Makes a new list that holds the same row objects, so changes inside a row's ArrayList show
    // in both stores.
    return new MemoryData(new ArrayList(dataList));
  }

  public void flush() {
  }

  public void clear() {
    dataList.clear();
  }

  public boolean supportsUpdates() {
    return true;
  }

  public boolean supportsPositioningReading() {
    return true;
  }

  public boolean isMemoryOnly() {
    return true;
  }
}
