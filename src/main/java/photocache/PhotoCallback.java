/*
 * Reports each saved photo, overall completion or a failure of a disk save.
 */
package photocache;

interface PhotoCallback {
  
  void onComplete();

  void onPhoto(CachedPhoto photo);

  void onError();
}
