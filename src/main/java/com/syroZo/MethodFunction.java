/*
 * An expression node that, when constructed, gathers every public static method of the named class
 * with the right name and number of parameters. Each exec evaluates the arguments, then tries
 * those methods in turn until one accepts the argument objects. The result becomes a Value and,
 * like other nodes, is combined with the rest of the chain through operator and nextOperand.
 */
package com.syroZo;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
  A function registered as "package.Class.method": calls that public static
  method with the objects of its arguments and wraps the result in a Value.
*/
class MethodFunction extends Expression {
  String name;
  String alias;
  String method;
  Vector args;
  /**
   * Candidate overloads, kept in the order getMethods returned them; the first one that accepts
   * the arguments is used.
   */
  Vector methods = new Vector();

  MethodFunction(String name, String method, Vector args) throws Exception {
    this.name = name;
    this.alias = name;
    this.method = method;
    this.args = args;
    // The last dot separates the class from the method name; example: java.lang.Math.abs with one
    // argument keeps every public static abs that takes one parameter.
    int pos = method.lastIndexOf( '.' );
    Method[] m = Class.forName( method.substring( 0, pos ) ).getMethods();
    for ( int i = 0; i < m.length; i++ ){
      if ( Modifier.isStatic( m[i].getModifiers() ) &&
           m[i].getName().equals( method.substring( pos + 1 ) ) &&
           m[i].getParameterTypes().length == args.size() ){
        methods.add( m[i] );
      }
    }
    if ( methods.isEmpty() ){
      // At least one candidate must exist, so a bad function is rejected when it is parsed rather
      // than when it runs.
      throw new SQLEngineException( messages[0] + method + messages[1] + args.size() + messages[2] );
    }
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String a) {
    alias = a;
  }

  /**
   * Reset must also reach the arguments, because the base class covers only insideFunc and the
   * chain.
   */
  public void reset() {
    for ( int i = 0; i < args.size(); i++ ){
      ((Expression)args.get( i )).reset();
    }
    super.reset();
  }

  /**
   * Gathers nodes from the rest of the chain and from every argument, but reports nothing for this
   * node itself.
   */
  Vector collectNodes(int searchType) {
    Vector nodeList = nextOperand != null ? nextOperand.collectNodes( searchType ) : new Vector();
    for ( int i = 0; i < args.size(); i++ ){
      nodeList.addAll( ((Expression)args.get( i )).collectNodes( searchType ) );
    }
    return nodeList;
  }

  public Value exec(SQLTable table, Record record) throws Exception {
    Object[] objects = new Object[args.size()];
    for ( int i = 0; i < objects.length; i++ ){
      Value value = ((Expression)args.get( i )).exec( table, record );
      // SQL NULL is passed as Java null, so a method with a primitive parameter rejects it and the
      // next overload is tried.
      objects[i] = value.isNull() ? null : value.getObject();
    }
    // this marks that no call has succeeded yet, because null is a valid result from a method.
    Object result = this;
    for ( int i = 0; result == this && i < methods.size(); i++ ){
      try{
        // Only IllegalArgumentException moves on to the next overload; an exception thrown inside
        // the method arrives as InvocationTargetException and ends exec.
        result = ((Method)methods.get( i )).invoke( null, objects );
      }
      catch ( IllegalArgumentException ex ){
        // arguments do not fit this overload
      }
    }
    if ( result == this ){
      throw new SQLEngineException( messages[3] + method + messages[4] + java.util.Arrays.asList( objects ) );
    }
    // A null result becomes a null Value of type 0.
    Value retValue = result == null ? Value.createNullValue( 0 ) : new Value( result );
    if ( nextOperand != null ){
      retValue = Value.execInstr( retValue, nextOperand.exec( table, record ), operator );
    }
    return retValue;
  }

  private static String[] messages = {
      "No public static method ",
      " taking ",
      " arguments",
      "Cannot call ",
      " with "};
}
