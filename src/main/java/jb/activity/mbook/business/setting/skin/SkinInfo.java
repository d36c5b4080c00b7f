package jb.activity.mbook.business.setting.skin;

/**
 * A skin: its id, its style and its name; a downloadable skin also has the package's address,
 * file name and MD5. The built-in skins have none of those.
 */
public class SkinInfo {
    private final int skinId;
    private final int skinStyle;
    private final String name;
    private String downloadUrl = "";
    private String fileName = "";
    private String md5 = "";

    public SkinInfo(int skinId, int skinStyle, String name) {
        this.skinId = skinId;
        this.skinStyle = skinStyle;
        this.name = name;
    }

    public int getSkinId() {
        return skinId;
    }

    public int getSkinStyle() {
        return skinStyle;
    }

    public String getName() {
        return name;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }
}
