/*
 * Holds the model version and the save time in milliseconds recorded when a project is saved, and
 * is Serializable so it can be kept with the project's contents. The two public getters read the
 * values, and the package-private update changes both of them together.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.io.Serializable;

/**
 * プロジェクトファイルの管理情報。保存したときのモデルのバージョンと時刻を持ち、
 * ストアの名前付きエントリ {@link JomtEntityStore#MODEL_MANAGE_INFO} として保存される。
 */
public class ModelManageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int currentModelVersion;

    private long lastModifiedTime;

    public ModelManageInfo(int currentModelVersion, long lastModifiedTime) {
        this.currentModelVersion = currentModelVersion;
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * 保存したときのモデルのバージョン。
     */
    public int getCurrentModelVersion() {
        return currentModelVersion;
    }

    /**
     * 保存した時刻 (ミリ秒)。
     */
    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * This method is package-private, so only code in this package can change the record. It sets
     * version and time in one call, so the two values always describe the same save.
     */
    void update(int modelVersion, long time) {
        this.currentModelVersion = modelVersion;
        this.lastModifiedTime = time;
    }
}
