/*
 * Remembers the last item set and shows a model element by its name. When read, it returns that
 * element again unless the edited text no longer equals the element's name, in which case it
 * returns the text.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * モデル要素を項目に持つコンボボックスのエディターです。
 * 要素はその名前で表示し、名前が変わっていなければ要素そのものを返します。
 */
public class ModelComboBoxEditor extends ComboBoxTextEditor {

    /** 最後に設定された項目 */
    private Object item;

    @Override
    public void setItem(Object anObject) {
        item = anObject;
        super.setItem(anObject instanceof UModelElement ? ((UModelElement) anObject).getNameString() : anObject);
    }

    @Override
    public Object getItem() {
        Object text = super.getItem();
        if (item instanceof UModelElement && ((UModelElement) item).getNameString().equals(text)) {
            return item;
        }
        return text;
    }
}
