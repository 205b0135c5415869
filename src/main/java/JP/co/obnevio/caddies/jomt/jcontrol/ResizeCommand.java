/*
 * Resizes a rectangular presentation to a positive width and height, can move it to a new top-left
 * first, and can shift its contained presentations by an offset. Callers fill the fields through
 * the setters before execute. With useTransaction set, the change runs in a store transaction; a
 * runtime exception aborts it, marks the command FAILED and is reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationContainer;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

/**
 * 矩形の図要素の幅と高さを変えるコマンド。useTransaction が true なら現在のプロジェクトのストアで
 * トランザクションを開始して確定し、失敗すれば中止して元に戻します。
 */
public class ResizeCommand extends BaseCommand {

    private IJomtPresentation presentation;

    private double width;

    private double height;

    private Pnt2d location;

    /**
     * This defaults to true, so children move whenever an offset is set unless this is turned off.
     */
    private boolean resizeChildren = true;

    /**
     * The offset is applied unchanged to each sub-element. When it is null, no child is moved.
     */
    private Vec2d moveOffset;

    /**
     * @param presentation 大きさを変える図要素 (矩形のもの)
     */
    public void setPresentation(IJomtPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * @param width 新しい幅
     * @param height 新しい高さ
     */
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @param location 新しい左上の位置。null なら位置は変えない
     */
    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    /**
     * @param resizeChildren 中の図要素も枠と共に動かすか
     */
    public void setResizeChildren(boolean resizeChildren) {
        this.resizeChildren = resizeChildren;
    }

    /**
     * @param moveOffset 左上の移動量。中の図要素を動かすときに使う
     */
    public void setMoveOffset(Vec2d moveOffset) {
        this.moveOffset = moveOffset;
    }

    @Override
    public void execute() {
        // A non-rectangular or null target and a zero or negative size fail before the store is
        // touched; for example, width 0 with height 40 is rejected.
        if (!(presentation instanceof IRectPresentation) || width <= 0 || height <= 0) {
            setStatus(FAILED);
            return;
        }
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            if (location != null) {
                presentation.setLocation(location);
            }
            ((IRectPresentation) presentation).setSize(width, height);
            // Only containers move their children. Each sub-element is cast to IJomtPresentation,
            // so any other type throws ClassCastException and ends up in the catch below.
            if (resizeChildren && moveOffset != null && presentation instanceof PresentationContainer) {
                for (Object child : ((PresentationContainer) presentation).getAllSubElements()) {
                    ((IJomtPresentation) child).move(moveOffset);
                }
            }
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (RuntimeException e) {
            // The abort happens only if a transaction is still open, since the exception may come
            // from beginTransaction or commitTransaction itself.
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }
}
