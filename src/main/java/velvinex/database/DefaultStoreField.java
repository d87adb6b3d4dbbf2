/*
 * Mutable description of one field: its name, a java.sql.Types code, a length and a decimal count.
 * The name is fixed at construction; the other values can be set later, as the example sets the
 * decimal count of a DOUBLE field before passing the fields to a writer.
 */
package velvinex.database;

/**
 * Standardimplementation von <code>StoreFieldIF</code>.
 */
public class DefaultStoreField implements StoreFieldIF
{
   private String name;
   private int sqlType;
   /**
    * -1 means the length is undefined, as StoreFieldIF specifies; decimalCount uses the same rule.
    */
   private int length = -1;
   private int decimalCount = -1;


   /**
    * sqlType stays 0, which is java.sql.Types.NULL, until setSqlType is called.
    */
   public DefaultStoreField(String name)
   {
      this.name = name;
   }


   public DefaultStoreField(String name, int sqlType)
   {
      this.name = name;
      this.sqlType = sqlType;
   }


   public String getName()
   {
      return name;
   }


   public int getSQLType()
   {
      return sqlType;
   }


   public void setSqlType(int sqlType)
   {
      this.sqlType = sqlType;
   }


   public int getLength()
   {
      return length;
   }


   public void setLength(int length)
   {
      this.length = length;
   }


   public int getDecimalCount()
   {
      return decimalCount;
   }


   public void setDecimalCount(int decimalCount)
   {
      this.decimalCount = decimalCount;
   }
}
