/*
 * Copies model elements for DFD copy and paste by overriding ElementCopier's protected hooks, most
 * of which here return null or false or do nothing, so actors, use cases, attributes,
 * relationships, diagrams and presentations are not produced. What it does produce is a classifier
 * tagged as a DFD data store in the target namespace for each copied class. Names come from the
 * symbol's display text when useDfdName is set, tagged values are copied except three excluded
 * tags, and a suffix is added when a pasted name breaks the namespace. The entity store, target
 * namespace and same-project flag are inherited from the base class; only useDfdName is held here.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import unnamed.ModelElementText;

/**
 * ＤＦＤコピーアンドペーストで使用されるモデルコピーです。
 */
public class DfdModelCopier extends ElementCopier {

    /** ＤＦＤ要素の名前にシンボルの表示テキストを使用するかどうか */
    private boolean useDfdName;

    /**
     * コンストラクタです。
     */
    public DfdModelCopier(
        EntityStore store,
        UNamespace namespace,
        boolean useDfdName) {
        // Passes isSameProject as false; only the four-argument constructor can pass true.
        this(store, namespace, false, useDfdName);
    }

    /**
     * コンストラクタです。
     */
    public DfdModelCopier(
        EntityStore store,
        UNamespace namespace,
        boolean isSameProject,
        boolean useDfdName) {
        super(store, namespace, isSameProject);
        // There is no setter, so this flag fixes the naming rule in getCopyName for the copier's
        // whole lifetime.
        this.useDfdName = useDfdName;
    }

    /**
     * 指定されたネームスペースをそのまま返します。
     */
    @Override
    protected UNamespace getCopyNamespace(UNamespace copy) {
        // Copies go straight into the namespace they were given; no separate namespace is looked
        // up or created for them.
        return copy;
    }

    /**
     * 何もせず null を返します。
     */
    @Override
    protected Map copyActors(Collection actors) {
        return null;
    }

    @Override
    protected Collection getUseCases(UClassifier usecase) {
        return null;
    }

    @Override
    protected UClassifier createActor(String name) {
        return null;
    }

    /**
     * データストアとしてクラシファイアを作成します。
     */
    @Override
    protected UClassifier createClass(String name) {
        // Each copied class becomes a plain classifier in targetNamespace, and the data-store tag
        // is set through the same SimpleClassifier that created it.
        SimpleClassifier simple = new SimpleClassifier(entityStore);
        final UClassifier dcs = simple.createClassifier(targetNamespace, name);
        simple.setTaggedValue("jude.dfd.kind.datastore","true");
        return dcs;
    }

    @Override
    protected UUseCase createUseCase(String name) {
        return null;
    }

    /**
     * 常にfalseです
     * */
    @Override
    protected boolean canCopyAttribute(UAttribute attribute) {
        return false;
    }

    /**
     * 何もしません
     * */
    @Override
    protected UAttribute copyAttribute(
        UClassifier classifier,
        UClassifier newClassifier,
        String tagValue) {
        return null;
    }

    /**
     * 何もしません
     * */
    @Override
    protected UClassifier getAttributeType(UAttribute newRestrictedRole) {
        return null;
    }

    /**
     * 何もしません
     * */
    @Override
    protected void copyAttributeProperties(UAttribute newAttribute, UAttribute attribute) {
    }

    /**
     * 何もしません
     * */
    @Override
    protected URelationship copyRelationship(
        UClassifier sourceClassifier,
        UClassifier targetClassifier) {
        return null;
    }

    /**
     * 何もしません
     * */
    @Override
    protected URelationship copyReverseRelationship(
        UClassifier sourceClassifier,
        UClassifier targetClassifier) {
        return null;
    }

    /**
     * 何もしません
     * */
    @Override
    protected void copyAssociationProperties(UAssociation beforeAssociationEnd, UAssociation afterAssociationEnd) {
    }

    /**
     * ダイアグラムは作成しません
     * */
    @Override
    protected UDiagram createDiagram(String diagramName) {
        return null;
    }

    /**
     * 何もしません
     * */
    @Override
    protected IBinaryRelationPresentation createRelationPresentation() {
        return null;
    }

    /**
     * 何もしません
     * */
    @Override
    protected IBinaryRelationPresentation createReverseRelationPresentation() {
        return null;
    }

    /**
     * コピー先のネームスペースで名前が重複する場合は、元の名前に
     * アンダーバーと番号を付けてリネームします（最大100回）。
     */
    @Override
    protected void ensureUniqueName(UModelElement newElement) {

        //リネームした要素名は許可範囲内かチェック
        final String basicName = newElement.getNameString();
        // ensureWellFormed checks the whole target namespace, so any UMLSemanticsException, not
        // only a name clash, triggers a rename. Each rename starts from the unchanged basicName,
        // so suffixes replace rather than pile up: a clashing "Store" becomes "Store_0", then
        // "Store_1", and so on. After 100 failures "Store_99" is kept without a further check.
        // With no targetNamespace, nothing is checked or renamed.
        for (int i = 0; i < 100 && targetNamespace != null; i++) {
            try {
                targetNamespace.ensureWellFormed();
                break;
            } catch (UMLSemanticsException use) {
                newElement.setNameString(basicName + "_" + i);
            }
        }
    }

    /**
     * 何もしません。
     */
    @Override
    protected void copyExtraProperties(UModelElement beforeElement,
                                             UModelElement afterElement) {
    }

    /**
     * ハイパーリンク、ERエンティティ種別、alias3 以外のタグ付き値をコピーします。
     */
    @Override
    protected void copyTaggedValues(UModelElement beforeElement,
                                             UModelElement afterElement) {

        // Walks the source element's tagged values in order and adds each one that is not excluded
        // to the copy, by tag name and value body.
        Iterator itr = beforeElement.getTaggedValue().iterator();
        while (itr.hasNext()) {
            UTaggedValue tag = (UTaggedValue) itr.next();
            String tagName = tag.getTag().getName();
            // Matching is on the exact tag name, so a tag whose name only contains one of these
            // strings is still copied.
            if (tagName.equals("jude.hyperlink")
                || tagName.equals("jude.erentity.kind")
                || tagName.equals("alias3")) {
                continue;
            }

            ((SimpleModelElement)SimpleUmlUtil.getSimpleUml(afterElement))
                    .addTaggedValue(tagName, tag.getValue().getBody());
        }
    }

    /**
     * 何もしません
     * */
    @Override
    protected void copyPresentations(UModelElement before, UModelElement after) {
    }

    /**
     * 何もしません
     * */
    @Override
    protected IClassifierPresentation createClassifierPresentation() {
        return null;
    }

    /**
     * オブジェクトの名前がシンボルの表記と異なるのに対応する為のメソッドです。
     */
    @Override
    protected String getCopyName(UModelElement beforeElement) {
        // The display text is fetched even when useDfdName is false, but it is used only when the
        // flag is set and the text is non-empty. So a symbol showing "Order DB" is pasted under
        // that name, while an empty display text falls back to the base class's copy name.
        String symbol = ModelElementText.getDisplayText(beforeElement);
        if (useDfdName && !symbol.equals("")) {
            return symbol;
        }

        return super.getCopyName(beforeElement);
    }
    
}
