package text;

public class KanaConverter {

  // Half width forms of the full width katakana U+30A1 to U+30FC
  private static final String[] halfWidthKana = new String[] {
    "\uff67", // sub script
    "\uff71",
    "\uff68", // sub script
    "\uff72",
    "\uff69", // sub script
    "\uff73",
    "\uff6a", // sub script
    "\uff74",
    "\uff6b", // sub script
    "\uff75",
    "\uff76",
    "\uff76\uff9e",
    "\uff77",
    "\uff77\uff9e",
    "\uff78",
    "\uff78\uff9e",
    "\uff79",
    "\uff79\uff9e",
    "\uff7a",
    "\uff7a\uff9e",
    "\uff7b",
    "\uff7b\uff9e",
    "\uff7c",
    "\uff7c\uff9e",
    "\uff7d",
    "\uff7d\uff9e",
    "\uff7e",
    "\uff7e\uff9e",
    "\uff7f",
    "\uff7f\uff9e",
    "\uff80",
    "\uff80\uff9e",
    "\uff81",
    "\uff81\uff9e",
    "\uff6f", // sub script
    "\uff82",
    "\uff82\uff9e",
    "\uff83",
    "\uff83\uff9e",
    "\uff84",
    "\uff84\uff9e",
    "\uff85",
    "\uff86",
    "\uff87",
    "\uff88",
    "\uff89",
    "\uff8a",
    "\uff8a\uff9e",
    "\uff8a\uff9f",
    "\uff8b",
    "\uff8b\uff9e",
    "\uff8b\uff9f",
    "\uff8c",
    "\uff8c\uff9e",
    "\uff8c\uff9f",
    "\uff8d",
    "\uff8d\uff9e",
    "\uff8d\uff9f",
    "\uff8e",
    "\uff8e\uff9e",
    "\uff8e\uff9f",
    "\uff8f",
    "\uff90",
    "\uff91",
    "\uff92",
    "\uff93",
    "\uff6c", // sub script
    "\uff94",
    "\uff6d", // sub script
    "\uff95",
    "\uff6e", // sub script
    "\uff96",
    "\uff97",
    "\uff98",
    "\uff99",
    "\uff9a",
    "\uff9b",
    "\uff9c",
    "\uff9c",
    "\uff68",
    "\uff6a",
    "\uff66",
    "\uff9d",
    "\uff69\uff9e",
    "\uff76",
    "\uff79",
    "\uff9c\uff9e",
    "\uff68\uff9e",
    "\uff6a\uff9e",
    "\uff66\uff9e",
    "\uff65", // interpunct
    "\uff70" // kana elongation
  };
  // Converts full width character forms into equivalent hankaku forms
  // mostly for readability, we convert everything we can without losing
  // information. e.g. parens, etc.
  public static String toHalfWidth(final String str) {
    // A null str throws NullPointerException, and an empty one yields an empty string. The result
    // can be longer than the input, since one char may become two or three.
    final StringBuffer result = new StringBuffer();
    final int len = str.length();
    char ch;
    for (int i = 0; i < len; i++) {
      ch = str.charAt(i);
      // Fullwidth tilde lies just past the shifted range below and becomes a wave dash instead of
      // '~'.
      if (ch == 0xff5e) {               // fullwidth tilde symbol
        result.append((char) 0x301c);   // wave dash
      } else if (ch == 0x00ab) {        // left speech mark
        result.append((char) 0x300a);   // left double angle bracket
      } else if (ch == 0x00bb) {
        result.append((char) 0x300b);
      } else if (0xFF01 <= ch && ch <= 0xFF5d) {
        // Maps fullwidth ASCII U+FF01..U+FF5D to U+0021..U+007D. For example, U+FF21 minus 0xFEE0
        // is 0x41, 'A'.
        result.append((char) (ch - 0xFEE0));
      } else if (0x30A1 <= ch && ch <= 0x30fc) {
        // The table needs one entry per code point from U+30A1 to U+30FC, 92 in all, with index 0
        // for U+30A1.
        result.append(halfWidthKana[ch - 0x30A1]);
      } else if (ch == 0x3001) {
        result.append('\uFF64');
      } else if (ch == 0x3002) {
        result.append('\uFF61');
      } else if (ch == 0x300c) {
        result.append('\uFF62');
      } else if (ch == 0x300d) {
        result.append('\uFF63');
      } else if (ch == (char) 0x3099 || ch == (char) 0x309b) {
        result.append('\uFF9e');
      } else if (ch == (char) 0x309a || ch == (char) 0x309c) {
        result.append('\uFF9f');
      } else if (ch == 0x00a9) {
        result.append("(c)");
      } else {
        // Characters are handled one char at a time, so surrogate halves pass through unchanged.
        result.append(ch);
      }
    }
    return result.toString();
  }
}
