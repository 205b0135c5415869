/*
 * Lets the user choose a custom icon for the first selected presentation. execute checks that
 * element's exact class against an allowed list, fetches the customized-icon stereotype
 * definitions valid for it from a named profile, and shows an icon chooser preselected with its
 * current icon id. On approval it stores the chosen definition's uuid as the icon id and runs
 * ModIconCommand with "selectCustomedIcon" on that presentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ActivityParameterNodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TestCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jview.IconChooserDialog;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.util.List;

import unnamed.JomtFrame;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * アイコン変更コマンド
 *
 */
public class SetCustomIconCommand extends BaseCommand {

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public void execute() {
        try {
            IUPresentation ui = getSelectedPresentation();
            // A missing selection or an unsupported class ends the command silently.
            if (!isCustomIconTarget(ui)) {
                return;
            }

            // The cast relies on every allowed class implementing ILabelPresentation; a
            // ClassCastException would be reported by the outer catch.
            ILabelPresentation lp = (ILabelPresentation) ui;
            List defs = getCustomIcons(lp);
            // No definitions, whether a null or an empty list, shows a message and opens no
            // dialog.
            if (defs == null || defs.isEmpty()) {
                ErrorReporter.showMessage("app",
                        "tell_no_custom_icon.message");
                return;
            }

            JomtFrame parent = (JomtFrame) AppContext.applicationContext.getViewManager().getFrame();
            IconChooserDialog dlg = JomtWidgetFactory.getInstance()
                    .createIconChooserDialog(parent, defs, lp.getIconID());
            dlg.setVisible(true);
            try {
                if (dlg.isApproved()) {
                    // The icon id is set directly on the presentation before ModIconCommand runs
                    // through executeCommand.
                    lp.setIconID(dlg.getSelectedDefinition().getUuid());
                    ModIconCommand cmd = new ModIconCommand();
                    cmd.setArgument("selectCustomedIcon");
                    cmd.setPresentations(new IUPresentation[] {lp});
                    executeCommand(cmd);
                }
            } catch (Exception e) {
                ErrorReporter.showException(e);
            }
        } catch (Exception _e) {
            ErrorReporter.showException(_e);
        }
    }

    /**
     * Class equality, not instanceof, so subclasses of these presentation classes are not
     * accepted; null returns false.
     */
    private boolean isCustomIconTarget(final IUPresentation ui) {
        return ui != null
                && (ui.getClass().equals(ClassifierPresentation.class)
                || ui.getClass().equals(UseCasePresentation.class)
                || ui.getClass().equals(AssociationClassPresentation.class)
                || ui.getClass().equals(ArtifactPresentation.class)
                || ui.getClass().equals(ComponentPresentation.class)
                || ui.getClass().equals(NodePresentation.class)
                || ui.getClass().equals(ObjectClassPresentation.class)
                || ui.getClass().equals(ObjectPresentation.class)
                || ui.getClass().equals(ClassifierRolePresentation.class)
                || ui.getClass().equals(ActionStatePresentation.class)
                || ui.getClass().equals(RequirementPresentation.class)
                || ui.getClass().equals(TestCasePresentation.class)
                || ui.getClass().equals(ObjectFlowStatePresentation.class)
                || ui.getClass().equals(ActivityParameterNodePresentation.class)
                || ui.getClass().equals(NodeInstancePresentation.class)
                || ui.getClass().equals(ComponentInstancePresentation.class));
    }

    private List getCustomIcons(final IJomtPresentation ui) {
        return UMLProfileManager.instance().getProfile("jude.profiles")
                .getValidCustomizedIconStereotypeDefinitions(ui);
    }

    /**
     * Only the first selected item counts; null is returned for no selection or when that item is
     * not a PresentationHolder.
     */
    private IUPresentation getSelectedPresentation() {
        Object[] selection = AppContext.applicationContext.getCurrentDiagramView().getSelection();
        if (selection == null || selection.length == 0 || !(selection[0] instanceof PresentationHolder)) {
            return null;
        }
        return ((PresentationHolder) selection[0]).getPresentation();
    }

}
