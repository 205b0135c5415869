/*
 * Copies the on/off state of the peer's "ModifySetCenterPntMode" toggle into the current diagram
 * view's view info.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramEditorPeer;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 図形変形モードの中心点適用有無設定コマンドです。<br>
 */
public class ModifySetCenterPntModeCommand extends BaseCommand {

    /**
     * 図形の中心点を設定可能とします。<br>
     */
    @Override
    public void execute() {

        DiagramView dv = AppContext.applicationContext.getCurrentDiagramView();
        DiagramEditorPeer dvPeer1 = (DiagramEditorPeer) dv.getPeer();
        // The state is read rather than flipped, so the peer's toggle must already hold the wanted
        // value when execute runs.
        boolean b = dvPeer1.getState("ModifySetCenterPntMode");
        dv.getViewInfo().setSetCenterPntMode(b);
    }
}
