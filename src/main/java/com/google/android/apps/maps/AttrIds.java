/*
 * Exposes a fixed two-element integer array through one public static field.
 */
package com.google.android.apps.maps;

public final class AttrIds {

    // Attribute resource ids
    public static final int[] resourceIds = {2130771968, 2130771969};

}
