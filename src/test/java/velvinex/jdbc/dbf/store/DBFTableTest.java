/*
 * Tests DBFTable directly: writing and reading every supported field type, updating and deleting
 * by ID with locking off and on, packing, appending to an existing file, and refusing bad files.
 * The helpers build records with an ID and open a writer with null fields to append to an existing
 * layout. They also render a table as its record count followed by each record's first value.
 */
package velvinex.jdbc.dbf.store;

import static java.sql.Types.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velvinex.database.DefaultStoreField;
import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreTableReaderIF;
import velvinex.database.StoreTableWriterIF;
import velvinex.database.types.MemoType;

public class DBFTableTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final StoreFieldIF[] NAME = {new DefaultStoreField("NAME", VARCHAR)};

  /**
   * Inserts pass ID -1. Updates and deletes pass the position of the record they target.
   */
  private static StoreRecordIF rec(StoreFieldIF[] f, int id, Object... v) {
    DefaultStoreRecord r = new DefaultStoreRecord(f, v);
    r.setID(id);
    return r;
  }

  private static void insert(DBFTable t, Object... names) throws StoreException {
    // Null fields make the writer reuse the existing file's layout, so the table must already
    // exist.
    StoreTableWriterIF w = t.getWriter(null);
    for (Object n : names)
      w.insertRecords(new StoreRecordIF[] {rec(NAME, -1, n)});
    w.close();
  }

  private static String names(DBFTable t) throws StoreException {
    StoreTableReaderIF r = t.getReader();
    // Produces "count:" and then each first value with a trailing comma, for example "3:X,C,".
    // Until a pack, the count still includes deleted records.
    String s = r.getRecordCount() + ":";
    for (StoreRecordIF x; (x = r.nextRecord()) != null;)
      s += x.getObject(0) + ",";
    r.close();
    return s;
  }

  @Test
  public void writesAndReadsEveryType() throws Exception {
    DBFTable t = new DBFSchema(tmp.getRoot().getPath()).getTable("all.dbf");
    StoreFieldIF[] f = {new DefaultStoreField("S", VARCHAR),
        new DefaultStoreField("I", INTEGER), new DefaultStoreField("L", BIGINT),
        new DefaultStoreField("D", DOUBLE), new DefaultStoreField("T", TIMESTAMP),
        new DefaultStoreField("B", BOOLEAN), new DefaultStoreField("M", LONGVARCHAR)};
    t.create(f);
    // The deprecated constructor counts years from 1900 and months from zero, so this is 29
    // February 2000, a leap day.
    Date day = new Date(100, 1, 29);
    StoreTableWriterIF w = t.getWriter(null);
    w.insertRecords(new StoreRecordIF[] {
        rec(f, -1, "abc", 12, 123456789012L, 3.75, day, true, new MemoType("a memo")),
        rec(f, -1, "x", -7, 5L, -0.5, day, false, new MemoType("b")),
        rec(f, -1, null, null, null, null, null, null, null)});
    w.close();

    StoreTableReaderIF r = t.getReader();
    assertEquals(3, r.getRecordCount());
    Object[] a = r.nextRecord().getObjects();
    // The first six values are compared directly. The memo is checked separately through getText.
    assertArrayEquals(new Object[] {"abc", 12, 123456789012L, 3.75, day, true},
        java.util.Arrays.copyOf(a, 6));
    assertEquals("a memo", ((MemoType) a[6]).getText());
    a = r.nextRecord().getObjects();
    assertEquals(Boolean.FALSE, a[5]);
    assertEquals(-0.5, a[3]);
    // blank fields read as null; xBaseJ writes an empty logical as "F"
    assertArrayEquals(new Object[] {null, null, null, null, null, false, null},
        r.nextRecord().getObjects());
    assertNull(r.nextRecord());
    r.close();
  }

  @Test
  public void updatesAndDeletesById() throws Exception {
    // Runs the same scenario with locking off and then on, each in its own file named after the
    // flag.
    for (boolean lock : new boolean[] {false, true}) {
      DBFSchema s = new DBFSchema(tmp.getRoot().getPath());
      s.lockEnabled = lock;
      DBFTable t = s.getTable(lock + ".dbf");
      t.create(NAME);
      insert(t, "A", "B", "C");
      StoreTableWriterIF w = t.getWriter(null);
      // ID 1 (B) becomes X and ID 0 (A) is deleted. The count stays 3 while only X and C are
      // listed, since nothing has been packed yet.
      w.updateRecords(new StoreRecordIF[] {rec(NAME, 1, "X")});
      w.deleteRecords(new StoreRecordIF[] {rec(NAME, 0)});
      w.close();
      assertEquals("3:X,C,", names(t));

      // The flag is set on the schema after the table was obtained, and the test expects it to
      // affect the next writer, so the count drops to 1.
      s.packAfterDelete = true;
      w = t.getWriter(null);
      w.deleteRecords(new StoreRecordIF[] {rec(NAME, 1)}); // C: id counts live records
      w.close();
      assertEquals("1:X,", names(t));
    }
  }

  @Test
  public void appendsToExistingFile() throws Exception {
    DBFTable t = new DBFSchema(tmp.getRoot().getPath()).getTable("app.dbf");
    // A writer given one untyped NAME field and closed at once leaves an empty file with that
    // layout.
    t.getWriter(new StoreFieldIF[] {new DefaultStoreField("NAME")}).close();
    insert(t, "A", "B");
    insert(t, "C");
    assertEquals("3:A,B,C,", names(t));
    // header 32 + 32 + 1, 3 records of 1 + 20, end mark
    assertEquals(65 + 3 * 21 + 1, new File(tmp.getRoot(), "app.dbf").length());
  }

  @Test
  public void refusals() throws Exception {
    // Creating over an existing table, reading a missing file and reading a text file must each
    // throw StoreException with the file name in its message.
    DBFSchema s = new DBFSchema(tmp.getRoot().getPath());
    // Created first so that the create in the loop meets an existing file.
    s.getTable("t.dbf").create(NAME);
    FileWriter fw = new FileWriter(new File(tmp.getRoot(), "text.dbf"));
    fw.write("This is plain text and no dBase file at all.");
    fw.close();
    String[] names = {"t.dbf", "missing.dbf", "text.dbf"};
    for (int i = 0; i < names.length; i++) {
      try {
        if (i == 0)
          s.getTable(names[i]).create(NAME);
        else
          s.getTable(names[i]).getReader();
        // Reached only when no StoreException was thrown, and names the case that got through.
        fail(names[i]);
      } catch (StoreException e) {
        assertTrue(e.getMessage(), e.getMessage().contains(names[i]));
      }
    }
  }
}
