package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackageImp;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * パッケージのエディタ。
 */
public class SimplePackage extends SimpleNamespace {

    public SimplePackage() {
    }

    public SimplePackage(EntityStore entityStore) {
        super(entityStore);
    }

    public SimplePackage(EntityStore entityStore, UPackage pkg) {
        super(entityStore, pkg);
    }

    public UPackage getPackage() {
        return (UPackage) uElement;
    }

    /**
     * owner の中に name のパッケージを作る。owner がパッケージ (モデルを含む) でなければ
     * IllegalModelTypeException、同じ名前のパッケージがあれば UMLSemanticsException。
     */
    public UPackage createPackage(UNamespace owner, String name) {
        if (!(owner instanceof UPackage)) {
            throw new IllegalModelTypeException("a package must be owned by a package");
        }
        UPackage pkg = newPackage();
        pkg.setNameString(name == null ? "" : name);
        checkName(owner, pkg);
        addToStore(pkg);
        setElement(pkg);
        setNamespace(owner, pkg);
        return pkg;
    }

    /**
     * 作るパッケージの実体。
     */
    protected UPackage newPackage() {
        return new UPackageImp();
    }
}
