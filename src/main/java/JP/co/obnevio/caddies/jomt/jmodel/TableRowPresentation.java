/*
 * Supplies the text of one table row from the model element it shows: an ID, a name and a full
 * path joined with "::". Each getter returns an empty string when there is no model, and
 * getModelId does the same for a model that is not a classifier or has no ID.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * モデル要素の表 (要求テーブル) の一行。モデルは行に載せる要素 (要求)。
 */
public class TableRowPresentation extends JomtPresentation implements ITableRowPresentation {

    static final long serialVersionUID = 1L;

    /**
     * @return 要求の ID。分類子でなければ、また ID が無ければ空文字列
     */
    @Override
    public String getModelId() {
        // Only classifiers carry an ID here, and instanceof is false for null, so a missing model
        // skips the lookup as well.
        String id = getModel() instanceof UClassifier ? JomtUtilities.getModelId((UClassifier) getModel()) : null;
        return id != null ? id : "";
    }

    /**
     * @return モデルの名前
     */
    @Override
    public String getText() {
        return getModel() != null ? getModel().getNameString() : "";
    }

    /**
     * @return モデルの、名前空間を "::" でつないだ名前
     */
    @Override
    public String getModelPath() {
        UModelElement model = getModel();
        return model != null ? model.getFullName("::") : "";
    }
}
