/*
 * Builds a traceability map, a mind-map diagram that the parent command generates from the project
 * model, with extra settings. isTraceable limits which elements become topics. createDiagram
 * copies the traceability preferences into the diagram's style and tags the diagram as a
 * traceability map. getDiagramName numbers the default name, and applyTemplate applies a further
 * template after the inherited one.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

public class CreateTraceabilityMapFromPrjCommand extends
		CreateMindMapDiagramFromPrjCommand {
	@Override
	protected boolean isTraceable(Object element) {
		// Data-model elements are kept only if they are ER entities or domain classifiers. After
		// that, any remaining element must be a classifier or a package to be traceable.
		if (isDataModelElement(element)
				&& !((element instanceof EREntity) || isDomainClassifier(element))) {
			return false;
		}

		if (!((element instanceof UClassifier) || (element instanceof UPackage))) {
			return false;
		}
		return true;
	}

	private boolean isDomainClassifier(Object element) {
		if (!(element instanceof UElement)) {
			return false;
		}

		UElement uElement = (UElement) element;
		// Domain status is read from the SimpleUml wrapper; an element whose wrapper is not a
		// SimpleClassifier is never counted as a domain classifier.
		SimpleUml su = SimpleUmlUtil.getSimpleUml(uElement);
		return (su instanceof SimpleClassifier)
				&& ((SimpleClassifier) su).isDomain();
	}

	@Override
	protected UDiagram createDiagram(EntityStore doc, UModelElement uModel) {
		UDiagram mindDiagram = super.createDiagram(doc, uModel);

		// Each boolean preference is stored on the diagram as the text "true" or "false" under its
		// own style key.
		StyleSupport.setValueWithSetChanged(mindDiagram,
				"req.show.depend.to", getSettingValue("traceability_map.show_target_elements"));
		StyleSupport.setValueWithSetChanged(mindDiagram,
				"req.show.depend.by", getSettingValue("traceability_map.show_source_elements"));
		StyleSupport.setValueWithSetChanged(mindDiagram,
				"req.show.relation", getSettingValue("traceability_map.show_relation"));
		StyleSupport.setValueWithSetChanged(mindDiagram,
				"req.show.diagram", getSettingValue("traceability_map.show_related_diagrams"));
		StyleSupport.setValueWithSetChanged(mindDiagram,
				"req.show.hyperlink.to", getSettingValue("traceability_map.show_target_hyperlinks"));
		StyleSupport.setValueWithSetChanged(mindDiagram,
				"req.show.hyperlink.by", getSettingValue("traceability_map.show_source_hyperlinks"));

		// These two preferences are integers and are stored as their decimal text.
		StyleSupport.setValueWithSetChanged(mindDiagram,
				"req.show.topic.hierarchy", String.valueOf(AppContext.preferences.getInt(
						"traceability_map.show_topic_hierarchy")));
		StyleSupport.setValueWithSetChanged(mindDiagram,
				"req.show.topic.max.width", String.valueOf(AppContext.preferences.getInt(
						"traceability_map.show_topic_max_width")));

		SimpleTaggedValue tagged = new SimpleTaggedValue(doc);
		tagged.createTaggedValue(mindDiagram);
		tagged.setTag("jude.traceability_map");
		tagged.setValue("true");

		// Records the id of the model element the map was generated from.
		mindDiagram.addStyleMap("refer.id", uModel.getId());

		return mindDiagram;
	}

	private String getSettingValue(String key) {
		return String.valueOf(AppContext.preferences.getBoolean(key));
	}

	@Override
	protected String getDiagramName() {
		if (getPresetName() != null) {
			return getPresetName();
		}
		// With no preset name, the label gets the project's current counter value through
		// post-increment, and the counter then advances. With a counter of 2 the name ends in "2"
		// and the next map gets 3. A preset name leaves the counter untouched.
		return SystemSettings.getInstance()
				.getString("jude.requirement.traceability_view.label")
				+ AppContext.projectManager.getCurrentProject().traceabilityMapNum++;
	}

	@Override
	protected void applyTemplate() throws IllegalModelTypeException {
		super.applyTemplate();

		ApplyTemplateFromDgmCommand templateCommand = new ApplyTemplateFromDgmCommand();
		templateCommand.setUseTransaction(false);
		templateCommand.setDiagram((UMindMapDiagram) getCreatedDiagram());
		templateCommand.setArgument("2");
		executeCommand(templateCommand);

		// Set after both templates have run, so this value replaces anything they set for the same
		// key.
		StyleSupport.setValueWithSetChanged(getCreatedDiagram(),
				"topic.space.horizontal.0", "10");
	}
}
