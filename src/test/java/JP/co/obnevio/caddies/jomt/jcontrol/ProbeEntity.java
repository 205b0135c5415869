package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.Hashtable;

import javax.swing.undo.StateEditable;

/**
 * A store entity with one value, for the command tests.
 */
public class ProbeEntity implements StateEditable {

    String value;

    ProbeEntity(String value) {
        this.value = value;
    }

    @Override
    public void storeState(Hashtable state) {
        state.put("value", value);
    }

    @Override
    public void restoreState(Hashtable state) {
        value = (String) state.get("value");
    }
}
