/*
 * Singleton factory that supplies the Swing peer for each view part. Most methods construct a
 * fixed Swing class directly. The diagram editor, management view, project view and tree UI view
 * peers are instead looked up by property key through JomtUtilities.getSpecialClassFromProperties
 * and cast to the declared return type. Callers receive the declared types: createProjectTreePeer
 * yields a SwingToolbarPeer, createToolbarPeer yields a SwingStatusBarPeer, and
 * createStatusBarPeer yields a SwingTreePeer.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramEditorPeer;
import JP.co.obnevio.caddies.jomt.jview.JomtTreeUIViewPeer;
import JP.co.obnevio.caddies.jomt.jview.ManagementViewPeer;
import JP.co.obnevio.caddies.jomt.jview.ProjectViewPeer;
import JP.co.obnevio.caddies.jomt.jview.DiagramPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.MenuPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.PalettePeerFactory;
import JP.co.obnevio.caddies.jomt.jview.ViewPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.TabPeer;
import JP.co.obnevio.caddies.jomt.jview.PropertyPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.WindowPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.DialogPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.ToolbarPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.StatusBarPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.SwingSheetPeer;
import JP.co.obnevio.caddies.jomt.jview.TreePeerFactory;

public class SwingViewPeerFactory extends ViewPeerFactory {

	/**
	 * Private, so the only way to get an instance is through getInstance.
	 */
	private SwingViewPeerFactory() {
		super();
	}

	/**
	 * Creates the shared factory on the first call, and every later call returns that same object.
	 */
	public static ViewPeerFactory getInstance() {
		if( null == instance ) {
			instance = new SwingViewPeerFactory();
		}
		return instance;
	}

	@Override
	public TabPeer createTabPeer() {
		return new SwingTabPeer();
	}

	@Override
	public DiagramPeerFactory createDiagramPeer() {
		return new SwingDiagramViewPeer();
	}

	@Override
	public DiagramEditorPeer createDiagramEditorPeer() {
		// The object configured under this key must implement DiagramEditorPeer, or this cast
		// throws ClassCastException. The same holds for the other three key-based methods and
		// their return types.
		return (DiagramEditorPeer) JomtUtilities.getSpecialClassFromProperties("jude.DiagramEditorPeer");
	}

	@Override
	public ManagementViewPeer createManagementViewPeer() {
		return (ManagementViewPeer) JomtUtilities.getSpecialClassFromProperties("jude.management_view_peer");
	}

	@Override
	public ToolbarPeerFactory createProjectTreePeer() {
		return new SwingToolbarPeer();
	}

	@Override
	public ProjectViewPeer createProjectViewPeer() {
		return (ProjectViewPeer)JomtUtilities.getSpecialClassFromProperties("jude.project_view_peer");
	}

	@Override
	public WindowPeerFactory createWindowPeer() {
		return new SwingWindowPeer();
	}

	@Override
	public StatusBarPeerFactory createToolbarPeer() {
		return new SwingStatusBarPeer();
	}

	@Override
	public TreePeerFactory createStatusBarPeer() {
		return new SwingTreePeer();
	}

	@Override
	public MenuPeerFactory createMenuPeer() {
		return new SwingMenuPeer();
	}

	@Override
	public DialogPeerFactory createDialogPeer() {
		return new SwingDialogPeer();
	}

	@Override
	public PropertyPeerFactory createPropertyPeer() {
		return new SwingPropertyPeer();
	}

	@Override
	public JomtTreeUIViewPeer createTreeUIViewPeer() {
		return (JomtTreeUIViewPeer) JomtUtilities.getSpecialClassFromProperties("jude.jomt_tree_uiview_peer");
	}

	@Override
	public UIViewPeer createEditorPanelPeer() {
		return new SwingEditorPanelPeer();
	}

	@Override
	public UIViewPeer createDocumentPeer() {
		return new SwingDocumentPeer();
	}

	@Override
	public PalettePeerFactory createPalettePeer() {
		return new SwingPalettePeer();
	}

	@Override
	public UIViewPeer createSheetPeer() {
		// SwingSheetPeer comes from the jview package, not this swing package, unlike the other
		// directly constructed peers.
		return new SwingSheetPeer();
	}

	@Override
	public UIViewPeer createViewPeer() {
		return new SwingViewPeer();
	}
}
