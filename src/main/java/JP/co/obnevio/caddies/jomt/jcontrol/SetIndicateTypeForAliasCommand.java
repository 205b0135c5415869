/*
 * Sets or removes the model-wide tagged value "jude.multi_language.indicatory" to match the
 * command argument, then calls update on every presentation of every diagram. The argument arrives
 * through setArgument. The command returns early when there is no current project or when the
 * stored value already equals the argument, so no transaction is opened in either case. Any
 * exception reaching the outer catch is shown through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.Iterator;
import java.util.List;

public class SetIndicateTypeForAliasCommand extends BaseCommand {
    
    /**
     * An empty string, the default, means the tagged value is removed rather than set.
     */
    private String argumentString = "";
    
    @Override
    public void setArgument(String argument) {
        argumentString = argument;
    }

    @Override
    public void execute() {
        try {
            Project project = AppContext.projectManager.getCurrentProject();
            if (project == null) {
                return;
            }
            EntityStore entityStore = project.doc;
            UModel model = ModelUtil.getModel();
            UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(model, "jude.multi_language.indicatory");
            String previous = "";
            if (taggedValue != null) {
                // A missing tagged value counts as "", so an empty argument with no existing tag
                // ends the command at the next check.
                previous = taggedValue.getValue().getBody();
            }
            if (previous.equals(argumentString)) {
                return;
            }
            try {
                entityStore.beginTransaction();
                SimpleUmlUtil.setEntityStore(entityStore);
                SimpleModelElement modelElement = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(model);
                // An empty argument deletes the tag; any other argument replaces its value.
                if ("".equals(argumentString)) {
                    modelElement.removeTaggedValue("jude.multi_language.indicatory");
                } else {
                    modelElement.setTaggedValue("jude.multi_language.indicatory", argumentString);
                }
                // The update calls run inside the same transaction as the tag change, so a failure
                // in any of them aborts the tag change too.
                Iterator iterator = ModelUtil.getDiagrams(entityStore).iterator();
                while (iterator.hasNext()) {
                    UDiagram diagram = (UDiagram) iterator.next();
                    for (IUPresentation p : (List<IUPresentation>) diagram.getPresentations()) {
                        p.update(null, null);
                    }
                }
                // A BadTransactionException is shown and the transaction aborted; other exceptions
                // abort and are rethrown to the outer handler.
                entityStore.commitTransaction();
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                entityStore.abortTransaction();
            } catch (Exception ex) {
                entityStore.abortTransaction();
                throw ex;
            } finally {}
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }
}
