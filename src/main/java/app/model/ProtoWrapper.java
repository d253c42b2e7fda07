/*
 * Typed access to numbered fields of a step message: each setter writes one field and each getter
 * reads one through TagIo or the message. The location is held only in this object. The index is
 * cached, and setMessage resets that cache. Note access depends on
 * NavSettings.isNavigationAllowed.
 */
package app.model;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.geo.GeoPoint;

public class ProtoWrapper {
  /**
   * Stored only here and never written into the message.
   */
  private GeoPoint location;
  private ProtoMessage message;
  /**
   * Cached copy of field 5; -1 means it has not been read yet.
   */
  private int index;
  
  public ProtoWrapper() {
    index = -1;
    message = new ProtoMessage(
        DescriptorRegistry.stepDescriptor);
  }
  
  public ProtoMessage getMessage() {
    return message;
  }
  public void setPriority(int reason) {
    message.setInt(3, reason);
  }
  public void setTimestamp(long timestamp) {
    message.setLong(12, timestamp);
  }
  public void setLocation(GeoPoint latLng) {
    this.location = latLng;
  }
  public void setMessage(ProtoMessage message) {
    // The cache is reset so getIndex reads the new message's field 5.
    this.index = -1;
    this.message = message;
  }
  public void setName(String name) {
    message.setString(6, name);
  }
  public String getText() {
    return TagIo.getString(
        message, 7);
  }
  public void setMode(int driving) {
    message.setInt(4, driving);
  }
  public ProtoMessage getExtras() {
    return message.getMessage(9);
  }
  public void setIndex(int index) {
    this.index = index;
    // Updates the cache and field 5 together so they agree.
    message.setInt(5, index);
  }
  public String getName() {
    return TagIo.getString(message, 6);
  }
  
  public void setState(int mode) {
    message.setInt(1, mode);
  }
  public ProtoMessage getDetails() {
    return message.getMessage(8);
  }
  public boolean isEnabled() {
    return message.has(10);
  }
  
  public int getCount() {
    return message.getInt(10);
  }
  public String getTag() {
    return TagIo.getString(message, 11);
  }
  public int getPriority() {
    return TagIo.getInt(message, 3);
  }
  
  public boolean hasMode() {
    return message.has(4);
  }
  
  public int getMode() {
    return TagIo.getInt(message, 4);
  }
  public long getTimestamp() {
    return TagIo.getLong(message, 12);
  }
  public String getSource() {
    return TagIo.getString(
        message, 13);
  }
  
  public int getIndex() {
    // Loads field 5 on first use; a stored value of -1 is reread on every call.
    if (index == -1) {
      index = 
          TagIo.getInt(message, 5);
    }
    return index;
  }
  public boolean isLocked() {
    return message.getBool(14);
  }
  public String getAddress() {
    return TagIo.getString(
        message, 2);
  }
  
  public int getState() {
    return TagIo.getInt(message, 1);
  }
  
  public int getDistance() {
    // The long is cast to int, so values outside the int range lose their high bits.
    return (int) TagIo.getLongOrMissing(
        message, 15);
  }
  public String getNote() {
    // When navigation is not allowed the note is hidden: getNote returns null and hasNote returns
    // false.
    return NavSettings.isNavigationAllowed() ? 
        message.getString(16) : null;
  }
  public boolean hasNote() {
    return NavSettings.isNavigationAllowed() && 
        message.has(16);
  }
}
