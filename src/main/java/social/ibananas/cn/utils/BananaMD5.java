package social.ibananas.cn.utils;

import social.ibananas.cn.utils.secarity.BananaMD5Utils;

/**
 * 密码 MD5 (修改密码时提交)
 */
public class BananaMD5 {

    /**
     * 32 位小写十六进制 MD5
     */
    public String makeMD5(String str) {
        // Same result as calling BananaMD5Utils.md5 directly, but as an instance method.
        return BananaMD5Utils.md5(str);
    }
}
