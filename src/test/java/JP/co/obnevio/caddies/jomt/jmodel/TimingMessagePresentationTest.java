/*
 * Checks that a timing-diagram message is named by its action followed by its first actual
 * argument in parentheses, and by the action alone once parameter visibility is off.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UActionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgumentImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * タイミング図のメッセージの名前: 動作名と最初の実引数。
 */
class TimingMessagePresentationTest {

    @Test
    void aMessageIsNamedByItsActionAndItsFirstActualArgument() {
        UActionImp action = new UActionImp();
        action.setNameString("send");
        UArgumentImp argument = new UArgumentImp();
        argument.setValue(new UExpression("42"));
        action.addActualArgument(argument);
        UMessageImp message = new UMessageImp();
        message.setAction(action);
        // The return value is empty, so the name is built only from the action and its argument.
        message.setReturnValue("");
        TimingMessagePresentation p = new TimingMessagePresentation();
        p.setModel(message);

        assertEquals("send(42)", p.getName());
        p.setParameterVisibility(false);
        // With parameter visibility off the argument and its parentheses are dropped.
        assertEquals("send", p.getName());
    }
}
