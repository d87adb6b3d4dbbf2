/*
 * Writes rows into one dBase file through an xBaseJ DBF handle that the constructor opens or
 * creates and close() releases, so calls go: construct, then any inserts, updates or deletes, then
 * close. Inserts append records, while updates and deletes find each target by counting live (not
 * deleted) records from the start of the file, turning a zero-based ID into a one-based physical
 * record number. The owning table's schema decides the encoding, whether locking forms of the
 * calls are used, and whether the file is packed after deletes.
 */
package velvinex.jdbc.dbf.store;

import java.io.File;

import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreTableWriterIF;
import velvinex.jdbc.dbf.DBFFile;

import org.xBaseJ.DBF;
import org.xBaseJ.fields.Field;

/**
 * @see velvinex.database.StoreTableWriterIF
 */
public class DBFTableWriter
    implements StoreTableWriterIF {
  /**
   * Owning table; supplies the file path, table name, schema settings and the value conversion
   * used when filling fields.
   */
  private DBFTable table = null;
  /**
   * Set by the constructor and used by every later call until close().
   */
  private DBF dbf = null;


  DBFTableWriter(DBFTable table, StoreFieldIF[] insertColumns) throws
      StoreException {
    this.table = table;

    // A null column list means the file must already exist and is opened with its current layout;
    // fail early with the path when it is missing.
    if (insertColumns == null && ! (new File(table.filePath)).exists()) {
      throw new StoreException( messages[4] + table.filePath +
                               messages[6]);
    }

    try {
      if (insertColumns == null) {
        dbf = new DBF(table.filePath, table.schema.encoding);
      }
      else {
        dbf = new DBF(table.filePath, true, table.schema.encoding);
      }

      // A non-null column list builds the layout: fields are added in array order, which fixes the
      // one-based field numbers that insertRecords and updateRecords write to.
      if (insertColumns != null) {
        Field field;
        for (int i = 0; i < insertColumns.length; i++) {
          field = DBFTable.toXBaseField(insertColumns[i]);
          dbf.addField(field);
        }
      }
    }
    catch (Exception e) {
      // Release a handle opened before the failure; dbf stays null if the DBF constructor itself
      // threw.
      if (dbf != null) {
        close();
      }
      throw new StoreException( messages[3] + table.tableName +
                               messages[5] + e.getMessage());
    }
  }

  /**
   * Appends records in array order; record value k (zero-based) goes to DBF field k+1 after
   * conversion by the table, so a record's field order must match the file's. An empty array
   * writes nothing.
   */
  public void insertRecords(StoreRecordIF[] records) throws StoreException {
    try {
      for (int i = 0; i < records.length; i++) {
        StoreRecordIF record = records[i];
        for (int fld = 1; fld <= record.getSize(); fld++) {
          dbf.getField(fld).put(table.
                                getDBFObject(record.getFields()[fld - 1],
                                             record.getObject(fld - 1)));
        }
        // The lock flag picks the locking form of write; the same flag is checked for every
        // positioning and update call below.
        if (table.schema.isLockEnabled()) {
          dbf.write(true);
        }
        else {
          dbf.write();
        }
      }
    }
    catch (Exception e) {
      throw new StoreException( messages[ 8]+
          table.filePath + messages[ 1] + e.getMessage());
    }
  }

  /**
   * IDs are zero-based positions among live records. The scan state (recCnt, notDeleted) persists
   * across the array, so the cursor only moves forward and records must come in ascending ID
   * order. Example: records 1-4 with record 2 deleted and ID 1: record 1 counts 1, record 2 is
   * skipped, record 3 counts 2 and the loop stops with recCnt 4, so record 3 is updated.
   */
  public void updateRecords(StoreRecordIF[] records) throws StoreException {
    try {
      int recCnt = 1;
      int notDeleted = 0;
      int id;
      StoreRecordIF record;
      for (int i = 0; i < records.length; i++) {
        record = records[i];
        id = record.getID();
        // Rejected here; the StoreException is rewrapped by the catch below.
        if (id < 0) {
          throw new StoreException( messages[ 0] + id);
        }

        while (notDeleted < id + 1) {
          if (table.schema.isLockEnabled()) {
            dbf.gotoRecord(recCnt, true);
          }
          else {
            dbf.gotoRecord(recCnt);
          }
          recCnt++;
          if (! dbf.deleted()) {
            notDeleted++;
          }
        }

        // Position on recCnt - 1, the last record the scan visited; this also applies when the ID
        // equals the previous one and the loop does not run.
        if (table.schema.isLockEnabled()) {
          dbf.gotoRecord(recCnt - 1, true);
        }
        else {
          dbf.gotoRecord(recCnt - 1);
        }
        // Same field mapping as insertRecords: value fld - 1 goes into DBF field fld.
        for (int fld = 1; fld <= record.getSize(); fld++) {
          dbf.getField(fld).put(table.
                                getDBFObject(record.getFields()[fld - 1],
                                             record.getObject(fld - 1)));
        }
        if (table.schema.isLockEnabled()) {
          dbf.unlockRecord();
          dbf.update(true);
        }
        else {
          dbf.update();
        }
      }
    }
    catch (Exception e) {
      throw new StoreException( messages[ 7]+
                               table.filePath + messages[ 1] + e.getMessage());
    }
  }

  /**
   * Uses the same forward scan as updateRecords. The counter already includes each record deleted
   * here and counting resumes after it, so later IDs still refer to the numbering from before this
   * call.
   */
  public void deleteRecords(StoreRecordIF[] records) throws StoreException {
    try {
      int recCnt = 1;
      int notDeleted = 0;
      int id;
      for (int i = 0; i < records.length; i++) {
        id = records[i].getID();
        if (id < 0) {
          throw new StoreException(messages[0] + id);
        }

        while (notDeleted < id + 1) {
          if (table.schema.isLockEnabled()) {
            dbf.gotoRecord(recCnt, true);
          }
          else {
            dbf.gotoRecord(recCnt);
          }
          recCnt++;
          if (! dbf.deleted()) {
            notDeleted++;
          }
        }

        if (table.schema.isLockEnabled()) {
          dbf.gotoRecord(recCnt - 1, true);
        }
        else {
          dbf.gotoRecord(recCnt - 1);
        }
        dbf.unlockRecord();
        dbf.delete();
      }

      // Packing once after the whole batch keeps the scan above from seeing records shifted by a
      // pack.
      if (table.schema.packAfterDelete) { //pack if physical delete
        dbf.pack();
      }
    }
    catch (Exception e) {
      throw new StoreException( messages[ 2]+
          table.filePath + messages[ 1] + e.getMessage());
    }
  }

  public void close() throws StoreException {
    try {
      // Count taken while the handle is still open; it is the basis for the expected file length.
      int count = dbf.getRecordCount();
      dbf.close();

      // dbf.close() change file size! need to change it back
      DBFFile dbfFile = new DBFFile(table.filePath);
      long size = dbfFile.getSize();
      // The expected length comes from DBFFile for that record count; trimming only when sizes
      // differ leaves a file of the right length untouched.
      long trueSize = dbfFile.calculateTrueSize(count);
      if (size != trueSize) {
        dbfFile.trimToSize(trueSize);
      }
      dbfFile.close();
    }
    catch (Exception e) {
      // Only the cause's message is kept.
      throw new StoreException(e.getMessage());
    }
  }
  /**
   * Message prefixes for the exceptions above, filled by the static block below.
   */
  private static final String[] messages;
static{
String[] TEMP_MESS=new String[]{
/*0*/  (""),
/*1*/  (""),
/*2*/  (""),
/*3*/  (""),
/*4*/  (""),
/*5*/  (""),
/*6*/  (""),
/*7*/  (""),
/*8*/  (""),
};
// decode the message table
char key;
// Each entry is transformed in place, each character XORed with one of five keys chosen by its
// index mod 5, then interned.
for(int str=0;str<TEMP_MESS.length;str++){
 char[] chrs=TEMP_MESS[str].toCharArray();
 for(int c=0,np=chrs.length;c<np ;c++){
   switch(c%5){
    case 0: key=0x45;
      break;
    case 1: key=0x1F;
      break;
    case 2: key=0x1C;
      break;
    case 3: key=0x1D;
      break;
    default: key=0x0B;
      break;
   }
   chrs[c]^=key;
}
TEMP_MESS[str]=new String(chrs).intern();
}
messages= TEMP_MESS ;
}
}
