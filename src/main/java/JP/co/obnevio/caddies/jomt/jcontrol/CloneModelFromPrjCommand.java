package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * プロジェクトツリーで選択したモデル要素を、同じ名前空間に複製するコマンド。
 * 複製は一つのトランザクションの中で作られ、名前には "_番号" を付けて名前空間の中で一意にする。
 * 分類子は属性・操作・ポートと関係 (依存、汎化、使用、関連) ごと複製する。
 */
public class CloneModelFromPrjCommand extends BaseCommand {

    /** 名前を変えて複製する関連クラスなどが名前に付ける番号 (複製のたびに進む)。 */
    public static int cloneNameCounter = 0;

    /** 複製に使うストア。 */
    protected EntityStore entityStore;

    /** 要素の中身と関係を写すコピー機。 */
    protected ElementCopier elementCopier;

    /** 複製したときのプロジェクトのモデル管理情報。 */
    protected ModelManageInfo modelInfo;

    /** 複製してできた要素。 */
    protected UModelElement clonedRoot;

    /** 複製の名前に付けた番号。 */
    protected int copyIndex = 0;

    public CloneModelFromPrjCommand() {
        entityStore = AppContext.projectManager.getCurrentProject().doc;
        elementCopier = new ElementCopier();
    }

    /**
     * 選択された要素を複製します。失敗したときはトランザクションを中止してエラーを知らせます。
     */
    @Override
    public void execute() {
        entityStore = AppContext.projectManager.getCurrentProject().doc;
        UModelElement target = getTargetElement();
        if (entityStore == null || target == null) {
            return;
        }
        modelInfo = ModelUtil.getModelInfo(entityStore.getRoot());
        elementCopier.setEntityStore(entityStore);
        try {
            if (useTransaction) {
                entityStore.beginTransaction();
            }
            elementCopier.getSubstitutes().clear();
            elementCopier.getOriginals().clear();
            elementCopier.getCopyOrigins().clear();
            elementCopier.getSuccessors().clear();

            UModelElement owner = createRootCopy(target);
            SimpleUmlUtil.setEntityStore(entityStore);
            clonedRoot = cloneElement(target);
            if (clonedRoot == null) {
                throw new IllegalModelTypeException("cannot clone " + target);
            }
            owner.ensureWellFormed();
            clonedRoot.ensureWellFormed();
            if (useTransaction) {
                entityStore.commitTransaction();
            }
        } catch (RuntimeException ex) {
            if (useTransaction && entityStore.isInTransaction()) {
                entityStore.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(ex);
        }
    }

    /**
     * 複製する要素: プロジェクトツリーで選択されている要素。
     */
    protected UModelElement getTargetElement() {
        return AppContext.selectionManager.getSelectedElement();
    }

    /**
     * 複製を置く名前空間 (複製元と同じ名前空間) を返します。複製元が名前空間に属していなければ
     * 複製できないので IllegalModelTypeException。
     */
    protected UModelElement createRootCopy(UModelElement target) {
        UNamespace namespace = target.getNamespace();
        if (namespace == null) {
            throw new IllegalModelTypeException("no namespace: " + target.getNameString());
        }
        return namespace;
    }

    /**
     * 要素を複製します。属性と操作は持ち主の分類子に、分類子は同じ名前空間に作ります。
     */
    protected UModelElement cloneElement(UModelElement original)
            throws IllegalModelTypeException {
        UModelElement copy;
        if (original instanceof UAttribute) {
            UAttribute attribute = (UAttribute) original;
            copy = ElementCopier.cloneAttribute(uniqueName(original, true),
                    attribute.getOwner(), attribute);
        } else if (original instanceof UOperation) {
            UOperation operation = (UOperation) original;
            copy = ElementCopier.cloneOperation(uniqueName(original, true),
                    operation.getOwner(), operation);
        } else if (original instanceof UClassifier) {
            copy = cloneClassifier((UClassifier) original, original.getNamespace(), true);
        } else {
            throw new IllegalModelTypeException("cannot clone " + original);
        }
        postProcess(copy);
        return copy;
    }

    /**
     * 分類子を同じ種類で namespace に作り、中身を写します。rename なら一意な複製名を付けます。
     * 複製は元と対にしてコピー機の対応表に登録します。
     */
    protected UClassifier cloneClassifier(UClassifier original, UNamespace namespace,
            boolean rename) {
        UClassifier copy;
        try {
            copy = (UClassifier) original.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalModelTypeException("cannot clone " + original);
        }
        copy.setNameString(uniqueName(original, rename));
        entityStore.add(copy);
        new SimpleModelElement(entityStore).setNamespace(namespace, copy);
        ElementCopier.copyElementDetails(copy, original);

        elementCopier.getSubstitutes().put(original, copy);
        elementCopier.getOriginals().put(copy, original);
        elementCopier.getCopyMap().put(original, copy);
        elementCopier.getReverseCopies().put(copy, original);

        if (original instanceof USubsystem) {
            elementCopier.copySubsystem((USubsystem) original, (USubsystem) copy, true);
        } else if (original instanceof UUseCase) {
            elementCopier.copyUseCase((UUseCase) original, (UUseCase) copy, true);
        } else {
            elementCopier.copyClassifier(original, copy, true);
        }
        return copy;
    }

    /**
     * 複製した要素の後始末: 複製がその名前空間の名前の規則を満たすことを確かめます
     * (満たさなければ UMLSemanticsException で、複製全体が取り消されます)。
     */
    protected void postProcess(UModelElement copy) throws UMLSemanticsException {
        if (copy != null) {
            copy.ensureWellFormed();
        }
    }

    /**
     * 複製した図に関係線のプレゼンテーションを複製してよければ true。ここでは常に true。
     * このコマンドは図を複製しないので、図を複製するときのためのフックです。
     */
    protected boolean isPresentationCloneable(IBinaryRelationPresentation presentation) {
        return true;
    }

    /**
     * 複製したプレゼンテーションを複製した図に置きます (図を複製するときのためのフック)。
     */
    protected void addPresentationToDiagram(UDiagram diagram, IUPresentation presentation) {
        new SimpleDiagram(entityStore, diagram).addPresentation(presentation, presentation.getModel());
    }

    /**
     * 複製の名前。rename なら "名前_番号" で、同じ名前空間にまだない最初の番号を選び、
     * その番号を copyIndex に残します。rename でなければ元の名前のまま。
     */
    protected String uniqueName(UModelElement original, boolean rename) {
        String name = original.getNameString();
        if (!rename) {
            return name;
        }
        while (true) {
            String candidate = name + "_" + copyIndex;
            if (!isNameTaken(original, candidate)) {
                return candidate;
            }
            copyIndex++;
        }
    }

    /**
     * original の兄弟 (特性なら持ち主の特性、それ以外は名前空間の要素) に name があれば true。
     */
    private static boolean isNameTaken(UModelElement original, String name) {
        if (original instanceof UFeature && ((UFeature) original).getOwner() != null) {
            for (Object feature : ((UFeature) original).getOwner().getFeatures()) {
                if (name.equals(((UModelElement) feature).getNameString())) {
                    return true;
                }
            }
            return false;
        }
        UNamespace namespace = original.getNamespace();
        return namespace != null && !namespace.getOwnedElements(new UName(name)).isEmpty();
    }
}
