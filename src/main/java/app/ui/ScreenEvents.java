/*
 * Callback set for starting, stopping and refreshing a screen.
 */
package app.ui;

public interface ScreenEvents {
   void onStart();

   void onStop();

   void onRefresh();
}
