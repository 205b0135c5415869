package com.fenralia.jude.api.inf.model;

/**
 * シーケンス図のメッセージ。
 */
public interface IMessage extends INamedElement {

    /**
     * @return 非同期のメッセージなら true
     */
    boolean isAsynchronous();
}
