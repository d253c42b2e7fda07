/*
 * Empty package-private class with no fields, constructors or methods.
 */
package com.google.googlenav.ui.wizard.android;

class WizardPlaceholder {
}
