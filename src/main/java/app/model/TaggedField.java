/*
 * Holds a name, a type id and an optional payload read from a ProtoMessage's fields 1, 2 and 3.
 */
package app.model;

import app.tags.ProtoMessage;

public class TaggedField
{
  private String name;
  private byte[] payload;
  private int typeId;
  
  TaggedField(String name, int typeId, byte[] payload)
  {
    this.name = name;
    this.typeId = typeId;
    this.payload = payload;
  }
  
  public static TaggedField read(ProtoMessage message)
  {
    String str = message.getString(1);
    int i = message.getInt(2);
    // Without field 3 the payload is null, so callers must check for it.
    if (message.has(3)) {
      return new TaggedField(str, i, message.getBytes(3));
    }
    return new TaggedField(str, i, null);
  }
  
  public byte[] getPayload()
  {
    return payload;
  }
  
  public String getName()
  {
    return name;
  }
  
  public int getTypeId()
  {
    return typeId;
  }
}
