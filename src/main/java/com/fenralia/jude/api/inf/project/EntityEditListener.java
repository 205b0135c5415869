package com.fenralia.jude.api.inf.project;

import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.IEntity;

import java.util.EventListener;

/**
 * 実体の削除や名前の変更の直前に呼ばれるリスナー。
 */
public interface EntityEditListener extends EventListener {

    /**
     * 実体が削除される直前に呼ばれる。
     *
     * @param entities 削除される実体
     */
    void preDeleteEntity(IEntity[] entities);

    /**
     * 実体の名前が変わる直前に呼ばれる。
     *
     * @param entity 名前が変わる要素
     * @param newName 新しい名前
     */
    void preRenameEntity(IElement entity, String newName);
}
