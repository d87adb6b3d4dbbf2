/*
 * Tests conversion between DBF-backed store tables and in-memory SQLTable objects. A helper writes
 * a fresh DBF file in the temporary folder with five fixed fields, a chosen number of filled rows
 * and one all-null row. The tests load that file with getSQLTable, then save, append, pump and
 * convert single records, checking column types, kinds, row counts and how nulls come back. The
 * tests share only the constant FIELDS layout and DAY value.
 */
package velvinex.database;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroZo.Columns;
import com.syroZo.NullValue;
import com.syroZo.Record;
import com.syroZo.SQLTable;

import velvinex.database.types.MemoType;
import velvinex.jdbc.dbf.store.DBFSchema;

public class DefaultSQLTableAdapterTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  static final StoreFieldIF[] FIELDS = {new DefaultStoreField("NAME", Types.VARCHAR),
      new DefaultStoreField("QTY", Types.INTEGER), new DefaultStoreField("DAY", Types.TIMESTAMP),
      new DefaultStoreField("OK", Types.BOOLEAN), new DefaultStoreField("NOTE", Types.LONGVARCHAR)};
  /**
   * Exactly 20000 whole days after the epoch, at 86400000 ms per day, so the value has no
   * time-of-day part.
   */
  static final Date DAY = new Date(86400000L * 20000);

  DBFSchema schema() throws Exception {
    return new DBFSchema(folder.getRoot().getPath());
  }

  /**
   * Writes `rows` filled records and then one record of five nulls, so the file holds rows + 1
   * records. For example, fileOf("a.dbf", 2) gives n0, n1 and a null row.
   */
  StoreTableIF fileOf(String name, int rows) throws Exception {
    StoreTableIF table = schema().getTable(name);
    StoreTableWriterIF writer = table.getWriter(FIELDS);
    for (int i = 0; i < rows; i++) {
      writer.insertRecords(new StoreRecordIF[] {new DefaultStoreRecord(FIELDS, new Object[] {
          "n" + i, new Integer(i), DAY, Boolean.TRUE, new MemoType("memo " + i)})});
    }
    // new Object[5] holds only nulls. The load test expects this row back as NullValue in every
    // column except the boolean.
    writer.insertRecords(new StoreRecordIF[] {new DefaultStoreRecord(FIELDS, new Object[5])});
    writer.close();
    return table;
  }

  @Test
  public void loadsDBFTableIntoSQLTable() throws Exception {
    StoreTableIF file = fileOf("a.dbf", 2);
    // Both overloads of getSQLTable, one with the extra argument 5, must produce the same columns
    // and rows.
    SQLTable[] tables = {DefaultSQLTableAdapter.getSQLTable(file), DefaultSQLTableAdapter.getSQLTable(file, 5)};
    for (int t = 0; t < tables.length; t++) {
      Columns columns = tables[t].getColumns();
      int[] types = {Types.VARCHAR, Types.INTEGER, Types.TIMESTAMP, Types.BOOLEAN, Types.LONGVARCHAR};
      // Expected getKind values per column. The boolean and the memo column share kind 11.
      int[] kinds = {0, 1, 5, 11, 11};
      for (int i = 0; i < types.length; i++) {
        assertEquals(types[i], columns.get(i).getSQLType());
        assertEquals(kinds[i], columns.get(i).getKind());
      }
      // Two filled rows plus the trailing null row.
      assertEquals(3, tables[t].getRowCount());
      Object[] row = tables[t].getRecord(1).getRecordObjects();
      assertEquals("n1", row[0]);
      assertEquals(new Integer(1), row[1]);
      assertEquals(DAY, row[2]);
      assertEquals(Boolean.TRUE, row[3]);
      assertEquals("memo 1", ((MemoType)row[4]).getText());
      Object[] nulls = tables[t].getRecord(2).getRecordObjects();
      for (int i = 0; i < nulls.length; i++) {
        // The boolean column reads back as FALSE rather than null, because an empty logical is
        // stored as "F".
        assertEquals(i == 3 ? (Object)Boolean.FALSE : NullValue.getNullValue(), nulls[i]);
      }
    }
  }

  @Test
  public void savesAppendsAndConvertsRecords() throws Exception {
    // The source table has five rows: n0 to n3, then the null row.
    SQLTable table = DefaultSQLTableAdapter.getSQLTable(fileOf("a.dbf", 4));
    StoreTableIF saved = schema().getTable("b.dbf");
    DefaultSQLTableAdapter.saveSQLTable(table, saved);
    StoreTableIF appended = fileOf("c.dbf", 1);
    // c.dbf starts with n0 and a null row. The assertions below expect four records after the
    // append, ending with n3 and the null row.
    DefaultSQLTableAdapter.appendStoreTable(table, appended, 2);

    SQLTable back = DefaultSQLTableAdapter.getSQLTable(saved);
    assertEquals(5, back.getRowCount());
    assertEquals("n3", back.getRecord(3).getRecordObjects()[0]);
    StoreTableReaderIF reader = appended.getReader();
    SQLTable pumped = new SQLTable(table.getColumns());
    // Fills an empty SQLTable built on the source columns straight from an open reader. The reader
    // is closed only after pumping.
    DefaultSQLTableAdapter.pumpSQLTable(pumped, reader, reader.getFields());
    reader.close();
    assertEquals(4, pumped.getRowCount());
    assertEquals("n3", pumped.getRecord(2).getRecordObjects()[0]);
    assertSame(NullValue.getNullValue(), pumped.getRecord(3).getRecordObjects()[0]);

    // Converts the null row with ID 7. NullValue becomes Java null in the store record and turns
    // back into NullValue in getSQLTableRecord, while field types and kinds carry over.
    StoreRecordIF store = DefaultSQLTableAdapter.getStoreRecord(7, back.getRecord(4));
    assertEquals(7, store.getID());
    assertNull(store.getObject(0));
    assertEquals(Types.LONGVARCHAR, store.getFields()[4].getSQLType());
    Record record = DefaultSQLTableAdapter.getSQLTableRecord(store);
    assertSame(NullValue.getNullValue(), record.getRecordObjects()[0]);
    assertEquals(11, record.getRecordColumns().get(3).getKind());
  }
}
