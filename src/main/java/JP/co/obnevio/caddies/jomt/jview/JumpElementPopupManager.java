/*
 * Builds the context popup menu for a search-panel item and fills its jump and related-diagram
 * submenus for that item. buildPopup picks a menu definition key from the item's type. It gets the
 * menu for that key from a cache, creating it on first use, then dispatches on the type to a
 * filler. Because one menu instance serves every item sharing a key, the fillers here clear a
 * submenu before adding to it. Last, the jump submenu is enabled only for jumpable types, and the
 * thumbnail item is shown only for thumbnail candidates.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.golf.util.PopupMenuHelper;
import JP.co.obnevio.caddies.jomt.jcontrol.ShowRelatedDiagramThumbnailFromSearchPanelCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import unnamed.ContextIconAction;
import unnamed.ContextPopupMenu;
import unnamed.PopupMenu;

public class JumpElementPopupManager {
	
	/**
	 * Message resources used for the "none" label and to build the helper. Set once in the
	 * constructor.
	 */
	private Resources bundle;
	
	/**
	 * Maps a menu definition key to its PopupMenu. Entries are created lazily and never removed,
	 * so content from an earlier build stays until a filler overwrites it.
	 */
	private Map popupCache = new HashMap();

	public JumpElementPopupManager() {
		// A new instance has no bundle yet, so this always loads the message resource.
		// Construction fails with a RuntimeException when none is available.
		if(bundle == null) {
			bundle = SystemSettings.getMessageResource();
			if(bundle == null) {
				throw new RuntimeException("resource not found");
			}
		}
		// The helper needs the bundle, so it is created only after the bundle check has passed.
		helper = new PopupMenuHelper(bundle);
	}

	/**
	 * Returns the one menu kept for this key, asking the helper to create it on the first request
	 * for that key.
	 */
	private PopupMenu cachedPopup(String name) {
		PopupMenu pop = (PopupMenu)popupCache.get(name);
		if(pop == null) {
			pop = helper.createPopupMenu(name);
			popupCache.put(name, pop);
		}
		return pop;
	}
	
	/**
	 * Returns null only for a tagged value that has no description tag and no owning element. An
	 * object matching no branch still gets the cached menu for its key, with no filler run.
	 * Example: a UDiagram gets the "search_panel_diagram" menu, filled by addElementItems.
	 */
	public PopupMenu buildPopup(Object o) {
		PopupMenu m = cachedPopup(searchPanelKey(o));
		if(o instanceof UModelElement){
			addElementItems((UModelElement)o,m);
		}else if(o instanceof IMMTopicPresentation){
			addTopicItems((IMMTopicPresentation)o,m);
		}else if(o instanceof ITextPresentation){
			addTextItems((ITextPresentation)o,m);
		}else if(o instanceof UTaggedValue){
			// A tagged value whose owner carries a "create_description" tag gets use-case items.
			// Otherwise the menu is filled for the owning element instead.
			if(hasCreateDescription((UTaggedValue)o)){
				addTaggedValueItems((UTaggedValue)o,m);
			}else{
				UModelElement mm = ((UTaggedValue)o).getInvTaggedValue();
				if(mm == null){
					return null;
				}else{
					addElementItems(mm, m);
				}
			}
		}
		// Enabling and visibility are adjusted only for ContextPopupMenu instances, since only
		// they expose the JPopupMenu to search.
		if(m instanceof ContextPopupMenu){
			MenuElement[] subElements =
				((JPopupMenu)((ContextPopupMenu)m).getPopupComponent())
					.getSubElements();
			JMenuItem jump = PopupMenuHelper.findMenu(subElements,"projectview.popupmenu.item.jump_in_structure_tree");
			if(jump != null){
				// Enabled state is reset on every build, so a reused menu never keeps the state
				// left by the previous item.
				jump.setEnabled(isJumpable(o));
			}
			JMenuItem show = PopupMenuHelper.findItemByCommand(subElements,"ShowRelatedDiagramThumbnailFromSearchPanel");
			if(show != null){
				// Visibility is likewise recomputed per item.
				show.setVisible(ShowRelatedDiagramThumbnailFromSearchPanelCommand.isThumbnailCandidate(o));
			}
		}
		return m;
	}

	/**
	 * Example: a USignal is a UClassifier but falls in the excluded list, so this returns false
	 * and the jump submenu is disabled. A text presentation matches no branch and also returns
	 * false.
	 */
	protected boolean isJumpable(Object obj) {
		if(obj instanceof UPackage) {
			return true;
		} else if(obj instanceof UClassifier &&
				!(obj instanceof UClassifierInState ||
				  obj instanceof UClassifierRole    ||
				  obj instanceof UDataType          ||
				  obj instanceof USignal)) {
			return true;
		} else if(obj instanceof UAttribute) {
			return true;
		} else if(obj instanceof UOperation) {
			return true;
		} else if(obj instanceof UDiagram) {
			return true;
		} else if(obj instanceof UTaggedValue) {
			return true;
		} else if(obj instanceof IMMTopicPresentation) {
			return true;
		}
		return false;
	}
	
	/**
	 * Looks up the simple wrapper of the tag's owning element. Returns true only when that wrapper
	 * has a tagged value under the description label. A null wrapper gives false.
	 */
	private boolean hasCreateDescription(UTaggedValue source) {
		SimpleModelElement sme = (SimpleModelElement)SimpleUmlUtil.getSimpleUml(source.getInvTaggedValue());
		if(sme!=null){
			if(sme.getTaggedValue(USECASE_DESCIPTION_LABEL)!=null){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	private static final String USECASE_DESCIPTION_LABEL = "create_description";
	
	/**
	 * Chooses the menu definition for an item. Diagrams get the diagram menu, other model elements
	 * and text presentations get the plain search menu, and described tagged values get the
	 * use-case menu. Anything else gets the empty string.
	 */
	private String searchPanelKey(Object o){
		if(o instanceof UModelElement){
			if(o instanceof UDiagram){
				return ("projectview.popupmenu.search_panel_diagram");
			}else{
				return ("projectview.popupmenu.search_panel");
			}
		}else if(o instanceof ITextPresentation){
			return "projectview.popupmenu.search_panel";
		}else if(o instanceof UTaggedValue){
			if(hasCreateDescription((UTaggedValue)o)){
				return ("projectview.popupmenu.search_panel_uc");
			}else{
				if(o instanceof UDiagram){
					return ("projectview.popupmenu.search_panel_diagram");
				}else{
					return ("projectview.popupmenu.search_panel");
				}
			}
		}
		return "";
	}
	
	/**
	 * Does nothing when the menu or element is null. The menu must be a ContextPopupMenu, or the
	 * cast throws ClassCastException. Filling both submenus is left to PopupMenuHelper.
	 */
	private void addElementItems(UModelElement modelElement, PopupMenu menu) {
		if(menu == null || modelElement == null) {
			return;
		}
		JPopupMenu p = (JPopupMenu)((ContextPopupMenu)menu).getPopupComponent();
		JMenu item = PopupMenuHelper.findMenu(p.getSubElements(), "projectview.popupmenu.item.jump_in_structure_tree");
		PopupMenuHelper.setJumpTarget(modelElement, item);
		item = PopupMenuHelper.findMenu(p.getSubElements(), "projectview.popupmenu.item.search_all_related_diagram");
		helper.addRelatedDiagrams(modelElement, item);
	}
	
	/**
	 * A text presentation has no tree node, so the jump submenu is reduced to one disabled "none"
	 * entry. The related-diagram submenu holds only the diagram containing the presentation.
	 */
	private void addTextItems(ITextPresentation p, PopupMenu m) {
		if(m == null) {
			return;
		}

		JPopupMenu menu = (JPopupMenu)((ContextPopupMenu)m).getPopupComponent();
		JMenuItem item = PopupMenuHelper.findMenu(menu.getSubElements(), "projectview.popupmenu.item.jump_in_structure_tree");
		addNoneItem(item);
		
		item = PopupMenuHelper.findMenu(menu.getSubElements(), "projectview.popupmenu.item.search_all_related_diagram");
		if(item != null) {
			item.removeAll();
			addDiagramEntry(p, item);
		}
	}
	
	/**
	 * The jump submenu gets a single entry for the topic. The related-diagram submenu is rebuilt
	 * with the topic's diagram, which requires the topic to also be an IUPresentation.
	 */
	private void addTopicItems(IMMTopicPresentation p, PopupMenu m) {
		if(m == null) {
			return;
		}

		JPopupMenu menu = (JPopupMenu)((ContextPopupMenu)m).getPopupComponent();
		JMenuItem item = PopupMenuHelper.findMenu(menu.getSubElements(),
				"projectview.popupmenu.item.jump_in_structure_tree");
		addTopicEntry(p, item);
		item = PopupMenuHelper.findMenu(menu.getSubElements(),
					"projectview.popupmenu.item.search_all_related_diagram");
		if(item != null) {
			item.removeAll();
			addDiagramEntry((IUPresentation)p, item);
		}
	}
	
	/**
	 * The jump entry targets the owner's description tag, found through the simple wrapper, not
	 * the tag that was passed in.
	 */
	private void addTaggedValueItems(UTaggedValue tag,PopupMenu menu) {
		if(menu == null) {
			return;
		}
		
		JPopupMenu p = (JPopupMenu)((ContextPopupMenu)menu).getPopupComponent();
		
		SimpleModelElement sm = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(tag.getInvTaggedValue());
		UTaggedValue t = sm.getTaggedValue(USECASE_DESCIPTION_LABEL);
		
		if (t!=null){
		    JMenuItem item = PopupMenuHelper.findMenu(p.getSubElements(), "projectview.popupmenu.item.jump_in_structure_tree");
		    addTaggedValueEntry(t, item);
		}
	}
	
	private void addTopicEntry(IMMTopicPresentation presentation, JMenuItem parent) {
		if(presentation == null || parent == null) {
			return;
		}
		parent.removeAll();

		addStructTreeTopic(presentation, parent);
	}
	
	private void addNoneItem(JMenuItem parent) {
		if(parent == null) {
			return;
		}
		parent.removeAll();
		parent.add(createNoneItem());
	}

	private void addTaggedValueEntry(UTaggedValue tag, JMenuItem parent) {
		if(tag == null || parent == null) {
			return;
		}
		parent.removeAll();

		addStructTreeTaggedValue(tag, parent);
	}
	
	/**
	 * The command carries the presentation's id. For example, id "p42" gives
	 * "OpenModelFromPrj%p42". The label and icon come from the presentation's diagram.
	 */
	private void addDiagramEntry(IUPresentation pre, JMenuItem parent) {
		UDiagram dia = pre.getDiagram();
		parent.add(PopupMenuHelper.createMenuItem(
			dia.getNameString(),
			"OpenModelFromPrj" + "%" + pre.getId(),
			AppContext.diagramIcons.getIcon(dia)));
	}
	
	private void addStructTreeTopic(IMMTopicPresentation pre, JMenuItem parent) {
		// Uses the same "ShowInStructTree%<id>" command format as addStructTreeTaggedValue, here
		// with the topic's id and label.
		String command = "ShowInStructTree" + "%" + pre.getId();
		ContextIconAction action = new ContextIconAction(IconSet.getTopicIcon());
		parent.add(PopupMenuHelper.createMenuItem(pre.getLabel(), command, action));
	}
	
	private void addStructTreeTaggedValue(UTaggedValue tag, JMenuItem parent) {
		String command = "ShowInStructTree" + "%" + tag.getId();
		ContextIconAction action = new ContextIconAction(IconSet.getIcon(tag));
		// Every description tag gets the same localized label, not its own name.
		parent.add(PopupMenuHelper.createMenuItem(translate("uml.usecase_description.label"), command, action));
	}
	
	/**
	 * Disabled, so it only tells the user that there is nothing to choose.
	 */
	private JMenuItem createNoneItem() {
		JMenuItem none = new JMenuItem(bundle.getString("projectview.popupmenu.item.none"));
		none.setEnabled(false);
		return none;
	}
	
	/**
	 * Falls back to the key itself when no text is found, so the menu never gets a null label.
	 */
	private String translate(String key) {
		String value = SystemSettings.getMessageResource().getString(key);
		return value == null ? key : value;
	}
	
	/**
	 * Created in the constructor; it builds the menus and fills the related-diagram entries.
	 */
	private PopupMenuHelper helper;
}
