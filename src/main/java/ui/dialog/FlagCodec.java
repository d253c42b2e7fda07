/*
 * Stores a boolean as a one-byte array, 1 or 0, and decodes it by comparing the first byte with 1.
 * The two encodings are shared static arrays, so callers must not modify what encode returns.
 */
package ui.dialog;

class FlagCodec {
   private static final byte[] TRUE_BYTES= { 1 };
   private static final byte[] FALSE_BYTES= { 0 };


   private FlagCodec() {
   }


   static boolean isTrue(byte[] data) {
      // Any first byte other than 1 reads as false; an empty array throws.
      return data[0] == TRUE_BYTES[0];
   }


   static byte[] encode(boolean flag) {
      return flag ? TRUE_BYTES : FALSE_BYTES;
   }
}
