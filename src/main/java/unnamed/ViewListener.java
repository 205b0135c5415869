package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 図の中の選択の変化を受け取るリスナー。{@link SelectionModel} に登録でき、その変更通知を
 * {@link ElementSelection} として {@link #selectionChanged(ElementSelection)} に渡します。
 */
public interface ViewListener extends ChangeListener {

    /**
     * 選択が変わったときに呼ばれます。
     *
     * @param selection 選択の変化
     */
    void selectionChanged(ElementSelection selection);

    @Override
    default void stateChanged(ChangeEvent event) {
        if (event instanceof ElementSelection) {
            selectionChanged((ElementSelection) event);
        } else {
            selectionChanged(new ElementSelection(event.getSource()));
        }
    }
}
