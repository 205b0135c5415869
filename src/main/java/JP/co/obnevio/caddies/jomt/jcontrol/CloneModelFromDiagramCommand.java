/*
 * Duplicates the model behind one selected diagram presentation and shows the duplicate on the
 * same diagram. execute narrows the selection to that model and runs a project-tree clone command
 * inside its own transaction. It then builds an original-to-copy map from the copier's copy map,
 * its substitutes and the root pair. A CopyCommand picks presentations from candidates, and paste
 * clones them onto the diagram as views of the copied models, shifted slightly, with relation
 * lines joined between pasted ends. pastedCopies links pastePresentation to paste, and the earlier
 * selection is restored at the end whatever happens.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 図で選択した要素を複製し、複製を同じ図に置くコマンド。
 * モデルはプロジェクトツリーからの複製コマンド ({@link #createCloneCommand}) で複製し、
 * 図の上のプレゼンテーションはコピーコマンド ({@link #createCopyCommand}) が選んだものを、
 * 複製したモデルの表示として少しずらして貼り付ける。関係線は両端の複製をつなぐ。
 * すべて一つのトランザクションで行う。
 */
public class CloneModelFromDiagramCommand extends BaseCommand {

    /** 貼り付けたプレゼンテーションを元からずらす量。 */
    static final double PASTE_OFFSET = 20.0;

    /** 複製する、図で選択されたプレゼンテーション。 */
    protected IUPresentation selectedPresentation;

    /** 複製する範囲の名前空間: パッケージならそれ自身、それ以外はその名前空間。 */
    protected UNamespace selectedNamespace;

    /** 元のプレゼンテーションから貼り付けたプレゼンテーションへの対応。 */
    private final Map pastedCopies = new HashMap();

    /**
     * The current project's store, set in execute and used by pastePresentation to add each copy.
     */
    private EntityStore entityStore;

    /**
     * The diagram that holds the selected presentation; candidates are read from it and every
     * paste is added to it.
     */
    private UDiagram diagram;

    /**
     * 選択された一つのプレゼンテーションのモデルを複製し、図に貼り付けます。
     * 失敗したときはトランザクションを中止してエラーを知らせます。
     */
    @Override
    public void execute() {
        // This CopyCommand is never executed; it only reads which presentations are currently
        // selected.
        CopyCommand selection = new CopyCommand();
        IUPresentation[] selected = selection.getSelectedPresentations();
        // Exactly one selected presentation with both a model and a diagram is required; otherwise
        // this returns without changing the status.
        if (selected.length != 1 || selected[0].getModel() == null || selected[0].getDiagram() == null) {
            return;
        }
        selectedPresentation = selected[0];
        diagram = selectedPresentation.getDiagram();
        UModelElement target = selectedPresentation.getModel();
        selectedNamespace = target instanceof UPackage ? (UNamespace) target : target.getNamespace();
        entityStore = AppContext.projectManager.getCurrentProject().doc;
        pastedCopies.clear();
        // A snapshot of the current selection, put back in finally whether cloning succeeds, fails
        // or throws.
        List savedSelection = new ArrayList(AppContext.selectionManager.getSelectedObjects());
        try {
            if (useTransaction) {
                entityStore.beginTransaction();
            }
            // The clone command takes its target from the selection manager, so the selection must
            // be narrowed to target before it runs.
            AppContext.selectionManager.setSelectedObjects(Collections.singletonList(target));
            CloneModelFromPrjCommand cloneCommand = createCloneCommand(target);
            // The clone joins this command's transaction, so its changes are committed or aborted
            // together with the paste.
            cloneCommand.setUseTransaction(false);
            executeCommand(cloneCommand);
            // A clone that reports success but leaves clonedRoot null is also treated as a
            // failure.
            if (!cloneCommand.isSucceeded() || cloneCommand.clonedRoot == null) {
                // 複製コマンドがエラーを知らせているので、ここでは取り消すだけ。
                if (useTransaction && entityStore.isInTransaction()) {
                    entityStore.abortTransaction();
                }
                setStatus(FAILED);
                return;
            }
            // Copy-map pairs go in first, substitutes overwrite any shared keys, and the
            // target-to-root pair is put last so it always wins.
            Map modelElements = new HashMap(cloneCommand.elementCopier.getCopyMap());
            modelElements.putAll(cloneCommand.elementCopier.getSubstitutes());
            modelElements.put(target, cloneCommand.clonedRoot);

            CopyCommand copyCommand = createCopyCommand();
            // The copy command is given explicit source presentations instead of working from the
            // selection.
            copyCommand.sourcePresentations = collectCandidates(target);
            executeCommand(copyCommand);
            paste(copyCommand.copiedPresentations, modelElements);
            if (useTransaction) {
                entityStore.commitTransaction();
            }
        } catch (RuntimeException ex) {
            // The abort happens only while a transaction is still open.
            if (useTransaction && entityStore.isInTransaction()) {
                entityStore.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(ex);
        } finally {
            AppContext.selectionManager.setSelectedObjects(savedSelection);
        }
    }

    /**
     * コピーの候補: 選択されたプレゼンテーションと、図の上でモデルが選択されたモデルの中にある
     * プレゼンテーション。
     */
    private IUPresentation[] collectCandidates(UModelElement target) {
        // The selected presentation comes first. Then come all other non-relation presentations on
        // the diagram whose model lies inside target, that is, whose getAllNamespaces contains
        // target.
        List candidates = new ArrayList();
        candidates.add(selectedPresentation);
        for (Object each : diagram.getPresentations()) {
            IUPresentation presentation = (IUPresentation) each;
            if (presentation != selectedPresentation && presentation.getModel() != null
                    && !(presentation instanceof IBinaryRelationPresentation)
                    && presentation.getModel().getAllNamespaces().contains(target)) {
                candidates.add(presentation);
            }
        }
        return (IUPresentation[]) candidates.toArray(new IUPresentation[0]);
    }

    /**
     * コピーしたプレゼンテーションを、複製したモデルの表示として図に貼り付けます。
     * 関係線は両端が貼り付けられたときだけ、その複製をつないで貼り付けます。
     */
    private void paste(IUPresentation[] copied, Map modelElements) {
        List presentations = new ArrayList();
        for (IUPresentation presentation : copied) {
            // First pass: everything except relation lines, so both ends are already in
            // pastedCopies when the second pass handles the lines.
            if (presentation instanceof IBinaryRelationPresentation) {
                continue;
            }
            // A label without a model is pasted without a model, through copyLabelPresentation.
            if (presentation instanceof ILabelPresentation && presentation.getModel() == null) {
                copyLabelPresentation((ILabelPresentation) presentation, modelElements, presentations);
                continue;
            }
            UModelElement model = (UModelElement) modelElements.get(presentation.getModel());
            // A presentation whose model has no copy in modelElements is not pasted.
            if (model != null) {
                presentations.add(pastePresentation(presentation, model));
            }
        }
        for (IUPresentation presentation : copied) {
            if (!(presentation instanceof IBinaryRelationPresentation)) {
                continue;
            }
            IBinaryRelationPresentation relation = (IBinaryRelationPresentation) presentation;
            UModelElement model = (UModelElement) modelElements.get(relation.getModel());
            IUPresentation source = (IUPresentation) pastedCopies.get(relation.getSourcePresentation());
            IUPresentation target = (IUPresentation) pastedCopies.get(relation.getTargetPresentation());
            // A relation line is dropped if its model was not copied or either end was not pasted
            // in the first pass.
            if (model == null || source == null || target == null) {
                continue;
            }
            IBinaryRelationPresentation copy = (IBinaryRelationPresentation) pastePresentation(relation, model);
            copy.setSourcePresentation(source);
            copy.setTargetPresentation(target);
            presentations.add(copy);
        }
        // Third pass: in each pasted copy, server references that still point at an original are
        // redirected to its pasted copy, and the copy registers as a client of that replacement. A
        // snapshot of the servers is iterated while references are reset.
        for (Object each : presentations) {
            IUPresentation copy = (IUPresentation) each;
            for (Object original : new ArrayList(copy.getServers())) {
                IUPresentation replacement = (IUPresentation) pastedCopies.get(original);
                if (replacement != null && copy instanceof UPresentation) {
                    ((UPresentation) copy).resetPReference((IUPresentation) original, replacement);
                    replacement.addClient(copy);
                }
            }
        }
    }

    /**
     * ラベルのプレゼンテーションを、モデルの複製 (モデルが無ければモデル無し) の表示として
     * 貼り付け、presentations に加えます。モデルが複製されていなければ貼り付けません。
     *
     * @param srcPresentation コピーしたラベル
     * @param modelElements 元のモデルから複製への対応
     * @param presentations 貼り付けたプレゼンテーション
     */
    protected void copyLabelPresentation(ILabelPresentation srcPresentation,
            Map modelElements, List presentations) {
        // With no source model the label is pasted with a null model. A source model with no copy
        // in modelElements stops the paste entirely.
        UModelElement model = null;
        if (srcPresentation.getModel() != null) {
            model = (UModelElement) modelElements.get(srcPresentation.getModel());
            if (model == null) {
                return;
            }
        }
        presentations.add(pastePresentation(srcPresentation, model));
    }

    /**
     * original を複製して図に置き、model の表示にします。複製は新しい ID を持ち、元の関係線を
     * クライアントに持たず、関係線以外は元から少しずれた位置に置かれます。
     */
    private IUPresentation pastePresentation(IUPresentation original, UModelElement model) {
        // The clone starts without clients, is stored, and is added to the diagram as a view of
        // model. Every kind except relation lines is then moved by PASTE_OFFSET on both axes, so a
        // box at (100, 50) ends up at (120, 70). The pair is then recorded in pastedCopies.
        IUPresentation copy = (IUPresentation) original.clone();
        copy.removeAllClients();
        entityStore.add(copy);
        new SimpleDiagram(entityStore, diagram).addPresentation(copy, model);
        if (copy instanceof IJomtPresentation && !(copy instanceof IBinaryRelationPresentation)) {
            ((IJomtPresentation) copy).move(new Vec2d(PASTE_OFFSET, PASTE_OFFSET));
        }
        pastedCopies.put(original, copy);
        return copy;
    }

    /**
     * 要素を複製するコマンド: パッケージならパッケージの、ER エンティティならエンティティの、
     * それ以外は要素の複製コマンド。
     */
    protected CloneModelFromPrjCommand createCloneCommand(UModelElement targetElement) {
        // A package is checked before an ER entity; every other element uses the base clone
        // command.
        if (targetElement instanceof UPackage) {
            return new ClonePackageFromPrjCommand();
        } else if (targetElement instanceof EREntity) {
            return new CloneERModelFromPrjCommand();
        }
        return new CloneModelFromPrjCommand();
    }

    /**
     * 貼り付けるプレゼンテーションを選ぶコピーコマンド。
     */
    protected CopyCommand createCopyCommand() {
        // Only the paste step uses this overridable factory; the selection read at the start uses
        // a plain CopyCommand.
        return new CopyCommand();
    }
}
