/*
 * Sets the name label of a selected mind map link inside an entity-store transaction, replacing an
 * empty label with "Name", and then reselects the diagram element that owns the label. execute
 * uses the label presentation already in the field or, when that is null, takes one from the first
 * selected model via getSelectedNamePresentation. ensureNonEmptyLabel marks and rewrites the
 * label, and the editor manager's label-editing state is set before the commit and cleared after
 * selectLabelOwner runs. Semantic and transaction errors are shown and rolled back; other
 * exceptions are rolled back and then shown by the outer handler.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.DiagramEditorManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import unnamed.DiagramElement;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.List;

/**
 * Command for setting the name label of a mind map link.
 */
public class SetMMLinkNameCommand extends BaseCommand {

  /** New text */
  String label = "";
  /** Label to change */
  ILabelPresentation presentation;
  /**
   * Passed to setLabelEditing before the commit; nothing in this class changes it from false.
   */
  private boolean flag = false;

  @Override
public void execute() {
    
    // Fetched before the loop so that every branch below, including each rollback, works on the
    // same store.
    EntityStore em = AppContext.projectManager.getCurrentProject().doc;

    try{
      // Success, UMLSemanticsException and BadTransactionException leave through break, and other
      // exceptions are rethrown to the outer handler, which shows
      // them.
      while(true){
      // A label assigned to the field beforehand is used as is; with nothing suitable selected the
      // command ends before any transaction opens.
      if(presentation == null){
        presentation = getSelectedNamePresentation();
        if(presentation == null){
          return;
        }
      }

      try {
        em.beginTransaction();
        // Runs inside the open transaction, so the modification mark and the new text belong to
        // the same commit.
        label = ensureNonEmptyLabel(presentation);
        DiagramEditorManager manager =
                AppContext.applicationContext.getCurrentEditor().getEditorManager();
        manager.setLabelEditing(this.flag);
        em.commitTransaction();
        // The owner is selected only after the commit, and label editing is switched off only
        // after that selection.
        selectLabelOwner();
        manager.setLabelEditing(false);
          break;
      } catch (UMLSemanticsException ex) {
          ErrorReporter.showException(ex);
        em.abortTransaction();
          break;
      } catch (BadTransactionException ex) {
          ErrorReporter.showException(ex);
        em.abortTransaction();
          break;
      } catch (Exception ex) {
        // Rolls back before rethrowing, so the outer catch only has to show the error.
        em.abortTransaction();
          throw ex;
      }
  }
    } catch (Exception e){
      ErrorReporter.showException(e);
    }
  }

  /**
   * 名称ラベルの所有者を選択する。
   */
  private void selectLabelOwner() {
    // The first selected model supplies the presentation that each canvas element's owner is
    // compared against.
    PresentationHolder srcUserObject = (PresentationHolder)getSelectedModel();
    DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
    List views = view.getCanvas().getElements();
    for (int i = 0; i < views.size(); i++) {
      // Elements without this attribute are skipped before the instanceof check and the casts
      // below.
      if(((DiagramElement)views.get(i)).hasAttribute(64)) {
        if(views.get(i) instanceof DiagramElementView) {
          PresentationHolder tmpUserObject 
            = (PresentationHolder) ((DiagramElementView)views.get(i)).getOwnerElement().getModel();
          // Elements whose owner has a null model are passed over, whatever their own model is.
          if(((DiagramElement)views.get(i)).getModel() == null &&
              tmpUserObject == null) {
            continue;
          }
          if (tmpUserObject == null) {
            continue;
          }
          // Identity comparison on the presentation object; the loop stops at the first selectable
          // match, while a non-selectable match lets the search go on.
          if(tmpUserObject.getPresentation() == srcUserObject.getPresentation()) {
            DiagramElementView selectView = (DiagramElementView)views.get(i);
            if(selectView.isSelectable()) {
              selectView.setSelected(true);
              selectView.setFocused(true);
              break;
            }
          }
        }
      }
    }
    // Refreshes the view whether or not a matching element was found.
    view.refreshView();
  }

  /**
   * 選択されているモデルを取得する。
   * @return 選択されてるモデル
   */
  private Object getSelectedModel() {
    DiagramView view = AppContext.applicationContext.getCurrentDiagramView();

    Object[] models = view.getSelectedModels();
    // Only the first selected model counts, and only if it is a PresentationHolder; otherwise the
    // result is null.
    return (models == null || models.length == 0 || !(models[0] instanceof PresentationHolder)) ? null
        : models[0];
  }

  /**
   * <p>
   * 選択中のプレゼンテーションを取得する。
   * </p>
   * 
   * @return 選択中のプレゼンテーション
   */
  private ILabelPresentation getSelectedNamePresentation() {

    PresentationHolder usrObj = (PresentationHolder) getSelectedModel();
    if (usrObj == null) {
      return null;
    }
    // Expects the holder's presentation to be a path presentation; any other kind fails this cast.
    return ((IPathPresentation) usrObj.getPresentation()).getNamePresentation();
  }

  /**
   * 名称ラベルが最終的に空でないようにする。
   * 
   * @param label 名称ラベル
   * @return 保存した名称ラベルの文字列
   */
  protected String ensureNonEmptyLabel(ILabelPresentation label) {
    // Called while execute's transaction is open, so the mark and the rewrite below fall inside
    // that transaction.
    EntityStore.markModified(label);
    String newName = label.getLabel();
    // An empty label becomes "Name": "" is stored and returned as "Name", while "Foo" is written
    // back unchanged; a null label would throw here.
    if (newName.equals("")) {
      newName = "Name";
    }
    label.setLabel(newName);
    return newName;
  }
}
