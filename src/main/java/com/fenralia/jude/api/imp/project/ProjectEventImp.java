package com.fenralia.jude.api.imp.project;

import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;

import com.fenralia.jude.api.inf.project.ProjectEvent;

/**
 * ストアのイベントを API のプロジェクトイベントとして渡す。発生元はイベントを出したストア。
 */
class ProjectEventImp extends ProjectEvent {

    /**
     * @param event ストアのイベント
     */
    ProjectEventImp(EntityStoreEvent event) {
        super(event.getSource());
    }
}
