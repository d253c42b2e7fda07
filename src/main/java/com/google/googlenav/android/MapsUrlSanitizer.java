/*
 * Query-string sanitizer for map links, layered on the percent-decoding base, that sets how much
 * of each known parameter's value survives parsing. IntentHandler's view-URI parsing reads its
 * values through it: free-text fields such as q, near, saddr and daddr sit in the most permissive
 * group, while coordinate and flag fields such as ll, spn, sll, z, t, nav and msid sit in the
 * strictest.
 */
package com.google.googlenav.android;

import android.net.UrlQuerySanitizer;

/**
 * Sanitizer for Maps URLs.
 */
class MapsUrlSanitizer extends PercentDecodingSanitizer {

  /**
   * Four groups are registered. Search and address text keeps all but NUL and angle brackets. The
   * key-like names keep spaces. Link-valued names keep URL characters. All remaining numeric,
   * coordinate and flag names get the sanitizer that allows no special characters. Moving a name
   * to another group changes what its value looks like when the handler parses it.
   */
  public MapsUrlSanitizer() {
    // all but NUL and angle-brackets legal
    registerParameters(new String[]{ "q", "dq", "near", "saddr", "daddr",
        "myl", "mrad", "geocode", "wnm", "wph", "wadr", "winfo", "mid", "abauth",
        "oq", "dirmode", "ttype", "time", "date", "sort", "noexp", "noal"
        },
        UrlQuerySanitizer.getAllButNulAndAngleBracketsLegal());

    // space legal
    registerParameters(new String[]{ "key", "wrsn", "wdrsn" },
        UrlQuerySanitizer.getSpaceLegal());

    // URL legal
    registerParameters(new String[]{ "url", "wurl", "rurl", "screenshot", "thumbnail" },
        UrlQuerySanitizer.getUrlLegal());

    // illegal
    registerParameters(new String[]{
        "client", "channel", "hl", "s", "lr", "start", "cd", "num", "cid",
        "latlng", "output", "view", "ll", "spn", "z", "zoom", "zp",
        "sll", "sspn", "sz", "vp", "stat_m", "t", "mapt", "async", "radius",
        "v", "sidr", "absince", "ihl", "reviews", "gl", "wrap", "ad", "ip",
        "eip", "gcs", "gc", "gpc", "gr", "gll", "gm", "attr",
        "aattr", "imgtp", "adcommercial", "safe", "adsafe", "ie", "oe",
        "f", "file", "li", "dm", "h", "w",
        "continue", "followup", "datum", "iwloc", "iwstate1", "iwstate2",
        "iwd", "dtab", "target", "e", "llsep",
        "svgf", "filter", "om", "rl", "qmo", "pw", "fb", "wrtyp", "ftid",
        "cxid", "wvt", "wllc", "wllr", "wss", "mapswl", "msa", "msuid",
        "msid", "mssort", "uedit", "mpnum", "mapprev", "callback", "rf",
        "csnlr", "ei", "sig2", "cv", "mrt", "mc", "mplurl", "mplid", "mplpref",
        "mplfid", "mplhost", "tldtype", "layer", "lyrs", "las", "lxa", "stx",
        "capid", "cbll", "cbp", "cbinfo", "panoid", "dirflg", "doflg", "lci",
        "mrcr", "mrsp", "mra", "via", "lscr", "lscd", "numal", "ottype",
        "otcaid", "otevid", "oticid", "otvsid", "otdef", "uid",
        "ptab", "attrid", "pl", "mapclient", "nav",
        },
        UrlQuerySanitizer.getAllIllegal());
  }
}
