/*
 * Separates shared generalization and containment lines on a diagram so each line stands on its
 * own again. The targets and diagram come either from the setters or, when no list was set, from
 * the selection in the current diagram view. Each shared target is removed from its group, and a
 * group left with one element or none is dissolved through a SimpleDiagram built on the project
 * store and the diagram. When useTransaction is set, all changes run inside one store transaction
 * that is committed at the end or aborted on an exception. Errors are shown through ErrorReporter
 * and are not passed on to the caller.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.ArrayList;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * Takes the selected generalization and containment presentations out of their shared groups,
 * resets both ends and clears the bend points. A group left with one element or none is emptied
 * and removed from the diagram.
 */
public class SeparateStyleCommand extends BaseCommand {
	
	public SeparateStyleCommand(){        
	}
	
	/**
	 * 処理対象となるプレゼンテーションのリストを設定する
	 */
	public void setSelectedPresentations(List selections){
		// The list is kept by reference and is not filtered by type, so entries other than the two
		// presentation kinds are simply skipped by the loop in execute.
		this.selectedPresentations = selections;
	}
	
	/**
	 * 処理対象となるダイアグラムを設定する
	 */
	public void setDiagram(UDiagram dgr){
		// The diagram is read only when a group is dissolved, to build the SimpleDiagram that
		// removes the group.
		this.diagram = dgr;
	}

	@Override
	public void execute() {
		// This runs before the outer try, so an exception while fetching the store is not caught
		// by this method.
		EntityStore sts = 
			AppContext.projectManager.getCurrentProject().doc;
        try {
		    // With no preset list, both the diagram and the targets come from the current view,
		    // replacing any diagram set earlier. Only generalization and containment presentations
		    // are kept.
		    if(this.selectedPresentations==null){
		    	// A missing diagram view makes the next line throw, and the outer catch shows that
		    	// exception.
		    	DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
			
		        this.diagram = view.getDiagram();
		        Object presentations[] = view.getSelection();
		        
		        this.selectedPresentations = new ArrayList();
		        for (int i = 0; i < presentations.length; i++) {
		            // Every selected object is cast to PresentationHolder, so any other type
		            // throws ClassCastException and is shown by the outer catch.
		            PresentationHolder holder = (PresentationHolder) presentations[i];
		            IUPresentation p = holder.getPresentation();
		            if (p instanceof IGeneralizationPresentation ||
		                    p instanceof IContainmentPresentation) {
		                this.selectedPresentations.add(p);
		            }
		        }
		    }
				
	        // An empty list returns before any transaction begins.
	        if (selectedPresentations.size() == 0) {
	            return;
	        }
	        
			try {
				// The transaction begins and ends only when useTransaction is set.
				if (useTransaction) {
					sts.beginTransaction();
				}
				
                for(Object pobj : this.selectedPresentations){
                    if ( pobj instanceof IGeneralizationPresentation ) {
                        IGeneralizationPresentation presentation = (IGeneralizationPresentation)pobj;
                        // Presentations that are not in a shared group are left unchanged.
                        if (presentation.isShared()) {
                            // 群から抜ける
                            IGeneralizationGroupPresentation group = presentation.getSharedGroup();
                            group.remove(presentation);
                            presentation.setSourceEnd(0.5, 0.5);
                            presentation.setTargetEnd(0.5, 0.5);
                            presentation.setPoints(new Pnt2d[0]);
                            // For a group of two, removing one presentation leaves one, so the
                            // remaining one is also detached and reset and the group itself is
                            // removed.
                            if (group.getElements().size() <= 1) {
                                // 要素数が1以下になった場合は群から全ての要素を抜いた後、群を削除する
                                List unused = group.getElements();
                                for (int i=0; i<unused.size(); i++) {
                                    IGeneralizationPresentation uni = (IGeneralizationPresentation)unused.get(i);
                                    group.remove(uni);
                                    uni.setSourceEnd(0.5, 0.5);
                                    uni.setTargetEnd(0.5, 0.5);
                                    uni.setPoints(new Pnt2d[0]);
                                }
                                // The group is removed through the store and the diagram, which
                                // may have been set by the caller rather than taken from the view.
                                SimpleDiagram simple = new SimpleDiagram(sts, diagram);
                                simple.removePresentation(group);
                            }
                        }
                    } else if ( pobj instanceof IContainmentPresentation) {
                        // Mirrors the generalization branch, using the containment group types.
                        IContainmentPresentation presentation = (IContainmentPresentation)pobj;
                        if (presentation.isShared()) {
                            // 群から抜ける
                            IContainmentGroupPresentation group = presentation.getSharedGroup();
                            group.remove(presentation);
                            presentation.setSourceEnd(0.5, 0.5);
                            presentation.setTargetEnd(0.5, 0.5);
                            presentation.setPoints(new Pnt2d[0]);
                            if (group.getElements().size() <= 1) {
                                // 要素数が1以下になった場合は群から全ての要素を抜いた後、群を削除する
                                List unused = group.getElements();
                                for (int i=0; i<unused.size(); i++) {
                                    IContainmentPresentation uni = (IContainmentPresentation)unused.get(i);
                                    group.remove(uni);
                                    uni.setSourceEnd(0.5, 0.5);
                                    uni.setTargetEnd(0.5, 0.5);
                                    uni.setPoints(new Pnt2d[0]);
                                }
                                SimpleDiagram simple = new SimpleDiagram(sts, diagram);
                                simple.removePresentation(group);
                            }
                        }
                    }
                }
				
				if (useTransaction) {
					sts.commitTransaction();
				}
			} catch (BadTransactionException e) {
				ErrorReporter.showException(e);
				if (useTransaction) {
					sts.abortTransaction();
				}
			} catch (Exception e) {
				// The transaction is aborted before the exception is rethrown, so the store is not
				// left with an open transaction when the outer catch shows the error.
				if (useTransaction) {
					sts.abortTransaction();
				}
				throw e;
			} 
		} catch (Exception e) {
			ErrorReporter.showException(e);
		} 
	}
	
	/* 処理対象となるプレゼンテーションのリスト */
	private List selectedPresentations = null;
	
	/* 処理対象となるダイアグラム */
	private UDiagram diagram = null;
    
}
