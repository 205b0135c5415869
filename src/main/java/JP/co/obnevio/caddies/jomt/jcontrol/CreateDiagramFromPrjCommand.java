/*
 * Creates a new diagram under the element selected in the project view, or under the subclass's
 * default parent when the selection does not qualify. One transaction covers the subclass's
 * createDiagram, naming with getDiagramName, and buildDiagram. For interaction diagrams,
 * buildDiagram also adds the collaboration, interaction and frame. Subcommands run through
 * executeCommand join that transaction. After a successful commit, postExecute opens the new
 * diagram's editor when a UI is present. The store field is set at the start of execute and used
 * by canAddTo, executeCommand and abort.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * プロジェクトビューで選ばれた要素の下に新しい図を作るコマンドの基底。<br>
 * 選ばれた要素が置き場所にならなければ ({@link #canAddTo(Object)})
 * {@link #getDefaultParent()} の下に作る。図そのものはサブクラスの
 * {@link #createDiagram(EntityStore, UModelElement)} が作り、名前を付けて
 * {@link #buildDiagram()} で中身を作るまでを一つのトランザクションで行う。
 * その中で実行するサブコマンドはこのトランザクションに加わる。
 */
public abstract class CreateDiagramFromPrjCommand extends BaseCommand {

    /**
     * Null until created, and reset to null when creation fails.
     */
    private UDiagram diagram;

    private EntityStore store;

    @Override
    public void execute() {
        // Starting at FAILED makes every early return fail; only a commit sets SUCCEEDED, and a
        // declined creation sets CANCELED.
        setStatus(FAILED);
        // Assigned before canAddTo runs, since canAddTo checks membership in this store.
        store = AppContext.projectManager.getCurrentProject().doc;
        if (store == null) {
            return;
        }
        UModelElement parent = null;
        if (AppContext.selectionManager != null) {
            parent = AppContext.selectionManager.getSelectedElement();
        }
        if (!canAddTo(parent)) {
            parent = getDefaultParent();
        }
        // Neither the selection nor the default parent is usable, so nothing is created.
        if (parent == null) {
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            diagram = createDiagram(store, parent);
            if (diagram == null) {
                // 作るのを取りやめた (作成の確認が取り消された) ときは何も作らない
                if (useTransaction && store.isInTransaction()) {
                    store.abortTransaction();
                }
                setStatus(CANCELED);
                return;
            }
            // Named only after the subclass returns a diagram and before buildDiagram, which
            // copies the name into the collaboration and interaction.
            new SimpleModelElement(store, diagram).setName(getDiagramName());
            buildDiagram();
            if (useTransaction) {
                store.commitTransaction();
            }
            setStatus(SUCCEEDED);
        } catch (UMLSemanticsException e) {
            abort();
            ErrorReporter.showMessage("uml", e.getMessage());
            return;
        } catch (Exception e) {
            abort();
            ErrorReporter.showException(e);
            return;
        }
        // Runs only after a successful commit, since the failure and cancel paths return.
        postExecute();
    }

    private void abort() {
        // Clearing diagram makes getDiagram return null after a failure.
        if (useTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
        diagram = null;
    }

    /**
     * サブコマンドを、このコマンドのトランザクションの中で実行する。
     */
    @Override
    protected void executeCommand(BaseCommand command) {
        // The subcommand skips its own transaction only while this command's transaction is open,
        // so calls outside execute keep their default.
        if (store != null && store.isInTransaction()) {
            command.setUseTransaction(false);
        }
        super.executeCommand(command);
    }

    /**
     * model の下に図を作れるか。このストアのモデル要素なら作れる。
     *
     * @param model 追加先となるモデル
     */
    protected boolean canAddTo(Object model) {
        return model instanceof UModelElement && store != null && store.contains(model);
    }

    /**
     * 選ばれた要素の下に作れないときの置き場所。
     */
    protected abstract UModelElement getDefaultParent();

    /**
     * parent の下に図を作って返す。
     */
    protected abstract UDiagram createDiagram(EntityStore store, UModelElement parent);

    /**
     * 作った図の中身を作る。相互作用の図 (シーケンス図、タイミング図) には、相互作用とその文脈の
     * コラボレーション (図の置き場所の名前空間が所有する) と、図枠を作る。
     */
    protected void buildDiagram() throws IllegalModelTypeException {
        if (!(diagram instanceof UInteractionDiagram)) {
            return;
        }
        UInteractionDiagram interactionDiagram = (UInteractionDiagram) diagram;
        // An existing collaboration is kept; otherwise one named after the diagram is created with
        // a single interaction of the same name.
        if (interactionDiagram.getCollaboration() == null) {
            UCollaborationImp collaboration = new UCollaborationImp();
            collaboration.setNameString(diagram.getNameString());
            store.add(collaboration);
            UNamespace owner = diagram.getNamespace();
            // Without an owning namespace, the collaboration is stored but not placed in a
            // namespace.
            if (owner != null) {
                new SimpleModelElement(store).setNamespace(owner, collaboration);
            }
            UInteractionImp interaction = new UInteractionImp();
            interaction.setNameString(diagram.getNameString());
            store.add(interaction);
            collaboration.addInteraction(interaction);
            // The diagram and the collaboration are linked in both directions.
            interactionDiagram.setCollaboration(collaboration);
            collaboration.setDiagram(interactionDiagram);
        }
        // A frame is added only if the diagram has none, at the origin and with no model element.
        if (SimpleDiagram.getFramePresentation(diagram) == null) {
            FramePresentation frame = new FramePresentation();
            store.add(frame);
            new SimpleDiagram(store, diagram).addPresentation(frame, null);
            frame.setLocation(new Pnt2d(0, 0));
            PresentationInitializer.initialize(diagram, frame);
            frame.setDefaultColor();
        }
    }

    /**
     * 作った後の処理。画面があれば作った図のエディタを開く ({@link #createOpenCommand(UDiagram)})。
     */
    protected void postExecute() {
        if (AppContext.isBatchMode() || AppContext.isHeadless() || AppContext.applicationContext == null) {
            return;
        }
        // Calls the base executeCommand directly, bypassing this class's transaction handling,
        // since the transaction is already committed here.
        super.executeCommand(createOpenCommand(diagram));
    }

    /**
     * 作った図のエディタを開くコマンド。
     */
    protected BaseCommand createOpenCommand(UDiagram diagram) {
        OpenDiagramEditorCommand open = new OpenDiagramEditorCommand();
        open.setTarget(diagram);
        return open;
    }

    /**
     * 作る図の名前。
     */
    protected abstract String getDiagramName();

    /**
     * "Name%arg" で名前 arg が指定されていればその名前、無ければ null。
     */
    protected String getSpecifiedName() {
        // An empty argument counts as absent.
        return argument == null || argument.isEmpty() ? null : argument;
    }

    /**
     * 作った図。作られなかったときは null。
     */
    public UDiagram getDiagram() {
        return diagram;
    }
}
