package ui.dialog;

import app.map.MapView;

/**
 * Callbacks for the stages of a voice search: start, ready, results, failure, end, cancel and
 * stop.
 */
public interface VoiceSearchListener {
   void onStart();


   void onFailure(ChoiceListener failure);


   void onResults(MapView results);


   void onEnd();


   void onCancel();


   void onReady();


   void onStop();
}
