/*
 * Deletes a file or a directory tree, depth-first.
 */
package social.ibananas.cn.utils.io;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 删除文件夹及其中所有内容, 全部删除成功返回 true
     */
    public static boolean deleteFolder(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Child results are ignored, but a directory is only deleted once it is empty, so any
        // child left behind makes this final delete return false.
        return file.delete();
    }
}
