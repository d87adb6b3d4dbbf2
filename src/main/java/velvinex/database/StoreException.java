/*
 * Checked exception thrown by the store interfaces; it carries only a message.
 */
package velvinex.database;

/**
 * Fehler der Datenhaltung.
 */
public class StoreException extends Exception
{
   public StoreException(String message)
   {
      super(message);
   }
}
