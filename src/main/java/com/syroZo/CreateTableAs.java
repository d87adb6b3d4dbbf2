/*
 * Runs a query through the catalog and stores the result as a new table under tableName.
 */
package com.syroZo;

import java.util.Set;

class CreateTableAs extends DML {
  private SQL query = null;
  private String tableName;

  CreateTableAs(String tableName, SQL query) {
    this.query = query;
    this.tableName = tableName;
  }

  /**
   * Rows are copied into a fresh SQLTable with the result's columns before that table is
   * registered.
   */
  void materialize(Catalog cat) throws Exception {
    SQLTable data = cat.executeQuery(query);
    Columns cols    = data.getColumns();
    SQLTable finalTable = new SQLTable( cols );
    finalTable.fillFrom( cols, data );
    cat.registerTable( finalTable, tableName );
  }

  public String getPrimaryTableName(){
    return tableName;
  }

  public Set getUsedTableNames() {
    Set usedTableNames = query.getUsedTableNames();
    usedTableNames.add(tableName);
    return usedTableNames;
  }
}
