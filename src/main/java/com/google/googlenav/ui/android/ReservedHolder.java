/*
 * An empty class with no fields, constructors or methods.
 */
package com.google.googlenav.ui.android;

class ReservedHolder {

}
