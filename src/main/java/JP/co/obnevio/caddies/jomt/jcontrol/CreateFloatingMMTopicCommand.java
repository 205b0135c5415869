/*
 * Creates a floating mind-map topic on a mind-map diagram inside one store transaction, then
 * scrolls it into view and selects it. Callers inject the diagram, label, position and selection
 * flag through setters before execute, and a text argument of the form "x,y" overrides any
 * injected location. execute resolves the diagram and store, ends in-place editing, and hands the
 * model work to createTopic. After the commit, moveToView and selectInView act on the current
 * diagram view. Failures of the known model exception kinds are reported and roll the transaction
 * back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PresentationScroller;
import JP.co.obnevio.caddies.jomt.jview.ViewSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * マインドマップトピック作成コマンドクラス<br>
 * 
 */
public class CreateFloatingMMTopicCommand extends BaseCommand {

    /** 場所文字列 */
    private String locationText;

    /** マインドマップ図 */
    private UMindMapDiagram diagram;

    /** create後に選択するかどうか */
    private boolean selectOnCreate = false;

    /** マインドマップのトピックのラベル */
    private String label = null;
    
    /** 作成したPresentation */
    private IMMTopicPresentation createdPresentation = null;
    
    /** 作成位置 */
    private Pnt2d location;

    /** 作成位置文字列の設定 */
    @Override
    public void setArgument(String locationText) {
        // The text is only stored here; execute parses it later, and the parsed point then
        // replaces any location given through setLocation.
        this.locationText = locationText;
    }
    
    /** ラベル名称セット */
    public void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * 図をここでセットする
     * 
     * @param diagram
     *            マインドマップ図
     */
    public void setDiagram(UMindMapDiagram diagram) {
        // When this is left null, execute takes the diagram of the current diagram view, but only
        // if that diagram is a mind map.
        this.diagram = diagram;
    }
    
    /**
     * 絶対座標表記のロケーションの注入
     * 
     * @param location
     *            ロケーション
     */
    public void setLocation(Pnt2d location) {
        this.location = location;
    }
    
    
    /**
     * 作成時に選択するかどうか
     * 
     * @param selectOnCreate
     *            作成後に選択するならtrue
     */
    public void setSelectOnCreate(boolean selectOnCreate) {
        this.selectOnCreate = selectOnCreate;
    }

    @Override
    public void execute() {

        // The text is split at the first comma, so "120.5,40" gives x 120.5 and y 40. A text
        // without a comma or with non-numeric parts throws here, before the try, so the exception
        // reaches the caller.
        if (this.locationText != null) {
            double x = Double.valueOf(this.locationText.substring(0, this.locationText
                    .indexOf(','))).doubleValue();
            double y = Double.valueOf(
                    this.locationText.substring(this.locationText.indexOf(',') + 1)).doubleValue();
            this.setLocation(new Pnt2d(x, y));
        }

        try {
            Project project = AppContext.projectManager.getCurrentProject();
            EntityStore store = project.doc;
            DiagramView currentDiagram = AppContext.applicationContext.getCurrentDiagramView();
            // An injected diagram wins. Otherwise a missing view or a diagram that is not a mind
            // map ends the command silently, with nothing created.
            if (this.diagram == null) {
                if (currentDiagram == null) {
                    return;
                }
                UDiagram d = currentDiagram.getDiagram();
                if (!ModelKindUtil.isMindMapDiagram(d)){
                    return;
                }
                this.diagram = (UMindMapDiagram)d;
            }
            if (store == null) {
                return;
            }
            if (this.diagram == null) {
                return;
            }
            // Any in-place edit in the current editor is ended before the model changes; batch
            // mode skips this step.
            if (!AppContext.isBatchMode()) {
                EditableElement element = AppContext.applicationContext.getCurrentEditor();
                if (element != null) {
                    if (element instanceof DiagramView) {
                        ((DiagramView) element).getEditController().stopEditing();
                    } else {
                        element.stopEditing();
                    }
                }
            }

            try {
                if (useTransaction) {
                    store.beginTransaction();
                }

                IMMTopicPresentation topic = this.createTopic(project, store);

                // The commit runs with the view precision temporarily set to 2, and the original
                // value is restored afterwards. If the commit throws, the restoring line is not
                // reached.
                if (useTransaction) {
                    ViewSettings settings = AppContext.applicationContext.getViewSettings();
                    int orgPrecision = settings.getPrecision();
                    settings.setPrecision(2);
                    store.commitTransaction();
                    settings.setPrecision(orgPrecision);
                }
                // The highlighter flag, the view scroll and selection, and the stored result all
                // happen only after a successful create and commit.
                if (AppContext.selectionHighlighter != null) {
                    AppContext.selectionHighlighter.setHighlighted(this.selectOnCreate);
                }
                moveToView(topic);
                selectInView(topic);
                createdPresentation = topic;
            } catch (UMLSemanticsException e) {
                ErrorReporter.showError("uml", e.getMessage());
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (IllegalModelTypeException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception e) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }

    }

    /**
     * マインドマップトピック作成処理<br>
     * 
     * @param project
     *            プロジェクト
     * @param store
     *            データストア
     * @return 作成したトピック
     * @throws IllegalModelTypeException 
     */
    public IMMTopicPresentation createTopic(Project project, EntityStore store) throws IllegalModelTypeException {
        // Builds the topic as a floating topic of the diagram and registers it in the store and
        // the diagram. The caller owns the transaction around this call.
        SimpleDiagram sd = new SimpleDiagram(store, diagram);
        IMMTopicPresentation topic = new MMTopicPresentation();
        topic.setLocation(location);
        topic.setPosition("center");
        
        EntityStore.recordChange(diagram);
        diagram.addFloatingTopic(topic);
        
        // Without a label, the name is the configured prefix plus the project topic counter, which
        // is read and then increased. A counter of 3 gives the suffix 3 and leaves 4 for the next
        // topic.
        String topicName = label;
        if (topicName == null) {
            topicName = SystemSettings.getInstance().getString("uml.mmtopic_presentation.label")
                    + (project.mmTopicNum++);
        }
        topic.setDiagram(diagram);
        topic.setText(topicName);
        // The depth is one below the smallest depth already on the diagram; for example, a minimum
        // of 0 gives -1.
        topic.setDepth(PresentationUtil.getMinDepth(diagram) - 1);
        store.add(topic);
        sd.addPresentation(topic, null);
        return topic;
    }
    
    /**
     * 作成されたトピックをビューの中心にもってくる
     * 
     * @param topic
     *            作成されたトピック
     */
    private void moveToView(IMMTopicPresentation topic) {
        // Uses the diagram view current at call time, not the command's diagram field. Without an
        // application context or a view, it does nothing.
        DiagramView currentDiagram = null;
        if (AppContext.applicationContext != null) {
            currentDiagram = AppContext.applicationContext.getCurrentDiagramView();
        }
        if (topic == null || currentDiagram == null) {
            return;
        }
        // The topic's center is converted from model to view coordinates, and the scroller is
        // aimed at that point with the topic as its target.
        double px = currentDiagram.getCoordinateConverter().toViewX(topic.getCenterX());
        double py = currentDiagram.getCoordinateConverter().toViewY(topic.getCenterY());
        PresentationScroller action = new PresentationScroller(currentDiagram);
        action.scrollTo(new IUPresentation[] { topic }, px, py);
    }
    
    /**
     * 作成されたトピックをビューで選択する
     * 
     * @param topic
     *            選択するトピック
     */
    private void selectInView(IMMTopicPresentation topic) {
        // Same guards as moveToView: it selects the topic in the current view and then refreshes
        // the view.
        DiagramView currentDiagram = null;
        if (AppContext.applicationContext != null) {
            currentDiagram = AppContext.applicationContext.getCurrentDiagramView();
        }
        if (topic == null || currentDiagram == null) {
            return;
        }
        currentDiagram.select(topic);
        currentDiagram.refresh();
    }
}
