/*
 * One row held as parallel arrays of field descriptions and values, plus an ID and a deleted flag
 * that start as -1 and false.
 */
package velvinex.database;

/**
 * Standardimplementation von <code>StoreRecordIF</code>.
 */
public class DefaultStoreRecord implements StoreRecordIF
{
   private StoreFieldIF[] fields;
   private Object[] objects;
   private int id = -1;
   private boolean deleted = false;


   public DefaultStoreRecord(StoreFieldIF[] fields, Object[] objects)
   {
      // Both arrays are kept as given, not copied, so later changes to them show up in the record.
      this.fields = fields;
      this.objects = objects;
   }


   public Object[] getObjects()
   {
      return objects;
   }


   public StoreFieldIF[] getFields()
   {
      return fields;
   }


   public int getSize()
   {
      // The size is the length of the value array and is not checked against the field array.
      return objects.length;
   }


   public Object getObject(int index)
   {
      return objects[index];
   }


   public int getID()
   {
      return id;
   }


   public void setID(int id)
   {
      this.id = id;
   }


   public boolean isDeleted()
   {
      return deleted;
   }


   public void setDeleted(boolean deleted)
   {
      this.deleted = deleted;
   }
}
