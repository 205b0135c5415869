/*
 * Shows and edits a UML package's namespace and name in a property tab. buildUi lays out a
 * namespace label and a name text field. loadModel reads the package's parameter map through a
 * SimplePackage wrapper and fills both. getModelParameters writes the edited name back under the
 * same "n0" key. Listeners are switched off while the fields are built or filled, and switched
 * back on afterwards.
 */
package JP.co.obnevio.caddies.jomt.extension.mm.view;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.jomt.jview.ElementSelector;
import JP.co.obnevio.caddies.jomt.jview.PanelLayout;
import JP.co.obnevio.caddies.jomt.jview.PropertyTextField;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import unnamed.PropertyPanel;

/**
 * エクステンションパッケージプロパティパネル
 */
public class PackagePropertyPanel extends PropertyPanel {

    protected JLabel namespaceLabel = null;
    protected PropertyTextField nameField = null;
    protected ElementSelector elementSelector = null;

    @Override
    protected void buildUi() {
        setListenersEnabled(false);

        JPanel basePanel = new JPanel(new BorderLayout());

        JPanel attributePanel = new JPanel();
        PanelLayout gb = new PanelLayout();
        attributePanel.setLayout(gb);

        //Namespace
        namespaceLabel = new JLabel();
        addItem(attributePanel, gb, "projectview.item.namespace.label", namespaceLabel);

        //Name
        nameField = new PropertyTextField(10);
        addItem(attributePanel, gb, "projectview.item.name.label", nameField);
        // Placing the attribute rows at the north of a BorderLayout keeps them at their preferred
        // height instead of stretching to fill the tab.
        basePanel.add("North", attributePanel);

        add(basePanel);

        setListenersEnabled(true);
    }

    @Override
    public void loadModel() {
        // init runs before listeners are disabled.
        init();
        setListenersEnabled(false);

        // The element must be a UPackage, or this cast throws ClassCastException.
        UPackage pack = (UPackage)element;
        SimplePackage spack = new SimplePackage(null, pack);
        Map map = spack.getParameters();
        displayParameters(map);

        setListenersEnabled(true);
    }

    /**
     * 要素情報を表示
     *
     * @param map 要素情報を格納したMap
     */
    public void displayParameters(Map map) {
        // "n0" is the name key, the same key createParameters writes. A map without it gives a
        // null name.
        String name = (String)map.get("n0");
        this.nameField.setText(name);

        String namespace = getNamespace(element);
        namespaceLabel.setText(namespace);
        namespaceLabel.setToolTipText(namespace);
        // Sets a floor of 100 by 10 pixels so a layout squeeze cannot shrink the label to nothing.
        namespaceLabel.setMinimumSize(new Dimension(100, 10));
    }

    @Override
    public List getModelParameters() {
        List list = new ArrayList();
        ModelParameters p = createParameters();
        // As written, createParameters always returns an object, so the list has exactly one entry
        // unless a subclass returns null.
        if (p != null) list.add(p);
        return list;
    }

    @Override
    public String getTabName() {
        return getResourceString("projectview.tab.base.label");
    }

    protected ModelParameters createParameters() {
        ModelParameters param =
            new ModelParameters(element, 1, UPackage.class);
        String name = nameField.getText();
        // A null name is left out of the parameters rather than stored as null.
        if (name != null) param.put("n0", name);

        return param;
    }
}
