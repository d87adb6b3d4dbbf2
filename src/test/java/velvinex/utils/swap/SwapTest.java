/*
 * Tests swapping of table data to disk: SwapVarFile round trips, fixed-width string fields,
 * SwapData and SwapList paging past an in-memory limit, memory-only mode, swap-mode query results
 * and sorting of store data. SwapManager's static settings are global state shared by all tests.
 * setUp points tempPath at the temporary folder and lowers maxRecsInMemory to 3, so ten rows
 * already force swapping. tearDown resets these settings and returns Catalog to memory mode, so
 * later tests start clean.
 */
package velvinex.utils.swap;

import static org.junit.Assert.*;

import com.syroZo.Catalog;
import com.syroZo.DataIF;
import com.syroZo.NullValue;

import java.sql.Types;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import velvinex.database.*;
import velvinex.database.types.MemoType;
import velvinex.jdbc.dbf.store.DBFSchema;

public class SwapTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void setUp() {
    SwapManager.tempPath = tmp.getRoot().getPath();
    SwapManager.maxRecsInMemory = 3;
  }

  @After
  public void tearDown() {
    SwapManager.resetParams();
    Catalog.setMemoryMode();
  }

  /**
   * Names fields F0, F1 and so on, which are the column names the query uses.
   */
  static StoreFieldIF[] fields(int... types) {
    StoreFieldIF[] f = new StoreFieldIF[types.length];
    for (int i = 0; i < f.length; i++) {
      f[i] = new DefaultStoreField("F" + i, types[i]);
    }
    return f;
  }

  // A permutation of 0..n-1, a string, a double with nulls and a memo
  DBFSchema writeDbf(int n) throws Exception {
    // Uses a fresh subfolder so the DBF stays apart from swap files in the temporary root. For n =
    // 12, i * 7 % n gives 0,7,2,9,4,11,6,1,8,3,10,5, a permutation because 7 and 12 share no
    // factor. F2 is null whenever i % 5 == 0.
    DBFSchema schema = new DBFSchema(tmp.newFolder().getPath());
    StoreFieldIF[] f = fields(Types.INTEGER, Types.VARCHAR, Types.DOUBLE, Types.LONGVARCHAR);
    StoreTableWriterIF w = schema.getTable("t.dbf").getWriter(f);
    for (int i = 0; i < n; i++) {
      w.insertRecords(new StoreRecordIF[] {new DefaultStoreRecord(f, new Object[] {
          i * 7 % n, "s" + i, i % 5 == 0 ? null : i / 4.0, new MemoType("m" + i * 7 % n)})});
    }
    w.close();
    return schema;
  }

  @Test
  public void varFileReadsBackEveryTypeAndNullsAndRefusesUpdates() throws Exception {
    StoreFieldIF[] f = fields(Types.INTEGER, Types.VARCHAR, Types.LONGVARCHAR, Types.BIGINT,
        Types.FLOAT, Types.DOUBLE, Types.TIMESTAMP, Types.BOOLEAN);
    Object[] row = {-7, "abc", new MemoType("memo"), 1L << 40, 1.5f, -2.25, new Date(), true};
    Object[] nullValues = new Object[8];
    Arrays.fill(nullValues, NullValue.getNullValue());
    // A full row, an all-Java-null row, an all-NullValue row and the full row again.
    Object[][] rows = {row, new Object[8], nullValues, row};
    SwapFile file = new SwapVarFile(tmp.newFile().getPath(), f, false);
    for (Object[] r : rows) {
      file.addRecord(r);
    }
    // Cloned before the flush, so the copy must include records that are still buffered.
    SwapFile copy = file.cloneSwap(tmp.getRoot() + "/copy"); // before any flush
    file.flush();
    for (SwapFile s : new SwapFile[] {file, copy}) {
      assertEquals(rows.length, s.getRecordCount());
      for (Object[] r : rows) {
        Object[] read = s.nextRecord().getObjects();
        // Rows are compared by their string form. The NullValue row is expected to read back as
        // plain nulls.
        assertEquals(Arrays.asList(r == nullValues ? new Object[8] : r).toString(),
            Arrays.asList(read).toString());
      }
      assertNull(s.nextRecord());
    }
    // A variable-length swap file refuses updates and removals.
    assertThrows(Exception.class, () -> file.updateRecord(0, row));
    assertThrows(Exception.class, () -> file.removeRecord(0));
  }

  @Test
  public void fixedFileWritesAStringInItsFieldSizeInBytes() throws Exception {
    SwapFile file = new SwapFile();
    file.setCharset("UTF-8");
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    // The three umlauts take two bytes each in UTF-8. A field size of 4 keeps exactly four bytes,
    // so only "äö" reads back.
    file.writeString(out, "\u00e4\u00f6\u00fc", 4);
    assertEquals(4, out.size());
    assertEquals("\u00e4\u00f6", file.readField(fields(Types.VARCHAR)[0], out.toByteArray()));
  }

  /**
   * Row 5 carries NullValue in its string column.
   */
  static ArrayList row(int i) {
    return new ArrayList(Arrays.asList(i, i == 5 ? NullValue.getNullValue() : "s" + i));
  }

  @Test
  public void swapListKeepsEveryRowInOrderPastMemoryLimit() {
    SwapData data = new SwapData(new SwapList(fields(Types.INTEGER, Types.VARCHAR)));
    for (int i = 0; i < 10; i++) {
      data.add(row(i));
    }
    // With the limit at 3, ten rows go to a single swap file.
    assertEquals(1, tmp.getRoot().list().length);
    assertEquals(10, data.size());
    data.beforeFirst();
    for (int i = 0; i < 10; i++) {
      assertTrue(data.hasNext());
      assertEquals(row(i), data.next());
    }
    assertFalse(data.hasNext());
    // Random access backwards must return the same rows after the sequential pass.
    for (int i = 9; i >= 0; i--) {
      assertEquals(row(i), data.get(i));
    }
  }

  @Test
  public void memorySwapTypeNeverSwaps() {
    // In memory swap type, no file is created even past the limit.
    SwapManager.swapType = SwapManager.MEMORY_SWAP_TYPE;
    SwapList list = new SwapList(fields(Types.INTEGER, Types.VARCHAR));
    for (int i = 0; i < 10; i++) {
      list.add(row(i));
    }
    assertEquals(0, tmp.getRoot().list().length);
    assertEquals(row(9), list.get(9));
  }

  @Test
  public void swapModeQueryGivesMemoryModeResult() throws Exception {
    DBFSchema schema = writeDbf(12);
    String[] results = new String[2];
    for (int m = 0; m < 2; m++) {
      if (m == 1) {
        Catalog.setSwapMode();
      }
      Catalog c = new Catalog();
      c.registerTable(DefaultSQLTableAdapter.getSQLTable(schema.getTable("t.dbf")), "T");
      results[m] = Arrays.asList(c.executeQuery("SELECT COUNT(F0), MAX(F1), AVG(F2) FROM T",
          new Hashtable()).getRecord(0).getRecordObjects()).toString();
    }
    // MAX compares strings, so "s9" beats "s10" and "s11". AVG skips the nulls at i = 0, 5 and 10:
    // the nine values i/4 sum to 12.75, and 12.75 / 9 = 1.41666….
    assertEquals("[12, s9, 1.4166666666666667]", results[0]);
    assertEquals(results[0], results[1]);
    assertTrue(tmp.getRoot().list().length > 1); // the swap file beside the DBF folder
  }

  // n rows descending by F0 (memo kept) from data, or ascending
  static void assertSorted(DataIF data, int n, boolean descending) {
    // Expects F0 to run n-1 down to 0, or 0 up to n-1, with memo text "m" + F0, which shows each
    // memo stayed with its row.
    data.beforeFirst();
    for (int i = 0; i < n; i++) {
      assertTrue(data.hasNext());
      ArrayList row = data.next();
      int a = descending ? n - 1 - i : i;
      assertEquals(a, row.get(0));
      assertTrue(row.get(3) instanceof MemoType);
      assertEquals("m" + a, row.get(3).toString());
    }
    assertFalse(data.hasNext());
  }

  @Test
  public void sortsStoreDataAndSwapDataThroughSwapFiles() throws Exception {
    // Twice sortRecordsBuffer plus 11, so the sort spans more than two buffers.
    int n = SwapManager.sortRecordsBuffer * 2 + 11;
    DefaultStoreData store = new DefaultStoreData(writeDbf(n).getTable("t.dbf"));
    assertEquals(n, store.size());
    Comparator asc = (a, b) -> ((Integer) ((List) a).get(0)).compareTo((Integer) ((List) b).get(0));
    DataIF sorted = store.sort(Collections.reverseOrder(asc));
    assertSorted(sorted, n, true);
    assertSorted(sorted.sort(asc), n, false);
    // The test expects the descending result to report size 0 once it has been sorted again.
    assertEquals(0, sorted.size());
    // DefaultStoreData must throw UnsupportedOperationException for get, set, remove, pack and
    // cloneData.
    for (Runnable r : new Runnable[] {() -> store.get(0), () -> store.set(0, null),
        () -> store.remove(0), store::pack, store::cloneData}) {
      assertThrows(UnsupportedOperationException.class, r::run);
    }
  }
}
