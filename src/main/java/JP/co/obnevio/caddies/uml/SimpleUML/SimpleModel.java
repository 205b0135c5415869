/*
 * Binds the editor to a root UModel and classifies models by what they own. createRootModel makes
 * a model with no namespace, registers it in the store and binds it, and getModel and addStyleMap
 * then act on that model. The static checks build on each other: a model owning an ER diagram or
 * ER entity is an ER model, and a model whose namespace is such a model is an ER domain model. A
 * domain model that owns at least one element, all of them data types, is an ER data type model.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UModelImp;

import java.util.List;

/**
 * モデルのエディタ。プロジェクトのルートモデルを作り、プロジェクト全体のスタイルを持たせる。
 */
public class SimpleModel extends SimplePackage {

    public SimpleModel() {
    }

    public SimpleModel(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleModel(EntityStore entityStore, UModel model) {
        super(entityStore, model);
    }

    public UModel getModel() {
        return (UModel) uElement;
    }

    /**
     * 名前空間を持たないルートモデルを作り、ストアに登録する。"ProjectModel" として
     * 登録するのは呼び出し側。
     */
    public UModel createRootModel() {
        // The model is registered before the editor binds it, and it gets no namespace, so
        // getTopNamespace stops at it.
        UModel model = new UModelImp();
        addToStore(model);
        setElement(model);
        return model;
    }

    /**
     * プロジェクト全体のスタイル (既定の色やフォント) を設定する。
     */
    public void addStyleMap(String key, String value) {
        getModel().addStyleMap(key, value);
    }

    /**
     * ER モデル (ER 図か ER エンティティを直接所有するモデル) なら true。
     */
    public boolean isERModel() {
        return isERModel(uElement);
    }

    /**
     * ER ドメインモデル (ER モデルの直下にあるモデル) なら true。
     */
    public boolean isERDomainModel() {
        return isERDomainModel(uElement);
    }

    /**
     * element が ER モデル (ER 図か ER エンティティを直接所有するモデル) なら true。
     */
    public static boolean isERModel(Object element) {
        if (!(element instanceof UModel)) {
            return false;
        }
        // The loop returns on the first ER diagram or entity it finds, so a model that owns
        // nothing is never an ER model.
        for (Object owned : ((UModel) element).getAllOwnedElements()) {
            if (owned instanceof UERDiagram || owned instanceof EREntity) {
                return true;
            }
        }
        return false;
    }

    /**
     * element が ER ドメインモデル (ER モデルの直下にあるモデル) なら true。
     */
    public static boolean isERDomainModel(Object element) {
        // isERModel returns false for a null or non-model namespace, so a model with no namespace
        // is never a domain model.
        return element instanceof UModel && isERModel(((UModel) element).getNamespace());
    }

    /**
     * element が ER のデータ型モデル (ER モデルの直下にあり、データ型だけを持つモデル) なら true。
     */
    public static boolean isERDataTypeModel(Object element) {
        if (!isERDomainModel(element)) {
            return false;
        }
        List owned = ((UModel) element).getAllOwnedElements();
        // Without this check, an empty model would pass the loop below and count as a data type
        // model.
        if (owned == null || owned.isEmpty()) {
            return false;
        }
        for (Object o : owned) {
            if (!(o instanceof UDataType)) {
                return false;
            }
        }
        return true;
    }
}
