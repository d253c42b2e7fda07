/*
 * URL query sanitizer whose unescape step percent-decodes values as UTF-8 bytes. decodeWithCharset
 * turns the string into bytes, maps '+' to a space and each valid %XX triple to one byte, and
 * copies everything else. It then rebuilds a string in the same charset. An unsupported charset is
 * logged and the input is returned unchanged.
 */
package com.google.googlenav.android;

import android.net.UrlQuerySanitizer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import logging.Logger;

public class PercentDecodingSanitizer
extends UrlQuerySanitizer {
    private final String encoding;

    public PercentDecodingSanitizer() {
        this.encoding = "utf-8";
    }

    public PercentDecodingSanitizer(String url) {
        super(url);
        this.encoding = "utf-8";
    }

    private static char toChar(byte b) {
        // Masking to 0..255 stops bytes above 127, such as UTF-8 continuation bytes, from being
        // sign-extended into negative values.
        return (char)(b & 0xFF);
    }

    private static int hexDigitValue(char ch) {
        if (ch >= '0' && ch <= '9') {
            return ch - 48;
        }
        if (ch >= 'A' && ch <= 'F') {
            return 10 + (ch - 65);
        }
        if (ch >= 'a' && ch <= 'f') {
            return 10 + (ch - 97);
        }
        // -1 marks a non-hex character, which makes the caller copy the '%' literally.
        return -1;
    }

    public static String decode(String value) {
        return PercentDecodingSanitizer.decodeWithCharset(value, "utf-8");
    }

    public static String decodeWithCharset(String value, String charsetName) {
        try {
            int length;
            byte[] data = value.getBytes(charsetName);
            ByteArrayOutputStream output = new ByteArrayOutputStream(length = data.length);
            for (int i = 0; i < length; ++i) {
                char c = PercentDecodingSanitizer.toChar(data[i]);
                if (c == '+') {
                    output.write(32);
                    continue;
                }
                // Two bytes must follow the '%'. For example, 'a+b%41' becomes 'a bA', while a
                // trailing '%4' or '%zz' is copied as it is. '%C3%A9' gives two bytes that decode
                // together as é.
                if (c == '%' && i + 2 < length) {
                    char c1 = PercentDecodingSanitizer.toChar(data[i + 1]);
                    char c2 = PercentDecodingSanitizer.toChar(data[i + 2]);
                    int x1 = PercentDecodingSanitizer.hexDigitValue(c1);
                    int x2 = PercentDecodingSanitizer.hexDigitValue(c2);
                    if (x1 >= 0 && x2 >= 0) {
                        output.write(x1 * 16 + x2);
                        i += 2;
                        continue;
                    }
                }
                output.write(c);
            }
            return output.toString(charsetName);
        }
        catch (UnsupportedEncodingException e) {
            Logger.log("Unsupported encoding " + charsetName, e);
            return value;
        }
    }

    @Override
    public String unescape(String value) {
        return PercentDecodingSanitizer.decodeWithCharset(value, "utf-8");
    }
}
