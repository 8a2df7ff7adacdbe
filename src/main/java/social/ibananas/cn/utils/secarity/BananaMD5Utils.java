/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as a 32-character lowercase hex
 * string, for example as a cache key.
 */
package social.ibananas.cn.utils.secarity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具 (缓存 key、语音缓存文件名等)
 */
public class BananaMD5Utils {

    /**
     * UTF-8 字节的 MD5, 32 位小写十六进制
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so %02x always prints two
                // digits. For example, byte -1 becomes 255, which prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java platforms must support both MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked instead of being declared to callers.
            throw new RuntimeException(e);
        }
    }
}
