/*
 * Reads a dBase file in order, one live record at a time, and turns each record into a store
 * record. The constructor opens the file read-only with the schema's encoding, caches the record
 * count and builds the field list through DBFTable.fromXBaseField. nextRecord walks record numbers
 * from 1 up to that cached count, skips deleted rows and converts each column with
 * DBFTable.getJDBCObject. close releases the file and clears the fields, so the reader cannot be
 * used afterwards.
 */
package velvinex.jdbc.dbf.store;

import java.io.IOException;

import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreTableReaderIF;

import org.xBaseJ.DBF;
import org.xBaseJ.fields.Field;

public class DBFTableReader implements StoreTableReaderIF {
  private DBFTable table = null;
  private DBF dbf = null;
  private StoreFieldIF fields[] = null;
  private int recordIndex = 0; // xBase records are 1 based
  /**
   * Captured at open; nextRecord stops here even if getRecordCount later reports more records.
   */
  private int recordCount = 0;

  DBFTableReader(DBFTable table) throws StoreException {
    try {
      this.table = table;
      dbf = new DBF(table.filePath, 'r', table.schema.encoding);
      dbf.useSharedLocks = true;
      recordCount = dbf.getRecordCount();
      readFields();
    } catch (Exception e) {
      if (dbf != null) {
        close();
      }
      String msg = e.getMessage();
      // A wrong-version failure from the library is reported as a file that is not a dBase file.
      if (msg != null && msg.indexOf(messages[3]) != -1) {
        msg = messages[2];
      }
      throw new StoreException(messages[4] + table.filePath + messages[1] + msg);
    }
  }

  private void readFields() throws StoreException {
    Field f = null;
    try {

      fields = new StoreFieldIF[dbf.getFieldCount()];
      for (int x = 0; x < fields.length; x++) {
        f = dbf.getField(x + 1); // xbase uses 1 based
        fields[x] = DBFTable
            .fromXBaseField(f);
      }
    } catch (Exception e) {
      throw new StoreException(messages[0] + table.filePath + messages[1]
          + e.getMessage());
    }
  }

  public StoreRecordIF nextRecord() throws StoreException {
    Object values[] = null;
    try {
      values = new Object[fields.length];

      // The index is advanced before the read, so the first call visits record 1. Deleted records
      // are passed over, and null is returned once the index passes the cached count.
      do {
        recordIndex++;

        if (recordIndex > recordCount) {
          return null;
        }

        // With locking enabled, each record is positioned with a lock; otherwise it is read
        // without one.
        if (table.schema.isLockEnabled()) {
          dbf.gotoRecord(recordIndex, true);
        } else {
          dbf.gotoRecord(recordIndex);
        }
      } while (dbf.deleted());

      for (int x = 0; x < fields.length; x++) {
        String fieldValue = dbf.getField(x + 1).get();
        values[x] = DBFTable.getJDBCObject(fields[x], fieldValue);
      }
    } catch (Exception e) {
      e.printStackTrace();

      throw new StoreException(messages[5] + recordIndex + messages[6] + e.getMessage());
    }

    return new DefaultStoreRecord(fields, values);
  }

  public int getRecordCount() throws StoreException {
    return dbf.getRecordCount();
  }

  public StoreFieldIF[] getFields() throws StoreException {
    return fields;
  }

  @Override
  public void close() throws StoreException {
    try {
      dbf.close();
    } catch (IOException e) {
      throw new StoreException(messages[7] + e.getMessage());
    }
    dbf = null;
    fields = null;
  }

  /**
   * Although declared below the constructor, this is set in a static initializer, which runs
   * before any instance is built.
   */
  private static String messages[];

  static {
    messages = (new String[] {
        "Cannot read the fields of ",
        ": ",
        "not a dBase file",
        "Wrong Version",
        "Cannot open ",
        "Cannot read record ",
        ": ",
        "Cannot close the file: "
    });
  }
}
