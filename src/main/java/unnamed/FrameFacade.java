package unnamed;

import java.awt.Frame;

/**
 * アプリケーションフレームを UI 部品に依存せずに扱うためのファサード。
 */
public interface FrameFacade {

    /**
     * 包んでいるフレームを返します。
     *
     * @return フレーム
     */
    Frame getFrame();
}
