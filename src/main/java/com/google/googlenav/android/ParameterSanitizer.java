/*
 * Keeps the q, cbp and z parameters. q may hold anything except NUL and angle brackets, while cbp
 * and z go through the all-illegal sanitizer.
 */
package com.google.googlenav.android;

import android.net.UrlQuerySanitizer;

class ParameterSanitizer extends PercentDecodingSanitizer {
    public ParameterSanitizer() {
        this.registerParameters(new String[]{"q"}, UrlQuerySanitizer.getAllButNulAndAngleBracketsLegal());
        this.registerParameters(new String[]{"cbp", "z"}, UrlQuerySanitizer.getAllIllegal());
    }
}
