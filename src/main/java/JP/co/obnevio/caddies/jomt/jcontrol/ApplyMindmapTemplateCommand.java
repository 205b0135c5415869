/*
 * Applies one of the MindmapStyleTemplate templates, chosen by index, to a mind map diagram.
 * execute resolves the diagram, either set directly or found by the subclass, and wraps
 * applyTemplate in a document transaction when useTransaction is set. applyTemplate first clears
 * edge styles unless the template enables custom colors. If the template's topic size differs from
 * the diagram's, it copies all template items and runs an UpdateDiagramCommand. Otherwise it
 * updates each item in turn, clears fixed horizontal positions below the root and floating topics,
 * and starts layout.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MindmapStyleTemplate;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.MindmapStyleHelper;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 *
 * Applies a style template to a MindMap Diagram.
 *
 */
public abstract class ApplyMindmapTemplateCommand extends BaseCommand {

	/**
	 * Once findDiagram has supplied a diagram it stays in this field, so later runs of the same
	 * instance reuse it.
	 */
	private UMindMapDiagram diagram;

	private int templateIndex = 0;

	/**
	 * Constructor.
	 */
	public ApplyMindmapTemplateCommand() {
		super();
	}

	/**
	 * Set Target diagram.
	 *
	 * @param diagram The diagram to set
	 */
	public void setDiagram(UMindMapDiagram diagram) {
		this.diagram = diagram;
	}

	/**
	 * Template のインデックスを設定します。
	 * 
	 * @param index テンプレートのインデックス 
	 */
	@Override
	public void setArgument(String index) {
		// Integer.parseInt throws NumberFormatException for a non-numeric or null argument. An
		// out-of-range index fails only later, in getTemplateKey, where execute catches the error
		// and shows it.
		templateIndex = Integer.parseInt(index);
	}

	/**
	 * テンプレートを適用します。
	 */
	@Override
	public void execute() {
		try {
			EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
			if (diagram == null) {
				diagram = findDiagram();
			}
			if (diagram == null) {
				return;
			}
			try {
				if (useTransaction) {
					doc.beginTransaction();
				}
				applyTemplate(diagram);
				if (useTransaction) {
					doc.commitTransaction();
				}
			} catch (BadTransactionException be) {
				ErrorReporter.showException(be);
				if (useTransaction) {
					doc.abortTransaction();
				}
			} catch (Exception ex) {
				if (useTransaction) {
					doc.abortTransaction();
				}
				// Rethrown after the abort so the outer handler shows it. The outer catch also
				// shows failures from before any transaction begins, such as in findDiagram.
				throw ex;
			}
		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}

	/**
	 * カレントのダイアグラムを取得します。
	 * 
	 * @return the current diagram. 
	 */
	protected abstract UMindMapDiagram findDiagram();

	/**
	 * Template を適用します。
	 * 
	 * @param target 対象ダイアグラム
	 */
	private void applyTemplate(UMindMapDiagram target) {
		EntityStore.recordChange(target);

		String[] items =
				MindmapStyleHelper.getTemplateSettings().getTemplateItems(
						"mindmap_style.built_in.template");

		String key = getTemplateKey();

		// カスタム色の設定有無
		boolean useCustomColor = isCustomColorEnabled(key);
		if (!useCustomColor) {
			for (Iterator i = target.getPresentations().iterator(); i.hasNext();) {
				Object o = i.next();

				if (o instanceof IMMEdgePresentation) {
					IMMEdgePresentation edge = (IMMEdgePresentation) o;
					edge.clearStyleMap();
				}
			}
		}

		// When the template's topic size differs from the diagram's, all items are copied at once.
		// The per-item updates, position resets and layout below are then skipped.
		if (isCustomized(key, "layout.topic.template.size")) {
			applyTemplateItems(key, items);
			return;
		}

		for (int i = 0; i < items.length; i++) {
			// テンプレートのアイテムを取得します。
			// mindmap_style.xxx_template.itemname
			String strValue = MindmapStyleHelper.getTemplateSettings().getStringWithDefault(key + "." + items[i]);

			// A key that matches topics takes precedence over one that matches edges. Only keys
			// that match neither are set through StyleSupport.
			List topics = MindmapStyleHelper.findTopics(target, items[i]);
			List edges = MindmapStyleHelper.findEdges(target, items[i]);

			if (!topics.isEmpty()) {
				String oldVlue = target.getStyleMapFromKey(items[i]);
				// For example, an old value "10" and a template value "12" give updateTopics 10.0
				// and 12.0. A missing old value, or any value that fails to parse, counts as 0.
				double oldValue = 0;
				if (oldVlue != null) {
					try {
						oldValue = Double.parseDouble(oldVlue);
					} catch (Exception e) {
						logger.error("error has occurred.", e);
					}
				}
				target.addStyleMap(items[i], strValue);
				String newVlue = target.getStyleMapFromKey(items[i]);
				double newValue = 0;
				try {
					newValue = Double.parseDouble(newVlue);
				} catch (Exception e) {
					logger.error("error has occurred.", e);
				}
				MindmapStyleHelper.updateTopics(
						topics,
						oldValue,
						newValue);
			} else if (!edges.isEmpty()) {
				String oldVlue = target.getStyleMapFromKey(items[i]);

				target.addStyleMap(items[i], strValue);

				String newVlue = target.getStyleMapFromKey(items[i]);

				MindmapStyleHelper.updateEdges(
						edges,
						items[i],
						oldVlue,
						newVlue);
			} else {
				StyleSupport.setValueWithSetChanged(target, items[i], strValue);
			}
		}

		resetChildPositions(target.getRoot());
		for (Iterator i = target.getFloatingTopics().iterator(); i.hasNext();) {
			resetChildPositions((IMMTopicPresentation) i.next());
		}
		target.startLayout();
	}

	private boolean isCustomized(String key, String target) {
		String templateValue = MindmapStyleHelper.getTemplateSettings().getStringWithDefault(key + "." + target);
		// With no template value, the item counts as unchanged.
		if (templateValue == null) {
			return false;
		}
		// Reads the diagram field, not a parameter; execute has set that field before
		// applyTemplate can reach here.
		return !templateValue.equals(diagram.getStyleMapFromKey(target));
	}

	private void applyTemplateItems(String key, String[] items) {
		for (String element : items) {
			String strValue = MindmapStyleHelper.getTemplateSettings().getStringWithDefault(key + "." + element);
			diagram.addStyleMap(element, strValue);
		}
		UpdateDiagramCommand updateDiagram = new UpdateDiagramCommand();
		updateDiagram.setDiagram(diagram);
		// The update command is told not to begin a transaction of its own.
		updateDiagram.setUseTransaction(false);
		JP.co.obnevio.caddies.jomt.jview.CommandExecutor.getInstance().execute(updateDiagram);
	}

	private boolean isCustomColorEnabled(String value) {
		return Boolean.valueOf(
				MindmapStyleHelper.getTemplateSettings().getStringWithDefault(value + ".use_custom_color")).booleanValue();
	}

	private String getTemplateKey() {
		MindmapStyleTemplate template = (MindmapStyleTemplate) MindmapStyleTemplate.
				getAllTemplates().get(templateIndex);
		return template.getKey();
	}

	private void resetChildPositions(IMMTopicPresentation topic) {
		// Recurses depth first through every descendant; the topic passed in keeps its own flag.
		List children = topic.getChildren();
		for (int i = 0; i < children.size(); i++) {
			IMMTopicPresentation child = (IMMTopicPresentation) children.get(i);
			child.setFixHorizontalPosition(false);
			resetChildPositions(child);
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(ApplyMindmapTemplateCommand.class);
}
