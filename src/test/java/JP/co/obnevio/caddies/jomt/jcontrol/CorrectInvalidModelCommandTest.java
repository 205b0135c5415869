/*
 * Checks CorrectInvalidModelCommand on two broken models: ER domains that lack their domain flag
 * or data type, and a use case tagged value whose owner link is cleared. Each test builds its
 * model in one committed transaction. It then runs the command with the project both made current
 * in the project manager and set directly on the command, and expects status 0. setUp saves and
 * installs batch mode and the current project, and tearDown restores them.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCaseImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataTypeImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UModelImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CorrectInvalidModelCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * The project over store; it is made current in setUp and also given to each command.
     */
    private Project project;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        project = new Project(store);
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(project);
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void domainsGetTheirFlagADataTypeAndAMissingDataTypeIsCreated() {
        store.beginTransaction();
        // In one transaction: an ER package holding an entity, a Domains package with two domains,
        // and a DataTypes package that holds only INTEGER.
        UModel root = new SimpleModel(store).createRootModel();
        UModel er = model(root, "ER");
        new SimpleEREntity(store).createEntity(er, "CUSTOMER");
        UModel domains = model(er, "Domains");
        UModel dataTypes = model(er, "DataTypes");
        UDataTypeImp integer = new UDataTypeImp();
        integer.setNameString("INTEGER");
        store.add(integer);
        new SimpleClassifier(store).setNamespace(dataTypes, integer);
        UClassifier id = new SimpleClassifier(store).createClassifier(domains, "ID");
        UClassifier name = new SimpleClassifier(store).createClassifier(domains, "NAME");
        // NAME names VARCHAR2, a data type not present in DataTypes, while ID names none.
        new SimpleClassifier(store, name).setERDomainType("VARCHAR2");
        store.commitTransaction();

        CorrectInvalidModelCommand command = new CorrectInvalidModelCommand();
        command.setProject(project);
        CommandExecutor.getInstance().execute(command);

        // Status 0 means the command reported no failure, and the store must have no transaction
        // open afterwards.
        assertEquals(0, command.getStatus());
        assertFalse(store.isInTransaction());
        assertTrue(ModelKindUtil.isDomain(id));
        assertTrue(ModelKindUtil.isDomain(name));
        // a domain without a data type takes the default one
        assertEquals("INTEGER", new SimpleClassifier(store, id).getERDomainType());
        // an unknown data type is created beside the others, its length and precision optional
        UClassifier varchar = ModelUtil.findDomain("VARCHAR2");
        assertNotNull(varchar);
        assertTrue(store.contains(varchar));
        assertEquals(dataTypes, varchar.getNamespace());
        assertEquals(ERUtilities.OPTIONAL,
                varchar.getTaggedValue(SimpleClassifier.ER_DATATYPE_LENGTH_TAG).getValue().getBody());
        // The created data type is placed in DataTypes but is not itself marked as a domain.
        assertFalse(ModelKindUtil.isDomain(varchar));
    }

    @Test
    void aUseCaseTakesOverItsTaggedValueThatHasNoOwner() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UUseCaseImp useCase = new UUseCaseImp();
        useCase.setNameString("Order");
        store.add(useCase);
        new SimpleModel(store).setNamespace(root, useCase);
        new SimpleModelElement(store, useCase).setTaggedValue("note", "x");
        UTaggedValue value = useCase.getTaggedValue("note");
        // The tagged value loses its owner link but stays listed by the use case, and is added to
        // that list again after being cleared.
        value.setInvTaggedValue(null);
        useCase.getTaggedValue().add(value);
        store.commitTransaction();

        CorrectInvalidModelCommand command = new CorrectInvalidModelCommand();
        command.setProject(project);
        CommandExecutor.getInstance().execute(command);

        assertEquals(0, command.getStatus());
        // The command sets the owner link back to the use case that lists the value.
        assertSame(useCase, value.getInvTaggedValue());
    }

    /**
     * Adds a named package under owner; callers must already have a transaction open.
     */
    private UModel model(UNamespace owner, String name) {
        UModelImp model = new UModelImp();
        model.setNameString(name);
        store.add(model);
        new SimpleModel(store).setNamespace(owner, model);
        return model;
    }
}
