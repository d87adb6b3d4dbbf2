/*
 * Row storage behind SQLTable, offering cursor iteration, access by row number, removal, packing
 * and sorting, plus methods that tell callers what a store supports.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Comparator;

/**
  The row storage of an SQLTable: each row is an ArrayList of column objects.
*/
public interface DataIF {
  void beforeFirst();

  boolean hasNext();

  ArrayList next();

  ArrayList get(int iRow);

  void add(ArrayList arrList);

  void set(int iRow, ArrayList arrList);

  void remove(int iRow);

  void pack();

  DataIF sort(Comparator cmp) throws Exception;

  int size();

  DataIF cloneData();

  void flush();

  void clear();

  boolean supportsUpdates();

  boolean supportsPositioningReading();

  boolean isMemoryOnly();
}
