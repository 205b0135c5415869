/*
 * Clones the element selected in the project tree next to the original. Attributes and operations
 * go into their owning classifier, classifiers are copied with their contents through
 * ElementCopier, and diagrams are copied with their settings and presentations. execute clears the
 * copier's lookup tables, checks that a namespace exists, clones, and checks the owner and the
 * clone for well-formedness. All of this happens in one transaction unless useTransaction is
 * false. Copies are named "name_N" with the lowest free N starting at copyIndex, and copyIndex
 * keeps that N for later names. After execute, clonedRoot and the copier's tables hold the
 * original/copy pairs that CloneModelFromDiagramCommand reads.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * プロジェクトツリーで選択したモデル要素を、同じ名前空間に複製するコマンド。
 * 複製は一つのトランザクションの中で作られ、名前には "_番号" を付けて名前空間の中で一意にする。
 * 分類子は属性・操作・ポートと関係 (依存、汎化、使用、関連) ごと複製する。
 * 図は同じ種類の図として複製し、プレゼンテーションを同じモデル要素の表示として写す。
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

    /**
     * getCurrentProject() must be non-null when the command is built, or reading doc throws
     * NullPointerException.
     */
    public CloneModelFromPrjCommand() {
        entityStore = AppContext.projectManager.getCurrentProject().doc;
        elementCopier = new ElementCopier();
    }

    /**
     * 選択された要素を複製します。失敗したときはトランザクションを中止してエラーを知らせます。
     */
    @Override
    public void execute() {
        // The store is read again so the clone uses the project that is current when the command
        // runs.
        entityStore = AppContext.projectManager.getCurrentProject().doc;
        UModelElement target = getTargetElement();
        // With no store or no selected element this returns silently, leaving the status
        // unchanged.
        if (entityStore == null || target == null) {
            return;
        }
        modelInfo = ModelUtil.getModelInfo(entityStore.getRoot());
        elementCopier.setEntityStore(entityStore);
        try {
            if (useTransaction) {
                entityStore.beginTransaction();
            }
            // The substitute, original, copy-origin and successor tables start empty on each run,
            // inside the transaction.
            elementCopier.getSubstitutes().clear();
            elementCopier.getOriginals().clear();
            elementCopier.getCopyOrigins().clear();
            elementCopier.getSuccessors().clear();

            // Nothing is created here; the call only makes sure the target has a namespace, and
            // throws before any copy exists.
            UModelElement owner = createRootCopy(target);
            SimpleUmlUtil.setEntityStore(entityStore);
            clonedRoot = cloneElement(target);
            // A null clone is turned into an exception so the catch below aborts the transaction
            // and reports the failure.
            if (clonedRoot == null) {
                throw new IllegalModelTypeException("cannot clone " + target);
            }
            // The owner is checked again because the clone has just been placed in it; a failure
            // throws and undoes the whole clone.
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
        // This returns null when nothing is selected, and execute then returns without cloning.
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
        // Order of dispatch: attribute, operation, classifier, diagram; any other element throws.
        // Features get a name that is unique among the features of their owner.
        if (original instanceof UAttribute) {
            UAttribute attribute = (UAttribute) original;
            copy = ElementCopier.cloneAttribute(uniqueName(original, true),
                    attribute.getOwner(), attribute);
        } else if (original instanceof UOperation) {
            UOperation operation = (UOperation) original;
            copy = ElementCopier.cloneOperation(uniqueName(original, true),
                    operation.getOwner(), operation);
        } else if (original instanceof UClassifier) {
            // A classifier cloned at the top level is always renamed and put in the original's
            // namespace.
            copy = cloneClassifier((UClassifier) original, original.getNamespace(), true);
        } else if (original instanceof UDiagram) {
            copy = cloneDiagram((UDiagram) original);
        } else {
            throw new IllegalModelTypeException("cannot clone " + original);
        }
        // postProcess is an overridable hook; here it checks well-formedness, which execute checks
        // again.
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
            // The copy has the same concrete class, so that class needs an accessible no-argument
            // constructor. Any reflective failure becomes IllegalModelTypeException.
            copy = original.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalModelTypeException("cannot clone " + original);
        }
        copy.setNameString(uniqueName(original, rename));
        entityStore.add(copy);
        new SimpleModelElement(entityStore).setNamespace(namespace, copy);
        ElementCopier.copyElementDetails(copy, original);

        // The pair is entered in all four tables before the contents are copied.
        // CloneModelFromDiagramCommand later reads the copy map and the substitutes to find the
        // copy of each model.
        elementCopier.getSubstitutes().put(original, copy);
        elementCopier.getOriginals().put(copy, original);
        elementCopier.getCopyMap().put(original, copy);
        elementCopier.getReverseCopies().put(copy, original);

        // Subsystems and use cases each have their own copy routine, and every other classifier
        // uses copyClassifier; all three get true as their last argument.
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
        // A null copy is ignored.
        if (copy != null) {
            copy.ensureWellFormed();
        }
    }

    /**
     * 図を同じ種類で同じ名前空間に一意な複製名で作り、図の設定 (図の種類、スタイル、種類ごとの
     * ステートマシン・協調・表記など) とプレゼンテーションを写します。
     */
    protected UDiagram cloneDiagram(UDiagram original) {
        UDiagram copy;
        try {
            copy = original.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalModelTypeException("cannot clone " + original);
        }
        // A diagram copy is always renamed and placed in the original's namespace.
        copy.setNameString(uniqueName(original, true));
        entityStore.add(copy);
        new SimpleModelElement(entityStore).setNamespace(original.getNamespace(), copy);
        ElementCopier.copyElementDetails(copy, original);
        elementCopier.getCopyMap().put(original, copy);
        elementCopier.getReverseCopies().put(copy, original);

        // Presentations are copied first, so the diagram state below can swap references to
        // original presentations for their copies.
        Map copies = copyPresentations(original, copy);

        // UDiagramImp とその下のクラスが持つ値だけを写し、中のプレゼンテーションは複製に置き換える
        Hashtable state = new Hashtable();
        ((UDiagramImp) original).storeState(state);
        // State keys are read as a class name, then a dot, then a name. Only keys whose prefix
        // before the last dot names the original's class or one of its superclasses down to
        // UDiagramImp are kept. Both diagrams must be UDiagramImp instances, otherwise the casts
        // throw ClassCastException.
        Set ownClasses = new HashSet();
        for (Class c = original.getClass(); UDiagramImp.class.isAssignableFrom(c); c = c.getSuperclass()) {
            ownClasses.add(c.getName());
        }
        Hashtable diagramState = new Hashtable();
        for (Iterator it = state.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            // For example, "a.b.UDiagramImp.style" has the prefix "a.b.UDiagramImp". A key with no
            // dot makes lastIndexOf return -1, and substring then throws.
            if (ownClasses.contains(key.substring(0, key.lastIndexOf('.')))) {
                // Values go through substitute, so references to original presentations point at
                // their copies in the new diagram.
                diagramState.put(key, substitute(entry.getValue(), copies));
            }
        }
        ((UDiagramImp) copy).restoreState(diagramState);
        return copy;
    }

    /**
     * 図 original のプレゼンテーションを複製して図 copy に置きます。複製は元と同じモデル要素の
     * 表示になり、関係線は両端の複製をつなぎます。元から複製への対応を返します。
     */
    protected Map copyPresentations(UDiagram original, UDiagram copy) {
        Map copies = new HashMap();
        List relations = new ArrayList();
        // A snapshot of the presentations is iterated while copies are added to the other diagram.
        // Relation lines are put aside until their ends have copies.
        for (Iterator it = new ArrayList(original.getPresentations()).iterator(); it.hasNext();) {
            IUPresentation presentation = (IUPresentation) it.next();
            if (presentation instanceof IBinaryRelationPresentation) {
                relations.add(presentation);
            } else {
                copies.put(presentation, copyPresentation(presentation, copy));
            }
        }
        // 関係線の端が関係線のこともあるので、端が写せたものから順に写す
        boolean progress = true;
        // Each pass copies the relations whose two ends both have copies, and the loop ends after
        // a pass that copies nothing. For example, with line B ending on line A: a pass that meets
        // B before A skips B, copies A, and the next pass copies B. Lines whose ends never get
        // copies are left out.
        while (progress) {
            progress = false;
            for (Iterator it = relations.iterator(); it.hasNext();) {
                IBinaryRelationPresentation relation = (IBinaryRelationPresentation) it.next();
                IUPresentation source = (IUPresentation) copies.get(relation.getSourcePresentation());
                IUPresentation target = (IUPresentation) copies.get(relation.getTargetPresentation());
                if (source == null || target == null) {
                    continue;
                }
                // A relation is removed even when it is not cloneable, which keeps the loop
                // finite. It never enters copies, so lines ending on it are never copied either.
                it.remove();
                progress = true;
                if (!isPresentationCloneable(relation)) {
                    continue;
                }
                IBinaryRelationPresentation relationCopy =
                        (IBinaryRelationPresentation) copyPresentation(relation, copy);
                relationCopy.setSourcePresentation(source);
                relationCopy.setTargetPresentation(target);
                copies.put(relation, relationCopy);
            }
        }
        // Each copy's server references to originals are redirected to their copies, and the copy
        // is added as a client of the replacement.
        for (Iterator it = copies.values().iterator(); it.hasNext();) {
            IUPresentation presentationCopy = (IUPresentation) it.next();
            for (Iterator servers = new ArrayList(presentationCopy.getServers()).iterator(); servers.hasNext();) {
                Object server = servers.next();
                IUPresentation replacement = (IUPresentation) copies.get(server);
                if (replacement != null && presentationCopy instanceof UPresentation) {
                    ((UPresentation) presentationCopy).resetPReference((IUPresentation) server, replacement);
                    replacement.addClient(presentationCopy);
                }
            }
        }
        // Mind-map links are restored last, once every presentation has its copy.
        relinkMindMapTopics(copies);
        return copies;
    }

    /**
     * マインドマップのトピックの親子、枝、境界、画像を、複製どうしで結び直します
     * (トピックの複製はそれらを持たずに作られます)。
     */
    private static void relinkMindMapTopics(Map copies) {
        // A missing or null reference maps to null, because looking up a key that is absent or
        // null in a HashMap returns null. In the children list, any child without a copy stays the
        // original object.
        for (Iterator it = copies.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey() instanceof IMMTopicPresentation) {
                IMMTopicPresentation topic = (IMMTopicPresentation) entry.getKey();
                IMMTopicPresentation topicCopy = (IMMTopicPresentation) entry.getValue();
                topicCopy.setParent((IMMTopicPresentation) copies.get(topic.getParent()));
                topicCopy.setChildren((List) substitute(topic.getChildren(), copies));
                topicCopy.setEdge((IMMEdgePresentation) copies.get(topic.getEdge()));
                topicCopy.setBoundary((IMMBoundaryPresentation) copies.get(topic.getBoundary()));
                topicCopy.setImagePresentation((IImagePresentation) copies.get(topic.getImagePresentation()));
            } else if (entry.getKey() instanceof IMMEdgePresentation) {
                ((IMMEdgePresentation) entry.getValue()).setParentTopic((IMMTopicPresentation) copies
                        .get(((IMMEdgePresentation) entry.getKey()).getParentTopic()));
            } else if (entry.getKey() instanceof IMMBoundaryPresentation) {
                ((IMMBoundaryPresentation) entry.getValue()).setTopic((IMMTopicPresentation) copies
                        .get(((IMMBoundaryPresentation) entry.getKey()).getTopic()));
            }
        }
    }

    /**
     * presentation を複製し、クライアントを持たせずに図 diagram に置きます。
     */
    private IUPresentation copyPresentation(IUPresentation presentation, UDiagram diagram) {
        // This is the same as pasting, but without a shift; the copy is placed through the
        // overridable addPresentationToDiagram.
        IUPresentation copy = (IUPresentation) presentation.clone();
        copy.removeAllClients();
        entityStore.add(copy);
        addPresentationToDiagram(diagram, copy);
        return copy;
    }

    /**
     * value (リストや表ならその要素) が複製したプレゼンテーションなら、その複製に置き換えます。
     */
    private static Object substitute(Object value, Map copies) {
        // Lists and map values are handled recursively, while map keys are kept as they are. The
        // result is always a new ArrayList or HashMap, so a Hashtable value comes back as a
        // HashMap.
        if (value instanceof List) {
            List result = new ArrayList();
            for (Iterator it = ((List) value).iterator(); it.hasNext();) {
                result.add(substitute(it.next(), copies));
            }
            return result;
        }
        if (value instanceof Map) {
            Map result = new HashMap();
            for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                result.put(entry.getKey(), substitute(entry.getValue(), copies));
            }
            return result;
        }
        // Any other value, null included, is returned unchanged unless it is a key of copies.
        return copies.containsKey(value) ? copies.get(value) : value;
    }

    /**
     * 複製した図に関係線のプレゼンテーションを複製してよければ true。ここでは常に true。
     */
    protected boolean isPresentationCloneable(IBinaryRelationPresentation presentation) {
        // Hook for subclasses to keep some relation lines out of cloned diagrams.
        return true;
    }

    /**
     * 複製したプレゼンテーションを複製した図に、元と同じモデル要素の表示として置きます。
     */
    protected void addPresentationToDiagram(UDiagram diagram, IUPresentation presentation) {
        // The copy shows the same model element as the presentation it was cloned from.
        new SimpleDiagram(entityStore, diagram).addPresentation(presentation, presentation.getModel());
    }

    /**
     * 複製の名前。rename なら "名前_番号" で、同じ名前空間にまだない最初の番号を選び、
     * その番号を copyIndex に残します。rename でなければ元の名前のまま。
     */
    protected String uniqueName(UModelElement original, boolean rename) {
        // Example: name "Foo", copyIndex 0, and a sibling already named "Foo_0". Then "Foo_1" is
        // returned and copyIndex stays at 1, so the next clone of "Bar" tries "Bar_1" first. A
        // null name yields "null_0" through string concatenation.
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
        // For a feature with an owner, only the owner's features are checked; the namespace is not
        // consulted.
        if (original instanceof UFeature && ((UFeature) original).getOwner() != null) {
            for (Object feature : ((UFeature) original).getOwner().getFeatures()) {
                if (name.equals(((UModelElement) feature).getNameString())) {
                    return true;
                }
            }
            return false;
        }
        UNamespace namespace = original.getNamespace();
        // An element without a namespace never counts as a name clash.
        return namespace != null && !namespace.getOwnedElements(new UName(name)).isEmpty();
    }
}
