/*
 * Relabels the time units of the current timing diagram. Every modGrid-th unit gets the label
 * start + increment × index, and every other unit gets an empty name. The start value is parsed
 * from the first unit's current name, falling back to a preference when that name is not a number.
 * All renames and visibility updates happen in one transaction that is aborted on failure, with
 * every error reported through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.math.BigDecimal;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ResetTickTimeValueCommand extends BaseCommand {

    @Override
    public void execute() {

        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();

        // The command does nothing unless the current diagram is a timing diagram.
        if (!(view.getDiagram() instanceof UTimingDiagram)) {
            return;
        }

        UTimingDiagram timingDiagram = (UTimingDiagram) view.getDiagram();
        try {
            // When this style count is zero or negative, no unit gets a label and every name
            // becomes empty.
            int modGrid = StyleSupport.getValueInteger(timingDiagram,
                "timing_diagram.set_label_for_every_time_unit.count");

            try {
                store.beginTransaction();
                List lifelines = timingDiagram.getTimeUnitPresentations();
                // The start is read before the loop renames anything, so the first unit's existing
                // label sets the base.
                double startValue = getStartValue((ITimeUnitPresentation) lifelines.get(0));
                for (int i = 0; i < lifelines.size(); i++) {
                    ITimeUnitPresentation lifeline =
                        (ITimeUnitPresentation) lifelines.get(i);

                    String value = "";
                    // For example, with modGrid 5, start 0 and increment 0.5, units 0, 5 and 10
                    // get "0", "2.5" and "5", and the rest get "". Values are floored to three
                    // decimals and trailing zeros are dropped, so 5.000 prints as "5".
                    if (modGrid > 0 && i % modGrid == 0) {
                        value =
                            BigDecimal.valueOf(
                                startValue + timingDiagram.getIncrement() * i)
                                .setScale(3, BigDecimal.ROUND_FLOOR).stripTrailingZeros().toPlainString();
                    }
                    // Every unit takes the diagram's unit visibility, labelled or not.
                    lifeline.setUnitVisible(timingDiagram.isUnitVisible());

                    SimpleModelElement simple =
                        (SimpleModelElement) SimpleUmlUtil.getSimpleUml(lifeline.getModel());
                    simple.setName(value);
                }
                store.commitTransaction();

            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                store.abortTransaction();
            } catch (Exception e) {
                store.abortTransaction();
                // The transaction is aborted before rethrowing, and the outer catch reports the
                // error.
                throw e;
            }

        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * 開始時間を返します。
     */
    private double getStartValue(ITimeUnitPresentation lifeline) {
        String name = lifeline.getModel().getNameString();

        try {
            // Falls back to the preference when the name is not a number, for example when it is
            // empty.
            return Double.parseDouble(name);
        } catch (NumberFormatException e) {
            return AppContext.preferences
                .getDouble("uml.timing_diagram.time_unit_start_value");
        }
    }

}
