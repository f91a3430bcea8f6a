// Stand-in for kobjects' Base64: decoding hands on to the JDK's java.util.Base64, skipping whitespace.
package org.kobjects.base64;

public class Base64 {
    public static byte[] decode(String s) {
        return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
    }
}
