/*
 * Declares an empty class with no members or behaviour.
 */
package com.google.googlenav.android.widget;

class EmptyHolder {
}
