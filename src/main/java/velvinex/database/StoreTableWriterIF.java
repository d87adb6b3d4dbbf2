/*
 * Takes arrays of records to insert, update or delete, matching updates and deletes by record ID;
 * close ends the writer.
 */
package velvinex.database;

/**
 * Schreibt Datensaetze in eine StoreTable; Update und Delete ueber die ID.
 */
public interface StoreTableWriterIF
{
   public void insertRecords(StoreRecordIF[] records) throws StoreException;

   public void updateRecords(StoreRecordIF[] records) throws StoreException;

   public void deleteRecords(StoreRecordIF[] records) throws StoreException;

   public void close() throws StoreException;
}
