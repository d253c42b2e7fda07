/*
 * Two package-visible strings, with checks that tell whether each is non-empty according to
 * TextUtil.isEmpty.
 */
package app.browser2;

import html.TextUtil;

class NonBlankPair {
    String first;
    String second;

    public boolean hasFirst() {
        return !TextUtil.isEmpty(this.first);
    }

    public boolean hasSecond() {
        return !TextUtil.isEmpty(this.second);
    }
}
