package unnamed;

import javax.swing.event.ChangeEvent;

/**
 * 図の中の選択が変わったことを知らせるイベント。発生元は選択を持つ {@link SelectionModel} です。
 */
public class ElementSelection extends ChangeEvent {

    private static final long serialVersionUID = 1L;

    /**
     * @param source 選択が変わった SelectionModel
     */
    public ElementSelection(Object source) {
        super(source);
    }
}
