package com.fenralia.jude.api.inf.model;

import com.fenralia.jude.api.inf.exception.InvalidEditingException;

/**
 * シーケンス図の複合フラグメント。
 */
public interface ICombinedFragment extends INamedElement {

    /**
     * 演算子 (alt, opt, loop など) を設定する。
     */
    void setInteractionOperator(String operator) throws InvalidEditingException;
}
