/*
 * Lets the user choose, in a dialog, which attributes and operations a selected classifier shape
 * on the current diagram shows, and writes that choice into the model in one transaction. execute
 * takes the preset presentations or the view's selection and opens the dialog for the first one.
 * It reads two visible-feature lists from the dialog, and only when they differ from what the
 * shape now shows does it call removeAllInvlisibleFeatures and then hide each feature that was not
 * chosen. The lists travel as a two-slot array, structural first and behavioral second, which
 * isVisibilityChanged and applyVisibility both read by position.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.FeatureVisibilityDialog;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class SetFeatureVisibilityCommand extends BaseCommand {
    /**
     * Presentations to act on; when a caller leaves this null, execute fills it from the current
     * view's selection, and only element 0 is ever used.
     */
    protected IUPresentation[] presentations = null;

    /**
     * Returns quietly when there is no diagram view, no selection, or the first selected
     * presentation is not a classifier shape; any other failure is reported through ErrorReporter
     * by the outer catch.
     */
    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view == null) {
                return;
            }
            if (presentations == null) {
                presentations = view.getSelectedPresentations();
            }
            if (presentations == null || presentations.length == 0) {
                return;
            }

            // Only the first selected presentation is tested, so a classifier selected after some
            // other shape is ignored.
            if (!isClassifierPresentationSelected()) {
                return;
            }

            IClassifierPresentation presentation =
            	(IClassifierPresentation) presentations[0];

            // The selection is saved so it can be put back once the dialog is done.
            List list = view.getSelectionManager().getSelectedElements();
            view.getSelectionManager().clear();

            try {
                JFrame parent = (JFrame) AppContext.applicationContext.getMainFrame().getFrame();
                FeatureVisibilityDialog dialog =
                    createVisibilityDialog(parent,
                    (IClassifierPresentation) presentations[0]);
                dialog.setSize(500, 400);
                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);
                // Cancelling returns before any transaction starts; the finally block still puts
                // the saved selection back.
                if (!dialog.isApproved()) {
                    return;
                }
                Object[] visibilitySettings = getDialogSelection(dialog);
                // An unchanged choice opens no transaction, so no model change is recorded.
                if (!isVisibilityChanged(presentation, visibilitySettings)) {
                    return;
                }
                store.beginTransaction();
                // applyVisibility only ever calls setFeatureVisibility(feature, false), so
                // removeAllInvlisibleFeatures must run first within the same transaction.
                presentation.removeAllInvlisibleFeatures();
                applyVisibility(presentation, visibilitySettings);
                store.commitTransaction();

            } catch (BadTransactionException e) {
                // A transaction failure is shown to the user and rolled back here and not passed
                // on, so the outer catch does not report it a second time.
                ErrorReporter.showException(e);
                store.abortTransaction();
            } catch (Exception e) {
                // Any other exception rolls back and is rethrown, to be reported by the outer
                // catch at the end of execute.
                store.abortTransaction();
                throw e;
            } finally {
                view.getSelectionManager().select(list);
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * Returns true when the dialog's choice differs from the shape's state in either direction: a
     * chosen feature that is now hidden, or an unchosen structural feature that is now shown.
     * Example: features a, b, c with a and b shown; choosing a and c returns true at c in the
     * first loop.
     */
    protected boolean isStructuralVisibilityChanged(IClassifierPresentation presentation,
											List visibleFeatures) {
	    for (int i = 0; i < visibleFeatures.size(); i++) {
		    UFeature visible =
			    (UFeature) visibleFeatures.get(i);
		    if (!(presentation.isFeatureVisible(visible))) {
			    return true;
		    }
	    }
		// Second pass catches features shown now but left out of the dialog's list; contains
		// relies on the features' equals.
		List allFeatures =
			((UClassifier) presentation.getModel()).
			getStructuralFeatures();

		for (Iterator i = allFeatures.iterator(); i.hasNext(); ) {
			UFeature feature = (UFeature) i.next();
			if (!visibleFeatures.contains(feature)) {
				if (presentation.isFeatureVisible(feature)) {
					return true;
				}
			}
		}
	    return false;
    }

	/**
	 * Same two-pass comparison as isStructuralVisibilityChanged, but over the classifier's
	 * behavioral features.
	 */
	private boolean isBehavioralVisibilityChanged(IClassifierPresentation presentation,
												 List visibleFeatures) {
		for (int i = 0; i < visibleFeatures.size(); i++) {
			UFeature visible =
				(UFeature) visibleFeatures.get(i);
			if (!(presentation.isFeatureVisible(visible))) {
				return true;
			}
		}
		List allFeatures =
			((UClassifier) presentation.getModel()).
			getBehavioralFeatures();

		for (Iterator i = allFeatures.iterator(); i.hasNext(); ) {
			UFeature feature = (UFeature) i.next();
			if (!visibleFeatures.contains(feature)) {
				if (presentation.isFeatureVisible(feature)) {
					return true;
				}
			}
		}
		return false;
	}

    protected FeatureVisibilityDialog createVisibilityDialog(JFrame parent,
		IClassifierPresentation presentation) {
	    FeatureVisibilityDialog dialog =
		    new FeatureVisibilityDialog(parent, presentation);
	    String title = localize(
		    "ui.dialog.multi_feature_visibility_chooser.title");
	    dialog.setTitle(title);
	    return dialog;
    }

    /**
     * Falls back to the key itself when the message resource returns null for it, so the dialog
     * title is never null.
     */
    protected String localize(String key) {
	String value = SystemSettings.getMessageResource().getString(key);
	return (value != null) ? value : key;
    }

    protected boolean isClassifierPresentationSelected() {
	return presentations[0] instanceof IClassifierPresentation;
    }

	/**
	 * Short-circuits: when the structural list already differs, the behavioral list is not
	 * compared.
	 */
	protected boolean isVisibilityChanged(IClassifierPresentation presentation,
										  Object[] visibilityList) {
		return isStructuralVisibilityChanged(presentation, (List) visibilityList[0])
			|| isBehavioralVisibilityChanged(presentation, (List) visibilityList[1]);
	}

	protected void applyVisibility(IClassifierPresentation presentation,
		Object[] visibility) {
		List structural = (List) visibility[0];
		List behavioral = (List) visibility[1];
		hideUnselectedFeatures(presentation,
			structural,
			((UClassifier) presentation.getModel()).getStructuralFeatures());

		hideUnselectedFeatures(presentation,
			behavioral,
			((UClassifier) presentation.getModel()).
			getBehavioralFeatures());
	}

	/**
	 * Slot order here (0 structural, 1 behavioral) must match the casts in isVisibilityChanged and
	 * applyVisibility.
	 */
	protected Object[] getDialogSelection(FeatureVisibilityDialog dialog) {
		Object[] result = new Object[2];
		result[0] = dialog.getVisibleStructuralFeatures();
		result[1] = dialog.getVisibleBehavioralFeatures();
		return result;
	}

	/**
	 * Hides each feature of allFeatures missing from visibleFeatures and leaves the chosen ones
	 * untouched; an empty visibleFeatures hides them all, and an empty allFeatures does nothing.
	 */
	protected void hideUnselectedFeatures(IClassifierPresentation presentation,
										  List visibleFeatures,
		List allFeatures) {
		for (Iterator i = allFeatures.iterator(); i.hasNext(); ) {
			UFeature feature = (UFeature) i.next();
			if (!visibleFeatures.contains(feature)) {
				presentation.setFeatureVisibility(feature, false);
			}
		}
	}
}
