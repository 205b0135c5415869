package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * プロジェクトのクローンコマンド。<br>
 * このコマンドによる複製では、両端がクローン先の名前空間内にない 2 項関連は複製されない。
 */
public class CloneModelWithoutRelationFromPrjCommand extends CloneModelFromPrjCommand {

    /**
     * 名前空間を基準に複製する ModelCopier を設定します。
     */
    public CloneModelWithoutRelationFromPrjCommand() {
        elementCopier = new NamespaceScopedModelCopier                  // ModelCopier 生成
            (
                getTargetElement(),                                     // 複製元モデルエレメント
                entityStore                                             // 複製に使うストア
            );
    }

    /**
     * 両端がクローン先の名前空間内にある関連のみ複製します。
     * 
     * @param presentation プレゼンテーション
     * @return 両端がクローン先の名前空間内にある場合は true、それ以外の場合は false
     */
    @Override
    protected boolean isPresentationCloneable(IBinaryRelationPresentation presentation){
        
        // クローン先 NS
        UModelElement src = getTargetElement();
        UNamespace ns = (UNamespace)elementCopier.getCopyMap().get(src);
        
        // 両端がクローン先 NS 内にある関連のみ複製します。
        if ( ! ((ModelCopier)elementCopier).areBothEndsInNamespace(
                                                  ns, presentation) )
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * クローン先の名前空間を基にプレゼンテーションをダイアグラムへ反映します。
     * 
     * @param diagram 複製先のダイアグラム
     * @param ies 対象のプレゼンテーション
     */
    @Override
    protected void addPresentationToDiagram(UDiagram diagram,
                                            IUPresentation ies) {
        // クローンしたエレメントの取得
        UModelElement source = getTargetElement();
        UModelElement dest = (UModelElement)elementCopier.getCopyMap().get(source);
        
        super.addPresentationToDiagram(diagram, ies);
        ((ModelCopier)elementCopier).removeForeignPresentation((UNamespace)dest,diagram,ies);
    }
}
