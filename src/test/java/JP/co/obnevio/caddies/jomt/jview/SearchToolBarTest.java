package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * 図の検索: 検索の道具バーの語に合うクラスが、開いている図で選択されること。
 */
class SearchToolBarTest {

    @Test
    void theNextMatchOfTheKeywordBecomesTheDiagramsSelection(@TempDir Path dir) {
        ApplicationContext savedContext = AppContext.applicationContext;
        PreferenceStore savedPreferences = AppContext.preferences;
        try {
            AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
            AppContext.viewFactory = SwingViewPeerFactory.getInstance();
            ClassifierPresentation order = classBox("Order", 40, 30);
            ClassifierPresentation customer = classBox("RegularCustomer", 40, 160);
            UDiagramImp diagram = new UDiagramImp();
            diagram.addPresentation(order);
            diagram.addPresentation(customer);
            DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
            AppContext.applicationContext = new ApplicationContext() {
                @Override
                public DiagramView getCurrentDiagramView() {
                    return view;
                }
            };
            view.selectPresentation(order);

            SearchToolBar bar = new SearchToolBar();
            bar.setKeyword("customer");
            bar.showNextMatch();

            assertArrayEquals(new UPresentation[] {customer}, view.getSelectedPresentations());
        } finally {
            AppContext.applicationContext = savedContext;
            AppContext.preferences = savedPreferences;
        }
    }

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
