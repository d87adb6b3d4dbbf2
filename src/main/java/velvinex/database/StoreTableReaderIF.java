/*
 * Cursor over a table: call nextRecord until it returns null, then close it. The reader also
 * reports the record count and the fields.
 */
package velvinex.database;

/**
 * Liest die Datensaetze einer StoreTable der Reihe nach.
 */
public interface StoreTableReaderIF
{
   /**
    * @return naechster Datensatz oder null am Ende.
    */
   public StoreRecordIF nextRecord() throws StoreException;

   public int getRecordCount() throws StoreException;

   public StoreFieldIF[] getFields() throws StoreException;

   public void close() throws StoreException;
}
