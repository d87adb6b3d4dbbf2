/*
 * Runs a parsed SELECT against a catalog. It finds the tables, builds the combined column list and
 * checks every referenced column, then scans the first table row by row, joining rows of a second
 * table through a HashIndex when JOIN was given. The item values of each row go into a result
 * table created on the first insert; an aggregate query instead inserts only the last row's
 * values, once. table, result, columns and aggregate hold the working state of a single execute
 * call, so one SQL object cannot run two executions at the same time.
 */
package com.syroZo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
  A parsed query: SELECT items FROM table [JOIN table ON pair].
  It can run many times; each execute returns a new result table.
*/
public class SQL {
  private Vector items;
  private String tableName;
  private String joinName;
  private ColumnPair pair;
  private Vector refs;

  /**
   * State shared by execute, row and insert during one run; table and result are cleared before
   * execute returns.
   */
  private SQLTable table;
  private SQLTable result;
  private Columns columns;
  private boolean aggregate;

  SQL(Vector items, String tableName, String joinName, ColumnPair pair, Vector refs) {
    this.items = items;
    this.tableName = tableName;
    this.joinName = joinName;
    this.pair = pair;
    this.refs = refs;
  }

  public SQLTable execute(Catalog cat) throws Exception {
    table = getTable( cat, tableName );
    columns = new Columns();
    // The first table's columns come first and the join table's after them, in the same order in
    // which joined rows join their objects.
    addColumns( table );
    SQLTable join = null;
    HashIndex index = null;
    Column first = null;
    if ( joinName != null ){
      join = getTable( cat, joinName );
      pair.checkColumnsExist( table, join );
      pair.checkNoAmbiguity( table, join );
      // Whichever ON column belongs to the first table gives the key read from each outer row, and
      // the join table is indexed on the column that pair.resolveColumn picks for it.
      first = table.getColumns().get( pair.left );
      if ( first == null ){
        first = table.getColumns().get( pair.right );
      }
      index = new HashIndex( join, pair.resolveColumn( join ) );
      addColumns( join );
    }
    // Every column reference met by the parser must resolve in the combined columns, or execution
    // stops before any row is read.
    for ( int i = 0; i < refs.size(); i++ ){
      Column column = (Column)refs.get( i );
      if ( columns.get( column ) == null ){
        throw new SQLEngineException( messages[1] + column.getFullName() + messages[2] + tableName +
                                      ( joinName == null ? "" : messages[3] + joinName ) );
      }
    }
    // Each item is reset before the scan, and the query counts as an aggregate as soon as any
    // item's collectNodes(10) finds a node.
    aggregate = false;
    for ( int i = 0; i < items.size(); i++ ){
      Expression item = (Expression)items.get( i );
      item.reset();
      aggregate |= !item.collectNodes( 10 ).isEmpty();
    }
    result = null;
    // values keeps the item values of the most recent row, which is what an aggregate query
    // inserts.
    Value[] values = null;
    table.beforeFirst();
    while ( table.hasNext() ){
      Record record = table.next();
      if ( join == null ){
        values = row( record );
      }
      else{
        Value key = record.getValue( first );
        // A null key joins nothing, so an outer row with null in its join column produces no
        // output; example: a key that matches join rows 2 and 5 produces two combined records.
        Vector rows = key.isNull() ? new Vector() : index.getRows( key );
        for ( int i = 0; i < rows.size(); i++ ){
          Object[] a = record.getRecordObjects();
          Object[] b = join.getRecord( ((Integer)rows.get( i )).intValue() ).getRecordObjects();
          Object[] objects = new Object[a.length + b.length];
          System.arraycopy( a, 0, objects, 0, a.length );
          System.arraycopy( b, 0, objects, a.length, b.length );
          values = row( new Record( columns, objects ) );
        }
      }
    }
    if ( aggregate ){
      // When no input row produced values, each item's execDefault runs on a record of all NULLs,
      // so an aggregate query still returns one row.
      if ( values == null ){
        Object[] objects = new Object[columns.size()];
        Arrays.fill( objects, NullValue.getNullValue() );
        Record record = new Record( columns, objects );
        values = new Value[items.size()];
        for ( int i = 0; i < values.length; i++ ){
          values[i] = ((Expression)items.get( i )).execDefault( table, record );
        }
      }
      insert( values );
    }
    // A plain query that matched no rows still gets an empty result table with the item columns.
    if ( result == null ){
      insert( null );
    }
    SQLTable ret = result;
    // Drops the state of this run so the tables are not held after execute returns.
    table = result = null;
    return ret;
  }

  public Set getUsedTableNames() {
    Set usedTableNames = new HashSet();
    usedTableNames.add( tableName );
    if ( joinName != null ){
      usedTableNames.add( joinName );
    }
    return usedTableNames;
  }

  private static SQLTable getTable(Catalog cat, String name) throws Exception {
    SQLTable t = cat.getTable( name );
    if ( t == null ){
      throw new SQLEngineException( messages[0] + name );
    }
    return t;
  }

  private void addColumns(SQLTable t) {
    for ( int i = 0; i < t.getColumns().size(); i++ ){
      columns.add( t.getColumns().get( i ) );
    }
  }

  // values of one input row; a plain query inserts them unless a DISTINCT item gave null
  private Value[] row(Record record) throws Exception {
    Value[] values = new Value[items.size()];
    boolean skip = false;
    for ( int i = 0; i < values.length; i++ ){
      Expression item = (Expression)items.get( i );
      values[i] = item.exec( table, record );
      skip |= item instanceof DistinctFunction && values[i].isNull();
    }
    // Aggregate queries never insert here; execute inserts their final values once.
    if ( !aggregate && !skip ){
      insert( values );
    }
    return values;
  }

  // creates the result table on the first row (or with no row), then inserts the values
  private void insert(Value[] values) {
    if ( result == null ){
      Columns cols = new Columns();
      for ( int i = 0; i < items.size(); i++ ){
        Expression item = (Expression)items.get( i );
        Column column = new Column( item.getAlias() );
        Column source = null;
        // Only a bare column reference copies kind, length, decimal count and class from its
        // source column; an item with an operator takes its kind from the first inserted row's
        // value, and keeps kind 0 when there is no row at all.
        if ( item instanceof ColumnReference && item.nextOperand == null ){
          source = columns.get( ((ColumnReference)item).column );
        }
        if ( source != null ){
          column.setKind( source.getKind() );
          column.setLength( source.getLength() );
          column.setDecimalCount( source.getDecimalCount() );
          column.setColumnClass( source.getColumnClass() );
        }
        else if ( values != null ){
          column.setKind( values[i].getType() );
          // Kind 11 needs a class for getSQLType; it is taken from the first row's value only, so
          // a null there leaves the class unset.
          if ( values[i].getType() == 11 && !values[i].isNull() ){
            column.setColumnClass( values[i].getObject().getClass() );
          }
        }
        cols.add( column );
      }
      result = new SQLTable( cols );
    }
    if ( values != null ){
      Object[] objects = new Object[values.length];
      for ( int i = 0; i < values.length; i++ ){
        // getObject turns a null value into NullValue, so the stored row holds NullValue for it
        // and not Java null.
        objects[i] = values[i].getObject();
      }
      result.insert( objects );
    }
  }

  private static String[] messages = {
      "Unknown table ",
      "Unknown column ",
      " in table ",
      " or "};
}
