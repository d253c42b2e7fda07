/*
 * Passed to BitmapImage when loading by name: loadImage turns scaling on and loadImageCached turns
 * it off.
 */
package graphics;

public enum AutoScaleMode {
  AUTO_SCALE_ENABLED,
  AUTO_SCALE_DISABLED;
}
