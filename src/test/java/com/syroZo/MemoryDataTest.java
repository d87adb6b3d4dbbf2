/*
 * Checks the DataIF contract on MemoryData: indexed access, cursor iteration that skips removed
 * rows, pack and sort.
 */
package com.syroZo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

public class MemoryDataTest {

  static ArrayList row(int n) {
    return new ArrayList(Arrays.asList(new Object[] {new Integer(n)}));
  }

  @Test
  public void iteratesUpdatesPacksAndSorts() throws Exception {
    DataIF data = new MemoryData(new ArrayList());
    data.add(row(3));
    data.add(row(1));
    data.add(row(2));
    data.set(0, row(5));
    assertEquals(row(5), data.get(0));
    // After set the rows are 5, 1 and 2. Removing index 1 hides the 1 from the cursor, and pack is
    // what brings the size to 2.
    data.remove(1);
    data.beforeFirst();
    assertTrue(data.hasNext());
    assertEquals(row(5), data.next());
    assertTrue(data.hasNext());
    assertEquals(row(2), data.next());
    assertFalse(data.hasNext());
    data.pack();
    assertEquals(2, data.size());
    DataIF sorted = data.sort(new Comparator() {
      public int compare(Object a, Object b) {
        return ((Integer)((ArrayList)a).get(0)).compareTo((Integer)((ArrayList)b).get(0));
      }
    });
    assertEquals(row(2), sorted.get(0));
    assertEquals(row(5), sorted.get(1));
  }
}
