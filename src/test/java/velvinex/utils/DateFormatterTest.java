/*
 * Checks that a DateFormatter built from a semicolon-separated pattern list, with stray spaces,
 * parses one date written in each pattern, and that unparseable text raises an exception naming
 * it.
 */
package velvinex.utils;

import static org.junit.Assert.*;

import java.util.GregorianCalendar;
import org.junit.Test;

public class DateFormatterTest {

  @Test
  public void parsesEachFormatAndNamesAnUnknownDate() throws Exception {
    DateFormatter f = new DateFormatter("dd.MM.yyyy; yyyy-MM-dd ;MM/dd/yyyy");
    String[] dates = {"04.03.2021", "2021-03-04", "03/04/2021"};
    for (int i = 0; i < dates.length; i++) {
      // Calendar months count from zero, so 2 is March. All three strings mean 4 March 2021.
      assertEquals(new GregorianCalendar(2021, 2, 4).getTime(),
                   f.parseDate(dates[i]));
    }
    try {
      f.parseDate("no date");
      fail();
    }
    catch (Exception ex) {
      assertTrue(ex.getMessage().contains("no date"));
    }
  }
}
