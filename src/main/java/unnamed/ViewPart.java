package unnamed;

import java.awt.Component;

/**
 * 画面の一部分 (ツリーやプロパティビューなど)。部品と、それを含む部分を教えます。
 */
public interface ViewPart {

    /**
     * @return この部分の部品
     */
    Component getComponent();

    /**
     * @return この部分を含む部分。一番外側なら null
     */
    ViewPart getParentPart();
}
