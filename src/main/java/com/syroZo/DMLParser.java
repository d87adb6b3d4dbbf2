/*
 * Turns one SQL string into either a query (SQL) or an update (DML) by recursive descent. parse
 * first splits the whole string with TOKEN and records where each token starts, for error
 * messages, and then walks the tokens with pos through peek, is and need. After parse,
 * getStatementType tells which getter holds the result: 0 for getQuery, 1 for getUpdate, and -1 if
 * parse has not run. Column references found while parsing a query are collected in refs and
 * passed to SQL, so that SQL can check them against the tables.
 */
package com.syroZo;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velvinex.database.types.MemoType;

/**
  Parses one SQL statement:
  <pre>
  statement := query | CREATE TABLE name ( '(' coldef {',' coldef} ')' | AS query )
  query     := SELECT item {',' item} FROM name [JOIN name ON colref '=' colref]
  item      := expr [AS name]
  expr      := term {('+'|'-'|'*'|'/') term}
  term      := integer | decimal | 'string' | :param | colref
             | (AVG|COUNT|MAX|DISTINCT) '(' expr ')' | name '(' expr {',' expr} ')'
  colref    := name ['.' name]
  coldef    := name type ['(' n [',' n] ')']
  </pre>
*/
public class DMLParser {
  /**
   * The alternatives are tried in order: a quoted run with no inner quote, an integer or decimal,
   * a word with an optional ':' in front, or any single non-space character; example: a.b+1.5
   * gives a, ., b, + and 1.5.
   */
  private static final Pattern TOKEN = Pattern.compile( "'[^']*'|\\d+(\\.\\d+)?|:?\\w+|\\S" );
  /**
   * An index into TYPES below 6 is the column kind itself, while BOOLEAN and LONGVARCHAR, at 6 and
   * 7, become kind 11 with a column class.
   */
  private static final String[] TYPES = {
      "VARCHAR", "INTEGER", "BIGINT", "FLOAT", "DOUBLE", "TIMESTAMP", "BOOLEAN", "LONGVARCHAR"};
  /**
   * The order matters, because term maps the index found here to the AVG, COUNT, MAX and DISTINCT
   * cases of its switch.
   */
  private static final String[] FUNCTIONS = {"AVG", "COUNT", "MAX", "DISTINCT"};

  private String sql;
  private Hashtable parameters;
  /**
   * tokens and offsets are parallel lists, so offsets.get(pos) is where tokens.get(pos) starts in
   * sql.
   */
  private Vector tokens = new Vector();
  private Vector offsets = new Vector();
  /**
   * Index of the next unread token; it only ever moves forward.
   */
  private int pos = 0;
  private Vector refs;
  private int statementType = -1;
  private SQL query = null;
  private DML update = null;

  public DMLParser(String sql) {
    this( sql, null );
  }

  public DMLParser(String sql, Hashtable parameters) {
    this.sql = sql;
    this.parameters = parameters;
  }

  public void parse() throws Exception {
    Matcher m = TOKEN.matcher( sql );
    while ( m.find() ){
      tokens.add( m.group() );
      offsets.add( new Integer( m.start() ) );
    }
    if ( is( "CREATE" ) ){
      need( "TABLE" );
      String name = name( messages[7] );
      if ( is( "AS" ) ){
        update = new CreateTableAs( name, query() );
      }
      else{
        need( "(" );
        Columns columns = new Columns();
        do{
          Column column = new Column( name( messages[8] ) );
          int type = 0;
          // peek returns an empty string past the end, which matches no type name and so leads to
          // the error below.
          while ( type < TYPES.length && !TYPES[type].equalsIgnoreCase( peek() ) ){
            type++;
          }
          if ( type == TYPES.length ){
            throw error( messages[9] );
          }
          // The type token is consumed only after it has been found, so an error message still
          // shows the token that was not understood and its offset.
          pos++;
          // Example: DOUBLE is index 4 and gives kind 4; BOOLEAN is index 6 and gives kind 11 with
          // Boolean.class.
          column.setKind( type < 6 ? type : 11 );
          if ( type > 5 ){
            column.setColumnClass( type == 6 ? Boolean.class : MemoType.class );
          }
          // Example: VARCHAR(20) sets the length to 20, and DOUBLE(10,2) sets the length to 10 and
          // the decimal count to 2.
          if ( is( "(" ) ){
            column.setLength( number() );
            if ( is( "," ) ){
              column.setDecimalCount( number() );
            }
            need( ")" );
          }
          columns.add( column );
        }
        while ( is( "," ) );
        need( ")" );
        update = new CreateTable( name, columns );
      }
      statementType = 1;
    }
    else{
      query = query();
      statementType = 0;
    }
    // Any token left over is an error, even when everything before it parsed correctly.
    if ( pos < tokens.size() ){
      throw error( messages[10] );
    }
  }

  public int getStatementType() {
    return statementType;
  }

  public SQL getQuery() {
    return query;
  }

  public DML getUpdate() {
    return update;
  }

  private SQL query() throws Exception {
    need( "SELECT" );
    Vector items = new Vector();
    // refs is started again for each query, so each query collects only its own column references.
    refs = new Vector();
    do{
      Expression item = expr();
      if ( is( "AS" ) ){
        item.setAlias( name( messages[11] ) );
      }
      items.add( item );
    }
    while ( is( "," ) );
    need( "FROM" );
    String table = name( messages[7] );
    String join = null;
    ColumnPair pair = null;
    if ( is( "JOIN" ) ){
      join = name( messages[7] );
      need( "ON" );
      Column left = colref( name( messages[8] ) );
      need( "=" );
      // The ON columns are not added to refs; SQL checks them separately through pair.
      pair = new ColumnPair( left, colref( name( messages[8] ) ) );
    }
    return new SQL( items, table, join, pair, refs );
  }

  /**
   * Builds a flat chain in the order the operators appear, with no grouping by precedence: each
   * term's operator and nextOperand lead to the next term.
   */
  private Expression expr() throws Exception {
    Expression first = term();
    Expression last = first;
    int op;
    while ( peek().length() == 1 && ( op = "+-*/".indexOf( peek() ) + 2 ) > 1 ){
      pos++;
      last.operator = op;
      last.nextOperand = term();
      last = last.nextOperand;
    }
    return first;
  }

  private Expression term() throws Exception {
    String t = peek();
    // A length above 1 means both quotes are present, because a lone quote comes out of TOKEN as a
    // one-character token.
    if ( t.length() > 1 && t.charAt( 0 ) == '\'' ){
      pos++;
      return new Literal( t.substring( 1, t.length() - 1 ) );
    }
    if ( t.length() > 0 && Character.isDigit( t.charAt( 0 ) ) ){
      pos++;
      // A decimal point makes a double; otherwise the number becomes an int when it fits and a
      // long when it does not, so 3000000000 gives a long.
      if ( t.indexOf( '.' ) > 0 ){
        return new Literal( Double.parseDouble( t ) );
      }
      long l = Long.parseLong( t );
      return l == (int)l ? new Literal( (int)l ) : new Literal( l );
    }
    if ( t.startsWith( ":" ) ){
      // The parameter is looked up without its colon; a missing map and a null entry both end in
      // an error that names the parameter and its offset.
      Object value = parameters == null ? null : parameters.get( t.substring( 1 ) );
      if ( value == null ){
        throw new SQLEngineException( messages[4] + t + messages[2] + offsets.get( pos ) );
      }
      pos++;
      return new Literal( new Value( value ) );
    }
    // Saves the position so that an unknown-function error points at the function's name, not at
    // the end of its arguments.
    int at = pos;
    String name = name( messages[5] );
    if ( !is( "(" ) ){
      Column column = colref( name );
      refs.add( column );
      return new ColumnReference( column );
    }
    // Searches FUNCTIONS from the end, so f ends at -1 for any name that is not built in.
    int f = FUNCTIONS.length - 1;
    while ( f >= 0 && !FUNCTIONS[f].equalsIgnoreCase( name ) ){
      f--;
    }
    Vector args = new Vector();
    do{
      args.add( expr() );
    }
    while ( f < 0 && is( "," ) );
    need( ")" );
    Expression arg = (Expression)args.get( 0 );
    switch ( f ){
      case 0:
        return new AverageFunction( arg );
      case 1:
        return new CountFunction( arg );
      case 2:
        return new MaxFunction( arg );
      case 3:
        return new DistinctFunction( arg );
      default:
        break;
    }
    Object function;
    try{
      // getFunction's result is either a Class, built through its single-Expression constructor
      // with only the first argument, or a String naming a static method, called through
      // MethodFunction with all arguments; any exception from the lookup is reported as an unknown
      // function.
      function = Catalog.getFunction( name );
    }
    catch ( Exception ex ){
      throw new SQLEngineException( messages[6] + name + messages[2] + offsets.get( at ) );
    }
    if ( function instanceof Class ){
      return (Expression)((Class)function).getDeclaredConstructor( new Class[] {Expression.class} ).
          newInstance( new Object[] {arg} );
    }
    return new MethodFunction( name, (String)function, args );
  }

  /**
   * Called after the first name has been read; a '.' that follows turns that name into the table
   * qualifier of the next name.
   */
  private Column colref(String name) throws Exception {
    if ( !is( "." ) ){
      return new Column( name );
    }
    Column column = new Column( name( messages[8] ) );
    column.setTableName( name );
    return column;
  }

  private String name(String what) throws Exception {
    String t = peek();
    // A name must start with a letter or an underscore, so numbers, quoted strings, symbols and
    // the end of input are all rejected, and the message says what was expected.
    if ( t.length() == 0 || !( Character.isLetter( t.charAt( 0 ) ) || t.charAt( 0 ) == '_' ) ){
      throw error( what );
    }
    pos++;
    return t;
  }

  private int number() throws Exception {
    String t = peek();
    if ( !t.matches( "\\d+" ) ){
      throw error( messages[12] );
    }
    pos++;
    return Integer.parseInt( t );
  }

  /**
   * Returns an empty string past the end, so callers can test tokens without checking bounds.
   */
  private String peek() {
    return pos < tokens.size() ? (String)tokens.get( pos ) : "";
  }

  /**
   * Matches regardless of case and consumes the token only when it matches.
   */
  private boolean is(String word) {
    if ( peek().equalsIgnoreCase( word ) ){
      pos++;
      return true;
    }
    return false;
  }

  private void need(String word) throws Exception {
    if ( !is( word ) ){
      throw error( word );
    }
  }

  /**
   * The message is the prefix, then what was expected, then either the token found and its offset
   * or a note that the statement ended.
   */
  private SQLEngineException error(String what) {
    return new SQLEngineException( messages[0] + what + ( pos < tokens.size() ?
        messages[1] + peek() + messages[2] + offsets.get( pos ) : messages[3] ) );
  }

  private static String[] messages = {
      "SQL syntax error: expected ",
      " but found ",
      " at position ",
      " but the statement ends",
      "Missing parameter ",
      "a value, parameter, column or function",
      "Unknown function ",
      "a table name",
      "a column name",
      "a column type",
      "the end of the statement",
      "an alias",
      "a number"};
}
