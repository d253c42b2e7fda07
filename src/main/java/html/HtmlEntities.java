/*
 * Escapes the three characters &, < and > for HTML text, and builds a table of HTML entity names
 * paired with their characters. The names are not stored as strings but packed into the codePoints
 * longs, one byte per ASCII character. getEntityTable unpacks them on every call and pairs entry i
 * with entityChars[i]. The two arrays are parallel, so adding an entity means appending a packed
 * name and its character at the same index. The class holds only static state and cannot be
 * instantiated.
 */
package html;

/**
 * Provides a static HTML entity table and a method
 * for escaping HTML.
 *
 */

public class HtmlEntities {
    /**
     * Entity names, each packed as ASCII bytes into a long.
     */
    private static final long[] codePoints = {19829L, 20085L, 20585L, 22633L, 26469L, 26484L, 27749L, 27764L, 28021L, 28261L,
            28265L, 28277L, 28530L, 28777L, 30825L, 4417641L, 4543560L, 4551777L, 5269609L, 5272425L, 5400687L,
            5529973L, 6385008L, 6385252L, 6385255L, 6513008L, 6514793L, 6518128L, 6579559L, 6648929L, 6648936L,
            6909556L, 7106426L, 7107181L, 7237492L, 7366761L, 7367030L, 7369577L, 7497063L, 7497839L, 7498861L,
            7563385L, 7563629L, 7566690L, 7566701L, 7566704L, 7627125L, 7695724L, 7955822L, 8025962L, 1098214764L,
            1113945185L, 1165323628L, 1232041057L, 1232432492L, 1333095788L, 1433759084L, 1500867948L, 1516598369L,
            1635085676L, 1650816097L, 1651862636L, 1667591796L, 1667854947L, 1668247143L, 1668247673L, 1682010738L,
            1684107890L, 1701671792L, 1701737328L, 1702194540L, 1702195823L, 1718513510L, 1749119602L, 1751216754L,
            1768911969L, 1769171310L, 1769303404L, 1816228466L, 1818324583L, 1818325618L, 1835098994L, 1851945840L,
            1853060450L, 1869767782L, 1869767789L, 1869966700L, 1885434465L, 1885434484L, 1885696624L, 1886547812L,
            1886547824L, 1903521652L, 1916891762L, 1918987879L, 1918988914L, 1919246700L, 1935961972L, 1936024436L,
            1937072741L, 1937076273L, 1937076274L, 1937076275L, 1937076325L, 1967223410L, 1969320562L, 1970629996L,
            2037738860L, 2053469281L, 2054647402L, 280337607015L, 280840729187L, 280992180321L, 281092386407L,
            293759382625L, 298020598371L, 306577239393L, 315200467555L, 323757305953L, 340467149159L, 340970271331L,
            341137778529L, 345516895589L, 358250671457L, 361990410830L, 362528732257L, 366740075107L, 418279682659L,
            418280469605L, 418313431399L, 418431133793L, 418531339879L, 418549165424L, 422591952239L, 426902841708L,
            427021394547L, 427120751218L, 431198336097L, 431264722291L, 435459551843L, 435627783289L, 435695217014L,
            435811873652L, 440005653356L, 444016192865L, 452639421027L, 452673954668L, 452806666085L, 452823771502L,
            461196259425L, 465491293551L, 465524058476L, 465541625199L, 465793283439L, 469835543400L, 469919560303L,
            469920281971L, 474080242785L, 474130510696L, 474316302702L, 478409224803L, 478442973543L, 478560218725L,
            478576732001L, 478627526003L, 482906304100L, 482955849061L, 491260242275L, 491261097327L, 491293862252L,
            491311428975L, 491563087215L, 495572841839L, 495689624929L, 495975164263L, 499967685729L, 499968340590L,
            499984917605L, 499984983411L, 500135191653L, 504179028579L, 504397785448L, 71886536275045L, 71912556426853L,
            71968240723045L, 74094181902700L, 75185137345906L, 76284582786149L, 76310602937957L, 80682629297253L,
            80708649449061L, 83981330703457L, 86261891884133L, 87279699063909L, 87305719215717L, 87357158159208L,
            87361403511909L, 91686301757294L, 93876768830565L, 93902788982373L, 98274815341669L, 107070908363877L,
            107096928515685L, 107152612811877L, 108243751952754L, 109278553991532L, 109356082423150L, 110369509434738L,
            110404120962149L, 111468954874981L, 111494975026789L, 112628846390380L, 112641446195506L, 112641446195508L,
            112641446196020L, 114784635876467L, 114784820029808L, 115867001386085L, 115893021537893L, 115936021803892L,
            119165702792289L, 119187161706354L, 119226000044916L, 119242811864431L, 120299423297396L, 121446263972965L,
            122464071152741L, 122490091304549L, 122541530248040L, 122545775600741L, 122545775666547L, 123581013780844L,
            123611129277806L, 125784231473010L, 125839881631087L, 126870673846126L, 126896543981926L, 126926507500915L,
            127991727416628L, 127991794266992L, 129061140919397L, 129087161071205L, 131277443658352L, 133459187430501L,
            19545414385299310L, 22356822567579502L, 24049014012669806L, 27422255507274093L, 28552613640040302L,
            31364021822320494L, 33056213267410798L, 8388065856503118189L};

    /**
     * Characters for the entity names, in the same order.
     */
    private static final char[] entityChars = {'\u039c', '\u039d', '\u03a0', '\u039e', '\u2265', '>', '\u2264', '<', '\u03bc',
            '\u2260', '\u220b', '\u03bd', '\u2228', '\u03c0', '\u03be', '\u03a7', '\u00d0', '\u0397', '\u03a6',
            '\u03a8', '\u03a1', '\u03a4', '&', '\u2227', '\u2220', '\u2229', '\u03c7', '\u222a', '\u00b0', '\u03b7',
            '\u00f0', '\u222b', '\u25ca', '\u200e', '\u00ac', '\u03c6', '\u03d6', '\u03c8', '\u00ae', '\u03c1',
            '\u200f', '\u00ad', '\u223c', '\u2282', '\u2211', '\u2283', '\u03c4', '\u00a8', '\u00a5', '\u200d',
            '\u00c4', '\u0392', '\u00cb', '\u0399', '\u00cf', '\u00d6', '\u00dc', '\u0178', '\u0396', '\u00e4',
            '\u03b2', '\u2022', '\u00a2', '\u02c6', '\u2245', '\u00a9', '\u21d3', '\u2193', '\u2003', '\u2002',
            '\u00eb', '\u20ac', '\u0192', '\u21d4', '\u2194', '\u03b9', '\u2208', '\u00ef', '\u21d0', '\u2329',
            '\u2190', '\u00af', '\u00a0', '\u2284', '\u00aa', '\u00ba', '\u00f6', '\u00b6', '\u2202', '\u22a5',
            '\u220f', '\u221d', '"', '\u21d2', '\u232a', '\u2192', '\u211c', '\u22c5', '\u00a7', '\u2286', '\u00b9',
            '\u00b2', '\u00b3', '\u2287', '\u21d1', '\u2191', '\u00fc', '\u00ff', '\u03b6', '\u200c', '\u00c6',
            '\u00c2', '\u0391', '\u00c5', '\u0394', '\u00ca', '\u0393', '\u00ce', '\u039a', '\u0152', '\u00d4',
            '\u03a9', '\u2033', '\u03a3', '\u00de', '\u0398', '\u00db', '\u00e2', '\u00b4', '\u00e6', '\u03b1',
            '\u00e5', '\u2248', '\u201e', '\u00b8', '\u2663', '\u21b5', '\u03b4', '\u2666', '\u00ea', '\u2205',
            '\u2261', '\u2203', '\u2044', '\u03b3', '\u00ee', '\u00a1', '\u2111', '\u221e', '\u03ba', '\u00ab',
            '\u2308', '\u201c', '\u2018', '\u2014', '\u00b5', '\u2212', '\u2207', '\u2013', '\u2209', '\u00f4',
            '\u0153', '\u203e', '\u03c9', '\u2295', '\u00a3', '\u2032', '\u221a', '\u00bb', '\u2309', '\u201d',
            '\u2019', '\u201a', '\u03c3', '\u00df', '\u03b8', '\u00fe', '\u02dc', '\u00d7', '\u2122', '\u00fb',
            '\u03d2', '\u00c1', '\u00c0', '\u00c3', '\u00c7', '\u2021', '\u00c9', '\u00c8', '\u00cd', '\u00cc',
            '\u039b', '\u00d1', '\u00d3', '\u00d2', '\u00d8', '\u00d5', '\u0160', '\u00da', '\u00d9', '\u00dd',
            '\u00e1', '\u00e0', '\u00e3', '\u00a6', '\u00e7', '\u00a4', '\u2020', '\u00f7', '\u00e9', '\u00e8',
            '\u2200', '\u00bd', '\u00bc', '\u00be', '\u2665', '\u2026', '\u00ed', '\u00ec', '\u00bf', '\u03bb',
            '\u230a', '\u2217', '\u2039', '\u00b7', '\u00f1', '\u00f3', '\u00f2', '\u00f8', '\u00f5', '\u2297',
            '\u2030', '\u00b1', '\u230b', '\u203a', '\u0161', '\u03c2', '\u2660', '\u2234', '\u2009', '\u00fa',
            '\u00f9', '\u2118', '\u00fd', '\u0395', '\u039f', '\u03a5', '\u2135', '\u03b5', '\u03bf', '\u03c5',
            '\u03d1'};

    /**
     * Prevent construction.
     */
    private HtmlEntities() {
    }

    /**
     * Escapes &lt;, &gt;, and &amp; with their corresponding
     * HTML entities.
     */
    public static String escapeHtml(String html) {
        // Only &, < and > are replaced; quotes and every other character are copied as they are.
        // Each input character is examined once, so the & of an emitted entity is never escaped
        // again: "a<b&c" becomes "a&lt;b&amp;c". A null argument throws NullPointerException at
        // html.length().
        StringBuffer out = new StringBuffer();

        // The walk goes by char index, so a UTF-16 surrogate pair passes through as two untouched
        // chars, since neither half matches a case.
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);

            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;

                case '<':
                    out.append("&lt;");
                    break;

                case '>':
                    out.append("&gt;");
                    break;

                default:
                    out.append(c);
                    break;
            }
        }

        // A fresh String is returned even when nothing was escaped, and an empty input yields an
        // empty string.
        return out.toString();
    }

    /**
     * Returns alternating entity names and their characters.
     */
    public static String[] getEntityTable() {
        // There are two slots per entity: the even index holds the name and the next odd index its
        // character, so names sit at 0, 2, 4 and characters at 1, 3, 5. entityChars must be at
        // least as long as codePoints, or entityChars[i] throws ArrayIndexOutOfBoundsException.
        String[] result = new String[codePoints.length * 2];
        // One buffer is reused for every name; a capacity of 8 matches the most bytes a long can
        // carry.
        StringBuffer name = new StringBuffer(8);
        // A reusable one-element array builds each single-character string; new String copies it,
        // so reusing it does not alter earlier results.
        char[] output = new char[1];

        for (int i = 0; i < codePoints.length; i++) {
            // Clears the previous name so each entry starts from an empty buffer.
            name.setLength(0);

            // Bytes are taken from the low end. The unsigned shift drops one byte per step, and
            // the loop ends once no nonzero bits remain, so leading zero bytes add nothing. A name
            // therefore has as many characters as the value has significant bytes. The loop also
            // ends at once for a value that is zero or negative.
            for (long ch = codePoints[i]; ch > 0; ch >>>= 8) {
                // Masking keeps only the lowest byte, 0 to 255, so the char cast sees an unsigned
                // value.
                int value = (int) (0xFF & ch);

                // Inserting at the front reverses the extraction order, so the most significant
                // byte becomes the first character. For example, 0x616263 yields bytes 0x63, 0x62,
                // 0x61 in turn and builds the name "abc".
                name.insert(0, (char) value);
            }

            // The character for entry i comes from the same index in the parallel array.
            output[0] = entityChars[i];

            // toString takes a copy, so the setLength(0) on the next entry leaves this name
            // intact.
            result[i * 2] = name.toString();
            result[i * 2 + 1] = new String(output);
        }

        // Nothing is cached: each call decodes every entry again and returns a new array, so
        // changes a caller makes to it do not affect later calls.
        return result;
    }
}
