/*
 * Base for commands that convert a model element to another kind, offering the helpers such a
 * conversion needs. These give the namespace where new elements go, check for a name clash in that
 * namespace, move a template signature and its parameters to the new classifier, and reattach
 * relation line ends to the new presentation. The project store and target diagram are read from
 * AppContext when an instance is built, so a current project and diagram view must be available
 * then, and later view changes are not seen. execute itself does nothing here.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTemplateSignature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * モデル種類を変換するコマンドの基底クラスです。
 */
public abstract class ClassConvertCommand extends BaseCommand {
    /**
     * プロジェクトのドキュメントエントリ。
     */
    private EntityStore doc = AppContext.projectManager.getCurrentProject().doc;

    /**
     * 対象の図。
     */
    private UDiagram diagram =
        AppContext.applicationContext.getCurrentDiagramView().getDiagram();

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
    }

    /**
     * 新しく作成されるモデルの追加先を取得します。<br>
     * 
     * 追加先は以下のように決まります:
     * <ol>
     * <li>図の名前空間を取得する</li>
     * <li>相互作用図以外の場合、最も近いパッケージまで名前空間をたどる</li>
     * </ol>
     * @return 追加先
     */
    protected UNamespace findNamespace() {

        // The diagram's namespace is read through its SimpleDiagram wrapper.
        SimpleDiagram sDiagram =
            (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);

        UNamespace space = sDiagram.getNamespace();
        // An interaction diagram keeps its own namespace; any other diagram climbs owners until a
        // UPackage. For example, a diagram owned by class C in package P yields P, and the result
        // is null if no package is found.
        if (!(diagram instanceof UInteractionDiagram)) {
            while (space != null
                    && !(space instanceof UPackage)) {
                space = space.getNamespace();
            }
        }
        return space;
    }

    /**
     * 指定した名前が、同じ階層に未使用であるか否かを取得します。<br>
     * 以下の種類の要素が比較対象です:
     * <ol>
     *  <li>UClassifier</li>
     *  <li>USubsystem</li>
     *  <li>UModel</li>
     * </ol>
     * 
     * @param name 比較対象となる名前
     * 
     * @return 同じ名前が存在しない場合はtrue、既に存在している場合はfalse
     */
    protected boolean isNameUnused(String name) {
        // Scans every entity in the store, so the cost grows with the whole project, not just the
        // target namespace.
        UNamespace space = findNamespace();
        Iterator iterator = doc.entityIterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (!(obj instanceof UModelElement)) {
                continue;
            }
            UModelElement element = (UModelElement) obj;
            // Only classifiers, subsystems and models whose namespace equals the target one can
            // clash; elements with no namespace are skipped.
            if ((element instanceof UClassifier
                    || element instanceof USubsystem
                    || element instanceof UModel)
                    && element.getNamespace() != null
                    && element.getNamespace().equals(space)) {

                // name must not be null, since equals is called on it; the first match ends the
                // scan with false.
                boolean sameName = name.equals(element.getNameString());
                if (sameName) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * テンプレート署名とテンプレートパラメータの所属先を変換後の分類子に移します。
     */
    protected void setTemplateBinding(UClassifier clazz, UClassifier template) {
        UTemplateSignature temSig = clazz.getOwnedTemplateSignature();
        // Without a signature nothing is moved.
        if (temSig != null) {
            SimpleTemplateSignature sSig =
                (SimpleTemplateSignature) SimpleUmlUtil.getSimpleUml(temSig);
            sSig.setTemplate(template);

            Iterator iterator = temSig.getOwnedParameters().iterator();
            while (iterator.hasNext()) {
                UTemplateParameter param = (UTemplateParameter) iterator.next();
                SimpleClassifier sParam =
                    (SimpleClassifier) SimpleUmlUtil.getSimpleUml(param.getOwnedParameteredElement());
                // Each parameter's owned element, whose wrapper must be a SimpleClassifier, gets
                // template as its new namespace, so the parameters follow the signature.
                sParam.setNamespace(
                    template, param.getOwnedParameteredElement());
            }
        }
    }

    /**
     * 関係線の端点を変換後のプレゼンテーションに付け替えます。
     */
    protected void relayoutRelationPoints(
            IBinaryRelationPresentation relPre,
            IJomtPresentation fixSidePre,
            ILabelPresentation relocatePre) {

        Pnt2d[] movePnts = relPre.getAllPoints();
        Pnt2d[] savedPnts = new Pnt2d[movePnts.length];
        for (int i = 0; i < movePnts.length; i++) {
            savedPnts[i] = new Pnt2d(movePnts[i]);
        }

        ModRelationPntsCommand cmd = new ModRelationPntsCommand();
        cmd.setRelationPresentation(relPre);
        cmd.setIgnoreDefinition(true);

        // For a note anchor, the model element passed on is the note's definition model when that
        // is a UFeature, and otherwise the model of relocatePre.
        if (relPre instanceof INoteAnchorPresentation) {
            UModelElement model = ((INoteAnchorPresentation) relPre)
                .getNotePresentation().getModel();

            model = SimpleComment.getDefinitionModel(model);
            if (!(model instanceof UFeature)) {
                model = relocatePre.getModel();
            }

            cmd.setModelElement(model);
        }

        // The end attached to fixSidePre is moved to relocatePre and placed at the end position
        // (0.5, 0.5); if the source is not fixSidePre, the target end is moved instead.
        if (relPre.getSourcePresentation().equals(fixSidePre)) {
            cmd.setNewSourcePresentation(relocatePre);
            cmd.setSourceEnd(0.5, 0.5);

        } else {
            cmd.setNewTargetPresentation(relocatePre);
            cmd.setTargetEnd(0.5, 0.5);
        }
        // The nested command opens no transaction of its own and runs in whatever transaction the
        // caller holds.
        cmd.setUseTransaction(false);
        executeCommand(cmd);
    }
}
