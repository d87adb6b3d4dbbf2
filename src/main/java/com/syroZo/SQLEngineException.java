/*
 * The checked exception thrown by the parser, queries and values, carrying a readable message.
 */
package com.syroZo;

/**
  An error of the SQL engine: its message says what went wrong and where.
*/
public class SQLEngineException extends Exception {
  public SQLEngineException(String message) {
    super(message);
  }
}
