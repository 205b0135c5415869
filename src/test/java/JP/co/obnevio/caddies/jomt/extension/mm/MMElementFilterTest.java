/*
 * Checks that MMElementFilter.filterList drops a mind map diagram marked as a template, together
 * with the topic placed on it. The root model, the other mind map and that map's topic are kept,
 * in their original order. The whole model is built in one transaction on a fresh store before the
 * filter runs.
 */
package JP.co.obnevio.caddies.jomt.extension.mm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MMElementFilterTest {

    private final JomtEntityStore store = new JomtEntityStore();

    /**
     * Adds a new topic to the store and places it on the given diagram with a null model element.
     */
    private MMTopicPresentation topicOn(UMindMapDiagramImp diagram) {
        MMTopicPresentation topic = new MMTopicPresentation();
        store.add(topic);
        new SimpleDiagram(store, diagram).addPresentation(topic, null);
        return topic;
    }

    @Test
    void aTemplateMindMapAndItsTopicsAreFilteredOutButPackagesStay() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UMindMapDiagramImp map = new UMindMapDiagramImp();
        UMindMapDiagramImp template = new UMindMapDiagramImp();
        store.add(map);
        store.add(template);
        map.setDiagramType("MindMap");
        template.setDiagramType("MindMap");
        // The tagged value jude.mindmap_template = "true" is the only thing that sets the template
        // apart from map.
        new SimpleModelElement(store, template).setTaggedValue("jude.mindmap_template", "true");
        MMTopicPresentation idea = topicOn(map);
        MMTopicPresentation sample = topicOn(template);
        store.commitTransaction();

        List kept = new MMElementFilter().filterList(Arrays.asList(root, map, template, idea, sample));

        // The expected list keeps the input order with the template and its topic left out.
        assertEquals(Arrays.asList(root, map, idea), kept);
    }
}
