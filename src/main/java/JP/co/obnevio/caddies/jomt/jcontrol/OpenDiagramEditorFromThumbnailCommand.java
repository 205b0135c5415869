package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jview.ThumbnailDialog;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class OpenDiagramEditorFromThumbnailCommand extends BaseCommand {

    
    
    @Override
    public void execute() {
        // Each selected diagram gets its own command. setTarget looks the diagram up by hashCode
        // in the current project, so diagrams outside it do not open.
        List list = ThumbnailDialog.getInstance().getSelectedDiagrams();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            UDiagram diag = (UDiagram) iter.next();
            OpenDiagramEditorCommand cmd = new OpenDiagramEditorCommand();
            cmd.setTarget(diag);
            executeCommand(cmd);
        }
    }
}
