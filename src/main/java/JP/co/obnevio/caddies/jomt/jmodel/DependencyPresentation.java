/*
 * Represents a dependency line on a diagram as a binary relation whose source end is the supplier
 * and whose target end is the client. Model changes reach update, which refreshes the line and
 * hides it when ModelKindUtil classes the dependency as hidden. remove first runs adjustInterface
 * on the supplier classifier. Depending on the classifier's remaining partners, this either resets
 * its notation type, or clears hidden dependencies along the partner chain through unCombined and
 * removeHideDependency and then removes the classifier as well.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Hashtable;
import java.util.Observable;

/**
 * ﾀﾞｲｱｸﾞﾗﾑ上に存在する依存関係に関する情報を保持するクラスです。
 */
public class DependencyPresentation extends
        BinaryRelationPresentation implements IDependencyPresentation {
        
    /**
     * serial version uid
     */
    static final long serialVersionUID = -4855614669122982292L;
    
    /**
     * サプライヤのﾌﾟﾚｾﾞﾝﾃｰｼｮﾝを設定します。
     * 
     * @param aSupplier サプライヤのﾌﾟﾚｾﾞﾝﾃｰｼｮﾝ
     */
    public void setSupplierPresentation(IUPresentation aSupplier) {
        // The supplier is stored as the source end, so getSupplierPresentation and
        // getSourcePresentation return the same object.
        super.setSourcePresentation(aSupplier);
    }
 
    /**
     * サプライヤのﾌﾟﾚｾﾞﾝﾃｰｼｮﾝを取得します。
     * 
     * @return サプライヤのﾌﾟﾚｾﾞﾝﾃｰｼｮﾝ
     */
    public IUPresentation getSupplierPresentation() {
        return super.getSourcePresentation();
    }
 
    /**
     * クライアントのﾌﾟﾚｾﾞﾝﾃｰｼｮﾝを設定します。
     * 
     * @param aClient クライアントのﾌﾟﾚｾﾞﾝﾃｰｼｮﾝ
     */
    public void setClientPresentation(IUPresentation aClient) {
        // The client is stored as the target end.
        super.setTargetPresentation(aClient);
    }
 
    /**
     * クライアントのﾌﾟﾚｾﾞﾝﾃｰｼｮﾝを取得します。
     * 
     * @return クライアントのﾌﾟﾚｾﾞﾝﾃｰｼｮﾝ
     */
    public IUPresentation getClientPresentation() {
        return super.getTargetPresentation();
    }
 
    /**
     * <code>UModelElement</code>が正しい値かを チェックします。
     * 
     * @param aModel チェックする<code>UModelElement</code>
     * @return 正しい値の場合は true、そうでない場合は false
     */
    public boolean isValidModel(UModelElement aModel) {
        // Accepts only UDependency models that also pass the superclass check.
        return (aModel instanceof UDependency && super.isValidModel(aModel));
    }
    
    /**
     * 監視対象の変更を受けて、非表示状態を更新し通知します。
     * @param o 監視対象
     * @param arg 使用しません
     */
    public void update(Observable o, Object arg) {
        // Once the presentation is no longer valid, nothing is refreshed or reported; the observer
        // argument is replaced by null before being passed up.
        if (isValid()) {
            super.update(o, null);
            updateHide();
            notifyObservers(null);
        }
    }
    
    /**
     * アンドゥ編集のため現在の状態を保存します。
     * @param hashtable 保存する<code>Hashtable</code>
     */
    public void storeState(Hashtable hashtable) {
        super.storeState(hashtable);
    }
    
    /**
     * アンドゥ編集のため状態を復元します。 
     * @param hashtable 復元する<code>Hashtable</code>
     */
    public void restoreState(Hashtable hashtable) {
        // Marking the object changed first means a notifyObservers call during or after the
        // restore reaches observers, since Observable ignores the call otherwise.
        setChanged();
        super.restoreState(hashtable);
    }
    
    /**
     * ﾌﾟﾚｾﾞﾝﾃｰｼｮﾝの複製をつくります。
     *
     * @return 複製されたクラス
     */    
    public Object clone(){
      return (IDependencyPresentation)super.clone();
    }
    
    /**
     * ﾌﾟﾚｾﾞﾝﾃｰｼｮﾝの文字列表現を返します。
     * 
     * @return ﾌﾟﾚｾﾞﾝﾃｰｼｮﾝの文字列表現
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Dependency,");
        sb.append(super.toString());
        sb.append("]");
        return sb.toString();
    }
 
    private void updateHide() {
        UDependency model = (UDependency) getModel();
        // Only hides the line; a dependency that is not hidden keeps whatever visibility it
        // already has.
        if(isHideDependency(model)){
            IPathPresentation line = this;
            line.setVisibility(false);
        }
    }
    
    /**
     * ﾌﾟﾚｾﾞﾝﾃｰｼｮﾝを削除します。
     * 
     * 以下の処理を追加する。
     * テンプレート型の場合<br>
     * 　このﾌﾟﾚｾﾞﾝﾃｰｼｮﾝを削除することで暗黙のinterface型が存在すれば、
     * partnerをすべて削除して暗黙のinterface型をtemplate型とする。
     */
    public void remove() {
        // The supplier adjustment reads this presentation's source end and partner links, so it
        // runs before the superclass removal.
        adjustInterface();
        super.remove();
    }
    
    /**
     * このﾌﾟﾚｾﾞﾝﾃｰｼｮﾝの削除に合わせて、サプライヤ側の分類子の
     * 表記を戻すか、隠蔽された依存関係とともに分類子を削除する。
     */
    private void adjustInterface() {
        IUPresentation presen = getSourcePresentation();
        if(presen instanceof IClassifierPresentation){
            IClassifierPresentation client = (IClassifierPresentation) presen;
            // Acts only when the classifier is partnered through this relation alone; otherwise
            // the classifier is left untouched.
            if(client.isPartnerWithRelationOnly(this)){
                //依存関係を消すことでpartnerがすべてなくなる場合のみ
                if(client.getPartner().isEmpty()){
                    // Only notation type 3 is switched to 1; any other type is kept as it is.
                    if(client.getNotationType() == 3){
                        //partnerがもうない場合には、template型に戻す
                        client.setNotationType(1);
                    }
                } else {
                    //partnerが残っている場合、隠蔽された依存関係を削除し、
                    //分類子のﾌﾟﾚｾﾞﾝﾃｰｼｮﾝも削除する。
                    unCombined(client);
                    // The classifier is removed only after its hidden dependencies have been
                    // cleared along the partner chain.
                    client.remove();
                }
            }
        }
    }
    
    /**
     * 引数のcomponentのクライアントのうち、隠蔽された依存関係を削除する。
     * 
     * @param component 対象のcomponent
     */
    private void removeHideDependency(IClassifierPresentation component){
            // The clients are copied to an array first, so that removing dependencies inside the
            // loop does not change the collection being walked.
            Object[] clients = component.getClients().toArray();
            for(int i=0; i< clients.length; i++){
                IUPresentation presen = (IUPresentation) clients[i];
                if(presen instanceof IDependencyPresentation){
                    IDependencyPresentation dep = (IDependencyPresentation) presen;
                    UDependency dependency = (UDependency)dep.getModel();
                    if(isHideDependency(dependency)){
                        // The model dependency itself is removed through its SimpleUml wrapper,
                        // not just this presentation.
                        SimpleUmlUtil.getSimpleUml(dependency).remove();
                    }
                }
            }
    }
    

    /**
     * 引数のcomponentにcombineしているpartnerをたどり、
     * 隠蔽された依存関係を再帰的に削除する。
     * 
     * @param comp 対象のcomponent
     */
    private void unCombined(IClassifierPresentation comp){
        // Recursion visits each partner in turn; a classifier with no partners ends that branch
        // without any change.
        if(comp == null)return;
        Object[] partners = comp.getPartner().toArray();
        for(int i=0; i< partners.length; i++){
            IClassifierPresentation presen = (IClassifierPresentation) partners[i];
            removeHideDependency(comp);
            unCombined(presen);
        }
    }

    
    /**
     * 引数の依存関係が隠蔽される依存関係かを判定する。<br>
     * 　隠蔽される依存関係の場合、trueを、それ以外の場合はfalseを
     * 返す。
     * 
     * @param dep 判定する依存関係
     * @return true:隠蔽される依存関係である／false:それ以外
     */
    private boolean isHideDependency(UDependency dep){
        return ModelKindUtil.isHiddenDependency(dep);
    }

}
