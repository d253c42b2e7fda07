package app.chatlist;

import app.ui4.ComponentSpec;

/**
 * The compose block of a message screen: the user's avatar, the heading and name rows, the row of
 * the place written about, the optional toggle row (sections only, null for a thread), the send
 * row, and the state of the editor.
 */
public class HeaderModel {
  public final ComponentSpec avatar;
  public final ComponentSpec heading;
  public final ComponentSpec name;
  /** The place row; its action picks another place. */
  public final ComponentSpec place;
  /** The toggle row, or null for a thread's screen. */
  public final ComponentSpec toggle;
  public final ComponentSpec send;
  /** 0 for a section of threads, 1 for one thread. */
  public final int kind;
  /** True when the message can be edited. */
  public final boolean editable;
  /** The text typed so far. */
  public final String text;
  /** True when the screen was opened with the editor shown. */
  public final boolean opened;

  public HeaderModel(ComponentSpec avatar, ComponentSpec heading, ComponentSpec name,
      ComponentSpec place, ComponentSpec toggle, ComponentSpec send, int kind, boolean editable,
      String text, boolean opened) {
    this.avatar = avatar;
    this.heading = heading;
    this.name = name;
    this.place = place;
    this.toggle = toggle;
    this.send = send;
    this.kind = kind;
    this.editable = editable;
    this.text = text;
    this.opened = opened;
  }
}
