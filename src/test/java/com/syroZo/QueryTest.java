/*
 * Exercises the SQL engine through Catalog. tables() creates EMP and DEPT with a few rows, and
 * each test compares the output of dump with expected text. error() turns an expected failure into
 * its message, and p() builds named parameter tables.
 */
package com.syroZo;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class QueryTest {
  /**
   * JUnit creates a new instance for each test, so every test gets a fresh Catalog filled by
   * tables().
   */
  Catalog c = new Catalog();

  /**
   * Takes keys and values alternately; an odd count throws an index out of bounds error.
   */
  static Hashtable p(Object... kv) {
    Hashtable h = new Hashtable();
    for (int i = 0; i < kv.length; i += 2) {
      h.put(kv[i], kv[i + 1]);
    }
    return h;
  }

  // column names and kinds, then the rows
  static String dump(SQLTable t) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < t.getColumns().size(); i++) {
      s.append(t.getColumns().get(i).getName() + ":" + t.getColumns().get(i).getKind() + " ");
    }
    t.beforeFirst();
    while (t.hasNext()) {
      s.append(Arrays.asList(t.next().getRecordObjects()));
    }
    return s.toString();
  }

  /**
   * Returns the message of the exception the query must raise; the return after fail is there only
   * for the compiler.
   */
  String error(String sql, Hashtable parameters) {
    try {
      c.executeQuery(sql, parameters);
    }
    catch (Exception e) {
      return e.getMessage();
    }
    fail(sql);
    return null;
  }

  @Before
  public void tables() throws Exception {
    c.executeUpdate("CREATE TABLE emp (id INTEGER, name VARCHAR(20), dept INTEGER, pay DOUBLE(8,2))");
    SQLTable emp = c.getTable("EMP");
    emp.insert(new Object[] {1, "ann", 10, 3.5});
    emp.insert(new Object[] {2, "bob", 20, 2.0});
    // cid's pay is NULL, and DEPT below has 10 and 30 but not bob's 20.
    emp.insert(new Object[] {3, "cid", 10, NullValue.getNullValue()});
    c.executeUpdate("CREATE TABLE dept (dno INTEGER, name VARCHAR)");
    c.getTable("DEPT").insert(new Object[] {10, "dev"});
    c.getTable("DEPT").insert(new Object[] {30, "ops"});
  }

  @Test
  public void computesItemsPerRow() throws Exception {
    // For ann: 1.0/2 = 0.5, 1 - 0.5 = 0.5, 2 + 0.5 = 2.5 and 3.5 * 2.5 = 8.75; cid's NULL pay
    // makes x NULL.
    SQLTable r = c.executeQuery("select name, EMP.pay AS p, pay * :k + id - :d / :k AS x, id + :k AS n FROM emp",
                                p("k", 2, "d", 1.0));
    // the chain evaluates in source order: pay * (k + (id - (d / k)))
    assertEquals("name:0 p:4 x:4 n:1 [ann, 3.5, 8.75, 3][bob, 2.0, 7.0, 4][cid, NULL, NULL, 5]", dump(r));
    // Length 20 comes from VARCHAR(20) and 2 decimals from DOUBLE(8,2); the alias p keeps both.
    assertEquals(20, r.getColumns().get(0).getLength());
    assertEquals(2, r.getColumns().get(1).getDecimalCount());
  }

  @Test
  public void aggregatesGiveOneRowAndDistinctDropsRepeats() throws Exception {
    // AVG skips the NULL pay: (3.5 + 2.0) / 2 = 2.75. The kinds show 4 for doubles, 1 for integers
    // and 0 for strings.
    assertEquals("AVG:4 COUNT:1 m:0 [2.75, 3, cid]",
                 dump(c.executeQuery("SELECT AVG(pay), COUNT(id), MAX(name) AS m FROM emp")));
    c.executeUpdate("CREATE TABLE e (a INTEGER)");
    // On an empty table COUNT still yields one row holding 0.
    assertEquals("n:1 [0]", dump(c.executeQuery("SELECT COUNT(a) AS n FROM e")));
    assertEquals("DISTINCT:1 [10][20]", dump(c.executeQuery("SELECT DISTINCT(dept) FROM emp")));
  }

  @Test
  public void joinsMatchingRows() throws Exception {
    // The unqualified dept is EMP's column. bob's 20 has no match and is dropped, and ops has no
    // employee.
    assertEquals("name:0 title:0 [ann, dev][cid, dev]",
                 dump(c.executeQuery("SELECT EMP.name, DEPT.name AS title FROM emp JOIN dept ON DEPT.dno = dept")));
    c.executeUpdate("CREATE TABLE orders (ono INTEGER, staffid BIGINT)");
    c.getTable("ORDERS").insert(new Object[] {100, 1L});
    c.getTable("ORDERS").insert(new Object[] {101, 3L});
    // BIGINT values 1L and 3L match INTEGER ids 1 and 3.
    assertEquals("ono:1 name:0 [100, ann][101, cid]", dump(c.executeQuery("SELECT ono, name FROM orders JOIN emp ON staffid = id")));
    assertTrue(error("SELECT id FROM emp JOIN dept ON name = dno", null).contains("Ambiguous join column name"));
    assertTrue(error("SELECT id FROM emp JOIN dept ON dept = nope", null).contains("Unknown join column nope"));
  }

  @Test
  public void preparedQueryRunsTwice() throws Exception {
    SQL q = Catalog.prepareQuery("SELECT COUNT(EMP.id) AS n FROM emp JOIN dept ON dept = dno");
    // A prepared SQL object can run again with the same result; ann and cid both match dept 10.
    assertEquals("n:1 [2]", dump(c.executeQuery(q)));
    assertEquals("n:1 [2]", dump(c.executeQuery(q)));
    assertEquals(2, q.getUsedTableNames().size());
    assertTrue(q.getUsedTableNames().contains("dept"));
    q = Catalog.prepareQuery("SELECT DISTINCT(dept) FROM emp");
    c.executeQuery(q);
    // A second run of DISTINCT still gives two rows, so no state carries over between runs.
    assertEquals(2, c.executeQuery(q).getRowCount());
  }

  @Test
  public void createsTables() throws Exception {
    assertEquals(0, c.executeUpdate("CREATE TABLE t (a VARCHAR(5), b INTEGER, c BIGINT, d FLOAT, "
                                    + "e DOUBLE(9,3), f TIMESTAMP, g BOOLEAN, h LONGVARCHAR)"));
    Columns t = c.getTable("T").getColumns();
    // Kind codes by type are VARCHAR 0, INTEGER 1, BIGINT 2, FLOAT 3, DOUBLE 4 and TIMESTAMP 5.
    // BOOLEAN and LONGVARCHAR share 11 and differ only in SQL type.
    assertEquals("a:0 b:1 c:2 d:3 e:4 f:5 g:11 h:11 ", dump(c.getTable("T")));
    assertEquals(5, t.get(0).getLength());
    assertEquals(3, t.get(4).getDecimalCount());
    assertEquals(Types.BOOLEAN, t.get(6).getSQLType());
    assertEquals(Types.LONGVARCHAR, t.get(7).getSQLType());
    // CREATE TABLE AS returns the number of rows copied while a plain CREATE returns 0, and
    // lower-case keywords are accepted.
    assertEquals(3, c.executeUpdate("create table x as select name FROM emp"));
    assertEquals("name:0 [ann][bob][cid]", dump(c.getTable("X")));
    DML dml = Catalog.prepareUpdate("CREATE TABLE y AS SELECT DISTINCT(dept) FROM emp");
    assertEquals(2, c.executeUpdate(dml));
    assertEquals(2, c.getTable("Y").getRowCount());
  }

  @Test
  public void runsScripts() throws Exception {
    // Statements are split at semicolons, and the result is that of the last SELECT, so the COUNT
    // result is discarded.
    SQLTable r = c.execute("CREATE TABLE s (a INTEGER); CREATE TABLE s2 AS SELECT a FROM s;"
                           + " SELECT COUNT(a) FROM s2; SELECT name FROM dept;");
    assertNotNull(c.getTable("S2"));
    assertEquals("name:0 [dev][ops]", dump(r));
  }

  @Test
  public void callsRegisteredStaticMethods() throws Exception {
    Catalog.registerFunction("QT_HEX", "java.lang.Integer.toHexString");
    Catalog.registerFunction("QT_SUM", "java.lang.Integer.sum");
    // Function names ignore case. toHexString(255) is ff, and sum gives 10 + 255 = 265 and 30 +
    // 255 = 285.
    assertEquals("h:0 QT_SUM:1 [ff, 265][ff, 285]",
                 dump(c.executeQuery("SELECT qt_hex(:n) AS h, QT_SUM(dno, :n) FROM dept", p("n", 255))));
    // Expected to be refused: reusing the name QT_HEX, a class with no method, an unqualified
    // class and a class that does not exist.
    String[] bad = {"QT_HEX", "java.lang.Integer.bitCount", "QT_A", "java.lang.Integer", "QT_B", "Integer",
                    "QT_C", "no.such.Type.m"};
    for (int i = 0; i < bad.length; i += 2) {
      try {
        Catalog.registerFunction(bad[i], bad[i + 1]);
        fail(bad[i + 1]);
      }
      catch (Exception expected) {
      }
    }
  }

  @Test
  public void refusesBadStatements() throws Exception {
    // Positions count from 0: "emp" starts at index 10 and ":zz" at index 7. The empty text
    // accepts any message, as long as executeQuery throws.
    String[] bad = {"SELECT id FROM nope", "Unknown table nope",
                    "SELECT EMP.nope FROM emp", "Unknown column EMP.nope",
                    "SELECT id emp", "expected FROM but found emp at position 10",
                    "SELECT id FROM emp JOIN", "expected a table name but the statement ends",
                    "SELECT :zz FROM emp", "Missing parameter :zz at position 7",
                    "SELECT AVG(name) FROM emp", "AVG needs a number",
                    "SELECT nofn(id) FROM emp", "Unknown function nofn",
                    "CREATE TABLE q (a INTEGER)", ""};
    for (int i = 0; i < bad.length; i += 2) {
      assertTrue(bad[i], error(bad[i], p("n", 1)).contains(bad[i + 1]));
    }
    try {
      Catalog.prepareUpdate("SELECT id FROM emp");
      fail();
    }
    catch (SQLEngineException expected) {
    }
  }
}
