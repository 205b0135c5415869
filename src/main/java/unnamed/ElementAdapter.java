package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.IModel;
import com.fenralia.jude.api.inf.model.INamedElement;

/**
 * プログラムの要素を API の要素として渡すアダプタ。{@link ApiElementConverter} が作る。
 */
public class ElementAdapter implements IElement {

    private final Object element;

    ElementAdapter(Object element) {
        this.element = element;
    }

    /**
     * 要素の種類に合うアダプタを作る: プロジェクトのモデルは IModel、名前を持つモデル要素は
     * INamedElement、それ以外の要素と図要素は IElement。
     */
    static ElementAdapter create(Object element) {
        if (element instanceof UModel) {
            return new Model((UModel) element);
        }
        if (element instanceof UModelElement) {
            return new NamedElement((UModelElement) element);
        }
        return new ElementAdapter(element);
    }

    /**
     * @return 包んでいるプログラムの要素 (UElement または IUPresentation)
     */
    public Object getUmlElement() {
        return element;
    }

    public String getId() {
        return element instanceof UElement ? ((UElement) element).getId() : ((IUPresentation) element).getId();
    }

    /** 名前を持つモデル要素。 */
    static class NamedElement extends ElementAdapter implements INamedElement {

        NamedElement(UModelElement element) {
            super(element);
        }

        public String getName() {
            return ((UModelElement) getUmlElement()).getNameString();
        }
    }

    /** プロジェクトのモデル。 */
    static class Model extends NamedElement implements IModel {

        Model(UModel element) {
            super(element);
        }
    }
}
