/*
 * A named table that hands out readers and writers. A writer given fields starts a new table, and
 * one given null appends to an existing table. The two flags tell whether the table can be written
 * and updated.
 */
package velvinex.database;

import java.util.Properties;

/**
 * Eine Tabelle der Datenhaltung.
 */
public interface StoreTableIF
{
   public StoreTableReaderIF getReader() throws StoreException;

   /**
    * Legt die Tabelle mit den Feldern an.
    */
   public void create(StoreFieldIF[] fields) throws StoreException;

   /**
    * @param fields Felder einer neuen Tabelle, null zum Anfuegen an eine bestehende.
    */
   public StoreTableWriterIF getWriter(StoreFieldIF[] fields) throws StoreException;

   public String getName();

   public boolean isReadOnly();

   public boolean supportsUpdate();

   public Properties getTableProperties();
}
