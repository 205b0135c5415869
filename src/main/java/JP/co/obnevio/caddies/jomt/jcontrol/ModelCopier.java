/*
 * Copies a model element's contents into a freshly created element and decides which presentations
 * may stay on a diagram copied for one namespace. The copy methods fill a target from a source:
 * classifiers take features, ports, flags and templates, use cases take extension points, packages
 * take flags and ER entities take definitions, attributes and indexes. The presentation checks
 * test relation ends, annotated comments, classifiers, packages, ports and association ends
 * against a namespace and call remove() on presentations that fall outside it, so they change the
 * diagram while they answer.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;
import java.util.List;

public class ModelCopier extends ElementCopier {

    public ModelCopier() {
    }

    @Override
    public void copyClassifier(UClassifier s, UClassifier t, boolean copy) {
        // When s has an entry in the originals map, the feature lists are read from that original
        // element, while visibility, flags and templates below still come from s.
        UClassifier listSource = s;
        if (getOriginals().containsKey(s)) {
            listSource = (UClassifier) getOriginals().get(s);
        }

        // 属性のコピー
        List attList = listSource.getStructuralFeatures();
        // Every structural feature is cast to UAttribute, so a classifier whose list holds any
        // other feature kind makes this cast fail.
        for (int i = 0; i < attList.size(); i++) {
            UAttribute attr = (UAttribute) attList.get(i);
            // The attribute copy also receives the entityStore field inherited from ElementCopier.
            copyAttribute(t, entityStore, attr);
        }

        // 操作のコピー
        List opeList = listSource.getBehavioralFeatures();
        for (int i = 0; i < opeList.size(); i++) {
            UOperation ope = (UOperation) opeList.get(i);
            copyOperation(t, ope);
        }

        // ポートのコピー
        List portList = listSource.getOwnedPorts();
        for (int i = 0; i < portList.size(); i++) {
            UPort port = (UPort) portList.get(i);
            copyPort(t, port);
        }

        // visibilityの設定
        SimpleClassifier tsc = new SimpleClassifier(null, t);
        SimpleClassifier ssc = new SimpleClassifier(null, s);
        // Both sides are wrapped in SimpleClassifier with a null first argument only to read and
        // write visibility; the value comes from s, not from listSource.
        tsc.setVisibility(ssc.getVisibility());

        t.setAbstract(s.isAbstract());
        t.setActive(s.isActive());
        t.setLeaf(s.isLeaf());

        // テンプレート
        copyTemplateSignature(s, t);
        // Template bindings are copied only for anonymous bound classes; the signature above is
        // copied for every classifier.
        if (ClassifierUtil.isAnonymousBoundClass(s)) {
            copyTemplateBindings(s, t);
        }
    }

    @Override
    public void copyUseCase(UUseCase s, UUseCase t, boolean copy) {
        // 拡張点のコピー
        List extList = s.getExtensionPoints();
        // Only extension points are copied here; relations such as extend and include are left to
        // subclasses.
        for (int i = 0; i < extList.size(); i++) {
            UExtensionPoint ext = (UExtensionPoint) extList.get(i);
            copyExtensionPoint(t, ext);
        }
    }

    @Override
    public void copyPackage(UPackage s, UPackage t) {
        // Abstract, leaf and root flags are copied one to one; a package gets no other content
        // from this method.
        t.setAbstract(s.isAbstract());

        t.setLeaf(s.isLeaf());
        t.setRoot(s.isRoot());
    }

    @Override
    public void copyEntity(EREntity source, EREntity target) {
        // The target's simple wrapper is cast to SimpleEREntity, so a target whose wrapper is of
        // another type makes this cast fail.
        SimpleEREntity simpleER = (SimpleEREntity)SimpleUmlUtil.getSimpleUml(target);
        simpleER.setDefinition(source.getDefinitionString());
        
        // The definition string is set first, then attributes, then indexes.
        copyEntityAttributes(source, target);
        copyIndexes(source, target);
    }

    /**
     * Tells whether a relation may stay because both its ends remain in the copied namespace. A
     * relation attached to the namespace presentation itself yields false at once. Otherwise both
     * ends are checked with keepPresentation, which may remove an end's presentation as a side
     * effect.
     */
    public boolean areBothEndsInNamespace(UNamespace copiedNs, IBinaryRelationPresentation boundary) {
        IUPresentation sp = boundary.getSourcePresentation();
        IUPresentation tp = boundary.getTargetPresentation();

        if (sp != null && sp.getModel() == copiedNs) {
            return false;
        }
        if (tp != null && tp.getModel() == copiedNs) {
            return false;
        }

        // Both calls run before the results are combined, so an outside target end is removed even
        // when the source end has already failed.
        boolean sRemain = keepPresentation(copiedNs, sp);
        boolean tRemain = keepPresentation(copiedNs, tp);

        return sRemain && tRemain;
    }

    /**
     * Returns whether pres may stay on a diagram scoped to ns, removing it when a rule rejects it;
     * a null presentation yields false without any removal.
     */
    private boolean keepPresentation(UNamespace ns, IUPresentation pres) {
        if (pres == null) {
            return false;
        }
        UModelElement model = pres.getModel();
        if (model == ns) {
            return true;
        }
        // A comment stays when at least one annotated element is ns or nested in ns; a comment
        // with no annotated elements falls through the loop and is removed.
        if (model instanceof UComment) {
            UComment comment = (UComment) model;
            Iterator it = comment.getAnnotatedElement().iterator();
            while (it.hasNext()) {
                Object element = it.next();
                if (element instanceof UModelElement) {
                    // IF element is in Namespace of target diagram, keep it.
                    // ELSE check the next UModelElement.
                    UModelElement me = (UModelElement) element;
                    if (me.getAllNamespaces().contains(ns) || me == ns) {
                        return true;
                    }
                }
            }
            // 名前空間内の要素に注釈していないコメントは削除する
            pres.remove();
            return false;
        }
        // Classifiers and packages must be nested in ns; a null model skips this rule and the port
        // rule and is kept.
        if (model != null) {
            if (isInScope(model)) {
                // to keep the model element, its namaespace must contain ns.
                if (!model.getAllNamespaces().contains(ns)) {
                    pres.remove();
                    return false;
                }
            }
        }
        // A port stays only if its owner is ns or nested in ns; a port with no owner is kept.
        if (model instanceof UPort) {
            UPort pt = (UPort) model;
            UClassifier owner = pt.getOwner();
            if (owner != null) {
                if (owner != ns && !owner.getAllNamespaces().contains(ns)) {
                    pres.remove();
                    return false;
                }
            }
        }

        // Any other model element, such as an operation, passes unchanged.
        return true;
    }

    /**
     * Classifier roles are excluded even though they are classifiers, so they are never removed by
     * the namespace rule.
     */
    private boolean isInScope(UModelElement model) {
        return (model instanceof UClassifier && !(model instanceof UClassifierRole)) || model instanceof UPackage;
    }

    /**
     * Applies the same namespace rules as keepPresentation to one presentation of the target
     * diagram, returning nothing, and adds a rule for association ends. A null model or null ns
     * leaves the presentation untouched.
     */
    public void removeForeignPresentation(UNamespace ns, UDiagram target, IUPresentation pres) {
        UModelElement model = pres.getModel();
        
        if (model == null || ns == null) {
            return;
        }
        if (model == ns) {
            return;
        }
        if (model instanceof UComment) {
            UComment comment = (UComment) model;
            Iterator it = comment.getAnnotatedElement().iterator();
            while (it.hasNext()) {
                Object element = it.next();
                if (element instanceof UModelElement) {
                    // IF element is in Namespace of target diagram, keep it.
                    // ELSE check the next element.
                    UModelElement me = (UModelElement) element;
                    if (me.getAllNamespaces().contains(ns) || me == ns) {
                        return;
                    }
                }
            }
            // 名前空間内の要素に注釈していないコメントは削除する
            pres.remove();
            return;
        }
        // Unlike keepPresentation, this method does not return after the removal, so the port and
        // association-end checks that follow still run.
        if (isInScope(model)) {
            // to keep the model element, its namaespace must contain ns.
            if (!model.getAllNamespaces().contains(ns)) {
                pres.remove();
            }
        }
        if (model instanceof UPort) {
            UPort pt = (UPort) model;
            UClassifier owner = pt.getOwner();
            if (owner != null) {
                if (owner != ns && !owner.getAllNamespaces().contains(ns)) {
                    pres.remove();
                }
            }
        }
        // An association end is judged by its association: if the association is not nested in ns,
        // the end is removed when any connected end's type lies outside ns. For example, with one
        // end typed inside ns and the other outside, the second connection triggers removal.
        if (model instanceof UAssociationEnd) {
            UAssociationEnd end = (UAssociationEnd) model;
            UAssociation association = end.getAssociation();
            if (association != null) {
                if (!association.getAllNamespaces().contains(ns)) {
                    List connectionList = association.getConnections();
                    Iterator cIt = connectionList.iterator();
                    while (cIt.hasNext()) {
                        Object connection = cIt.next();
                        if (connection instanceof UAssociationEnd) {
                            UAssociationEnd end2 = (UAssociationEnd) connection;
                            UClassifier type = end2.getType();
                            if (type != null) {
                                if (!type.getAllNamespaces().contains(ns)) {
                                    // 接続先classifierがnsの外にある場合削除
                                    pres.remove();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
