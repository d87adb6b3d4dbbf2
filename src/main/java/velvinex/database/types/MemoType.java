/*
 * Wraps the text of a memo value; toString returns that text itself, so it may be null.
 */
package velvinex.database.types;

/**
 * Wert eines Memo-Feldes (<code>LONGVARCHAR</code>).
 */
public class MemoType
{
   private String text;


   public MemoType(String text)
   {
      this.text = text;
   }


   public String getText()
   {
      return text;
   }


   public String toString()
   {
      return text;
   }
}
