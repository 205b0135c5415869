/*
 * Acts only when the current font differs from the default font. It then collects the non-text
 * presentations of every diagram except mind maps and passes them all to one
 * SetPresentationFontCommand set to the current font. That command runs without a progress display
 * and without a transaction of its own, under the transaction opened by the base command's
 * execute().
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * 既定のフォントと異なる場合に、図上のプレゼンテーションのフォントを補正します。
 */
public class CorrectFontCommand extends CorrectModelCommand {

    /** EntityStore */
    private JomtEntityStore store = null;

    @Override
    protected void correct()
            throws IllegalModelTypeException {
        if (project == null) {
            return;
        }
        store = project.doc;
        SimpleUmlUtil.setEntityStore(store);

        applyFonts();
    }

    private void applyFonts() {
        // Nothing is done when the two fonts are equal, so projects on the default font are not
        // touched.
        if (!FontUtils.getDefaultJFont().equals(FontUtils.getCurrentJFont())) {
            List diagrams = ModelUtil.getDiagrams(store);
            List list = new ArrayList();
            for (Object object : diagrams) {
                final UDiagram diagram = (UDiagram) object;
                // Null entries and mind map diagrams are skipped, so their presentations keep
                // their fonts.
                if (diagram != null && !( diagram instanceof UMindMapDiagram )) {
                    collectPresentations(list, diagram);
                }
            }
            // All targets are gathered first so that a single command applies the font across
            // every diagram.
            UPresentation[] targetPresentations = (UPresentation[]) list.toArray(new UPresentation[list.size()]);
            SetPresentationFontCommand cmd = new SetPresentationFontCommand();
            cmd.setFont(FontUtils.getCurrentJFont());
            cmd.setTargets(targetPresentations);
            cmd.setShowProgress(false);
            // The fonts are set in the transaction this correction holds.
            cmd.setUseTransaction(false);
            executeCommand(cmd);
        }
    }

    /**
     * Appends to list each presentation of the diagram that is not a TextPresentation; text
     * presentations keep their current font.
     */
    private void collectPresentations(List list, UDiagram diagram) {
        for (int i = 0; i < diagram.getPresentations().size(); ++i) {
            IUPresentation presentation = (IUPresentation) diagram.getPresentations().get(i);
            if (!( presentation instanceof TextPresentation )) {
                list.add(presentation);
            }
        }
    }
}
