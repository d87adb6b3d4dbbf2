/*
 * Makes one round trip between DBF files and the SQL catalog. It writes three rows into items.dbf,
 * registers that table as ITEMS and prints an aggregate that uses a named parameter. It then
 * builds TOTALS from ITEMS, saves it as totals.dbf and reads that file back record by record.
 * Every table is fetched by name from the one DBFSchema, and each writer or reader is closed
 * before the file is used again.
 */
package velvinex.example;

import java.io.File;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;

import com.syroZo.Catalog;
import com.syroZo.SQLTable;

import velvinex.database.DefaultSQLTableAdapter;
import velvinex.database.DefaultStoreField;
import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreTableReaderIF;
import velvinex.database.StoreTableWriterIF;
import velvinex.jdbc.dbf.store.DBFSchema;

/**
 * Example of the usual flow: a DBF file is loaded into an SQL table,
 * queried, and a result is saved into a new DBF file.
 * Argument: an empty or new directory for the files.
 */
public class DBFSQLExample {

  public static void main(String[] args) throws Exception {
    // mkdirs returns false when the directory already exists; the result is ignored, so an
    // existing directory is used as it is.
    new File(args[0]).mkdirs();
    DBFSchema schema = new DBFSchema(args[0]);

    // a DBF file of a few rows
    DefaultStoreField price = new DefaultStoreField("PRICE", Types.DOUBLE);
    price.setDecimalCount(2);
    StoreFieldIF[] fields = {new DefaultStoreField("NAME", Types.VARCHAR),
        new DefaultStoreField("QTY", Types.INTEGER), price};
    StoreTableWriterIF writer = schema.getTable("items.dbf").getWriter(fields);
    Object[][] rows = {{"apple", new Integer(3), new Double(0.5)},
        {"pear", new Integer(2), new Double(0.75)},
        {"plum", new Integer(10), new Double(0.2)}};
    for (int i = 0; i < rows.length; i++) {
      writer.insertRecords(new StoreRecordIF[] {new DefaultStoreRecord(fields, rows[i])});
    }
    writer.close();

    // load it into the catalog and query it
    Catalog catalog = new Catalog();
    catalog.registerTable(DefaultSQLTableAdapter.getSQLTable(schema.getTable("items.dbf")), "ITEMS");
    Hashtable parameters = new Hashtable();
    parameters.put("tax", new Double(1.2));
    // :tax comes from parameters. COUNT gives 3, and the average of 0.6, 0.9 and 0.24 is about
    // 0.58.
    SQLTable result = catalog.executeQuery(
        "SELECT COUNT(NAME) AS N, AVG(PRICE * :tax) AS AVG_GROSS FROM ITEMS", parameters);
    System.out.println("count and average gross price: " + Arrays.asList(result.getRecord(0).getRecordObjects()));

    // GROSS per row is QTY * PRICE * 1.2: about 1.8 for apple, 1.8 for pear and 2.4 for plum.
    catalog.executeUpdate("CREATE TABLE TOTALS AS SELECT NAME, QTY * PRICE * :tax AS GROSS FROM ITEMS", parameters);

    // save the new table into a DBF file and read that back
    DefaultSQLTableAdapter.saveSQLTable(catalog.getTable("TOTALS"), schema.getTable("totals.dbf"));
    StoreTableReaderIF reader = schema.getTable("totals.dbf").getReader();
    StoreRecordIF record;
    while ((record = reader.nextRecord()) != null) {
      System.out.println(Arrays.asList(record.getObjects()));
    }
    reader.close();
  }
}
