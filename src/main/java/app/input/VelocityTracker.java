/*
 * Estimates pointer velocity from up to eight recent MotionSamples kept in a ring buffer;
 * addSample maintains the buffer, and computeCurrentVelocity fills in the values that the getters
 * return.
 */
package app.input;

public class VelocityTracker {
  public VelocityTracker() {
    samples = new MotionSample[MAX_SIZE];
    size = head = 0;
  }

  private void accumulate(MotionSample first, MotionSample last, int dt) {
    int deltaX = last.getX() - first.getX();
    int deltaY = last.getY() - first.getY();
    // Zero on both axes marks a first result; later ones are averaged in, e.g. 1500 then 900 give
    // 1200.
    boolean firstPass = (velocityX == 0) && (velocityY == 0);
    // dt is in ms, so 1000 * 30 / 20 gives 1500 per second.
    velocityX += 1000 * deltaX / dt;
    velocityY += 1000 * deltaY / dt;
    if (!firstPass) {
      velocityX /= 2;
      velocityY /= 2;
    }
  }

  public void clear() {
    for (int i = 0; i < MAX_SIZE; i++) {
      samples[i] = null;
    }
    size = head = 0;
  }

  public void addSample(MotionSample sample) {
    // When full, head advances to drop the oldest sample.
    if (size == MAX_SIZE) {
      size--;
      head = (head + 1) % MAX_SIZE;
    }

    if (size > 0) {
      int lastIndex = (head + size - 1) % MAX_SIZE;
      long when = sample.getTime();
      long previous = samples[lastIndex].getTime();

      // An out-of-order time or a gap over 200 ms restarts the buffer.
      if ((when < previous) || ((when - previous) > 200)) {
        clear();
      }
    }

    int index = (head + size) % MAX_SIZE;
    samples[index] = sample;
    size++;
  }

  public int getVelocityX() {
    return velocityX;
  }

  public int getVelocityY() {
    return velocityY;
  }

  public void computeCurrentVelocity() {
    int integrated = 0;
    velocityX = velocityY = 0;

    MotionSample previous = null;
    MotionSample current = null;

    long time = 0;

    if (size > 0) {
      int lastIndex = (head + size - 1) % MAX_SIZE;
      time = samples[lastIndex].getTime();
    }

    for (int i = 0; i < size; i++) {
      MotionSample sample = samples[(head + i) % MAX_SIZE];
      long sampleTime = sample.getTime();

      // Skip samples older than 200 ms before the latest one
      if ((time - sampleTime) > 200) {
        continue;
      }

      // The first two qualifying samples only fill previous and current, so each later sample
      // pairs with the one two places back.
      if (previous == null) {
        previous = current;
        current = sample;
        continue;
      }

      int dt = (int) (sampleTime - previous.getTime());

      if (dt == 0) {
        continue;
      }

      accumulate(previous, sample, dt);
      previous = current;
      current = sample;
      integrated++;
    }

    // When no pair was integrated, e.g. only two samples in the window, the last two are used
    // directly if their times differ.
    if ((integrated == 0) && (current != null) && (previous != null)) {
      int dt = (int) (current.getTime() - previous.getTime());

      if (dt > 0) {
        accumulate(previous, current, dt);
      }
    }

    // e.g. 1200 becomes 6000 / 9 = 666.
    velocityX = 5 * velocityX / 9;
    velocityY = 5 * velocityY / 9;
  }

  private static final int MAX_SIZE = 8;
  private int velocityX;
  private int velocityY;
  private MotionSample[] samples;
  private int size;
  private int head;
}
