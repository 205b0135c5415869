/*
 * Tests SearchToolBar against a DiagramView built straight from a diagram holding two class boxes,
 * with no real main window. Each test points preferences at a temporary file, sets the Swing view
 * factory and installs an application context whose getCurrentDiagramView returns the test's view.
 * The context and preferences are restored in finally. The second test opens the options dialog
 * from the bar's Options button. A Swing Timer started first waits for that dialog, ticks its
 * first check box and presses OK, and the search that follows must honour the new setting.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * 図の検索: 検索の道具バーの語に合うクラスが、開いている図で選択されること。
 * 設定ボタンのダイアログで大文字と小文字を区別にすると、次の検索から区別すること。
 */
class SearchToolBarTest {

    @Test
    void theNextMatchOfTheKeywordBecomesTheDiagramsSelection(@TempDir Path dir) {
        ApplicationContext savedContext = AppContext.applicationContext;
        PreferenceStore savedPreferences = AppContext.preferences;
        try {
            AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
            AppContext.viewFactory = SwingViewPeerFactory.getInstance();
            // The boxes are placed at different heights, 30 and 160, so they do not overlap.
            ClassifierPresentation order = classBox("Order", 40, 30);
            ClassifierPresentation customer = classBox("RegularCustomer", 40, 160);
            UDiagramImp diagram = new UDiagramImp();
            diagram.addPresentation(order);
            diagram.addPresentation(customer);
            DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
            // Overriding getCurrentDiagramView is how the bar reaches this view without an open
            // editor.
            AppContext.applicationContext = new ApplicationContext() {
                @Override
                public DiagramView getCurrentDiagramView() {
                    return view;
                }
            };
            // Order is selected first so the test shows the match replaces the selection instead
            // of adding to it.
            view.selectPresentation(order);

            SearchToolBar bar = new SearchToolBar();
            bar.setKeyword("customer");
            bar.showNextMatch();

            // Lower-case "customer" matches "RegularCustomer", so by default matching ignores case
            // and finds a keyword inside a longer name.
            assertArrayEquals(new UPresentation[] {customer}, view.getSelectedPresentations());
        } finally {
            AppContext.applicationContext = savedContext;
            AppContext.preferences = savedPreferences;
        }
    }

    @Test
    void matchCaseTickedInTheOptionsDialogSkipsADifferentlyCasedName(@TempDir Path dir) throws Exception {
        ApplicationContext savedContext = AppContext.applicationContext;
        PreferenceStore savedPreferences = AppContext.preferences;
        try {
            AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
            AppContext.viewFactory = SwingViewPeerFactory.getInstance();
            // Lower-case "order" is added first; once matching respects case, the search for
            // "Order" has to skip it and land on the second box.
            ClassifierPresentation lower = classBox("order", 40, 30);
            ClassifierPresentation upper = classBox("Order", 40, 160);
            UDiagramImp diagram = new UDiagramImp();
            diagram.addPresentation(lower);
            diagram.addPresentation(upper);
            DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
            AppContext.applicationContext = new ApplicationContext() {
                @Override
                public DiagramView getCurrentDiagramView() {
                    return view;
                }
            };
            // The main frame has no view component and returns a null frame, so the dialog is
            // built without an owning window.
            AppContext.applicationContext.setMainFrame(new ManagementView() {
                @Override
                protected ViewComponent createViewComponent() {
                    return null;
                }

                @Override
                public Frame getFrame() {
                    return null;
                }
            });
            SearchToolBar bar = new SearchToolBar();
            // The timer is started before Options is clicked, so its 50 ms polling of
            // Window.getWindows can reach the dialog while the click is still being handled.
            SwingUtilities.invokeAndWait(() -> {
                Timer timer = new Timer(50, null);
                timer.addActionListener(e -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof SearchOptionsDialog && w.isShowing()) {
                            // The timer stops as soon as the dialog is found, so the dialog is
                            // handled only once.
                            timer.stop();
                            List<AbstractButton> buttons = buttons(w);
                            ((JCheckBox) buttons.get(0)).setSelected(true);
                            for (AbstractButton b : buttons) {
                                // The OK button is found through the look and feel's own OK text,
                                // so the match follows the current locale.
                                if (UIManager.getString("OptionPane.okButtonText").equals(b.getText())) {
                                    b.doClick();
                                }
                            }
                        }
                    }
                });
                timer.start();
                for (AbstractButton b : buttons(bar)) {
                    // The Options button is found by its action command, not by its label.
                    if ("Options".equals(b.getActionCommand())) {
                        b.doClick();
                    }
                }
            });

            bar.setKeyword("Order");
            bar.showNextMatch();

            // The ticked box must be stored under DISTINGUISH_UPPER_LOWER in the temporary
            // preference store that the search reads.
            assertTrue(AppContext.preferences.getBoolean(SearchOptionsDialog.DISTINGUISH_UPPER_LOWER));
            assertArrayEquals(new UPresentation[] {upper}, view.getSelectedPresentations());
        } finally {
            AppContext.applicationContext = savedContext;
            AppContext.preferences = savedPreferences;
        }
    }

    /**
     * Collects buttons depth-first in component order; a button found is not searched further, and
     * buttons.get(0) depends on this order.
     */
    private static List<AbstractButton> buttons(Container root) {
        List<AbstractButton> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton) {
                found.add((AbstractButton) c);
            } else if (c instanceof Container) {
                found.addAll(buttons((Container) c));
            }
        }
        return found;
    }

    /**
     * A class box named after a new UClassImp, sized by resize and then moved to (x, y).
     */
    private static ClassifierPresentation classBox(String name, double x, double y) {
        UClassImp cls = new UClassImp();
        cls.setNameString(name);
        ClassifierPresentation box = new ClassifierPresentation();
        box.setModel(cls);
        box.resize();
        box.setLocation(new Pnt2d(x, y));
        return box;
    }
}
