/*
 * Acts as the drop target listener for a diagram canvas once install is called. Drags carrying a
 * JVM-local list of model elements are checked through acceptsList and accepts and shown with a
 * hover rectangle on the feedback layer. They are then dropped through dropEvent and dropItems
 * inside one store transaction, while drops without that flavor go to a FileDnDMode. pendingDrop
 * holds the drop being processed until finishDrop completes it once, and createTransferable builds
 * the matching drag source data.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateModelPresentationCommand;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInstance;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.DiagramElement;
import unnamed.RectFigure;

/**
 * 図エディタのキャンバスに、構造ツリーからドラッグしたモデル要素を落とすモード。受け付けた要素の図要素を
 * 落とした点に一つのトランザクションで置きます。普通のドラッグ (移動の操作) では createInstance の返すもの
 * (基底クラスでは要素そのもの、配置図ではノードやコンポーネントのインスタンス) を、コピーの操作では要素
 * そのものを置きます。図の種類ごとのサブクラスが、受け付ける要素、落とせる先、落としたときのコマンド、
 * 落とす先の印を変えます。プロジェクトのファイルを落とせば、メインウィンドウと同じくそのプロジェクトを開きます。
 */
public class DiagramDnDMode extends DiagramMode implements DropTargetListener {

    /** 同じプログラムの中で受け渡すモデル要素の並び (List)。 */
    public static final DataFlavor MODELS_FLAVOR = createFlavor();

    /** 落とす先の印の範囲 (モデル座標)。幅が 0 なら印を出しません。 */
    protected Rectangle2d hoverRect = new Rectangle2d();

    /**
     * Receives every drop that does not carry MODELS_FLAVOR.
     */
    private final FileDnDMode fileMode = new FileDnDMode();

    /** 終えていない落とす操作。 */
    private DropTargetDropEvent pendingDrop;

    /**
     * 図エディタのキャンバスをドロップ先にします。
     *
     * @param view このモードの図エディタ
     */
    public void install(DiagramView view) {
        // The canvas is checked after setEditor, so a view without a canvas gets no drop target.
        setEditor(view);
        if (canvas != null) {
            // The DropTarget is created active and allows both copy and move, so this listener
            // receives the drag events.
            new DropTarget(canvas, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
        }
    }

    /**
     * @param models 受け渡すモデル要素の並び
     * @return 同じプログラムの中のドロップ先に渡すもの。マトリクス図のエディタ (MatrixEditorDndMode) には
     *         並びの最初のモデル要素を渡します
     */
    public static Transferable createTransferable(final List models) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {MODELS_FLAVOR, MatrixEditorDndMode.MODEL_ELEMENT_FLAVOR};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return MODELS_FLAVOR.equals(flavor) || MatrixEditorDndMode.MODEL_ELEMENT_FLAVOR.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (MODELS_FLAVOR.equals(flavor)) {
                    // For MODELS_FLAVOR the given list object is returned as is.
                    return models;
                }
                // For the single-element flavor the first UModelElement is returned; for instance,
                // [a string, class A, class B] gives class A. An unsupported flavor stops the loop
                // at once, so it ends in UnsupportedFlavorException, as does a list without model
                // elements.
                for (Iterator it = models.iterator(); it.hasNext() && isDataFlavorSupported(flavor);) {
                    Object model = it.next();
                    if (model instanceof UModelElement) {
                        return model;
                    }
                }
                throw new UnsupportedFlavorException(flavor);
            }
        };
    }

    public void dragEnter(DropTargetDragEvent event) {
        dragOver(event);
    }

    /**
     * 受け付けるモデル要素なら落とす先の印を出し、受け付けなければドラッグを断ります。
     */
    public void dragOver(DropTargetDragEvent event) {
        // Drags without a model list get no hover; a file list is offered as a copy so it can
        // reach FileDnDMode on drop.
        if (!event.isDataFlavorSupported(MODELS_FLAVOR)) {
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                event.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
                event.rejectDrag();
            }
            return;
        }
        List list = getModels(event.getTransferable());
        // An unreadable list, or one without any acceptable item, is refused and any old hover is
        // hidden.
        if (list == null || !acceptsList(list)) {
            event.rejectDrag();
            showHover(false);
            return;
        }
        // The user's own action is accepted, so copy and move stay distinct until dropItems reads
        // it.
        event.acceptDrag(event.getDropAction());
        Point p = event.getLocation();
        // The canvas pixel position is converted to model coordinates before the hover target is
        // looked up.
        updateHover(list, new Pnt2d(converter.toModelX(p.x), converter.toModelY(p.y)));
        showHover(true);
    }

    public void dropActionChanged(DropTargetDragEvent event) {
        dragOver(event);
    }

    public void dragExit(DropTargetEvent event) {
        showHover(false);
    }

    /**
     * モデル要素なら dropEvent に、ファイルならプロジェクトを開くモードに渡します。
     */
    public void drop(DropTargetDropEvent event) {
        // The hover is removed before either path, so it never outlives the drop.
        showHover(false);
        if (event.isDataFlavorSupported(MODELS_FLAVOR)) {
            dropEvent(event);
        } else {
            fileMode.drop(event);
        }
    }

    /**
     * 受け付ける要素を集め、落とす先の要素が許せば dropItems に渡します。
     *
     * @param event 落とす操作
     */
    protected void dropEvent(DropTargetDropEvent event) {
        List list = getModels(event.getTransferable());
        if (list == null || !acceptsList(list)) {
            event.rejectDrop();
            return;
        }
        // A LinkedHashSet keeps the drag order and drops duplicates; items refused by accepts are
        // left out even when others are accepted.
        Set items = new LinkedHashSet();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Object item = it.next();
            if (accepts(item)) {
                items.add(item);
            }
        }
        Point p = event.getLocation();
        DiagramElement target = canvas.getElementAt(p.x, p.y);
        // isDropAllowed is asked only when an element lies under the point; a drop on empty canvas
        // skips it.
        if (target != null && !isDropAllowed(event, items, target)) {
            event.rejectDrop();
            return;
        }
        event.acceptDrop(event.getDropAction());
        // Stored so that finishDrop, called from dropItems or from the finally block, can complete
        // this drop.
        pendingDrop = event;
        boolean dropped = false;
        try {
            dropItems(event, items);
            dropped = true;
        } finally {
            // When dropItems has already finished the drop, pendingDrop is null and this call does
            // nothing; when dropItems throws, the drop is completed as failed.
            finishDrop(null, dropped);
        }
    }

    /**
     * @param obj 落とされたもの
     * @return 図に置けるものなら true
     */
    protected boolean accepts(Object obj) {
        return isSupportedElement(obj);
    }

    /**
     * @param list 落とされるものの並び
     * @return 一つでも受け付けるものがあれば true
     */
    protected boolean acceptsList(List list) {
        for (Iterator it = list.iterator(); it.hasNext();) {
            if (accepts(it.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param obj モデル要素など
     * @return 図要素を作って置ける要素 (分類子) なら true
     */
    protected boolean isSupportedElement(Object obj) {
        return obj instanceof UClassifier;
    }

    /**
     * @param e 落とす操作
     * @param modelElements 受け付けた要素
     * @param de 落とす点にある図の要素
     * @return その要素の上に落とせるなら true (基底クラスではいつも true)
     */
    protected boolean isDropAllowed(DropTargetDropEvent e, Set modelElements, DiagramElement de) {
        return true;
    }

    /**
     * @param modelElement 普通のドラッグで落とされた要素
     * @return 図に置くモデル要素 (新しく作るものならまだストアに無いもの)。基底クラスでは要素そのもの
     */
    protected UModelElement createInstance(UModelElement modelElement) {
        return modelElement;
    }

    /**
     * 受け付けた要素の図要素を、落とした点に一つのトランザクションで置きます。createInstance が作った
     * インスタンスは図の名前空間に入れ、落とした要素を型にします。
     *
     * @param event 落とす操作
     * @param items 受け付けた要素
     */
    protected void dropItems(DropTargetDropEvent event, Set items) {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // With a copy drop the dropped elements themselves are placed and createInstance is not
        // called.
        boolean copy = event.getDropAction() == DnDConstants.ACTION_COPY;
        CreateModelPresentationCommand command = new CreateModelPresentationCommand();
        store.beginTransaction();
        try {
            Set models = new LinkedHashSet();
            for (Iterator it = items.iterator(); it.hasNext();) {
                UModelElement element = (UModelElement) it.next();
                UModelElement model = copy ? element : createInstance(element);
                // Only a new UInstance returned by createInstance is added to the store, put in
                // the diagram's namespace and typed by the dropped element; anything else is
                // placed as returned.
                if (model != element && model instanceof UInstance) {
                    store.add(model);
                    new SimpleInstance(store, (UInstance) model).setNamespace(getDiagram().getNamespace(), model);
                    ((UInstance) model).addClassifier((UClassifier) element);
                }
                models.add(model);
            }
            command.setModels(models);
            command.setDiagram(getDiagram());
            command.setLocation(getDropPoint(event));
            fireCommand(new CommandEvent(editor.getComponent(), 0, "CreateModelPresentation", command, 0));
        } finally {
            // The transaction is committed only when the command succeeded and placed at least one
            // presentation; otherwise it is aborted, including when the command throws.
            if (command.getStatus() == BaseCommand.SUCCEEDED && !command.getPresentations().isEmpty()) {
                store.commitTransaction();
            } else {
                store.abortTransaction();
            }
        }
        // Success is judged by the placed presentations, which are then selected; if an exception
        // escapes, this line is skipped and dropEvent's finally completes the drop as failed.
        finishDrop(command.getPresentations(), !command.getPresentations().isEmpty());
    }

    /**
     * 落とした点にいる要素の枠を、落とす先の印にします。
     *
     * @param list 落とされるものの並び
     * @param p 点 (モデル座標)
     */
    protected void updateHover(List list, Pnt2d p) {
        // The model point is turned back into view pixels, rounded to the nearest integer, because
        // getElementAt takes canvas coordinates.
        DiagramElement target = canvas.getElementAt((int) Math.round(converter.toViewX(p.x)),
                (int) Math.round(converter.toViewY(p.y)));
        if (target != null && target.getBounds() != null) {
            hoverRect.setRect(target.getBounds());
        } else {
            hoverRect.setBounds(0, 0, 0, 0);
        }
    }

    /**
     * @param event 落とす操作
     * @return 落とした点 (モデル座標)
     */
    protected Pnt2d getDropPoint(DropTargetDropEvent event) {
        Point p = event.getLocation();
        return new Pnt2d(converter.toModelX(p.x), converter.toModelY(p.y));
    }

    /**
     * コマンドを実行して図エディタを描き直します。
     *
     * @param event 実行するコマンドを持つイベント
     */
    protected void fireCommand(CommandEvent event) {
        executeCommand(event);
    }

    /**
     * 落とす操作を終えます (二度目からは何もしません)。
     *
     * @param presentations 置いた図要素 (図エディタで選びます)。null なら選択を変えません
     * @param success 落とせたなら true
     */
    protected void finishDrop(List presentations, boolean success) {
        // A second call finds pendingDrop null and returns, so each drop is completed only once.
        if (pendingDrop == null) {
            return;
        }
        pendingDrop.dropComplete(success);
        pendingDrop = null;
        if (presentations != null) {
            // The first presentation replaces the selection and the rest are added; with three
            // presentations, the first is selected alone and then two are added.
            for (int i = 0; i < presentations.size(); i++) {
                if (i == 0) {
                    editor.selectPresentation((IUPresentation) presentations.get(i));
                } else {
                    editor.addSelection((IUPresentation) presentations.get(i));
                }
            }
        }
    }

    private void showHover(boolean shown) {
        if (canvas == null) {
            return;
        }
        // The feedback layer is cleared on every call, so showHover(false) just removes the hover
        // and repaints.
        feedbackLayer.clear();
        if (shown && hoverRect.getWidth() > 0) {
            RectFigure figure = new RectFigure(hoverRect);
            figure.setStyle((byte) 3);
            feedbackLayer.add(figure);
        }
        canvas.repaint();
    }

    private static List getModels(Transferable transferable) {
        try {
            Object data = transferable.getTransferData(MODELS_FLAVOR);
            // A copy is returned so filtering here cannot change the source's list; data that is
            // not a List yields null.
            return data instanceof List ? new ArrayList((List) data) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static DataFlavor createFlavor() {
        try {
            // The JVM-local MIME type with class List lets the list pass within the same Java
            // process.
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + List.class.getName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
