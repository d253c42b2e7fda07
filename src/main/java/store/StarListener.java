/*
 * StarManager registers itself on its ItemStore through this url callback.
 */
package store;

public interface StarListener {
    void onStarChanged(String url);
}
