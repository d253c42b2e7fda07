/*
 * Declares a final class with no declared fields or methods.
 */
package com.google.android.apps.maps;

public final class EmptyResourceHolder {
}
