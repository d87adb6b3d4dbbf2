package com.syroZo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  This class provides the necessary functional capabilities to maintain
  table spaces and system management controls.
*/

public class Catalog {
    
    private static final int MEMORY_MODE=0;
    private static final int SWAP_MODE=1;
    private static int mode=MEMORY_MODE;
    
    
    static boolean initialized=false;

    //system catalog tables and refs
    private Hashtable tables = new Hashtable();
    private Hashtable hashIndexes = new Hashtable();

    //session attributes
    private Hashtable attributes = new Hashtable();

    //system functions
    private static Hashtable functions = new Hashtable();

    /**
      Returns the systems instance of the table space catalog.
    */
    static Catalog instance = new Catalog();

    //static messages
    private static String[] messages = {
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars(""))
    };

    static {
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));
        functions.put(fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")));

        try {
            instance = new Catalog();
       
            instance.executeUpdate(fromKeyedChars(toKeyedChars("")));

            SQLTable table = instance.getTable(messages[20]);

            
            Columns tmpcols = new Columns();
            tmpcols.add(new Column(messages[25]));
            tmpcols.add(new Column(messages[24]));
            tmpcols.add(new Column(messages[23]));
            
            
            Object[] data = new Object[3];
            data[0] = "";
            data[1] = fromKeyedChars(toKeyedChars(""));
            data[2] = fromKeyedChars(toKeyedChars(""));
            
            
            table.insert(tmpcols,data);

        }
        catch (Exception e) {
            //failures while seeding the system state table are ignored
        }

    }

    //******************************************************************************
    //helper methods
    //******************************************************************************

    /**
      Method that stores an attribute and a value for the current
      active system's runtime session.
      @param name is the attribute id.
      @param value is the state value.
    */
    void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /**
      Method that retrieves an attribute and a value for the current
      active system's runtime session.
      @param name is the attribute id.
      @return value — the state value or null if there was not state value
      found.
    */
    Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
      Method that retrieves the system state for the SQLEngine runtime
      environment.
      @return  state — system state record object.
    */
    public Record getState() throws Exception {

        SQLTable table = instance.getTable(messages[20]);
        return table.getRecord(0);
    }

    //******************************************************************************
    //public methods
    //******************************************************************************

    /**
      Method that clears the current table space from a system runtime
      environment.
    */

    public void clear() {

        Enumeration cursor = tables.elements();
        while (cursor.hasMoreElements()) {
            SQLTable cur = (SQLTable)cursor.nextElement();
            cur.clear();
        }
        tables.clear();

        cursor = hashIndexes.elements();
        while (cursor.hasMoreElements()) {
            HashIndex cur = (HashIndex)cursor.nextElement();
            cur.clear();
        }
        hashIndexes.clear();
        attributes.clear();

    }

    /**
      Method that sets the system row processed momento.
      @param count the row count to be set.
    */
    public void setRowProcessedCount(int count) {
        setAttribute(messages[8], new Integer(count));
    }

    /**
      Method that retrieves the system row processed momento.
      @return count — the row count, or -1 if none was set.
    */
    public int getRowProcessedCount() {

        Object cur = getAttribute(messages[8]);
        if (cur == null) {
            return -1;
        }
        else {
            return ((Integer)cur).intValue();
        }
    }

    /**
      Method that retrieves a table from the table space.
      @param name is the assigned table name.
      @return table - the reference to the table.
    */
    public SQLTable getTable(String name) {

        Object cur = tables.get(name.toUpperCase());
        if (cur != null) {
            return (SQLTable)cur;
        }
        else {
            return null;
        }

    }
    
    
    /**
      Method that retrieves a collection of table names from the table space.
      @return table — a collection of table names
    */
    public Vector getTables() {
        
        Vector tmp = new Vector();
        Enumeration cursor = tables.keys();
        while(cursor.hasMoreElements()){
            tmp.add(cursor.nextElement());
        }
        return tmp;
    }

    /**
      Method that registers an SQLTable into the system table space.
      @param table an SQLTable instance to be registered.
      @param name is the assigned symbolic name for the table.
    */

    public void registerTable(SQLTable table, String name)  {

        tables.put(name.toUpperCase(), table);
        table.setName(name);
        table.setTableSpace(this);
    }

    /**
      Method that registers a HashIndex into the system table space.
      @param index a HashIndex instance to be registered.
      @param name is the assigned symbolic name for the hash index.
    */

    public void registerHashIndex(HashIndex index, String name)  throws Exception {

        if(getHashIndex(name)!=null) {
            throw new Exception(messages[22]+name+messages[21]);
        }
        hashIndexes.put(name.toUpperCase(), index);
    }

    /**
      Method that retrieves a HashIndex from the system table space.
      @param name is the assigned index name.
      @return index - the reference to the HashIndex.
    */

    public HashIndex getHashIndex(String name)  {
        Object cur = hashIndexes.get(name.toUpperCase());
        if (cur!=null) {
            return (HashIndex)cur;
        }
        else {
            return null;
        }
    }


    /**
      Method that registers a system function that is running on the
      - system table space.
      @param name is the assigned symbolic name for the function
      @param className is the assigned className of the implmentation for the
      function.
    */

    public static void registerFunction(String name, String className) throws Exception {

        if(functions.containsKey(name.toUpperCase())){
           throw new Exception(messages[16]+name+messages[15]);
        }
        
        int pos = className.lastIndexOf(".");
        
        if(pos<0){
           throw new Exception(messages[17]+className+"");
        }
        
        String pname = className.substring(0,pos);
        try{
            Class.forName(pname);
        }
        catch(ClassNotFoundException cnf){	    
            throw new Exception(messages[18]+className+messages[14]+pname+messages[19]);
        }

        functions.put(name.toUpperCase(), className);
    }

    /**
      Method that binds an SQLTableListener instance to an active SQLTable.
      @param listener is an instance of an SQLTableListener.
      @param name is the symbolic  table reference.
    */
    public void addSQLTableListener(String name, SQLTableListener listener) throws Exception {
        SQLTable table = getTable(name);
        if (table == null) {
            throw new Exception(messages[5]+name+messages[4]);
        }
        table.addSQLTableListener(listener);
    }

    /**
      Method that unbinds an SQLTableListener instance from an active SQLTable.
      @param listener is an instance of an SQLTableListener.
      @param name is the symbolic  table reference.
    */
    public void removeSQLTableListener(String name, SQLTableListener listener) throws Exception {
        SQLTable table = getTable(name);
        if (table == null) {
            throw new Exception(messages[5]+name+messages[4]);
        }
        table.removeSQLTableListener(listener);
    }

    /**
      Method that drops a table from the system table space.
      @param  name is the assigned table name.
    */
    public void dropTable(String name) throws Exception {
        try {

            SQLTable cur = (SQLTable)tables.get(name.toUpperCase());
            if (cur != null) {
                cur.clear();
            }
            tables.remove(name.toUpperCase());

        }
        catch (Exception ex) {
            throw new SQLEngineException(messages[7]+name+"");
        }

    }
    /**
      Method that drops a hash index from the system table space.
      @param  name is the assigned index name.
    */
    public void dropHashIndex(String name) throws Exception {
        try {

            hashIndexes.remove(name.toUpperCase());

        }
        catch (Exception ex) {
            throw new SQLEngineException(messages[12]+name+"");
        }
    }


    /**
      Method that drops a list of hash indexes for a table from the system table space
      @param  tableName is the table name that is the parent for the indexes.
    */
    public void dropHashIndexesByTableName(String tableName) throws Exception {
        try {

            Vector indexNames = new Vector();
            Enumeration cursor = hashIndexes.keys();
            while (cursor.hasMoreElements()) {
                 String cur = (String)cursor.nextElement();
                 HashIndex index = (HashIndex)hashIndexes.get(cur);
                 if(index.getTableName().equalsIgnoreCase(tableName)){
                     indexNames.add(cur);
                 }
            }

            for (int i = 0; i < indexNames.size(); i++) {

                hashIndexes.remove(indexNames.get(i));
            }

        }
        catch (Exception ex) {
            throw new SQLEngineException(messages[2]+tableName+"");
        }

    }


    /**
      Method that executes an SQLEngine SQL query statement and returns an
      SQLTable instance that represents the result table.
      @param sql is a prepared SQL query instance.
      @return table is a reference to the SQLTable instance.
    */

    public SQLTable executeQuery(SQL sql) throws Exception {
        return sql.execute(this);
    }

    /**
      Method that executes an SQLEngine SQL query statement and returns an
      SQLTable instance that represents the result table.
      @param sql is the SQL query as a string.
      @return table is a reference to the SQLTable instance.
    */

    public SQLTable executeQuery(String sql) throws Exception {
        return executeQuery(sql, null);
    }

    /**
      Method that executes an SQLEngine SQL query statement and returns an
      SQLTable instance that represents the result table.
      @param sql is the SQL query as a string.
      @param parameters is a hashtable of query parameters.
      @return table is a reference to the SQLTable instance.
    */
    public SQLTable executeQuery(String sql, Hashtable parameters) throws Exception {
        return prepareQuery(sql, parameters).execute(this);
    }


    /**
      Method that executes an SQLEngine SQL update statement and returns an
      int that represents the row count for the operation.
      @param dml is a dml statement instance that implements an update
      statement.
      @return the row count for the operation.
    */
    public int executeUpdate(DML dml) throws Exception {
        dml.execute(this);
        return (this.getRowProcessedCount());
    }

    /**
      Method that executes an SQLEngine SQL update statement and returns an
      int that represents the row count for the operation.
      @param sql is the SQL statement as a string.
      @return the row count for the operation.
    */

    public int executeUpdate(String sql) throws Exception {
        return executeUpdate(sql, null);
    }

    /**
      Method that executes an SQLEngine SQL update statement and returns an
      int that represents the row count for the operation.
      @param sql is the SQL statement as a string.
      @param parameters is a hashtable of update parameters.
      @return the row count for the operation.
    */
    public int executeUpdate(String sql, Hashtable parameters) throws Exception {
        DML dml = prepareUpdate(sql, parameters);
        dml.execute(this);
        return (this.getRowProcessedCount());

    }


    /**
      Method that executes a set of SQLEngine SQL statements. The return
      value is the result of the last query statement. All valid SQL
      statements are executed in order.
      @param script is the delimited script of SQL statements.
      @return table is a reference to the SQLTable instance.
    */
    public SQLTable execute(String script) throws Exception {

        StringTokenizer tokenizer = new StringTokenizer(script, ";");
        String token;
        DML dml;
        SQL sql;
        SQLTable table = null;

        if (tokenizer.countTokens() == 0) {
            throw new SQLEngineException(messages[9]);
        }

        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            if ((token.trim().length() == 0) || (messages[11].length() > 0 && token.trim().startsWith(messages[11]))) {
                continue;
            }
            DMLParser parser = new DMLParser(token);
            parser.parse();
            int statementType = parser.getStatementType();
            if (statementType == 0) {
                sql = parser.getQuery();
                table = executeQuery(sql);
            }
            else if (statementType == 1) {
                dml = parser.getUpdate();
                executeUpdate(dml);
            }
            else {
                throw new SQLEngineException(messages[10]);
            }
        }
        return table;

    }


    //******************************************************************************
    //public utility methods
    //******************************************************************************

    /**
      Method that creates a reusable query statement.
      @param sql is the sql query string to parse.
      @return query is a reference to the SQL instance.
    */
    public static SQL prepareQuery(String sql) throws Exception {
        return prepareQuery(sql, null);
    }

    /**
      Method that creates a reusable query statement.
      @param sql is the sql query string to parse.
      @param parameters is a hashtable containing the query 
      parameter names and types.
      @return query is a reference to the SQL instance.
    */
    public static SQL prepareQuery(String sql, Hashtable parameters) throws Exception {
        DMLParser parser = new DMLParser(sql, parameters);
        parser.parse();
        if (parser.getStatementType() == 0) {
            return parser.getQuery();
        }
        else {
            throw new SQLEngineException(messages[3]);
        }
    }


    /**
      Method that creates a reusable DML statement.
      @param sql is the sql dml string to parse.
      @return dml is a reference to the DML instance.
    */
    public static DML prepareUpdate(String sql) throws Exception {
        return prepareUpdate(sql, null);
    }

    /**
      Method that creates a reusable DML statement.
      @param sql is the sql dml string to parse.
      @param parameters is a hashtable containing the query 
      parameter names and types.
      @return dml is a reference to the DML instance.
    */
    public static DML prepareUpdate(String sql, Hashtable parameters) throws Exception {
        DMLParser parser = new DMLParser(sql, parameters);
        parser.parse();
        if (parser.getStatementType() == 1) {
            return parser.getUpdate();
        }
        else {
            throw new SQLEngineException(messages[13]);
        }
    }

    /**
      Method that retrieves the class instance of an SQLEngine registered
      catalog function.
      @param name the name of the function.
      @return implementation an SQLEngine functon implementation.
    */
    static Class getFunctionClass(String name) throws Exception {

        Object cur = functions.get(name.toUpperCase());
        if (cur == null) {
            throw new Exception(messages[1]+name+messages[0]);
        }
        else {
            return Class.forName((String)cur);
        }

    }
    /**
      Method that retrieves the class instance of an SQLEngine registered
      catalog function, or its class name if the class cannot be loaded.
      @param name the name of the function.
      @return implementation an SQLEngine functon class or class name.
    */
    static Object getFunction(String name) throws Exception {

        Object cur = functions.get(name.toUpperCase());
        if (cur == null) {
            throw new Exception(messages[1]+name+messages[6]);
        }
        else {
            Object klass;
            try {
                klass =  Class.forName((String)cur);
            }
            catch(Exception ex) {
                klass = cur;
            }
            return klass;
        }

    }

    /**
      Method that retrieves the names of all registered
      catalog functions
      @return names the registered function names.
    */
    static String[] getFunctionNames() {
        String[] names = new String[functions.size()];
        Enumeration cursor = functions.keys();
        int i = 0;
        while (cursor.hasMoreElements()) {
            names[i] = (String)cursor.nextElement();
            i++;
        }
        return names;
    }
    
    public static boolean isMemoryMode(){
       return (mode==MEMORY_MODE);
    }
    
    public static boolean isSwapMode(){
       return (mode==SWAP_MODE);
    }
    
    public static void setMemoryMode(){
      mode=MEMORY_MODE;
    }
    
    public static void setSwapMode(){
      mode=SWAP_MODE;
    }
    
        private static char[] toKeyedChars(String value){
            
            char[] charArray= value.toCharArray();
            //single character strings get an extra xor on the first char
            if(charArray.length==1){
                charArray[0]^='X';
            }
            return charArray;
        }
        
        private static String fromKeyedChars(char[] value){
            
            char[] charArray=value;
            int m=charArray.length;
            //xor each char with a rotating five-value key
            for(int i=0;i<m;i++){
                
                char fcs='X';
                switch(i%5){
                    case 0:{  fcs='\u0002';  } break; 
                    case 1:{  fcs='H';  } break; 
                    case 2:{  fcs='Y';  } break; 
                    case 3:{  fcs='0';  } break; 
                    default:
                        fcs='X';
                }
                
                charArray[i]^=fcs;
  
            }
            
            return (new String(charArray)).intern();

        }    
}
