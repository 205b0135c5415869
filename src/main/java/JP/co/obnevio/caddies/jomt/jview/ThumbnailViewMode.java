package JP.co.obnevio.caddies.jomt.jview;

/**
 * サムネイルダイアログが要素から集める図の種類です。
 */
public enum ThumbnailViewMode {

    /** 要素が所有する図 */
    Owned,

    /** 要素の図要素が置かれた図 (関連する図) */
    Related
}
