/*
 * Repairs an inconsistent model held in the project's JomtEntityStore by making one pass over a
 * snapshot of every stored entity. Each model element first goes through shared checks:
 * ownerships, stereotypes, tagged values, comments, dependencies, classifier back-references and
 * well-formedness. A type-specific branch then re-adds referenced entities the store lost,
 * restores one-sided links, or removes elements whose ends are gone. Helpers below re-point
 * dependency ends and message neighbours through an id map, break subactivity cycles and clear
 * cyclic template bindings when ensureWellFormed fails. Sequence diagrams that lost an activator
 * are gathered during the pass and refreshed once after it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.CombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.SequenceDiagramUtil;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameterSubstition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateableElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityGraph;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInstance;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLinkEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateMachine;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTemplateBinding;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTemplateParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTemplateParameterSubstition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.undo.StateEditable;

/**
 * Hooks into CorrectModelCommand through the correct() method. It declares no fields, so every
 * piece of state used during a pass is local to correct() apart from the project it reads.
 */
public class CorrectInvalidModelCommand extends CorrectModelCommand {

    /**
     * Every entity is checked against the store through doc.contains, and most repairs either
     * remove an element or restore a missing back-link. Branches are chosen by an instanceof
     * chain, so the order of the else-if tests decides which branch a type that matches several
     * tests takes.
     */
    @Override
    protected void correct() throws IllegalModelTypeException {
        // Without a project there is no store to repair, so the pass ends before touching
        // anything.
        if (project == null) {
            return;
        }
        JomtEntityStore doc = project.doc;
        // The store is registered with SimpleUmlUtil before any getSimpleUml wrapper is obtained
        // below, so the wrappers used in the repairs work against the store being repaired.
        SimpleUmlUtil.setEntityStore(doc);

        // Built once from the root before any change. relinkToMappedElements looks entries up by
        // getId(), so a dependency end or message neighbour that is no longer stored can be
        // swapped for the element kept under the same id.
        Map map = ModelUtil.createIdMap(doc.getRoot());
        // Holds sequence diagrams whose messages had an activator removed; being a set, each
        // diagram is refreshed only once after the loop, however many of its messages were
        // affected.
        Set<USequenceDiagram> set = new HashSet<>();
        // Package list read once up front; the association-end branch searches it to find the
        // package an end's type belongs to.
        List list = ModelUtil.getPackages(doc);

        // Iterating over an array copy lets the branches add and remove entities without
        // disturbing the loop. Entities added during the pass are not visited, and entities
        // removed after the copy was taken are still visited, which is why so many checks ask
        // doc.contains before acting.
        Object[] diagramElements = doc.getEntities().toArray();

        for (int i = 0; i < diagramElements.length; i++) {

            Object elm = diagramElements[i];
            // A null slot has nothing to inspect; remove is called with a null argument and the
            // loop moves on to the next entity.
            if (elm == null) {
                doc.remove((StateEditable) null);
                continue;
            }
            // The shared checks in this block run for every model element; the type chain after it
            // runs for every entity, including presentations that are not model elements.
            if (elm instanceof UModelElement) {
                UModelElement modelElement = (UModelElement) elm;

                if (modelElement instanceof UNamespace) { //名前空間 owned関係をチェック
                    // Ownership records dropped from the store are unlinked from the namespace;
                    // the array copy is required because removeOwnedElementOwnership changes the
                    // list being scanned.
                    UNamespace namespace = (UNamespace) modelElement;
                    Object[] oe = namespace.getOwnedElementOwnerships().toArray();
                    for (Object elementObject : oe) {
                        if (!doc.contains((UElementOwnership) elementObject)) {
                            namespace.removeOwnedElementOwnership((UElementOwnership) elementObject);
                        }
                    }
                }

                //スレテオタイプ、及びタグ付き値について調べる。
                List<UStereotype> stereotypes = modelElement.getStereotypes();
                // Null entries in the stereotype list are skipped rather than removed.
                for (UStereotype stereotype : stereotypes) {
                    if (stereotype == null) {
                        continue;
                    }
                    // ステレオタイプ
                    if (!doc.contains(stereotype)) {
                        // A stereotype the element still points to but the store lost is put back
                        // in the store rather than detached from the element.
                        doc.add(stereotype);
                    }
                    // 関係復元 extended element と元素の関係
                    if (!stereotype.getExtendedElements().contains(modelElement)) {
                        // When the stereotype does not list this element, its other extended
                        // elements are all dropped so it names only this one; the stereotype
                        // branch further down splits stereotypes that several elements share.
                        stereotype.removeAllExtendedElements();
                        stereotype.addExtendedElement(modelElement);
                    }
                    // タグ付き値
                    stereotype.getTaggedValue()
                            .stream()
                            .filter(UTaggedValue.class::isInstance)
                            .map(UTaggedValue.class::cast)
                            .filter(taggedValue -> !doc.contains(taggedValue))
                            .forEach(doc::add);
                }

                //ModelElementに対するTaggedValueについて修復する。
                Object[] values = modelElement.getTaggedValue().toArray();
                // A tagged value is removed only when it is non-null, missing from the store and
                // has no owner set through getInvTaggedValue; one that still has an owner is kept
                // even if the store lost it.
                for (int j = 0, k = values.length; j < k; j++) {
                    UTaggedValue taggedValue = (UTaggedValue) values[j];
                    if (taggedValue == null ||
                            doc.contains(taggedValue) ||
                            taggedValue.getInvTaggedValue() != null) {
                        continue;
                    }
                    doc.remove(taggedValue);
                    modelElement.removeTaggedValue(taggedValue);
                }

                //コメントに関する修復
                List<UComment> uComments = JomtUtilities.cast(UComment.class, modelElement.getAnnotatedElementInv());
                // A comment stays only while it is stored and still lists this element as
                // annotated. Otherwise removeElement discards the whole comment, not just its link
                // to this element.
                for (UComment uComment : uComments) {
                    List annotatedElements = uComment.getAnnotatedElement();
                    if (doc.contains(uComment)) {
                        if (annotatedElements.contains(modelElement)) {
                            continue;
                        }
                    }
                    removeElement(uComment);
                }

                // Runs before the type branches so the branches see client and supplier lists
                // without dependencies that no longer name this element or have lost their other
                // end.
                removeDanglingDependencies(modelElement);

                //クラスの階層をチェックする。
                if (elm instanceof UClassifierInState) {
                    // A classifier-in-state must appear in its type's typeInv list; when it is
                    // missing the back-link is added instead of the element being removed.
                    UClassifierInState cis = (UClassifierInState) elm;
                    UClassifier classifier = cis.getType();
                    if (classifier != null &&
                            !classifier.getTypeInv().contains(elm)) {
                        EntityStore.recordChange(classifier);
                        classifier.addTypeInv((UClassifierInState) elm);
                    }
                } else if (elm instanceof UClassifier) {
                    // Classifier checks: template parameter signatures, generalizations, typeInv
                    // and baseInv back-links, association ends, instances and finally the ER
                    // domain type.
                    UClassifier uclassifier = (UClassifier) elm;
                    Object[] owendElements = uclassifier.getAllOwnedElements().toArray();
                    for (Object ownedElement : owendElements) {
                        // An owned classifier that is a template parameter must belong to this
                        // classifier's own signature. Example: the parameter points to signature S
                        // but this classifier has none, so this classifier becomes S's template
                        // and S is added to the store; if this classifier already has a different
                        // signature T, the parameter is moved onto T instead.
                        if (ownedElement instanceof UClassifier && ((UClassifier) ownedElement).getOwningParameter() != null) {
                            UTemplateParameter up = ((UClassifier) ownedElement).getOwningParameter();
                            UTemplateSignature signature = uclassifier.getOwnedTemplateSignature();
                            if (signature != up.getSignatrue()) {
                                if (signature == null) {
                                    EntityStore.recordChange(uclassifier);
                                    EntityStore.recordChange(up.getSignatrue());
                                    uclassifier.setOwnedTemplateSignature(up.getSignatrue());
                                    up.getSignatrue().setTemplate(uclassifier);
                                    doc.add(up.getSignatrue());
                                } else {
                                    EntityStore.recordChange(signature);
                                    EntityStore.recordChange(up);
                                    up.setSignature(signature);
                                    signature.addOwnedParameter(up);
                                }
                                // Adds the parameter to the store after its signature was changed.
                                if (up != null && !doc.contains(up)) {
                                    doc.add(up);
                                }
                            }
                            // Adds the parameter to the store even when its signature already
                            // matched, so a stored parameter classifier always brings its
                            // parameter into the store.
                            if (up != null && !doc.contains(up)) {
                                doc.add(up);
                            }
                        }
                    }

                    //継承関係について修復する。
                    Object[] generalizations = uclassifier.getGeneralizations().toArray();
                    // Generalizations missing from the store go through removeElement rather than
                    // a plain unlink, so both ends of the relationship are handled there.
                    for (int j = 0, k = generalizations.length; j < k; j++) {
                        UGeneralization generalizationElement = (UGeneralization) generalizations[j];
                        if (!doc.contains(generalizationElement)) {
                            removeElement(generalizationElement);
                        }
                    }
                    //TypeInvについて修復する。
                    Object[] typeInv = uclassifier.getTypeInv().toArray();
                    // Null or unstored entries of typeInv are unlinked; elm and uclassifier refer
                    // to the same object, so both recordChange calls name one classifier.
                    for (int j = 0; j < typeInv.length; j++) {
                        UModelElement modelElm = (UModelElement) typeInv[j];
                        if (modelElm == null ||
                                !doc.contains(modelElm)) {
                            EntityStore.recordChange((UClassifier) elm);
                            EntityStore.recordChange(uclassifier);
                            uclassifier.removeTypeInv(modelElm);
                        }
                    }

                    //BaseInvについて修復する。
                    Object[] baseInv = uclassifier.getBaseInv().toArray();
                    // Classifier roles that left the store are unlinked from baseInv in the same
                    // way as typeInv.
                    for (int j = 0; j < baseInv.length; j++) {
                        UClassifierRole classifierRole = (UClassifierRole) baseInv[j];
                        if (classifierRole == null ||
                                !doc.contains(classifierRole)) {
                            EntityStore.recordChange((UClassifier) elm);
                            EntityStore.recordChange(uclassifier);
                            uclassifier.removeBaseInv(classifierRole);
                        }
                    }
                    //Association　と　AssociationEndの整合性を確認。
                    List aes = uclassifier.getAssociationEnds();
                    // A snapshot array is scanned from the end while duplicates are removed from
                    // the live list. Example: ends [A, B, A] give j=2 and indexOf(A)=0, so index 2
                    // is removed, leaving [A, B]; because the scan runs backwards, removing index
                    // j never shifts the lower indexes still to be visited.
                    UAssociationEnd[] arr = (UAssociationEnd[]) aes.toArray(new UAssociationEnd[aes.size()]);
                    for (int j = arr.length - 1; j >= 0; j--) {
                        UAssociationEnd ae = arr[j];
                        // An end with no association is removed from the model when still stored,
                        // but only unlinked from this classifier when the store already lost it.
                        if (ae.getAssociation() == null) {
                            if (doc.contains(ae)) {
                                removeElement(ae);
                            } else {
                                EntityStore.recordChange((UClassifier) elm);
                                EntityStore.recordChange(uclassifier);
                                uclassifier.removeAssociationEnd(ae);
                            }
                        } else {
                            int index = aes.indexOf(ae);
                            if (index < j) {
                                aes.remove(j);
                            }
                        }
                    }

                    // Instances that left the store or no longer list this classifier are unlinked
                    // in both directions; the list is collected before forEach so classifierInv is
                    // not changed while it is being streamed.
                    uclassifier.getClassifierInv().stream()
                            .filter(it -> it instanceof UInstance)
                            .map(it -> (UInstance) it)
                            .filter(it -> !doc.contains(it) || !it.getAllClassifiers().contains(uclassifier))
                            .collect(Collectors.toList())
                            .forEach(it -> {
                                uclassifier.removeClassifierInv(it);
                                it.removeClassifier(uclassifier);
                            });

                    // Called for every classifier, but correctDomainType acts only on classifiers
                    // under the domain model.
                    correctDomainType(doc, (UClassifier) elm);
                }

                // Runs after the other shared repairs, so renaming duplicate siblings and clearing
                // template cycles work on ownerships and bindings already cleaned up above.
                ensureWellFormedness(modelElement);
            }

            //エレメント毎にそれぞれの修復を行う。
            if (elm instanceof UGuard) {
                // A guard is removed only when isStoreValid reports the store as inconsistent.
                if (!isStoreValid(doc)) {
                    SimpleUmlUtil.getSimpleUml((UGuard) elm).remove();
                }
            } else if (elm instanceof UTransition) {
                //transitionのチェックを行う。
                if (!isTransitionValid(doc, (UTransition) elm)) {
                    // A transition goes when either end is missing from the store, or when it is
                    // not an internal transition and has no presentation; isTransitionValid holds
                    // these rules.
                    SimpleUmlUtil.getSimpleUml((UTransition) elm).remove();
                }
            } else if (elm instanceof UGate) {
                UGate uGate = (UGate) elm;
                //senderInvsとreceiverInvsが空の場合削除する。
                if (uGate.getSenderInvs().isEmpty() && uGate.getReceiverInvs().isEmpty()) {
                    // A gate that neither sends nor receives any message is removed.
                    SimpleUmlUtil.getSimpleUml((UGate) elm).remove();
                }
            } else if (elm instanceof UGeneralization) {
                // A generalization must have both ends present and stored; otherwise it is removed
                // and the back-link and namespace repairs are skipped.
                UGeneralization gen = (UGeneralization) elm;
                //継承関係がおかしい場合は削除する。
                UGeneralizableElement supertype = gen.getSupertype();
                UGeneralizableElement subtype = gen.getSubtype();
                if (supertype == null || subtype == null ||
                        !(doc.contains(supertype) && doc.contains(subtype))) {
                    removeElement(gen);
                    // continue skips the repairs below, which would otherwise use the ends of a
                    // relationship just removed.
                    continue;
                }

                //上位・下位要素から継承への参照を復元する。
                if (!supertype.getSpecializations().contains(gen)) {
                    // Both ends must list the generalization; a missing back-link is added on
                    // whichever side lost it.
                    supertype.addSpecialization(gen);
                }
                if (!subtype.getGeneralizations().contains(gen)) {
                    subtype.addGeneralization(gen);
                }

                //継承のネームスペースを復元する。
                if (gen.getNamespace() != subtype.getNamespace()) {
                    ((SimpleGeneralization) SimpleUmlUtil.getSimpleUml(gen)).setNamespace(subtype.getNamespace(), gen);
                }

                //ディスクリミネータ属性がスーパータイプに属さない場合は、その参照を切る。
                if (elm instanceof ERSubtypeRelationship) {
                    // An ER subtype relationship keeps its discriminator only when that attribute
                    // is owned by the supertype; otherwise the discriminator is cleared through
                    // the ER wrapper.
                    ERSubtypeRelationship ersub = (ERSubtypeRelationship) elm;
                    ERAttribute disc = ersub.getDiscriminatorAttribute();
                    if (disc != null) {
                        if (disc.getOwner() != ersub.getSupertype()) {
                            ((SimpleERSubtypeRelationship) SimpleUmlUtil.getSimpleUml(ersub)).setDiscriminatorAttribute(null);
                        }
                    }
                }
            } else if (elm instanceof UDependency) {
                //依存関係の修復作業を行う。
                UDependency dependency = (UDependency) elm;

                // Ends that left the store are first swapped for the stored element with the same
                // id, so the namespace and removal checks below see the repaired ends.
                relinkToMappedElements(dependency, map, doc);
                List client = dependency.getClient();
                if (!client.isEmpty()) {
                    // The first client decides the namespace. Dependencies carrying the
                    // jude.atlie.base tagged value, and special dependencies, keep the namespace
                    // they have.
                    UModelElement me = (UModelElement) client.get(0);
                    if (dependency.getNamespace() != me.getNamespace()) {
                        if (SimpleModelElement.getTaggedValue(dependency, "jude.atlie.base") == null
                                && !ModelKindUtil.isSpecialDependency(dependency)) {
                            SimpleDependency simpleDependency = (SimpleDependency) SimpleUmlUtil.getSimpleUml(dependency);
                            simpleDependency.setNamespace(me.getNamespace(), dependency);
                        }
                    }
                } else {
                    // With no client, a dependency that is drawn is rebuilt from its first
                    // presentation; a dependency with neither client nor presentation is removed.
                    if (!dependency.getPresentations().isEmpty()) {
                        //クライアントが空の場合は状態図上の依存関係を復元する。
                        if (dependency.getPresentations().get(0)
                                instanceof IDependencyPresentation) {

                            IDependencyPresentation idp = (IDependencyPresentation)
                                    dependency.getPresentations().get(0);
                            // Only statechart dependencies drawn between exactly two servers are
                            // realigned: server 1's model becomes the client and server 0's model
                            // the supplier. Example: client X and supplier Y drawn as servers [Y,
                            // X] end with client X and supplier Y.
                            if (idp.getDiagram()
                                    instanceof UStateChartDiagram) {
                                //状態図はクライアントとサプライヤを合わせる。
                                if (idp.getServerNum() == 2) {
                                    SimpleDependency sd =
                                            (SimpleDependency) SimpleUmlUtil.getSimpleUml(dependency);
                                    if (sd.getClient() != idp.getServer(1).getModel()) {
                                        sd.setClient(idp.getServer(1).getModel());
                                    }
                                    if (sd.getSupplier() != idp.getServer(0).getModel()) {
                                        sd.setSupplier(idp.getServer(0).getModel());
                                    }
                                }
                            }
                        }
                    } else {
                        removeElement(dependency);
                    }

                }

                //サプライヤもプレゼンテーションも空の場合は関係を削除する。
                if (dependency.getSupplier().isEmpty() &&
                        dependency.getPresentations().isEmpty()) {
                    // Checked after the client repair: a dependency with no supplier and nothing
                    // drawn is removed even if it still has a client.
                    removeElement(dependency);
                }
                // Hidden dependencies without a presentation are removed next, then
                // restoreDependencyEnds fills an empty client or supplier from a two-server
                // presentation.
                removeHiddenDependency(dependency);
                restoreDependencyEnds(dependency);
            } else if (elm instanceof ULink) {
                //リンク関係の修復作業を行う。
                ULink link = (ULink) elm;
                // Each link end is put back in the store if missing and pointed back at this link;
                // null ends are skipped.
                for (int j = 0; j < link.getConnections().size(); j++) {
                    ULinkEnd le = link.getConnection(j);
                    if (le == null) continue;
                    if (!doc.contains(le)) {
                        doc.add(le);
                    }
                    if (le.getLink() != link) {
                        le.setLink(link);
                    }
                    if (!link.getPresentations().isEmpty()) {
                        // The j-th server of the link's first presentation is taken as the
                        // instance for the j-th connection, so link ends and presentation servers
                        // are matched by position and the first presentation is assumed to be an
                        // object link presentation.
                        IUPresentation dis = ((IObjectLinkPresentation) link.getPresentations().get(0)).getServer(j);
                        if (dis != null) {
                            if (dis.getModel() instanceof UInstance) {
                                UInstance instance = (UInstance) dis.getModel();
                                if (le.getInstance() != instance ||
                                        !instance.getAllLinkEnds().contains(le)) {
                                    ((SimpleLinkEnd) SimpleUmlUtil.getSimpleUml(le)).setInstance(instance);
                                }
                            }
                        }
                    }
                }
            } else if (elm instanceof UTemplateParameter) {
                // A template parameter brings its parametered element back into the store; nothing
                // is removed in this branch.
                UTemplateParameter tp = (UTemplateParameter) elm;
                UParameterableElement pe = tp.getOwnedParameteredElement();
                if (pe != null) {
                    if (!doc.contains(pe)) {
                        doc.add(pe);
                    }
                }
            } else if (elm instanceof UTemplateBinding) {
                UTemplateBinding binding = (UTemplateBinding) elm;
                UModelElement bound = binding.getBoundElement();
                // A binding whose bound element is no longer stored is removed; otherwise its
                // namespace is corrected through the binding wrapper.
                if (!doc.contains(bound)) {
                    removeElement(binding);
                } else {
                    ((SimpleTemplateBinding) SimpleUmlUtil.getSimpleUml(binding)).correctNamespace();
                }
            } else if (elm instanceof UComment) {
                //コメントの修復
                UComment comment = (UComment) elm;
                // Keeps only annotated elements that are non-null and stored.
                List<UModelElement> annotatedElements = new ArrayList<>();
                for (UModelElement me : (List<UModelElement>) comment.getAnnotatedElement()) {
                    if (me != null && doc.contains(me)) {
                        annotatedElements.add(me);
                    }
                }
                // The annotated list is rebuilt only when the sizes differ, which shows some entry
                // was null or unstored; the order of the kept entries is preserved.
                if (comment.getAnnotatedElement().size() != annotatedElements.size()) {
                    comment.removeAllAnnotatedElements();
                    for (UModelElement ae : annotatedElements) {
                        comment.addAnnotatedElement(ae);
                    }
                }
            } else if (elm instanceof UElementOwnership) {
                //オーナーシップの修復
                UElementOwnership own = (UElementOwnership) elm;
                // An ownership record is removed when its namespace is missing or unstored, when
                // its owned element is missing or unstored, or when either side no longer points
                // back at this record.
                if (own.getNamespace() == null ||
                        !doc.contains(own.getNamespace())) {
                    SimpleUmlUtil.getSimpleUml(own).remove();

                } else if (own.getOwnedElement() == null ||
                        !doc.contains(own.getOwnedElement())) {
                    SimpleUmlUtil.getSimpleUml(own).remove();
                } else if (!own.getNamespace().getOwnedElementOwnerships().contains(own) ||
                        (own.getOwnedElement().getNamespaceOwnership() != own)) {
                    SimpleUmlUtil.getSimpleUml(own).remove();
                }
            } else if (elm instanceof UStereotype) {
                //ステレオタイプの修復
                UStereotype stereotype = (UStereotype) elm;
                // The first extended element keeps this stereotype; each later one is detached
                // and, if still stored, given a new stereotype with the same name. Example:
                // extended elements [A, B, C] leave this stereotype on A and create two new
                // stereotypes named like it for B and C.
                if (stereotype.getExtendedElements().size() > 1) {
                    Object[] extendedElms = stereotype.getExtendedElements().toArray();
                    //２つ以上の拡張元があれば、新しいステレオタイプを作ってそっちに
                    //付け代える。
                    for (int j = 1; j < extendedElms.length; j++) {
                        UModelElement element = (UModelElement) extendedElms[j];
                        stereotype.removeExtendedElement(element);
                        element.removeStereotype(stereotype);
                        if (doc.contains(element)) {
                            JSimpleStereotype newStereotype = new JSimpleStereotype(doc);
                            newStereotype.createStereotype(element);
                            newStereotype.setName(stereotype.getNameString());
                        }
                    }
                }
                // A stereotype whose first extended element is stored makes sure that element
                // lists it; a stereotype with no extended element, or whose first one is not
                // stored, is removed.
                if (!stereotype.getExtendedElements().isEmpty() &&
                        doc.contains((UModelElement) stereotype.getExtendedElements().get(0))) {
                    UModelElement modElm = (UModelElement) stereotype.getExtendedElements().get(0);
                    if (!modElm.getStereotypes().contains(stereotype)) {
                        modElm.addStereotype(stereotype);
                    }
                } else {
                    //拡張元がなければステレオタイプを削除。
                    SimpleUmlUtil.getSimpleUml((UStereotype) elm).remove();
                }
            } else if (elm instanceof UPartition) {
                //パーティションの修復
                UPartition partition = (UPartition) elm;
                // A partition whose activity graph is not stored is removed.
                if (!doc.contains(partition.getActivityGraph())) {
                    SimpleUmlUtil.getSimpleUml(partition).remove();
                }
            } else if (elm instanceof UClassifierInState) {
                //クラスインステートの修復
                UClassifierInState cis = (UClassifierInState) elm;
                // States referenced by a classifier-in-state are added back to the store; null
                // entries are skipped.
                List inStates = cis.getInStates();
                for (Iterator it = inStates.iterator(); it.hasNext(); ) {
                    UState s = (UState) it.next();
                    if (s != null && !doc.contains(s)) {
                        doc.add(s);
                    }
                }
            } else if (elm instanceof UStateVertex) {
                //複合ステートの修復
                if (elm instanceof UCompositeState) {
                    // Subvertices missing from the store are removed through their wrappers.
                    UCompositeState cs = (UCompositeState) elm;
                    Object[] subVertx = cs.getSubvertexes().toArray();
                    for (int j = 0; j < subVertx.length; j++) {
                        UStateVertex vertex = (UStateVertex) subVertx[j];
                        if (!doc.contains(vertex)) {
                            SimpleUmlUtil.getSimpleUml(vertex).remove();
                        }
                    }
                }
                // A submachine state restores the submachine's back-link when the submachine is
                // stored; when it is not stored the submachine is removed through its wrapper.
                if (elm instanceof USubmachineState) {
                    USubmachineState ss = (USubmachineState) elm;
                    UStateMachine sub = ss.getSubmachine();
                    if (sub != null) {
                        if (doc.contains(sub)) {
                            if (!sub.getSubmahinceInvs().contains(ss)) {
                                sub.addSubmahinceInv(ss);
                            }
                        }
                    }
                    if (sub != null &&
                            !doc.contains(sub)) {
                        SimpleUmlUtil.getSimpleUml(sub).remove();
                    }
                }
                // hasInStates keeps a state referenced by a classifier-in-state from being removed
                // even when its container is not stored.
                boolean hasInStates = false;
                if (elm instanceof UState) {
                    UState state = (UState) elm;
                    //InStatesInvに関する修復
                    if (!state.getInStatesInv().isEmpty()) {
                        hasInStates = true;
                    }
                    //エントリやアクティビティ等
                    UAction entryAction = state.getEntry();
                    // Entry, do and exit actions that the state still references are added back to
                    // the store rather than unlinked.
                    if (entryAction != null && !doc.contains(entryAction)) {
                        doc.add(entryAction);
                    }
                    UAction doAction = state.getDoActivity();
                    if (doAction != null && !doc.contains(doAction)) {
                        doc.add(doAction);
                    }
                    UAction exitAction = state.getExit();
                    if (exitAction != null && !doc.contains(exitAction)) {
                        doc.add(exitAction);
                    }
                }
                //状態の復元を行う。
                UStateVertex vertex = (UStateVertex) elm;
                // A vertex whose container is not stored is removed only when it also cannot be
                // found anywhere under the root, so relocated vertices are kept.
                if (!hasInStates &&
                        !doc.contains(vertex.getContainer())) {
                    if (!ModelUtil.containsElement(doc.getRoot(), elm)) {
                        SimpleUmlUtil.getSimpleUml(vertex).remove();
                    }
                }
                //遷移の復元を行う。
                Object[] outgoings = vertex.getOutgoings().toArray();
                // Outgoing and incoming transitions missing from the store are unlinked from the
                // vertex; the transitions themselves are handled by the transition branch.
                for (int j = 0; j < outgoings.length; j++) {
                    UTransition transition = (UTransition) outgoings[j];
                    if (!doc.contains(transition)) {
                        vertex.removeOutgoing(transition);
                    }
                }
                Object[] incomings = vertex.getIncomings().toArray();
                for (int j = 0; j < incomings.length; j++) {
                    UTransition transition = (UTransition) incomings[j];
                    if (!doc.contains(transition)) {
                        vertex.removeIncoming(transition);
                    }
                }
            } else if (elm instanceof UAction) {
                UAction action = (UAction) elm;
                // An action tied to a message that left the store is removed.
                if (action.getMessage() != null &&
                        !doc.contains(action.getMessage())) {
                    SimpleUmlUtil.getSimpleUml(action).remove();
                }
            } else if (elm instanceof UCombinedFragment) {
                //コンバインドフラグメントの修復
                UCombinedFragment fragment = (UCombinedFragment) elm;
                // A fragment with no enclosing interaction is skipped with continue; one that has
                // an interaction but no presentation is removed.
                if (fragment.getEnclosingInteraction() == null) {
                    continue;
                }
                if (fragment.getPresentations().size() <= 0) {
                    removeElement(fragment);
                }

            } else if (elm instanceof UMessage) {
                UMessage message = (UMessage) elm;
                // The message wrapper is used for the edits below that go through SimpleMessage
                // rather than the model interface.
                SimpleMessage m = (SimpleMessage) SimpleUmlUtil.getSimpleUml(message);
                UInteractionOperand operand = message.getOperand();
                if (operand != null) {
                    // When the operand does not list the message, the message's operand reference
                    // is cleared instead of being added to the operand.
                    if (!operand.getMessages().contains(message)) {
                        m.removeOperand();
                    }
                }

                // The message's action is added back to the store if missing, and the message
                // takes the name of the action's operation when the two differ.
                if (message.getAction() != null) {
                    UAction action = message.getAction();
                    if (!doc.contains(action)) {
                        doc.add(action);
                    }
                    UOperation op = action.getOperation();
                    if (op != null &&
                            !message.getNameString().equals(op.getNameString())) {
                        m.setName(op.getNameString());
                    }
                }

                // In a collaboration diagram, a message without an activator has its predecessor
                // and successor cleared.
                if (isInCollaborationDiagram(message)) {
                    if (message.getActivator() == null) {
                        if (message.getPredecessor() != null) {
                            m.setPredecessor(null);
                        }
                        if (message.getSuccessor() != null) {
                            m.setSuccessor(null);
                        }
                    }
                }

                // An activator that left the store or has no presentation is detached and removed,
                // and the message's sequence diagram, when there is one, is queued for the update
                // after the loop.
                UMessage activator = message.getActivator();
                if (activator != null) {
                    if (!doc.contains(activator) || activator.getPresentations().isEmpty()) {
                        UDiagram activatorDiagram = getMessageDiagram(message);
                        if (activatorDiagram instanceof USequenceDiagram) {
                            set.add((USequenceDiagram) activatorDiagram);
                        }
                        SimpleMessage simpleMessage = (SimpleMessage) SimpleUmlUtil.getSimpleUml(activator);
                        message.setActivator(null);
                        simpleMessage.remove();
                    }
                }

                // Successor and predecessor links to unstored messages are repaired last, using
                // the id map.
                relinkToMappedElements(message, map, doc);
            } else if (elm instanceof UAssociationEndRole) {
                // If an association end role is also an association end, this branch wins over the
                // next one. The role takes its association's namespace when the two differ; the
                // association is used without a null check.
                UAssociationEndRole uaer = (UAssociationEndRole) elm;
                UAssociation ass = uaer.getAssociation();
                if (ass.getNamespace() != uaer.getNamespace()) {
                    ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(uaer)).setNamespace(ass.getNamespace(), uaer);
                }
            } else if (elm instanceof UAssociationEnd) {
                // For a stored type with no namespace, the whole association is removed and the
                // rest of the loop body is skipped. Otherwise the end is moved into the package
                // that ModelUtil.findPackage finds for its type.
                UAssociationEnd uae = (UAssociationEnd) elm;
                if (uae.getType() != null &&
                        doc.contains(uae.getType())) {
                    if (uae.getType().getNamespace() == null) {
                        UAssociation ass = uae.getAssociation();
                        if (doc.contains(ass)) {
                            removeElement(ass);
                            continue;
                        }
                    }
                    UPackage pkg = ModelUtil.findPackage(list, uae.getType());
                    if (uae.getNamespace() != pkg) {
                        ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(uae)).setNamespace(pkg, uae);
                    }
                }
            } else if (elm instanceof UAssociation) {
                // An association is removed once for each connection end that is missing from the
                // store.
                UAssociation association = (UAssociation) elm;
                association.getConnections()
                        .stream()
                        .filter(it -> it instanceof UAssociationEnd)
                        .map(it -> (UAssociationEnd) it)
                        .filter(it -> !doc.contains(it))
                        .forEach(it -> removeElement(association));
            } else if (elm instanceof IUPresentation) {
                // Servers that left the store or do not list this presentation as a client are
                // dropped; clients that left the store or do not list it as a server are dropped.
                IUPresentation pres = (IUPresentation) elm;
                IUPresentation[] servers = new IUPresentation[0];
                servers = (IUPresentation[]) pres.getServers().toArray(servers);
                for (int j = 0; j < servers.length; j++) {
                    if (!doc.contains(servers[j]) ||
                            !servers[j].getClients().contains(pres)) {
                        // A note anchor that has any bad server is removed as a whole and the
                        // server scan stops; other presentations only drop the bad server.
                        if (pres instanceof INoteAnchorPresentation) {
                            pres.remove();
                            break;
                        }
                        pres.removeServer(servers[j]);
                    }
                }
                IUPresentation[] clients = new IUPresentation[0];
                clients = pres.getClients().toArray(clients);
                for (int j = 0; j < clients.length; j++) {
                    if (!doc.contains(clients[j])) {
                        pres.removeClient(clients[j]);
                    } else if (!clients[j].getServers().contains(pres)) {
                        pres.removeClient(clients[j]);
                    }
                }
                if (pres instanceof ILinkPresentation) {
                    ILinkPresentation lp = (ILinkPresentation) pres;
                    // When the presentation's references do not check out, a missing source or
                    // target is set to the first presentation of the type at connection 0 or 1 of
                    // the association role; the model is cast to an association role.
                    if (!lp.isValidPReference()) {
                        if (lp.getSourcePresentation() == null) {
                            UAssociationRole aRole = (UAssociationRole) lp.getModel();
                            UClassifier classifier = aRole.getConnection(0).getType();
                            if (!classifier.getPresentations().isEmpty()) {
                                lp.setSourcePresentation((IUPresentation) classifier.getPresentations().get(0));
                            }
                        }
                        if (lp.getTargetPresentation() == null) {
                            UAssociationRole aRole = (UAssociationRole) lp.getModel();
                            UClassifier classifier = aRole.getConnection(1).getType();
                            if (!classifier.getPresentations().isEmpty()) {
                                lp.setTargetPresentation((IUPresentation) classifier.getPresentations().get(0));
                            }
                        }
                    }
                } else if (pres instanceof INoteAnchorPresentation) {
                    INoteAnchorPresentation anchor = (INoteAnchorPresentation) pres;
                    INotePresentation np = (INotePresentation) anchor.getNotePresentation();
                    // An anchor without a note presentation, or without a target, is removed;
                    // otherwise the comment and its annotated element are linked in both
                    // directions.
                    if (np == null) {
                        doc.remove(anchor);
                    } else {
                        UComment comment = (UComment) np.getModel();
                        if (anchor.getTargetPresentation() == null) {
                            doc.remove(anchor);
                        } else {
                            UModelElement annElm = anchor.getAnnotatedElement();
                            if (!doc.contains(annElm)) {
                                // An annotated element that is not stored leaves the links as they
                                // are and ends this entity's checks.
                                continue;
                            }
                            if (!annElm.getAnnotatedElementInv().contains(comment)) {
                                annElm.addAnnotatedElementInv(comment);
                            }
                            if (!comment.getAnnotatedElement().contains(annElm)) {
                                comment.addAnnotatedElement(annElm);
                            }
                        }
                    }
                } else if (pres instanceof IMMTopicPresentation) {
                    IMMTopicPresentation presentation = (IMMTopicPresentation) pres;
                    // A root topic whose position is set to anything other than "center" is reset
                    // to "center"; a null position is left as it is.
                    if (presentation.isRoot()) {
                        String pos = presentation.getPosition();
                        if (pos != null) {
                            if (!pos.equals("center")) {
                                EntityStore.recordChange(presentation);
                                presentation.setPosition("center");
                            }
                        }
                    }
                } else if (pres instanceof CombinedFragmentPresentation) {
                    // Sub-elements are discarded when their container is not this combined
                    // fragment or when they are no longer stored.
                    CombinedFragmentPresentation cfp = (CombinedFragmentPresentation) pres;
                    List subElements = cfp.getAllSubElements();
                    List discardPres = new ArrayList();
                    for (Iterator it = subElements.iterator(); it.hasNext(); ) {
                        IJomtPresentation sub = (IJomtPresentation) it.next();
                        Object parent = sub.getContainer();
                        if (parent == cfp) {
                            if (doc.contains(sub)) {
                                continue;
                            }
                        }
                        discardPres.add(sub);
                    }
                    // Removal happens after the scan so the sub-element list is not changed while
                    // it is being iterated; each discarded sub-element also has its container
                    // cleared.
                    for (Iterator it = discardPres.iterator(); it.hasNext(); ) {
                        IJomtPresentation sub = (IJomtPresentation) it.next();
                        cfp.removeSubElement(sub);
                        sub.setContainer(null);
                    }
                }
            } else if (elm instanceof UDiagram) {
                UDiagram diagram = (UDiagram) elm;

                // Presentations not in the store are removed from the diagram directly; stored
                // presentations whose model left the store are removed through a SimpleDiagram
                // wrapper built for this diagram.
                IUPresentation[] presentations = new IUPresentation[0];
                presentations = (IUPresentation[]) diagram.getPresentations().toArray(presentations);
                for (int j = 0; j < presentations.length; j++) {
                    if (!doc.contains(presentations[j])) {
                        diagram.removePresentation(presentations[j]);
                    } else {
                        if (presentations[j].getModel() != null) {
                            if (!doc.contains(presentations[j].getModel())) {
                                SimpleDiagram simpleDiagram = new SimpleDiagram(doc, diagram);
                                simpleDiagram.removePresentation(presentations[j]);
                            }
                        }
                    }
                }

                //マインドマップに関する修復
                List orphanFloatings = new ArrayList();
                // Orphan topics are gathered from three sources: floating topics the diagram does
                // not hold as presentations, topics isOrphanTopic flags, and every topic whose
                // topmost parent is already an orphan.
                if (elm instanceof UMindMapDiagram) {
                    UMindMapDiagram mindMap = (UMindMapDiagram) elm;
                    List presentations1 = mindMap.getPresentations();
                    List floatings = mindMap.getFloatingTopics();

                    // A floating topic missing from the diagram's presentations is treated as an
                    // orphan; the addList created here is left empty.
                    if (!presentations1.containsAll(floatings)) {
                        List addList = new ArrayList();
                        for (Iterator it = floatings.iterator(); it.hasNext(); ) {
                            IMMTopicPresentation topic = (IMMTopicPresentation) it.next();
                            if (!presentations1.contains(topic)) {
                                orphanFloatings.add(topic);
                            }
                        }
                    }
                    for (Iterator it = presentations1.iterator(); it.hasNext(); ) {
                        UPresentation presentation = (UPresentation) it.next();
                        if (presentation instanceof IMMTopicPresentation) {
                            IMMTopicPresentation topic = (IMMTopicPresentation) presentation;
                            if (isOrphanTopic(topic, mindMap)) {
                                orphanFloatings.add(topic);
                            }
                        }
                    }
                    List orphanGroups = new ArrayList();
                    for (Iterator it = presentations1.iterator(); it.hasNext(); ) {
                        UPresentation presentation = (UPresentation) it.next();
                        if (presentation instanceof IMMTopicPresentation) {
                            IMMTopicPresentation topic = (IMMTopicPresentation) presentation;
                            List parents = topic.getAllParents();
                            if (parents.size() > 0) {
                                // The last entry of getAllParents is taken as the topic's topmost
                                // parent, so whole subtrees are collected along with an orphan
                                // root.
                                IMMTopicPresentation root = (IMMTopicPresentation) parents.get(parents.size() - 1);
                                if (orphanFloatings.contains(root)) {
                                    orphanGroups.add(topic);
                                }
                            }
                        }
                    }
                    // A topic can be added more than once, for example a floating topic that is
                    // also flagged by isOrphanTopic; the removals that follow are repeated for
                    // such a topic.
                    orphanFloatings.addAll(orphanGroups);

                    EntityStore.recordChange(mindMap);
                    for (Iterator it = orphanFloatings.iterator(); it.hasNext(); ) {
                        IMMTopicPresentation floating = (IMMTopicPresentation) it.next();
                        if (floating == null) {
                            mindMap.removePresentation(floating);
                            mindMap.removeFloatingTopic(floating);
                            continue;
                        }
                        // A topic with an edge loses the edge from the diagram and the store; a
                        // topic without one is taken off the floating list. Either way the topic
                        // itself is removed from the diagram and the store.
                        IMMEdgePresentation edge = floating.getEdge();
                        if (edge != null) {
                            mindMap.removePresentation(edge);
                            doc.remove(edge);
                        } else {
                            mindMap.removeFloatingTopic(floating);
                        }
                        mindMap.removePresentation(floating);
                        doc.remove(floating);
                    }
                }
            } else if (elm instanceof UInstance) {
                // Classifiers missing from the store are unlinked from the instance; cls is then
                // read again after those removals.
                UInstance instance = (UInstance) elm;
                List cls = instance.getAllClassifiers();
                Object[] allClassifiers = cls.toArray();
                for (int j = 0; j < allClassifiers.length; j++) {
                    UClassifier classifier = (UClassifier) allClassifiers[j];
                    if (!doc.contains(classifier)) {
                        instance.removeClassifier(classifier);
                    }
                }
                SimpleInstance simpleInstance = (SimpleInstance) SimpleUmlUtil.getSimpleUml(instance);
                // Only the first remaining classifier's attributes count, through
                // getClassifierAttributes. A slot is removed when it is unstored, belongs to
                // another instance or points to an attribute outside that list; an empty
                // classifier list removes every slot.
                List attributes = getClassifierAttributes(cls);
                List<UAttributeLink> detachedLinks = instance.getAllSlots().stream()
                        .filter(it -> it instanceof UAttributeLink)
                        .map(it -> (UAttributeLink) it)
                        .filter(it -> !doc.contains(it) ||
                                it.getInstance() != instance ||
                                attributes == null ||
                                !attributes.contains(it.getAttribute()))
                        .collect(Collectors.toList());
                detachedLinks.stream()
                        .forEach(simpleInstance::removeSlot);
            } else if (elm instanceof UAttributeLink) {
                // An attribute link is removed when its instance or attribute is unstored, or when
                // either one no longer lists the link; continue skips the second check after a
                // removal.
                UAttributeLink attribute = (UAttributeLink) elm;
                UInstance instance = attribute.getInstance();
                if (instance != null) {
                    if (!doc.contains(instance)) {
                        removeElement(attribute);
                        continue;
                    } else {
                        List links = instance.getAllSlots();
                        if (!links.contains(attribute)) {
                            removeElement(attribute);
                        }
                    }
                }
                UAttribute ua = attribute.getAttribute();
                if (ua != null) {
                    if (!doc.contains(ua)) {
                        removeElement(attribute);
                        continue;
                    } else {
                        List links = ua.getAllAttributeLinks();
                        if (!links.contains(attribute)) {
                            removeElement(attribute);
                        }
                    }
                }
            } else if (elm instanceof UClassifierRole) {
                //クラス（クラスロール）
                UClassifierRole r = (UClassifierRole) elm;
                // A base classifier missing from the store is cleared rather than the role being
                // removed.
                if (r.getBase() != null &&
                        !doc.contains(r.getBase())) {
                    r.setBase(null);
                }
                //senderInvに関する修復
                Object[] senderInvs = r.getSenderInvs().toArray();
                // Sender and receiver messages that are null or unstored are unlinked from the
                // role.
                for (int j = 0; j < senderInvs.length; j++) {
                    UMessage m = (UMessage) senderInvs[j];
                    if (m == null ||
                            !doc.contains(m)) {
                        EntityStore.recordChange(r);
                        r.removeSenderInv(m);
                    }
                }
                //receiverInvに関する修復
                Object[] receiverInvs = r.getReceiverInvs().toArray();
                for (int j = 0; j < receiverInvs.length; j++) {
                    UMessage m = (UMessage) receiverInvs[j];
                    if (m == null ||
                            !doc.contains(m)) {
                        EntityStore.recordChange(r);
                        r.removeReceiverInv(m);
                    }
                }
                // Covering fragments without a presentation are removed, except interaction
                // operands, which are left to the operand branch.
                Object[] contains = r.getConveredBy().toArray();
                for (int j = 0; j < contains.length; j++) {
                    UInteractionFragment fragment = (UInteractionFragment) contains[j];
                    if (!(fragment instanceof UInteractionOperand) &&
                            fragment.getPresentations().isEmpty()) {
                        removeElement(fragment);
                    }
                }

            } else if (elm instanceof UCollaboration) {
                //コラボレーション
                UCollaboration collaboration = (UCollaboration) elm;
                // A collaboration representing a classifier or operation that is no longer stored
                // is removed.
                if ((collaboration.getRepresentedClassifier() != null &&
                        !doc.contains(collaboration.getRepresentedClassifier())) ||
                        (collaboration.getRepresentedOperation() != null &&
                                !doc.contains(collaboration.getRepresentedOperation()))) {
                    removeElement(collaboration);
                }
            } else if (elm instanceof UInteraction) {
                //メッセージ
                UInteraction interaction = (UInteraction) elm;
                // Messages missing from the store are unlinked from the interaction.
                Object[] messages = interaction.getMessages().toArray();
                for (int j = 0; j < messages.length; j++) {
                    UMessage m = (UMessage) messages[j];
                    if (!doc.contains(m)) {
                        interaction.removeMessage(m);
                    }
                }

            } else if (elm instanceof UInteractionUse) {
                //インタラクションユース
                UInteractionUse iu = (UInteractionUse) elm;
                // An interaction use with no presentation is removed.
                if (iu.getPresentations().isEmpty()) {
                    removeElement(iu);
                }
            } else if (elm instanceof UInteractionOperand) {
                //インタラクションオペランド
                UInteractionOperand operand = (UInteractionOperand) elm;
                // An operand is removed when its fragment is missing, unstored or does not list
                // it. A kept operand whose guard left the store gets a new guard through the
                // wrapper, built from the old guard's name string.
                if (operand.getEnclosingFragment() == null ||
                        !doc.contains(operand.getEnclosingFragment()) ||
                        !operand.getEnclosingFragment().getOperands().contains(operand)) {
                    removeElement(operand);
                } else {
                    if (operand.getGuard() != null) {
                        if (!doc.contains(operand.getGuard())) {
                            ((SimpleInteractionOperand) SimpleUmlUtil.getSimpleUml(operand)).setGuard(operand.getGuard().getNameString());
                        }
                    }
                }
            } else if (elm instanceof UStateMachine) {
                //アクティビティ図
                if (elm instanceof UActivityGraph) {
                    UActivityGraph actGraph = (UActivityGraph) elm;
                    // Subactivity links from other containers are removed first;
                    // removeSubactivityCycles is then called again and again until it reports no
                    // cycle through this graph.
                    removeInconsistentSubactivities(actGraph);
                    while (removeSubactivityCycles(actGraph)) ;
                    // removeObject collects each partition once; when that makes it shorter than
                    // the partition list, the graph's partitions are rebuilt in first-seen order
                    // without duplicates.
                    List removeObject = new ArrayList();
                    for (Iterator it = actGraph.getPartitions().iterator(); it.hasNext(); ) {
                        Object par = it.next();
                        if (!removeObject.contains(par)) {
                            removeObject.add(par);
                        }
                    }
                    if (removeObject.size() !=
                            actGraph.getPartitions().size()) {
                        actGraph.removeAllPartitions();
                        for (Iterator it = removeObject.iterator(); it.hasNext(); ) {
                            UPartition par = (UPartition) it.next();
                            actGraph.addPartition(par);
                        }
                    }
                }
                //サブマシーンに関する修復
                UStateMachine stateMachine = (UStateMachine) elm;
                // Submachine states missing from the store are unlinked from the state machine;
                // this runs for activity graphs as well.
                SimpleStateMachine simple = (SimpleStateMachine) SimpleUmlUtil.getSimpleUml(stateMachine);
                Object[] subInvs = stateMachine.getSubmahinceInvs().toArray();
                for (int j = 0; j < subInvs.length; j++) {
                    USubmachineState subState = (USubmachineState) subInvs[j];
                    if (!doc.contains(subState)) {
                        simple.removeSubmahinceInv(subState);
                    }
                }
            } else if (elm instanceof UUseCase) {
                UUseCase uuc = (UUseCase) elm;
                // A use case must own its tagged values alone. A value that another owner still
                // lists is cloned, the clone stored and put at the same index j, and pointed at
                // this use case; a value no other owner lists just has its owner reset.
                Object[] tv = uuc.getTaggedValue().toArray();
                for (int j = 0; j < tv.length; j++) {
                    UTaggedValue utv = (UTaggedValue) tv[j];
                    UModelElement owner = utv.getInvTaggedValue();
                    if (uuc != owner) {
                        List invList = owner == null ? Collections.emptyList() : owner.getTaggedValue();
                        if (invList.contains(utv)) {
                            UTaggedValue newValue = (UTaggedValue) utv.clone();
                            doc.add(newValue);
                            uuc.removeTaggedValue(utv);
                            uuc.getTaggedValue().add(j, newValue);
                            newValue.setInvTaggedValue(uuc);
                        } else {
                            utv.setInvTaggedValue(uuc);
                        }
                    }
                }
            } else if (elm instanceof UTaggedValue) {
                UTaggedValue utv = (UTaggedValue) elm;
                // A tagged value without an owner, or whose owner is not stored, is taken out of
                // the store through its wrapper.
                if (utv.getInvTaggedValue() == null ||
                        !doc.contains(utv.getInvTaggedValue())) {
                    ((SimpleTaggedValue) SimpleUmlUtil.getSimpleUml(utv)).removeElementFromEntityStore();
                }
            } else if (elm instanceof UParameter) {
                // A parameter with no behavioral feature is removed; otherwise a sibling with the
                // same kind and name causes this one to be removed.
                UParameter parameter = (UParameter) elm;
                UBehavioralFeature feature = parameter.getBehavioralFeature();
                if (feature == null) {
                    removeElement(parameter);
                } else {
                    removeDuplicateParameter(parameter, feature);
                }
                if (parameter instanceof JUParameter) {
                    // Parameters of the JUParameter type get a new UMultiplicity when they have
                    // none.
                    if (((JUParameter) parameter).getMultiplicity() == null) {
                        ((JUParameter) parameter).setMultiplicity(new UMultiplicity());
                    }
                }
            } else if (elm instanceof ERAttribute) {
                ERAttribute ea = (ERAttribute) elm;
                // An ER attribute that references a primary key is marked as a foreign key; the
                // reverse case is left unchanged.
                if (!ea.isForeignKey() && ea.getReferencedPrimaryKey() != null) {
                    ((SimpleERAttribute) SimpleUmlUtil.getSimpleUml(ea)).setForeignKey(true);
                }


            } else if (elm instanceof UExtend) {
                UExtend uExtend = (UExtend) elm;
                // Extension points missing from the store are removed from the extend's locations;
                // a null location list is skipped.
                List locations = uExtend.getLocations();
                if (locations != null) {
                    Object[] ups = locations.toArray();
                    for (int j = 0; j < ups.length; j++) {
                        UExtensionPoint up = (UExtensionPoint) ups[j];
                        if (!doc.contains(up)) {
                            EntityStore.recordChange(uExtend);
                            uExtend.removeLocation(up);
                        }
                    }
                }
            } else if (elm instanceof UTemplateSignature) {
                UTemplateSignature us = (UTemplateSignature) elm;
                UTemplateableElement te = us.getTemplate();
                // A signature counts as correct only if every binding is stored and points back at
                // it; the first failing binding ends the scan.
                boolean isCorrect = true;
                List binds = us.getTemplateBindings();
                for (Iterator it = binds.iterator(); it.hasNext(); ) {
                    UTemplateBinding binding = (UTemplateBinding) it.next();
                    if (doc.contains(binding)) {
                        if (binding.getSignature() == us) {
                            continue;
                        }
                    }
                    isCorrect = false;
                    break;
                }
                // An incorrect signature is detached from its template and removed.
                if (!isCorrect) {
                    EntityStore.recordChange(us);
                    us.setTemplate(null);
                    removeElement(us);
                } else {
                    // A correct signature is set as its template's owned signature unless the
                    // template already owns a stored signature, in which case this one is removed
                    // instead.
                    if (te != null && te.getOwnedTemplateSignature() != us) {
                        if (doc.contains(te.getOwnedTemplateSignature())) {
                            us.setTemplate(null);
                            removeElement(us);
                        } else {
                            EntityStore.recordChange(te);
                            te.setOwnedTemplateSignature(us);
                        }
                    }
                }
            }

            // Runs after the type chain for attributes and operations: a feature with no owner
            // takes its classifier namespace as owner. Entities whose branch ended with continue
            // skip this block.
            if (elm instanceof UAttribute || elm instanceof UOperation) {
                UFeature feature = (UFeature) elm;
                if (feature.getOwner() == null) {
                    if (feature.getNamespace() instanceof UClassifier) {
                        feature.setOwner((UClassifier) feature.getNamespace());
                    }
                }
                if (elm instanceof UAttribute) {
                    UAttribute attribute = (UAttribute) elm;
                    // Attribute links that left the store or point to another attribute are
                    // removed; the list is collected first so the attribute's own list is not
                    // changed while streamed.
                    attribute.getAllAttributeLinks().stream()
                            .filter(it -> it instanceof UAttributeLink)
                            .map(it -> (UAttributeLink) it)
                            .filter(it -> !doc.contains(it) || attribute != it.getAttribute())
                            .collect(Collectors.toList())
                            .forEach(it -> attribute.removeAttributeLink(it));
                }
            }
        }

        //アクティベータを削除したシーケンス図を整合させる。
        for (USequenceDiagram diagram : set) {
            // Refreshes each sequence diagram whose messages had an activator removed during the
            // pass.
            SequenceDiagramUtil.update(diagram);
        }
    }

    /**
     * Returns the full attribute list of the first classifier only, or an empty list when there is
     * no classifier or its wrapper is not a SimpleClassifier.
     */
    private List getClassifierAttributes(List classifiers) {
        if (classifiers.isEmpty()) {
            return Collections.emptyList();
        }
        SimpleUml sc = SimpleUmlUtil.getSimpleUml((UClassifier) classifiers.get(0));
        if (sc instanceof SimpleClassifier) {
            return ((SimpleClassifier) sc).getAllAttributes();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the diagram of the message's first presentation, or null when it has none; that
     * presentation is assumed to be a MessagePresentation.
     */
    private UDiagram getMessageDiagram(UMessage message) {
        List presentations = message.getPresentations();
        if (presentations == null || presentations.isEmpty()) {
            return null;
        }
        return ((MessagePresentation) presentations.get(0)).getDiagram();
    }

    /**
     * A root topic is an orphan when it is not the map's root and not floating. A non-root
     * floating topic is an orphan when it sits on the right at exactly (0, 0); for example a
     * floating topic on the right at (0.0, 0.0) returns true.
     */
    private boolean isOrphanTopic(IMMTopicPresentation topic, UMindMapDiagram mindMap) {
        List floatings = mindMap.getFloatingTopics();
        if (topic.isRoot()) {
            if (topic != mindMap.getRoot() && !floatings.contains(topic)) {
                return true;
            }
        } else {
            if (floatings.contains(topic)) {
                // 右側にあって原点に置かれたフローティングトピック
                if (topic.isPositionRight() &&
                        topic.getLocation().getX() == 0.0d &&
                        topic.getLocation().getY() == 0.0d) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only classifiers under the domain model are marked as domains. A null domain type is set to
     * the default domain's name; a named type with no matching domain gets a new classifier in the
     * domain namespace with optional length and precision.
     */
    private void correctDomainType(JomtEntityStore doc, UClassifier classifier) {
        if (isInModel(classifier)) {
            SimpleClassifier uc = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier);
            uc.setIsDomain(true);
            String d = uc.getERDomainType();
            UClassifier defaultDomain = ModelUtil.getDefaultDomain();
            if (d == null) {
                uc.setERDomainType(defaultDomain.getNameString());
            } else {
                if (ModelUtil.findDomain(d) == null) {
                    //ドメインが存在しないので作成する。
                    UClassifier classifier1 = ClassifierVisibility.createClassifier(
                            doc, ModelUtil.getDomainNamespace(), d);

                    SimpleClassifier simpleClassifier = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier1);
                    simpleClassifier.setERDataTypeLength(ERUtilities.OPTIONAL);
                    simpleClassifier.setERDataTypePrcision(ERUtilities.OPTIONAL);
                }
            }
        }
    }

    /**
     * Walks the namespace chain upward from the classifier itself and returns true on reaching the
     * domain model; reaching a null namespace returns false.
     */
    private boolean isInModel(UClassifier classifier) {
        UModel model = ModelUtil.getDomainModel();
        UNamespace namespace = classifier;
        while (namespace != null) {
            if (namespace == model) {
                return true;
            }
            namespace = namespace.getNamespace();
        }
        return false;
    }

    /**
     * A hidden dependency that is not special is removed when it has no presentation; every other
     * dependency is left alone.
     */
    private void removeHiddenDependency(UDependency dep) {
        if (SimpleDependency.isHideDependency(dep)) {
            if (!ModelKindUtil.isSpecialDependency(dep)) {
                if (dep.getPresentations().isEmpty()) {
                    removeElement(dep);
                }
                return;
            }
        }
        return;
    }

    /**
     * Follows parent graphs upward; visited stops loops that do not pass back through graph. On
     * finding graph again its active subactivity links are all cut and true is returned. Example:
     * A's parent B and B's parent A makes the walk from A hit A, so A's links are cut.
     */
    private boolean removeSubactivityCycles(UActivityGraph graph) {
        UActivityGraph parent = getParentGraph(graph);
        Set<UActivityGraph> visited = new HashSet<>();
        while (parent != null && visited.add(parent)) {
            if (parent == graph) {
                SimpleActivityGraph simpleGraph =
                        (SimpleActivityGraph) SimpleUmlUtil.getSimpleUml(graph);
                Object[] substates = getSubactivityStates(graph);
                for (int i = 0; i < substates.length; i++) {
                    simpleGraph.removeSubmahinceInv((USubmachineState) substates[i]);
                }
                return true;
            }
            parent = getParentGraph(parent);
        }
        return false;
    }

    /**
     * The parent is the activity graph of the diagram showing the first active subactivity state,
     * so that state is expected to have a presentation on an activity diagram; with no such state
     * the result is null.
     */
    private UActivityGraph getParentGraph(UActivityGraph graph) {
        Object[] states = getSubactivityStates(graph);
        UActivityGraph parent = null;
        if (states.length > 0) {
            parent = ((UActivityDiagram) ((IUPresentation) ((USubactivityState) states[0]).getPresentations().get(0)).getDiagram()).getActivityGraph();
        }
        return parent;
    }


    /**
     * The container of the first active subactivity state is taken as the reference; later states
     * in a different container are unlinked from the graph.
     */
    private void removeInconsistentSubactivities(UActivityGraph graph) {
        Object[] subs = getSubactivityStates(graph);
        UCompositeState composite = null;
        for (int i = 0; i < subs.length; i++) {
            USubactivityState substate = (USubactivityState) subs[i];
            if (composite == null) {
                composite = substate.getContainer();
            } else {
                if (composite != substate.getContainer()) {
                    SimpleActivityGraph simpleGraph =
                            (SimpleActivityGraph) SimpleUmlUtil.getSimpleUml(graph);
                    simpleGraph.removeSubmahinceInv(substate);
                }
            }
        }
    }

    /**
     * Keeps only submachine references that are subactivity states and pass
     * ModelKindUtil.isActiveSubactivity, in their original order.
     */
    private Object[] getSubactivityStates(UActivityGraph graph) {
        List submahinceInvs = graph.getSubmahinceInvs();
        List list = new ArrayList();
        for (Iterator it = submahinceInvs.iterator(); it.hasNext(); ) {
            Object elm = it.next();
            if (elm instanceof USubactivityState) {
                if (ModelKindUtil.isActiveSubactivity((UModelElement) elm)) {
                    list.add(elm);
                }
            }
        }
        return list.toArray();
    }

    /**
     * Only dependencies with exactly one client or supplier are relinked: an unstored end is
     * replaced by the element stored under its id, and the new end gets the back-link. Ends with
     * no mapped model element stay as they are.
     */
    private void relinkToMappedElements(UModelElement elm, Map map, EntityStore store) {
        if (elm instanceof UDependency) {
            UDependency dependency = (UDependency) elm;
            if (dependency.getClient().size() == 1) {
                UModelElement clientElement = (UModelElement) dependency.getClient().get(0);
                if (clientElement != null &&
                        !store.contains(clientElement)) {
                    if (map.get(clientElement.getId()) instanceof UModelElement) {
                        UModelElement targetRep = (UModelElement) map.get(clientElement.getId());
                        dependency.removeClient(clientElement);
                        dependency.addClient(targetRep);

                        if (!targetRep.getClientDependencys().contains(dependency)) {
                            targetRep.addClientDependency(dependency);
                        }
                    }
                }
            }
            if (dependency.getSupplier().size() == 1) {
                UModelElement supplierElement = (UModelElement) dependency.getSupplier().get(0);
                if (supplierElement != null &&
                        !store.contains(supplierElement)) {
                    if (map.get(supplierElement.getId()) instanceof UModelElement) {
                        UModelElement sourceRep = (UModelElement) map.get(supplierElement.getId());
                        dependency.removeSupplier(supplierElement);
                        dependency.addSupplier(sourceRep);

                        if (!sourceRep.getSupplierDependencys().contains(dependency)) {
                            sourceRep.addSupplierDependency(dependency);
                        }
                    }
                }
            }
        } else if (elm instanceof UMessage) {
            UMessage message = (UMessage) elm;
            // Unstored or null successors are removed; a non-null one is replaced by the message
            // stored under its id, whose predecessors are replaced by this message alone.
            Object[] successors = message.getSuccessors().toArray();
            for (int j = 0; j < successors.length; j++) {
                UMessage successor = (UMessage) successors[j];
                if (successor == null ||
                        !store.contains(successor)) {
                    EntityStore.recordChange(message);
                    message.removeSuccessor(successor);

                    if (successor != null) {
                        if (map.get(successor.getId()) instanceof UMessage) {
                            UMessage nSuccessor = (UMessage) map.get(successor.getId());
                            message.addSuccessor(nSuccessor);
                            nSuccessor.removeAllPredecessors();
                            nSuccessor.addPredecessor(message);
                        }
                    }
                }
            }
            // Predecessors are handled the same way, and a replacement predecessor ends with this
            // message as its only successor.
            Object[] predecessors = message.getPredecessors().toArray();
            for (int j = 0; j < predecessors.length; j++) {
                UMessage predecessor = (UMessage) predecessors[j];
                if (predecessor == null ||
                        !store.contains(predecessor)) {

                    EntityStore.recordChange(message);
                    message.removePredecessor(predecessor);

                    if (predecessor != null) {
                        if (map.get(predecessor.getId()) instanceof UMessage) {
                            UMessage nPredecessor = (UMessage) map.get(predecessor.getId());
                            message.addPredecessor(nPredecessor);
                            nPredecessor.removeAllSuccessors();
                            nPredecessor.addSuccessor(message);
                        }
                    }
                }
            }
        }
    }

    /**
     * The first other parameter with the same kind and name causes removeElement on the parameter
     * passed in, not on the other one, and the scan stops there; comparison uses equals.
     */
    private void removeDuplicateParameter(UParameter parameter, UBehavioralFeature feature) {
        List parameters = feature.getParameters();
        for (Iterator iter = parameters.iterator(); iter.hasNext(); ) {
            UParameter param = (UParameter) iter.next();
            if (!param.equals(parameter)) {
                if (param.getKind().equals(parameter.getKind())) {
                    if (param.getNameString().equals(parameter.getNameString())) {
                        removeElement(parameter);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 依存関係の修復作業を行う処理です。
     *
     * @param dependency 依存関係
     */
    private void restoreDependencyEnds(UDependency dependency) {
        // Each empty end is filled from a presentation with exactly two servers, never reusing the
        // model already at the other end. Example: the supplier is already server 0's model, so
        // the client becomes server 1's model; otherwise the client is server 0's model.
        if (dependency.getClient().isEmpty()) {
            if (dependency.getPresentations().isEmpty()) {
                return;
            }
            if (dependency.getPresentations().get(0) == null) {
                return;
            }
            if (dependency.getPresentations().get(0)
                    instanceof IDependencyPresentation) {

                IDependencyPresentation idp = (IDependencyPresentation)
                        dependency.getPresentations().get(0);
                if (idp.getServerNum() == 2) {
                    SimpleDependency sd = (SimpleDependency)
                            SimpleUmlUtil.getSimpleUml(dependency);
                    //クライアントがなくサプライヤはある場合、
                    //クライアントがサプライヤにならないように注意。
                    if (sd.getSupplier() != idp.getServer(0).getModel()) {
                        sd.setClient(idp.getServer(0).getModel());
                    } else {
                        sd.setClient(idp.getServer(1).getModel());
                    }
                }
            }
        }
        // The supplier is filled the same way, checked after the client so it can avoid the client
        // just set.
        if (dependency.getSupplier().isEmpty()) {
            if (dependency.getPresentations().isEmpty()) {
                return;
            }
            if (dependency.getPresentations().get(0) == null) {
                return;
            }
            if (dependency.getPresentations().get(0)
                    instanceof IDependencyPresentation) {

                IDependencyPresentation idp = (IDependencyPresentation) dependency.getPresentations().get(0);
                if (idp.getServerNum() == 2) {
                    SimpleDependency sd = (SimpleDependency) SimpleUmlUtil.getSimpleUml(dependency);
                    if (sd.getClient() != idp.getServer(0).getModel()) {
                        sd.setSupplier(idp.getServer(0).getModel());
                    } else {
                        sd.setSupplier(idp.getServer(1).getModel());
                    }
                }
            }
        }
    }

    /**
     * 与えられたModelElementに関する依存関係を削除します。
     *
     * @param element 依存関係を削除するModelElement
     */
    private void removeDanglingDependencies(UModelElement element) {
        // A client dependency is dropped when it does not name this element as client or has no
        // supplier; supplier dependencies mirror this. The matches are collected first and
        // removeAll is applied to the list returned by the getter.
        List cd = element.getClientDependencys();
        if (cd != null && cd.size() > 0) {
            List targets = new ArrayList();
            for (Iterator it = cd.iterator(); it.hasNext(); ) {
                UDependency d = (UDependency) it.next();
                if (!d.getClient().contains(element) ||
                        d.getSupplier().isEmpty()) {
                    targets.add(d);
                }
            }
            cd.removeAll(targets);
        }
        List sd = element.getSupplierDependencys();
        if (sd != null && sd.size() > 0) {
            List targets = new ArrayList();
            for (Iterator it = sd.iterator(); it.hasNext(); ) {
                UDependency d = (UDependency) it.next();
                if (!d.getSupplier().contains(element) ||
                        d.getClient().isEmpty()) {
                    targets.add(d);
                }
            }
            sd.removeAll(targets);
        }
    }

    /**
     * モデルストアの整合性が取れるか否かを判断します。
     * 現在は常に true を返します。
     *
     * @param store 検査されるエンティティ
     * @return boolean 整合性が取れるかどうか
     */
    private boolean isStoreValid(JomtEntityStore store) {
        return true;
    }

    /**
     * 遷移が正しいかを判断します。
     *
     * @param store      エンティティストア
     * @param transition 遷移
     * @return boolean 遷移が正しいかどうか
     */
    private boolean isTransitionValid(JomtEntityStore store, UTransition transition) {
        // Both ends must be stored; an internal transition is then valid, and any other transition
        // is valid only with at least one presentation.
        if (!store.contains(transition.getSource()) ||
                !store.contains(transition.getTarget())) {
            return false;
        }
        //内部状態遷移は正しい。
        if (transition.getInternalTransitionInv() != null) {
            return true;
        }
        List presentations = transition.getPresentations();
        if (presentations == null ||
                presentations.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * 対象メッセージがコラボレーションにあるかを判断します。
     *
     * @param message 対象メッセージ
     * @return boolean コラボレーションにあるか
     */
    private boolean isInCollaborationDiagram(UMessage message) {
        // True only when the message's interaction has a context whose diagram is a collaboration
        // diagram.
        if (message.getInteraction() == null) {
            return false;
        }
        if (message.getInteraction().getContext() == null) {
            return false;
        }
        return message.getInteraction().getContext().getDiagram() instanceof UCollaborationDiagram;
    }

    /**
     * ensureWellFormed is retried while a repair changed something, up to 100 times. Each failure
     * first tries renaming a duplicate sibling, then breaking a template cycle; when neither
     * changes anything the loop stops and the element is left as it is.
     */
    private void ensureWellFormedness(UModelElement element) {
        final int maxIterations = 100;
        int iterationCount = 0;
        while (iterationCount < maxIterations) {
            try {
                element.ensureWellFormed();
                break;
            } catch (UMLSemanticsException e) {
                if (!renameDuplicateSiblings(element) && !fixTemplateBinding(element)) {
                    break;
                }
                iterationCount++;
            }
        }
    }

    /**
     * Applies both repairs for a binding and reports whether either changed anything; the
     * signature's template is cast to a classifier.
     */
    private boolean fixTemplateBinding(UModelElement element) {
        if (element instanceof UTemplateBinding) {
            UTemplateBinding binding = (UTemplateBinding) element;
            UClassifier classifier = (UClassifier) binding.getSignature().getTemplate();
            boolean templateFixed = removeCyclicTemplateDefaults(classifier);
            boolean parameterFixed = clearSubstitutionActuals(binding);
            return templateFixed || parameterFixed;
        }
        return false;
    }

    /**
     * Collects the classifiers bound from this template, minus the template itself, and clears any
     * parameter default bound to one of them; for example a default that is itself a binding of
     * this template is cleared.
     */
    private boolean removeCyclicTemplateDefaults(UClassifier classifier) {
        boolean changed = false;
        UTemplateSignature signature = classifier.getOwnedTemplateSignature();
        if (signature != null) {
            Set<UClassifier> boundClassifiers = collectBoundClassifiersOf(
                    classifier, new HashSet<>());
            boundClassifiers.remove(classifier);
            for (UTemplateParameter parameter : Iterables.filter(
                    signature.getOwnedParameters(), UTemplateParameter.class)) {
                Object defaultElement = parameter.getDefault();
                if (isBoundToSet(boundClassifiers, defaultElement)) {
                    ((SimpleTemplateParameter) SimpleUmlUtil.getSimpleUml(
                            parameter)).setDefault(null);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Clears the first actual of each substitution when it is bound into the bound element's
     * binding closure, which includes the bound element itself.
     */
    private boolean clearSubstitutionActuals(UTemplateBinding binding) {
        boolean changed = false;
        UModelElement boundElement = binding.getBoundElement();
        Set<UClassifier> boundClassifiers = collectBoundClassifiersOf(
                boundElement, new HashSet<>());
        for (UTemplateParameterSubstition substition : Iterables.filter(
                binding.getParameterSubstition(), UTemplateParameterSubstition.class)) {
            if (!substition.getActual().isEmpty()) {
                Object actual = substition.getActual().get(0);
                if (isBoundToSet(boundClassifiers, actual)) {
                    ((SimpleTemplateParameterSubstition) SimpleUmlUtil
                            .getSimpleUml(substition))
                            .setActual(null);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * True when the element is a classifier that is in the set, or whose own closure from
     * collectBoundClassifiers shares any classifier with the set; non-classifiers give false.
     */
    private boolean isBoundToSet(Set<UClassifier> boundClassifiers,
                                 Object element) {
        if (element instanceof UClassifier) {
            UClassifier classifier = (UClassifier) element;
            if (boundClassifiers.contains(classifier)) {
                return true;
            }
            Set<UClassifier> elementBoundClassifiers = collectBoundClassifiers(
                    classifier, new HashSet<>());
            return boundClassifiers.stream().anyMatch(elementBoundClassifiers::contains);
        }
        return false;
    }

    /**
     * Follows each template binding to the template, the parameter defaults and the first actual
     * of each substitution; acc.add returning false stops the walk on repeats, so cyclic bindings
     * end.
     */
    private Set<UClassifier> collectBoundClassifiers(Object element,
                                                     Set<UClassifier> acc) {
        if (!(element instanceof UClassifier)) {
            return acc;
        }
        UClassifier classifier = (UClassifier) element;
        if (!acc.add(classifier)) {
            return acc;
        }
        for (UTemplateBinding binding : Iterables.filter(
                classifier.getTemplateBinding(), UTemplateBinding.class)) {
            UTemplateSignature signature = binding.getSignature();
            collectBoundClassifiers((UClassifier) signature.getTemplate(), acc);
            for (UTemplateParameter parameter : Iterables.filter(
                    signature.getOwnedParameters(), UTemplateParameter.class)) {
                collectBoundClassifiers(parameter.getDefault(), acc);
            }
            for (UTemplateParameterSubstition substition : Iterables.filter(
                    binding.getParameterSubstition(), UTemplateParameterSubstition.class)) {
                if (!substition.getActual().isEmpty()) {
                    collectBoundClassifiers(substition.getActual().get(0), acc);
                }
            }
        }
        return acc;
    }

    /**
     * Follows the reverse direction through SimpleClassifier.getBoundClassifiers; the same add
     * check stops cycles, and a non-classifier yields the accumulator unchanged.
     */
    private Set<UClassifier> collectBoundClassifiersOf(
            UModelElement element, Set<UClassifier> acc) {
        if (element instanceof UClassifier) {
            UClassifier classifier = (UClassifier) element;
            if (!acc.add(classifier)) {
                return acc;
            }
            SimpleClassifier.getBoundClassifiers(classifier).forEach(bound -> {
                collectBoundClassifiersOf(bound, acc);
            });
        }
        return acc;
    }

    /**
     * Compares each pair of owned elements once; the first pair that ensureName rejects has its
     * later element renamed with "_0" and true is returned. Example: three siblings named Foo
     * become Foo, Foo_0 and Foo_0_0 over three retries.
     */
    private boolean renameDuplicateSiblings(UModelElement element) {
        if (!(element instanceof UNamespace)) {
            return false;
        }
        UNamespace namespace = (UNamespace) element;
        for (int i = 0; i < namespace.getOwnedElementOwnerships().size(); i++) {
            UModelElement me = ((UElementOwnership) namespace.getOwnedElementOwnerships().get(i))
                    .getOwnedElement();
            if (me == null)
                continue;
            for (int j = i + 1; j < namespace.getOwnedElementOwnerships().size(); j++) {
                UModelElement other = ((UElementOwnership) namespace.getOwnedElementOwnerships().get(j))
                        .getOwnedElement();
                if (other == null)
                    continue;
                try {
                    me.ensureName(other);
                } catch (UMLSemanticsException e) {
                    other.setNameString(other.getNameString() + "_0");
                    return true;
                }
            }
        }
        return false;
    }
}
