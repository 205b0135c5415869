/*
 * Package editor and ER-schema checks. createPackage gets a package from the overridable
 * newPackage, names it and checks the name against the owner before registering it. It then binds
 * the package and places it through setNamespace. isERPackage counts a package that is not a model
 * when any enclosing namespace is an ER model under SimpleModel.isERModel. isSchema is that test
 * for the bound element, and isDefaultSchema also requires the tag value "true".
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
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
            // A null owner also fails here, since instanceof is false for null.
            throw new IllegalModelTypeException("a package must be owned by a package");
        }
        UPackage pkg = newPackage();
        pkg.setNameString(name == null ? "" : name);
        // The name is checked before the package is registered, so a duplicate throws while
        // nothing is in the store yet. setNamespace checks again from the owner's side.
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
        // Subclasses can override this to supply a different package object, which createPackage
        // then names and places.
        return new UPackageImp();
    }

    /** ER モデルの既定のスキーマを表すタグ. */
    public static final String DEFAULT_SCHEMA_TAG = "jude.er.default_schema";

    /**
     * element が ER パッケージ (ER モデルの中にある、モデルでないパッケージ) なら true。
     */
    public static boolean isERPackage(Object element) {
        // Models are excluded, even ones nested inside an ER model.
        if (!(element instanceof UPackage) || element instanceof UModel) {
            return false;
        }
        // Every enclosing namespace is tested, not only the direct one. If ER model M holds
        // package S and S holds package T, T is an ER package because the walk reaches M.
        for (UNamespace owner = ((UPackage) element).getNamespace(); owner != null; owner = owner.getNamespace()) {
            if (SimpleModel.isERModel(owner)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ER モデルの既定のスキーマ (タグ "jude.er.default_schema" が "true" の ER パッケージ) なら
     * true。木や書き出しでは既定のスキーマの中身をその持ち主の下に見せます。
     */
    public boolean isDefaultSchema() {
        if (!isERPackage(uElement)) {
            return false;
        }
        UTaggedValue tag = ((UPackage) uElement).getTaggedValue(DEFAULT_SCHEMA_TAG);
        // Only the exact body "true" counts. A missing value or "TRUE" gives false.
        return tag != null && tag.getValue() != null && "true".equals(tag.getValue().getBody());
    }

    /**
     * ER のスキーマ (ER モデルの中にあるパッケージ、{@link #isERPackage(Object)}) なら true。
     */
    public boolean isSchema() {
        return isERPackage(uElement);
    }
}
