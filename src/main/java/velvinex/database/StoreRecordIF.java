/*
 * Read-only view of one record: its values by index, their field descriptions, its ID and whether
 * it is deleted.
 */
package velvinex.database;

/**
 * Ein Datensatz einer StoreTable.
 */
public interface StoreRecordIF
{
   public Object[] getObjects();

   public StoreFieldIF[] getFields();

   /**
    * @return Anzahl der Felder
    */
   public int getSize();

   public Object getObject(int index);

   /**
    * @return ID des Datensatzes (Position unter den nicht geloeschten), -1 wenn keine.
    */
   public int getID();

   public boolean isDeleted();
}
