/*
 * Base class of the statements that change the catalog, all run through execute.
 */
package com.syroZo;

import java.util.Set;

/**
  An update statement: materialize does the work, execute also sets the
  catalog's row processed count to the rows of the primary table.
*/
public abstract class DML {

  public void execute(Catalog cat) throws Exception {
    // materialize runs first, so the row count read next comes from the table as the statement
    // left it.
    materialize( cat );
    cat.setRowProcessedCount( cat.getTable( getPrimaryTableName() ).getRowCount() );
  }

  abstract void materialize(Catalog cat) throws Exception;

  public abstract String getPrimaryTableName();

  public abstract Set getUsedTableNames();
}
