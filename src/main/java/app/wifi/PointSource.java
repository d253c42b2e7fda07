package app.wifi;

/**
 * Supplies the access point the device currently sees.
 */
public interface PointSource {
  AccessPoint get();
}
