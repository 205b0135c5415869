/*
 * Applies one edited string to one target, chosen in this order. A tagged value gets the string as
 * its value. Otherwise a model element gets it as its multiplicity (when the multiplicity flag is
 * set and the element is a structural feature) or as its name. Otherwise the label gets it as its
 * text. The setters must be called before execute, and newName plus at least one target are
 * required. The work runs in a transaction only when useTransaction is set. Semantic errors, such
 * as a multiplicity that cannot be read, and transaction errors abort and are shown; other runtime
 * errors abort and are rethrown. After success the element may be refreshed and the diagram views
 * are updated.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Iterator;

/**
 * 図やツリーで編集された文字列で、モデル要素の名前 (または多重度)、タグ付き値の値、
 * モデルを持たないラベルの文字列を変えるコマンド。<br>
 * 図で編集したインスタンスの名前は "名前:型名" の形で型も指定でき、型名の分類子がプロジェクトに
 * あればインスタンスの分類子をそれに変えます。イレギュラーモードとツリーでの編集では
 * 文字列全体を名前にします。
 */
public class ModifyNameCommand extends BaseCommand {

    /**
     * Read as a tagged value, a multiplicity, a name or label text, depending on which target is
     * set and on the flags.
     */
    private String newName;

    private UModelElement modelElement;

    private UTaggedValue taggedValue;

    /**
     * Also used after a tagged value or an element is changed, because the label is resized
     * whenever it auto-resizes.
     */
    private ILabelPresentation labelPresentation;

    /**
     * Only honoured when the element is a UStructuralFeature; for any other element the text is
     * used as a name.
     */
    private boolean multiplicity = false;

    /**
     * When true, a colon in the text is kept as part of the name instead of splitting off a type
     * name.
     */
    private boolean irregularMode = false;

    /**
     * Triggers ElementRefresher.refresh(modelElement) only after a successful change; the catch
     * blocks return before that point.
     */
    private boolean notifyChange = false;

    /**
     * Only the value FROM_TREE turns off the "name:type" split; any other value, including null,
     * leaves it on.
     */
    private String source;

    /** ツリーで編集したときの編集場所 */
    private static final String FROM_TREE = "FromTree";

    /**
     * 新しい名前 (多重度の編集なら多重度の文字列) を設定します。
     *
     * @param newName 新しい名前
     */
    public void setNewName(String newName) {
        this.newName = newName;
    }

    /**
     * 名前を変えるモデル要素を設定します。
     *
     * @param modelElement モデル要素
     */
    public void setModelElement(UModelElement modelElement) {
        this.modelElement = modelElement;
    }

    /**
     * 値を変えるタグ付き値を設定します。
     *
     * @param taggedValue タグ付き値
     */
    public void setTaggedValue(UTaggedValue taggedValue) {
        this.taggedValue = taggedValue;
    }

    /**
     * 編集されたラベルを設定します。モデル要素もタグ付き値も無い場合はラベルの文字列を変えます。
     * 自動で大きさを変えるラベルは、変えた後の文字に合わせます。
     *
     * @param labelPresentation ラベル
     */
    public void setLabelPresentation(ILabelPresentation labelPresentation) {
        this.labelPresentation = labelPresentation;
    }

    /**
     * 名前ではなく多重度を編集したかどうかを設定します。
     *
     * @param multiplicity 多重度の編集なら true
     */
    public void setMultiplicity(boolean multiplicity) {
        this.multiplicity = multiplicity;
    }

    /**
     * 型を入力できる要素で、文字列が "名前:型名" の形でないときに true を設定します。
     *
     * @param irregularMode 文字列全体を名前にする場合 true
     */
    public void setIrregularMode(boolean irregularMode) {
        this.irregularMode = irregularMode;
    }

    /**
     * 変更後にモデル要素の監視者へ知らせるかどうかを設定します。
     *
     * @param notifyChange 知らせる場合 true
     */
    public void setNotifyChange(boolean notifyChange) {
        this.notifyChange = notifyChange;
    }

    /**
     * 編集した場所 ("FromTree" など) を設定します。
     *
     * @param source 編集した場所
     */
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void execute() {
        // There is no store when no project is open, and then nothing can change.
        EntityStore store = AppContext.projectManager.getCurrentProject() != null
                ? AppContext.projectManager.getCurrentProject().doc : null;
        // Returning here leaves the status as it was, so missing input does not count as a
        // failure.
        if (store == null || newName == null
                || (modelElement == null && taggedValue == null && labelPresentation == null)) {
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            // A tagged value wins over an element and a label when several targets are set.
            if (taggedValue != null) {
                new SimpleTaggedValue(store, taggedValue).setValue(newName);
            } else if (modelElement != null) {
                if (multiplicity && modelElement instanceof UStructuralFeature) {
                    UStructuralFeature feature = (UStructuralFeature) modelElement;
                    EntityStore.recordChange(feature);
                    // parseMultiplicity may throw UMLSemanticsException, which the handler below
                    // turns into an abort and a message. Blank text sets the multiplicity to null.
                    feature.setMultiplicity(parseMultiplicity(newName));
                } else {
                    rename(store);
                }
            } else {
                labelPresentation.setLabel(newName);
            }
            // Runs for every target kind and inside the transaction, so the new size is part of
            // the same change.
            if (labelPresentation != null && labelPresentation.getAutoResize()) {
                labelPresentation.resize();
            }
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (UMLSemanticsException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            // Semantic errors are shown as a message rather than as a stack trace, such as the
            // invalid_multiplicity.message key from parseMultiplicity.
            ErrorReporter.showMessage("uml", e.getMessage());
            return;
        } catch (BadTransactionException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
            return;
        } catch (RuntimeException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            throw e;
        }
        // modelElement may be null here when only a label or a tagged value was edited.
        if (notifyChange) {
            ElementRefresher.refresh(modelElement);
        }
        // Views are refreshed only when this command owned the transaction.
        if (useTransaction && AppContext.diagramUpdater != null) {
            AppContext.diagramUpdater.refreshView(true);
        }
    }

    private void rename(EntityStore store) {
        // The store is set before getSimpleUml so that the wrapper it returns works on this store.
        SimpleUmlUtil.setEntityStore(store);
        SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(modelElement);
        int colon = newName.indexOf(':');
        // Typed input is allowed only in regular mode and outside tree editing; elsewhere the
        // whole string is the name.
        boolean typed = !irregularMode && !FROM_TREE.equals(source);
        // Only instances take a type. For example, "a : Order" gives the name "a" and the type
        // name "Order". The first colon splits, so "a:b:c" gives the name "a" and the type name
        // "b:c".
        if (typed && modelElement instanceof UInstance && colon >= 0) {
            String name = newName.substring(0, colon).trim();
            // Listeners are told about the new name before it is set.
            EntityEditNotifier.getInstance().notifyEntityRenaming(modelElement, name);
            simple.setName(name);
            UClassifier type = findClassifier(store, newName.substring(colon + 1).trim());
            // An unknown or empty type name leaves the instance's classifiers as they were, while
            // the name still changes.
            if (type != null) {
                UInstance instance = (UInstance) modelElement;
                EntityStore.recordChange(instance);
                // All old classifiers are removed, so the instance ends up with exactly the one
                // found.
                instance.removeAllClassifiers();
                instance.addClassifier(type);
            }
            return;
        }
        // Covers non-instances, text with no colon and untyped editing; any colon stays in the
        // name.
        EntityEditNotifier.getInstance().notifyEntityRenaming(modelElement, newName);
        simple.setName(newName);
    }

    /**
     * プロジェクトにある、名前が name の分類子を返します。インスタンスになれない分類子
     * (インスタンスやロールそのもの) は除きます。
     */
    private static UClassifier findClassifier(EntityStore store, String name) {
        // An empty type, as in "a:", finds nothing, so the instance keeps its classifiers.
        if (name.length() == 0) {
            return null;
        }
        // A linear scan over all model elements; when names are duplicated, the first one in
        // collection order is returned.
        for (Iterator it = ModelUtil.collectModelElements(store.getRoot()).iterator(); it.hasNext();) {
            Object o = it.next();
            // The filter excludes only classifiers that are also UInstance.
            if (o instanceof UClassifier && !(o instanceof UInstance)
                    && name.equals(((UClassifier) o).getNameString())) {
                return (UClassifier) o;
            }
        }
        return null;
    }

    /**
     * "1"、"0..1"、"*"、"1..*" の形の多重度を読みます。空白だけなら多重度を外します (null)。
     *
     * @throws UMLSemanticsException 読めない形のとき
     */
    static UMultiplicity parseMultiplicity(String text) {
        // Leading and trailing spaces are ignored, so " 1..* " reads the same as "1..*".
        String s = text.trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            int dots = s.indexOf("..");
            if (dots < 0) {
                // Without "..", the text "*" means 0..UNLIMITED, and a plain number n means n..n;
                // for example "3" gives 3..3.
                if (s.equals("*")) {
                    return new UMultiplicity(0, UMultiplicity.UNLIMITED);
                }
                int n = Integer.parseInt(s);
                // "-1" parses as a number but is rejected, because a bound cannot be negative.
                if (n < 0) {
                    throw new UMLSemanticsException("invalid_multiplicity.message");
                }
                return new UMultiplicity(n, n);
            }
            // For "0..1" the lower bound is 0 and the upper bound is 1. "..5" gives an empty lower
            // part, and parseInt then throws NumberFormatException.
            int lower = Integer.parseInt(s.substring(0, dots).trim());
            String up = s.substring(dots + 2).trim();
            // "1..*" gives 1..UNLIMITED, while "*..3" fails in the lower parse.
            int upper = up.equals("*") ? UMultiplicity.UNLIMITED : Integer.parseInt(up);
            // "2..1" is rejected because the upper bound is below the lower bound; an unlimited
            // upper bound passes with any lower bound that is not negative.
            if (lower < 0 || (upper != UMultiplicity.UNLIMITED && upper < lower)) {
                throw new UMLSemanticsException("invalid_multiplicity.message");
            }
            return new UMultiplicity(lower, upper);
        } catch (NumberFormatException e) {
            throw new UMLSemanticsException("invalid_multiplicity.message");
        }
    }
}
