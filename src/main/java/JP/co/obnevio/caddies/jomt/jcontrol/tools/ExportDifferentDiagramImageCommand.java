/*
 * Exports one or both of two compared diagram views as an image file. execute asks the user,
 * through an ImageOptionDialog, for a format and a side, picks the JudeToImageCommand subclass
 * that matches the format, and runs it on the chosen view or views. For both sides, it first
 * attaches a temporary text label above each diagram's contents and selects every element in both
 * views, then exports, then strips the labels again. presentationMap links each attached label to
 * its view element so that the removal step can find it. Views and label texts come in through
 * setters before execute runs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.tools;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.JudeToEmfCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.JudeToImageCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.JudeToJpegCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.JudeToPngCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.JudeToSwfCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.PresentationBounds;
import JP.co.obnevio.caddies.jomt.jmodel.HeaderCellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ImageOptionDialog;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ExportDifferentDiagramImageCommand extends BaseCommand {

    /**
     * Owner window for the option dialog that execute opens.
     */
    JDialog dialog;

    DiagramView leftView;

    DiagramView rightView;

    String leftLabel = "";

    String rightLabel = "";

    /**
     * Maps each label presentation added by attachPresentation to the DiagramElementView created
     * for it; removeLabels drains the entries that belong to its view.
     */
    Map presentationMap = new HashMap();

    public ExportDifferentDiagramImageCommand(JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void execute() {
        List list = new ArrayList();
        list.add(SystemSettings.getInstance().getString("ui.dialog.diagram_differ.item.left.label"));
        list
                .add(SystemSettings.getInstance().getString(
                        "ui.dialog.diagram_differ.item.right.label"));
        list
                .add(SystemSettings.getInstance().getString(
                        "ui.dialog.diagram_differ.item.both.label"));
        String title = SystemSettings.getInstance().getString(
                "ui.dialog.diagram_differ.choose.dialog.title");

        ImageOptionDialog optionDialog = new ImageOptionDialog(dialog, title,
                "app", "ask_diagram_image.message", list);
        // A result of 1 counts as confirmation; any other result ends the command with nothing
        // exported.
        if (optionDialog.getResult() != 1) {
            return;
        }
        JudeToImageCommand command = null;
        if ("png".equals(optionDialog.getImageFormat())) {
            command = new JudeToPngCommand();
        } else if ("jpg".equals(optionDialog.getImageFormat())) {
            command = new JudeToJpegCommand();
        } else if ("emf".equals(optionDialog.getImageFormat())) {
            command = new JudeToEmfCommand();
        } else if ("swf".equals(optionDialog.getImageFormat())) {
            command = new JudeToSwfCommand();
        }
        // The index follows the order of the entries added to list: 0 is left, 1 is right, 2 is
        // both. Any other index exports nothing.
        switch (optionDialog.getSelectedIndex()) {
        case 0:
            command.setViewers(new EditableElement[] { leftView });
            command.execute();
            break;
        case 1:
            command.setViewers(new EditableElement[] { rightView });
            command.execute();
            break;
        case 2:
            // Both diagrams: add temporary labels, export, then remove them again
            layoutLabels(leftView, rightView);
            EditableElement[] views = new EditableElement[] { leftView,
                    rightView };
            // Selects every element in each view, the new labels included, before the export runs.
            selectPresentations(leftView);
            selectPresentations(rightView);
            command.setViewers(views);
            command.execute();
            // Removal comes after execute, so the labels appear only in the exported image and
            // each diagram ends with the presentations it had before.
            removeLabels(leftView);
            removeLabels(rightView);
            break;
        }
    }

    public void setLeftView(DiagramView leftView) {
        this.leftView = leftView;
    }

    public void setRightView(DiagramView rightView) {
        this.rightView = rightView;
    }

    // Places each label above the topmost presentation of its diagram
    private void layoutLabels(DiagramView leftView, DiagramView rightView) {
        if (leftView == null || rightView == null) {
            return;
        }

        // Labels are placed only when each diagram has at least one presentation that is not a
        // header cell.
        JomtPresentation leftTopmost = findTopmostPresentation(leftView.getDiagram());
        JomtPresentation rightTopmost = findTopmostPresentation(rightView.getDiagram());
        if (leftTopmost == null || rightTopmost == null) {
            return;
        }
        Rectangle2d leftBounds = leftTopmost.getBoundsRect();
        Rectangle2d rightBounds = rightTopmost.getBoundsRect();

        // Used as the x coordinate of both labels, so they sit 5 units in from the left edge.
        double space = 5;
        // top1 is the top edge (minY) of the topmost presentation; createLabel uses it as the
        // vertical anchor.
        double top1 = leftBounds.getMinY();
        // Width is taken from the union bounds of all presentations in the diagram, so a label
        // spans the full drawing.
        double width1 = getDiagramBounds(leftView).getBounds().getWidth();
        double top2 = rightBounds.getMinY();
        double width2 = getDiagramBounds(rightView).getBounds().getWidth();
        // Double.MIN_VALUE is the smallest positive double, so the left label keeps its own
        // default height. minHeight then becomes that height, and the right label is at least as
        // tall. For example, left default 20 and right default 15 give the right label a height of
        // 20, placed at top2 - 20.
        double minHeight = Double.MIN_VALUE;
        ITextPresentation presentation = createLabel(leftLabel, space, top1,
                width1, minHeight);
        attachPresentation(presentation, leftView);
        minHeight = presentation.getDefaultHeight() > minHeight ? presentation
                .getDefaultHeight() : minHeight;
        attachPresentation(createLabel(rightLabel, space, top2, width2,
                minHeight), rightView);
    }

    /**
     * The parameter is named leftView but is called with either view.
     */
    private Rectangle2D getDiagramBounds(DiagramView leftView) {
        return PresentationBounds
                .getBounds((UPresentation[]) leftView.getDiagram().getPresentations().toArray(
                        new UPresentation[0]));
    }

    private ITextPresentation createLabel(String label, double space,
            double top, double width, double minHeight) {
        ITextPresentation presentation = new TextPresentation();
        // Turning auto-resize off keeps this fixed width, which is 5 less than the diagram width.
        presentation.setWidth(width - 5);
        presentation.setAutoResize(false);
        presentation.setText(label);
        presentation.setLabel(label);
        double height = presentation.getDefaultHeight();
        if (height < minHeight) {
            height = minHeight;
        }
        // y is top minus height, so the label's bottom edge meets the top of the topmost
        // presentation. For example, top 100 and height 20 give y = 80.
        presentation.setLocation(new Pnt2d(space, top - height));
        return presentation;
    }

    private void attachPresentation(IJomtPresentation presentation,
            DiagramView view) {
        // Adds the label to the model diagram and sets its back-reference, then builds and
        // registers a view element. The pair is stored so removeLabels can undo both sides.
        view.getDiagram().addPresentation(presentation);
        presentation.setDiagram(view.getDiagram());
        DiagramViewElement element = view.getViewer();
        DiagramElementView elementView = element
                .createElement(presentation);
        element.addElement(elementView);
        presentationMap.put(presentation, elementView);
    }

    private void selectPresentations(DiagramView view) {
        DiagramViewElement element = view.getViewer();
        view.getSelectionManager().select(element.getAllElements());
    }

    /**
     * Only map entries whose presentation is in this view's diagram are removed; entries for the
     * other view stay in the map for that view's own call.
     */
    private void removeLabels(DiagramView view) {
        DiagramViewElement element = view.getViewer();
        for (Iterator iter = presentationMap.keySet().iterator(); iter
                .hasNext();) {
            IJomtPresentation presentation = (IJomtPresentation) iter.next();
            if (!view.getDiagram().getPresentations().contains(presentation)) {
                continue;
            }
            element.removeElement((DiagramElementView) presentationMap
                    .get(presentation));
            view.getDiagram().removePresentation(presentation);
            // Removing through the iterator keeps the map consistent while it is still being
            // iterated.
            iter.remove();
        }
    }

    /**
     * Returns the presentation with the smallest minY, skipping header cells. Because the test is
     * strict, ties keep the first one found. It returns null when the diagram is empty or holds
     * only header cells. Every presentation is cast to JomtPresentation.
     */
    private JomtPresentation findTopmostPresentation(UDiagram diagram) {
        JomtPresentation topmost = null;
        double minValue = Double.MAX_VALUE;
        for (Iterator iter = diagram.getPresentations().iterator(); iter
                .hasNext();) {
            JomtPresentation presen = (JomtPresentation) iter.next();
            if (presen instanceof HeaderCellPresentation) {
                continue;
            }
            double y = presen.getBoundsRect().getMinY();
            if (y < minValue) {
                minValue = y;
                topmost = presen;
            }
        }
        return topmost;
    }

    /**
     * Labels default to the empty string when these setters are not called.
     */
    public void setLeftLabel(String leftLabel) {
        this.leftLabel = leftLabel;
    }

    public void setRightLabel(String rightLabel) {
        this.rightLabel = rightLabel;
    }

}
