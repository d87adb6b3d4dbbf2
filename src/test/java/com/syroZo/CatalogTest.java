/*
 * Checks how Catalog keeps tables, listeners and hash indexes under names that ignore case,
 * including dropping and clearing them and refusing unknown or duplicate names.
 */
package com.syroZo;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class CatalogTest {

  static SQLTable table(String... names) {
    Columns columns = new Columns();
    for (int i = 0; i < names.length; i++) {
      columns.add(new Column(names[i]));
    }
    return new SQLTable(columns);
  }

  @Test
  public void keepsTheTableSpace() throws Exception {
    Catalog catalog = new Catalog();
    SQLTable a = table("X");
    catalog.registerTable(a, "a");
    catalog.registerTable(table("Y"), "B");
    // "a" is found as "A", but the column's full name keeps the spelling used when the table was
    // registered.
    assertSame(a, catalog.getTable("A"));
    assertEquals("a.X", a.getColumns().get(0).getFullName());
    Vector names = catalog.getTables();
    // getTables lists the names in upper case.
    assertTrue(names.contains("A") && names.contains("B") && names.size() == 2);
    catalog.dropTable("b");
    assertNull(catalog.getTable("B"));
    catalog.clear();
    assertTrue(catalog.getTables().isEmpty());
  }

  @Test
  public void listenersHearInserts() throws Exception {
    Catalog catalog = new Catalog();
    SQLTable t = table("X");
    catalog.registerTable(t, "T");
    final Vector heard = new Vector();
    SQLTableListener listener = new SQLTableListener() {
      public void rowInserted(SQLTable table, Record record) {
        heard.add(record.getRecordObjects()[0]);
      }
    };
    // Listeners attach by table name in any case. Only the insert made before removal is heard,
    // and unknown table names throw.
    catalog.addSQLTableListener("t", listener);
    t.insert(new Object[] {"one"});
    catalog.removeSQLTableListener("T", listener);
    t.insert(new Object[] {"two"});
    assertEquals(1, heard.size());
    assertEquals("one", heard.get(0));
    try {
      catalog.addSQLTableListener("NONE", listener);
      fail();
    }
    catch (Exception expected) {
    }
    try {
      catalog.removeSQLTableListener("NONE", listener);
      fail();
    }
    catch (Exception expected) {
    }
  }

  @Test
  public void keepsHashIndexes() throws Exception {
    Catalog catalog = new Catalog();
    SQLTable t = table("K", "V");
    catalog.registerTable(t, "T");
    t.insert(new Object[] {new Integer(1), "a"});
    t.insert(new Object[] {new Integer(2), "b"});
    t.insert(new Object[] {new Integer(1), "c"});
    HashIndex index = new HashIndex(t, t.getColumns().get(0));
    // Keys 1, 2 and 1 give rows 0 and 2 for value 1 and row 1 for value 2; getRows returns row
    // positions.
    assertEquals(2, index.getRows(new Value(1)).size());
    assertEquals(new Integer(1), index.getRows(new Value(2)).get(0));
    assertTrue(index.getRows(new Value(3)).isEmpty());

    catalog.registerHashIndex(index, "i1");
    catalog.registerHashIndex(new HashIndex(t, t.getColumns().get(1)), "i2");
    try {
      // Index names also ignore case, so I1 clashes with i1.
      catalog.registerHashIndex(index, "I1");
      fail();
    }
    catch (Exception expected) {
    }
    assertSame(index, catalog.getHashIndex("I1"));
    catalog.dropHashIndex("i1");
    assertNull(catalog.getHashIndex("i1"));
    // Dropping by table name also removes i2, which indexes column V of T.
    catalog.dropHashIndexesByTableName("t");
    assertNull(catalog.getHashIndex("i2"));
  }
}
