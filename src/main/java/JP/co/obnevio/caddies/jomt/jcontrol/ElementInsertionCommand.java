/*
 * Splits an existing transition line at a node placed on it. An optional sub-command first creates
 * the node and adds its presentation to the list; each rectangular presentation is centered on a
 * point of the transition, and exactly one presentation is then required. The original transition
 * is reconnected to that node at one end, and a new transition presentation links the node to the
 * element at the other end. The original's line shape and styles are then copied to the new
 * transition. With useTransaction set, all of this runs in one document transaction that is
 * committed at the end or aborted on any exception, and each child command runs with its own
 * transaction turned off.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.GeomUtil;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import com.fenralia.judebiz.control.CreateActivityFromTemplateCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ElementInsertionCommand extends BaseCommand {

    /**
     * Optional command run before insertion; only the results of CreateModelPresentationCommand
     * and CreateActivityFromTemplateCommand are added to presentations.
     */
    private BaseCommand subCommand;
    /**
     * True means the original transition keeps its target and now starts at the inserted node,
     * while the new one runs from the old source to the node; false mirrors this.
     */
    private boolean fromSource = true;
    private ITransitionPresentation transition;
    /**
     * Must hold exactly one presentation once the sub-command's output is added; if it is left
     * null and nothing is added, the loop in execute throws NullPointerException, which the
     * RuntimeException handler shows.
     */
    private List presentations;
    private boolean keepLineShape = false;
    /**
     * When set, it replaces the node's own location as the anchor used to find the node's point on
     * the transition.
     */
    private Pnt2d preferredLocation = null;

    public void setSubCommand(BaseCommand subCommand) {
        this.subCommand = subCommand;
    }

    public void setFromSource(boolean fromSource) {
        this.fromSource = fromSource;
    }

    public void setTransition(ITransitionPresentation transition) {
        this.transition = transition;
    }

    public void setPresentations(List presentations) {
        this.presentations = presentations;
    }

    public void setKeepLineShape(boolean b) {
        keepLineShape = b;
    }

    public void setPreferredLocation(Pnt2d preferredLocation) {
        this.preferredLocation = preferredLocation;
    }

    @Override
    public void execute() {
        JomtEntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            if (useTransaction) {
                doc.beginTransaction();
            }
            if (subCommand != null) {
                // Runs inside this command's transaction, if any, so an abort also discards what
                // the sub-command created.
                subCommand.setUseTransaction(false);
                executeCommand(subCommand);

                if (subCommand instanceof CreateModelPresentationCommand) {
                    if (presentations == null) {
                        presentations = new ArrayList();
                    }
                    List list = ((CreateModelPresentationCommand) subCommand).getPresentations();
                    presentations.addAll(list);
                }
                if (subCommand instanceof CreateActivityFromTemplateCommand) {
                    if (presentations == null) {
                        presentations = new ArrayList();
                    }
                    CreateActivityFromTemplateCommand command = (CreateActivityFromTemplateCommand) subCommand;
                    presentations.add(command.getCreatedPresentation());
                }
            }
            for (Iterator iter = presentations.iterator(); iter.hasNext();) {
                IJomtPresentation presentation =
                    (IJomtPresentation) iter.next();
                if (presentation instanceof IRectPresentation) {
                    centerPresentation(transition, (IRectPresentation) presentation);
                }
            }
            // Zero or several presentations are rejected; this message lacks "fail end.", so the
            // handler shows it to the user.
            if (presentations.size() != 1) {
                throw new UnsupportedOperationException("未実装です");
            }
            IJomtPresentation insertedPres =
                (IJomtPresentation) presentations.get(0);
            // Both ends are read before reconnection changes one of them.
            IJomtPresentation source =
                (IJomtPresentation) transition.getSourcePresentation();
            IJomtPresentation target =
                (IJomtPresentation) transition.getTargetPresentation();
            ITransitionPresentation addedTransition =
                createTransitionPresentation(transition);
            // With source S, target T and node N: fromSource gives the original as N→T plus a new
            // S→N; otherwise it gives the original as S→N plus a new N→T.
            if (fromSource) {
                reconnectTransition(transition, insertedPres, null);
                createTransition(addedTransition, source, insertedPres);
            } else {
                reconnectTransition(transition, null, insertedPres);
                createTransition(addedTransition, insertedPres, target);
            }
            copyStyles(transition, addedTransition);
            if (useTransaction) {
                doc.commitTransaction();
            }
            refreshCurrentDiagram();
        } catch (RuntimeException e) {
            if (useTransaction) {
                doc.abortTransaction();
            }
            setStatus(FAILED);
            String message = e.getMessage();
            if (message == null || !message.endsWith("fail end.")) {
                ErrorReporter.showException(e);
            }
        } catch (Exception e) {
            if (useTransaction) {
                doc.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }

    /**
     * The line shape is set by a SetLineShapeCommand inside the current transaction, and then the
     * original's full style map is applied.
     */
    private void copyStyles(ITransitionPresentation fromTran,
        ITransitionPresentation toTran) {
        copyLineShape(fromTran, toTran);
        toTran.setStyles(fromTran.getStyleMap());
    }

    /**
     * 編集中のダイアグラムを再描画します。
     */
    private void refreshCurrentDiagram() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view != null) {
            view.refresh();
        }
    }

    /**
     * Moves rect so its center lands on the transition's preferred point. With that point at
     * (100,50), location (80,40), width 20 and height 10, dx=100-80-10=10 and dy=50-40-5=5, which
     * puts the location at (90,45) and the center at (100,50).
     */
    private void centerPresentation(ITransitionPresentation sourceTransition,
        IRectPresentation rect) {
        Pnt2d p = rect.getLocation();
        Pnt2d prefer =
            sourceTransition.getPreferedPnt(GeomUtil.getVec(getAnchorLocation(rect),
                sourceTransition));
        double dx =
            (prefer.getX() - p.getX() - rect.getWidth() / 2.0);
        double dy =
            (prefer.getY() - p.getY() - rect.getHeight() / 2.0);
        rect.move(new Vec2d(dx, dy));
    }

    private Pnt2d getAnchorLocation(IJomtPresentation pres) {
        if (preferredLocation != null) {
            return preferredLocation;
        }
        return pres.getLocation();
    }

    /**
     * In each call from execute only one of from and to is non-null; the original end-point
     * coordinates are passed through unchanged.
     */
    private void reconnectTransition(ITransitionPresentation originalTransition,
        IJomtPresentation from, IJomtPresentation to) {
        ModRelationPntsCommand command = new ModRelationPntsCommand();
        command.setNewSourcePresentation(from);
        command.setNewTargetPresentation(to);
        command.setRelationPresentation(originalTransition);
        command.setSourceEnd(originalTransition.getSourceEndX(), originalTransition.getSourceEndY());
        command.setTargetEnd(originalTransition.getTargetEndX(), originalTransition.getTargetEndY());
        command.setUseTransaction(false);
        executeCommand(command);
    }

    /**
     * The second setKeepLineShape call overrides the first, so the keepLineShape field decides;
     * the diagram is taken from the source presentation.
     */
    private void createTransition(ITransitionPresentation addedTransition,
        IJomtPresentation source, IJomtPresentation target) {
        CreateTransitionCommand command = new CreateTransitionCommand();
        command.setSourcePresentation(source);
        command.setTargetPresentation(target);
        command.setPresentation(addedTransition);
        command.setDiagram(source.getDiagram());
        command.setKeepLineShape(false);
        command.setTransactional(false);
        command.setKeepLineShape(keepLineShape);
        executeCommand(command);
    }

    /**
     * Depth is set one below the smallest depth in the base transition's diagram, so a minimum of
     * 3 gives 2; no ends are attached here.
     */
    public ITransitionPresentation
        createTransitionPresentation(ITransitionPresentation basePresentation) {
        ITransitionPresentation pres = new TransitionPresentation();
        pres.setDepth(PresentationUtil.getMinDepth(basePresentation.getDiagram()) - 1);
        return pres;
    }

    private void copyLineShape(ITransitionPresentation fromTran,
        ITransitionPresentation toTran) {
        SetLineShapeCommand command = new SetLineShapeCommand();
        command.setOwners(new IStyleMapOwner[] { toTran });
        command.setArgument(fromTran.getStyleMapFromKey("line.shape"));
        command.setUseTransaction(false);
        executeCommand(command);
    }

    /**
     * Status 1 from a child becomes a RuntimeException with the message "<name> is fail end.",
     * which stops execute at that step and sends it to the abort path without a dialog.
     */
    @Override
    protected void executeCommand(BaseCommand command) {
        super.executeCommand(command);
        if (1 == command.getStatus()) {
            throw new RuntimeException(String.format("%s is fail end.", command.getName()));
        }
    }
}
