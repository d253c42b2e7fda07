/*
 * Empty marker interface that declares no methods.
 */
package app.locationhistory;

public interface SettingsMarker {
}
