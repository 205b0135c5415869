package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MergeByUUIDCommandTest {

    @TempDir
    Path dir;

    private static UPackage find(UModel root, String name) {
        for (Iterator it = root.getAllOwnedElements().iterator(); it.hasNext();) {
            UModelElement e = (UModelElement) it.next();
            if (e instanceof UPackage && name.equals(e.getNameString())) {
                return (UPackage) e;
            }
        }
        return null;
    }

    private static JomtEntityStore load(File file) throws Exception {
        return ProjectLoader.load(file, false).doc;
    }

    private static void merge(JomtEntityStore target, File source, String... includeIds) throws Exception {
        MergeByUUIDCommand command = new MergeByUUIDCommand();
        command.setTargetStore(target);
        command.setSourceEntities(load(source).getEntities());
        command.setIncludeModels(new HashSet(Arrays.asList(includeIds)));
        command.setInteractive(false);
        command.execute();
        assertTrue(command.isSucceeded());
    }

    /**
     * A referred project's package comes in read-only under the referring project's root; merged again after
     * the referred project renamed it and dropped its sub-package, the package follows, the sub-package goes,
     * and the dependency the referring project added to it stays.
     */
    @Test
    void mergingAgainFollowsTheSourceAndKeepsLocalRelations() throws Exception {
        JomtEntityStore a = new JomtEntityStore();
        a.beginTransaction();
        UModel aRoot = new SimpleModel(a).createRootModel();
        a.addModel(JomtEntityStore.PROJECT_MODEL, aRoot);
        UPackage shared = new SimplePackage(a).createPackage(aRoot, "Shared");
        UPackage inner = new SimplePackage(a).createPackage(shared, "Inner");
        a.commitTransaction();
        File aFile = dir.resolve("a.asta").toFile();
        a.save(aFile.getPath());

        JomtEntityStore b = new JomtEntityStore();
        b.beginTransaction();
        UModel bRoot = new SimpleModel(b).createRootModel();
        bRoot.setNameString("b");
        b.addModel(JomtEntityStore.PROJECT_MODEL, bRoot);
        new SimplePackage(b).createPackage(bRoot, "Local");
        b.commitTransaction();
        File bFile = dir.resolve("b.asta").toFile();
        b.save(bFile.getPath());

        JomtEntityStore target = load(bFile);
        merge(target, aFile);
        UModel root = ModelUtil.getModel(target);
        UPackage merged = find(root, "Shared");
        assertEquals("b", root.getNameString());
        assertSame(root, merged.getNamespace());
        assertTrue(merged.isReadOnly());
        assertTrue(target.contains(merged));
        assertEquals(1, merged.getAllOwnedElements().size());

        target.beginTransaction();
        SimpleUmlUtil.setEntityStore(target);
        new SimpleDependency(target).createDependency(find(root, "Local"), merged);
        target.commitTransaction();
        target.save(bFile.getPath());

        a.beginTransaction();
        SimpleUmlUtil.setEntityStore(a);
        shared.setNameString("Common");
        ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(inner)).remove();
        a.commitTransaction();
        a.save(aFile.getPath());

        target = load(bFile);
        merge(target, aFile, shared.getId(), inner.getId());
        target.save(bFile.getPath());

        root = ModelUtil.getModel(load(bFile));
        UPackage common = find(root, "Common");
        assertEquals(shared.getId(), common.getId());
        assertEquals(null, find(root, "Shared"));
        assertTrue(common.getAllOwnedElements().isEmpty());
        assertEquals(1, common.getSupplierDependencys().size());
        assertEquals(3, root.getAllOwnedElements().size(), root.getAllOwnedElements().toString());
        assertFalse(find(root, "Local").isReadOnly());
    }
}
