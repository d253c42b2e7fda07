/*
 * Holds a byte array together with the name of its text encoding.
 */
package app.ui3;

public class HelpContent
{
  public final byte[] data;
  public final String encoding;
  
  public HelpContent(byte[] paramArrayOfByte, String paramString)
  {
    this.data = paramArrayOfByte;
    this.encoding = paramString;
  }
}
