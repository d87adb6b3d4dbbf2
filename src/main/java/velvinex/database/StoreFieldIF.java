/*
 * Read-only view of a field's name, SQL type code, length and decimal count, implemented by
 * DefaultStoreField.
 */
package velvinex.database;

/**
 * Beschreibung eines Feldes einer StoreTable.
 * Laenge und Dezimalstellen sind -1, wenn sie nicht definiert sind.
 */
public interface StoreFieldIF
{
   public String getName();

   /**
    * @return SQL Typ aus <code>java.sql.Types</code>
    */
   public int getSQLType();

   public int getLength();

   public int getDecimalCount();
}
