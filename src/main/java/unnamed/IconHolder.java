package unnamed;

import javax.swing.ImageIcon;

/**
 * タブなどに表示するアイコンを持つもの。
 */
public interface IconHolder {

    /**
     * @return アイコン、なければ null
     */
    ImageIcon getIcon();
}
