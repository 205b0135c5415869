package unnamed;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * 図エディタのモード。エディタ (ModeManager) が受けたマウスとキーの入力を処理します。
 */
public interface EditMode extends MouseListener, MouseMotionListener, KeyListener {
}
