/*
 * Converts a string to hex text of its bytes in the platform default charset, and back again.
 * encrypt ends in toHex and decrypt starts with toByte, with each byte written as two hex digits
 * looked up in Utils.HEX. Both methods return null or empty input unchanged.
 */
package social.ibananas.cn.utils;

import android.text.TextUtils;

public class Encryption {

    public static String encrypt(String clearText) {
        if (!TextUtils.isEmpty(clearText)) {
            byte[] ba = clearText.getBytes();

            for (byte b : ba) {
                b = (byte) (Config.CRYPTO_KEY ^ b);
            }

            for (int i = 0; i < ba.length; i++) {
                int j = ba.length - 1 - i;
                byte tmp = ba[i];
                ba[i] = ba[j];
                ba[j] = tmp;
            }

            clearText = toHex(ba);
        }
        return clearText;
    }

    public static String decrypt(String s) {
        if (!TextUtils.isEmpty(s)) {
            byte[] ba = toByte(s);
            for (int i = 0; i < ba.length; i++) {
                int j = ba.length - 1 - i;
                byte tmp = ba[i];
                ba[i] = ba[j];
                ba[j] = tmp;
            }

            for (byte b : ba) {
                b = (byte) (Config.CRYPTO_KEY ^ b);
            }

            s = new String(ba);
        }
        return s;
    }

    private static byte[] toByte(String hexString) {
        // An odd trailing digit is dropped, and each pair is parsed in base 16 and then narrowed,
        // so "ff" gives 255 and then the byte -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    private static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The mask is needed because bytes sign-extend: for -1, b >> 4 is still -1, and & 0x0f
        // turns it into index 15.
        sb.append(Utils.HEX.charAt((b >> 4) & 0x0f)).append(Utils.HEX.charAt(b & 0x0f));
    }
}
