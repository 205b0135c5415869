package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UModelImp;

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
}
