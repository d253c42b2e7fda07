package app.dataservice;

import app.tags.ProtoMessage;

/**
 * The navigation and location tuning parameters that the server sends, read from a message laid
 * out by DescriptorRegistry.configParamsDescriptor. An unset field gives the descriptor's default.
 * Fractions travel as integers: tags 1, 4, 13 and 27 in hundredths, tags 2, 8, 15 and 19 in
 * millionths.
 */
public class TimingConfig {
  private final ProtoMessage params;

  public TimingConfig(ProtoMessage params) {
    this.params = params;
  }

  private double hundredths(int tag) {
    return params.getInt(tag) / 100.0;
  }

  private double millionths(int tag) {
    return params.getLong(tag) / 1000000.0;
  }

  /** Whether the camera may animate between views. */
  public boolean isEnabled() {
    return params.getBool(25);
  }

  /** Matched route confidence below which the driver counts as off the route. */
  public double getOnRouteThreshold() {
    return hundredths(1);
  }

  /** Confidence the location matcher needs before it trusts a road candidate. */
  public double getConfidenceThreshold() {
    return millionths(2);
  }

  /** Bearing spread of a fix, in degrees. */
  public double getBearingStdDeg() {
    return params.getInt(3);
  }

  /** How much longer than the current route a new route may be before rerouting. */
  public double getRerouteRatio() {
    return hundredths(4);
  }

  /** Radius of the road search around a fix, in projected meters. */
  public int getSearchRadius() {
    return params.getInt(5);
  }

  /** Position spread of a fix beyond its accuracy, in meters. */
  public double getBasePositionStd() {
    return params.getInt(6);
  }

  /** Most road candidates kept per fix. */
  public int getCandidateLimit() {
    return params.getInt(7);
  }

  public double getInitialTransitionLikelihood() {
    return millionths(8);
  }

  /** Worst accuracy, in meters, of a GPS fix that is used. */
  public float getMaxAccuracy() {
    return params.getInt(9);
  }

  /** Time constant of the bearing filter, in milliseconds. */
  public float getBearingFilterTimeConstant() {
    return params.getInt(10);
  }

  /** Milliseconds without a fix after which GPS counts as lost. */
  public int getGpsTimeout() {
    return params.getInt(11);
  }

  /** Milliseconds between GPS updates. */
  public long getUpdateInterval() {
    return params.getInt(12);
  }

  /** Weight of the speed in the position spread. */
  public double getSpeedWeight() {
    return hundredths(13);
  }

  /** Largest zoom change the camera animates. */
  public float getDistanceThreshold() {
    return (float) millionths(15);
  }

  /** Seconds for which traffic data counts as fresh. */
  public int getTrafficFreshSeconds() {
    return params.getInt(16);
  }

  /** Seconds after which traffic data is dropped. */
  public int getTrafficTimeoutSeconds() {
    return params.getInt(17);
  }

  /** Length of route ahead, in kilometers, that traffic is asked for. */
  public int getTrafficWindowKm() {
    return params.getInt(18);
  }

  /** Score below which a road candidate is dropped. */
  public double getMinScore() {
    return millionths(19);
  }

  /** Speed, in hundredths of meters a second, above which the bearing filter stays out. */
  public int getBearingFilterMaxSpeed() {
    return params.getInt(20);
  }

  /** Fewest satellites of a GPS fix that is used. */
  public int getMinSatellites() {
    return params.getInt(21);
  }

  /** How many of the best candidates are scored in full. */
  public int getSelectCount() {
    return params.getInt(26);
  }

  /** Factor applied to the accuracy that GPS reports. */
  public float getAccuracyScale() {
    return (float) hundredths(27);
  }

  /** Distance, in meters, within which a fix snaps to the matched route. */
  public double getSnapDistance() {
    return params.getInt(14);
  }

  /** Milliseconds before tiles along a new route are fetched. */
  public int getRouteDelay() {
    return params.getInt(22);
  }

  /** Milliseconds between tile fetches while nothing is queued. */
  public int getIdleDelay() {
    return params.getInt(23);
  }

  /** Tiles fetched in one batch. */
  public int getBatchSize() {
    return params.getInt(24);
  }
}
