package com.fenralia.astah.extension.plugin;

/**
 * エンジンのエディション。プラグインが挙げたエディションにこれが入っているかを判定します。
 */
class AstahTargetEngineEdition {

    private final String edition;

    /**
     * @param edition エンジンのエディション名 (例 "professional")
     */
    AstahTargetEngineEdition(String edition) {
        this.edition = edition == null ? "" : edition.trim();
    }

    /**
     * @param editions プラグインが動くエディション。コンマか空白で区切って複数挙げられる
     * @return エンジンのエディションが挙がっていれば (大文字小文字は問わない) true
     */
    boolean isTarget(String editions) {
        for (String name : editions.split("[,\\s]+")) {
            if (name.equalsIgnoreCase(edition)) {
                return true;
            }
        }
        return false;
    }
}
