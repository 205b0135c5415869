/*
 * Copies the checked state of the ModifySetCenterPntMode control on the current diagram view's
 * peer into its editor's edit settings, so the setting follows the control's state rather than
 * inverting its own value.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramEditorPeer;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 *Toggles the set-center-point mode of the current diagram editor.
 */
public class ModifySetCenterPntModeCommand extends BaseCommand {
  @Override
  public void execute() {
    DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
    DiagramEditorPeer peer = (DiagramEditorPeer) view.getPeer();
    boolean mode = peer.isSelected("ModifySetCenterPntMode");
    view.getDiagramEditor().getEditSettings().setSetCenterPntMode(mode);
  }
}
