/*
 * Holds one path string in a capitalised field, Path, reached through getPath and setPath.
 */
package social.ibananas.cn.entity;

public class UpLoadVoiceResponsePath {

    private String Path;

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        this.Path = path;
    }
}
