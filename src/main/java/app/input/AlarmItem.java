/*
 * Contract for a schedulable item with a priority and due date.
 */
package app.input;

import java.util.Date;

public interface AlarmItem {
  void clear();
  void setPriority(int priority);
  void setDueDate(Date date);
  Date getDueDate();
  int getPriority();
}
