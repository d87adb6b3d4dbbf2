package velvinex.database;

/**
 * Markiert Adapter zwischen StoreTable und SQLTable; alle Methoden sind statisch.
 */
public interface SQLTableAdapterIF
{
}
