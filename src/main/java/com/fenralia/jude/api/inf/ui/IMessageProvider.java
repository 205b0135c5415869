package com.fenralia.jude.api.inf.ui;

/**
 * キーから表示する文言を作る。
 */
public interface IMessageProvider {

    /**
     * @param key 文言のキー
     * @param parameters 文言に埋め込む値
     * @return 表示する文言
     */
    String provideMessage(String key, Object... parameters);
}
