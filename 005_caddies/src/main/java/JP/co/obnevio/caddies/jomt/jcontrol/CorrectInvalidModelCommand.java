/*
 * Walks every entity in the project's entity store once and restores consistency between model
 * elements, their presentations and the store itself. The loop works on a snapshot array of the
 * store: each model element first gets generic checks (ownerships, stereotypes, tagged values,
 * comments, dependencies, classifier back-links), then a single type-specific branch, and
 * attributes and operations get one more owner check at the end. Missing referenced entities are
 * re-added to the store, and elements whose required partners are gone are removed. Broken
 * dependency and message references are re-pointed through an id map built before the loop.
 * Sequence diagrams that lost a message activator are collected during the loop and have their
 * messages repaired after it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.CombinedFragmentPresentation;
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
import JP.co.obnevio.caddies.jomt.jmodel.ModelConditions;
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
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.undo.StateEditable;

/**
 * Applies the correction pass in correct(); removeElement, used throughout, is not declared in
 * this class.
 */
public class CorrectInvalidModelCommand extends CorrectModelCommand {

   /**
    * 不正なモデルを修正します。
    */
   @Override
   protected void correct() throws IllegalModelTypeException {
      // With no project there is no store to inspect, so the whole pass is skipped.
      if (project == null) {
         return;
      }
      JomtEntityStore doc = project.doc;
      // Registers doc with SimpleUmlUtil before any getSimpleUml wrapper is requested below, so
      // the wrappers created in the loop are built against this store.
      SimpleUmlUtil.setEntityStore(doc);

      // elements indexed by id, used to repair broken references
      HashMap allElements = ModelUtil.createIdMap(doc.getRootElements());
      // Filled only in the UMessage branch, with sequence diagrams whose message activator was
      // removed; these diagrams are processed after the main loop ends.
      Set collaborationDiagrams = new HashSet();

      // fix any model element in dangling state
      List elements = ModelUtil
            .getPackages(doc);
      // A snapshot is iterated because many branches add or remove store entities; entities added
      // during the loop are not visited in this pass, and removed ones may still be visited from
      // the snapshot.
      Object[] storeArray = doc.getAllEntities().toArray();
      for (int i = 0; i < storeArray.length; i++) {
         Object obj = storeArray[i];

         if (obj == null) {
            doc.removeEntity((StateEditable) null);
         } else if (obj instanceof UModelElement) {
            // Every model element passes through the generic checks in this block; the
            // type-specific chain further down is a separate if statement on obj, so the same
            // object also gets one of those branches.
            UModelElement element = (UModelElement) obj;
            if (element instanceof UNamespace) {
               UNamespace namespace = (UNamespace) element;
                // Copied to an array because removeOwnedElementOwnership changes the list being
                // scanned; ownerships absent from the store are dropped from the namespace.
                Object[] ownedElementOwnerships = namespace
                        .getOwnedElementOwnerships().toArray();
                for (int j = 0; j < ownedElementOwnerships.length; j++) {
                    UElementOwnership eo = (UElementOwnership) ownedElementOwnerships[j];
                    if (!doc.containsEntity(eo)) {
                        namespace.removeOwnedElementOwnership(eo);
                    }
               }
            }
            // Stereotype entries of the element: null entries are skipped, a stereotype absent
            // from the store is re-added, and its tagged values are re-added as well.
            List stereotypes = element.getStereotypes();
            for (Iterator iter = stereotypes.iterator(); iter.hasNext();) {
               UStereotype stereotype = (UStereotype) iter.next();
               if (stereotype == null) {
                  continue;
               }

               if (stereotype != null && !doc.containsEntity(stereotype)) {
                  doc.addEntity((StateEditable) stereotype);
               }

               // Each stereotype is treated as extending one element: if it does not list this
               // element, all its extended elements are cleared and this element becomes the only
               // one. Example: element A lists stereotype S whose extended list is [B]; after this
               // step S extends [A].
               if (!stereotype.getExtendedElements().contains(element)) {
                  stereotype.removeAllExtendedElements();
                  stereotype.addExtendedElement(element);
               }

               stereotype.getTaggedValue().stream()
                     .filter(UTaggedValue.class::isInstance)
                     .map(UTaggedValue.class::cast).filter(tv -> !doc.containsEntity(tv))
                     .forEach(doc::addEntity);
            }
            // Tagged values are dropped from both store and element only when they are missing
            // from the store and have no inverse owner; a value that still has an owner is left
            // untouched.
            Object[] taggedValues = element.getTaggedValue().toArray();
            for (int j = 0, k = taggedValues.length; j < k; j++) {

               UTaggedValue taggedValue = (UTaggedValue) taggedValues[j];
               if (taggedValue != null && !doc.containsEntity(taggedValue)
                     && taggedValue.getInvTaggedValue() == null) {
                  doc.removeEntity(taggedValue);
                  element.removeTaggedValue(taggedValue);
               }
            }

            // Correct annotated element.
            List<UComment> comments = JomtUtilities.cast(UComment.class,
                  element.getAnnotatedElementInv());
            for (UComment comment : comments) {
               List<UModelElement> annotatedElements = comment
                     .getAnnotatedElement();
               if (!doc.containsEntity(comment)
                     || !annotatedElements.contains(element)) {
                  removeElement(comment);
               }
            }
            // Prunes this element's own client and supplier dependency lists before the classifier
            // checks below.
            removeDanglingDependencies(element);

            // A classifier-in-state must be listed in its type's typeInv; the back-link is added
            // after the type is marked changed, the same markChanged-before-mutation order used
            // throughout this method.
            if (obj instanceof UClassifierInState) {
               UClassifier type = ((UClassifierInState) obj).getType();
               if (type != null
                     && !type.getTypeInv().contains(obj)) {
                  EntityStore.markChanged(type);
                  type.addTypeInv((UClassifierInState) obj);
               }
            } else if (obj instanceof UClassifier) {
               UClassifier classifier = (UClassifier) obj;
               // Classifiers owned by a template parameter must share a signature with the
               // enclosing classifier. When the classifier has no signature it adopts the
               // parameter's signature, becomes its template and the signature is added to the
               // store; otherwise the parameter is moved into the classifier's existing signature.
               for (Object ioe : classifier.getAllOwnedElements()) {
                  if (!(ioe instanceof UClassifier))
                     continue;
                  UClassifier c = (UClassifier) ioe;
                  if (c.getOwningParameter() == null)
                     continue;
                  UTemplateParameter param = c.getOwningParameter();
                  UTemplateSignature signature = classifier
                        .getOwnedTemplateSignature();
                  if (signature != param.getSignatrue()) {
                     if (signature == null) {
                        EntityStore.markChanged(classifier);
                        EntityStore.markChanged(param.getSignatrue());
                        classifier
                              .setOwnedTemplateSignature(param.getSignatrue());
                        param.getSignatrue().setTemplate(classifier);
                        doc.addEntity((StateEditable) param.getSignatrue());
                     } else {
                        EntityStore.markChanged(signature);
                        EntityStore.markChanged(param);
                        param.setSignature(signature);
                        signature.addOwnedParameter(param);
                     }
                     if (param != null && !doc.containsEntity(param)) {
                        doc.addEntity((StateEditable) param);
                     }
                  }
                  if (param != null && !doc.containsEntity(param)) {
                     doc.addEntity((StateEditable) param);
                  }

               }
               // Generalizations missing from the store are deleted through removeElement; the
               // array copy keeps the scan independent of the list changes.
               List generalizations = classifier.getGeneralizations();
               Object[] genArray = generalizations.toArray();
               for (int j = 0, k = genArray.length; j < k; j++) {
                  UGeneralization generalization = (UGeneralization) genArray[j];
                  if (!doc.containsEntity(generalization)) {
                     removeElement(generalization);
                  }
               }
               // Null entries and entries missing from the store are dropped from typeInv; the
               // null case uses continue so the store lookup is never given null.
               Object[] typeInv = classifier.getTypeInv().toArray();
               for (int j = 0; j < typeInv.length; j++) {
                  UModelElement e = (UModelElement) typeInv[j];
                  if (e == null) {
                     EntityStore.markChanged((UClassifier) obj);
                     EntityStore.markChanged(classifier);
                     classifier.removeTypeInv(e);
                     continue;
                  }
                  if (!doc.containsEntity(e)) {
                     EntityStore.markChanged((UClassifier) obj);
                     EntityStore.markChanged(classifier);
                     classifier.removeTypeInv(e);
                  }
               }

               // Same pruning for classifier roles recorded in baseInv: null entries and roles
               // absent from the store are removed.
               Object[] baseInv = classifier.getBaseInv().toArray();
               for (int j = 0; j < baseInv.length; j++) {
                  UClassifierRole e = (UClassifierRole) baseInv[j];
                  if (e == null) {
                     EntityStore.markChanged((UClassifier) obj);
                     EntityStore.markChanged(classifier);
                     classifier.removeBaseInv(e);
                     continue;
                  }
                  if (!doc.containsEntity(e)) {
                     EntityStore.markChanged((UClassifier) obj);
                     EntityStore.markChanged(classifier);
                     classifier.removeBaseInv(e);
                  }
               }

               // Scans the association ends backwards so removing index j never shifts the
               // positions still to be visited.
               List connections = classifier.getAssociationEnds();
               UAssociationEnd[] ass = new UAssociationEnd[connections.size()];
               ass = (UAssociationEnd[]) connections.toArray(ass);

               for (int j = ass.length - 1; j >= 0; j--) {
                  UAssociationEnd end = ass[j];
                  // An end without an association is only unlinked from the classifier when it is
                  // already outside the store; an end still in the store is deleted through
                  // removeElement.
                  if (end.getAssociation() == null) {
                     if (!doc.containsEntity(end)) {
                        EntityStore.markChanged((UClassifier) obj);
                        EntityStore.markChanged(classifier);
                        classifier.removeAssociationEnd(end);
                     } else {
                        removeElement(end);
                     }
                  } else if (connections.indexOf(end) < j) {
                     connections.remove(j);
                  }
               }
               // instances referring to this classifier that are missing from the
               // store or no longer list it among their classifiers
               List<UModelElement> classifierInvs = classifier
                     .getClassifierInv();
               // The orphans are collected before any removal so the classifierInv list is not
               // changed while the stream walks it; each orphan is then unlinked in both
               // directions.
               List<UInstance> orphans = classifierInvs
                     .stream()
                     .filter(inv -> inv instanceof UInstance)
                     .map(inv -> (UInstance) inv)
                     .filter(obj2 -> !doc.containsEntity(obj2)
                           || !obj2.getAllClassifiers().contains(classifier))
                     .collect(Collectors.toList());
               orphans.stream().forEach(orphan -> {
                  classifier.removeClassifierInv(orphan);
                  orphan.removeClassifier(classifier);
               });
               // Applies the ER domain settings to classifiers that sit inside the model tree.
               correctErDomain(doc, classifier);
            }
            // Runs after the repairs above so the well-formedness check sees the corrected
            // ownerships and references.
            ensureWellFormedRepeatedly(element);
         }

         // per-type consistency checks
          if (obj instanceof UGuard) {
              if (!isStoreValid(doc)) {
                  SimpleUmlUtil.getSimpleUml((UGuard) obj).remove();
              }
          } else if (obj instanceof UTransition) {
              // Transitions whose source or target left the store, or that are not internal and
              // have no presentation, are removed.
              if (!isTransitionValid(doc, (UTransition) obj)) {
                  SimpleUmlUtil.getSimpleUml((UTransition) obj).remove();
              }
          } else if (obj instanceof UGate) {
              // UGateの場合はinvが両方ともemptyならば、削除する。
              UGate gate = (UGate) obj;
              if (gate.getSenderInvs().isEmpty() && gate.getReceiverInvs().isEmpty()) {
                  SimpleUmlUtil.getSimpleUml((UGate) obj).remove();
              }
         } else if (obj instanceof UGeneralization) {
            // A generalization missing either end, or whose ends are outside the store, is
            // deleted, and continue skips the attribute and operation check at the end of the loop
            // body.
            UGeneralization generalization = (UGeneralization) obj;
            UGeneralizableElement super_ = generalization.getSupertype();
            UGeneralizableElement sub = generalization.getSubtype();
            if (super_ == null || sub == null || !doc.containsEntity(super_)
                  || !doc.containsEntity(sub)) {
               removeElement(generalization);
               continue;
            }
            // Both ends must list the generalization: the supertype among its specializations and
            // the subtype among its generalizations.
            if (!super_.getSpecializations().contains(generalization)) {
               super_.addSpecialization(generalization);
            }
            if (!sub.getGeneralizations().contains(generalization)) {
               sub.addGeneralization(generalization);
            }
            // The generalization is moved into the subtype's namespace when it lives elsewhere.
            if (generalization.getNamespace() != sub.getNamespace()) {
               SimpleGeneralization s = (SimpleGeneralization) SimpleUmlUtil
                     .getSimpleUml(generalization);
               s.setNamespace(sub.getNamespace(), generalization);
            }
            if (obj instanceof ERSubtypeRelationship) {
               ERSubtypeRelationship subtype = (ERSubtypeRelationship) obj;
               ERAttribute discriminator = subtype
                     .getDiscriminatorAttribute();
               // A discriminator attribute owned by anything other than the supertype is cleared.
               if (discriminator != null
                     && discriminator.getOwner() != subtype.getSupertype()) {
                  SimpleERSubtypeRelationship simple = (SimpleERSubtypeRelationship) SimpleUmlUtil
                        .getSimpleUml(subtype);
                  simple.setDiscriminatorAttribute(null);
               }
            }
         } else if (obj instanceof UDependency) {
            UDependency dependency = (UDependency) obj;
            // Client and supplier references are re-pointed first, so the namespace check below
            // reads the repaired client.
            repairReferences(dependency, allElements, doc);
            List client = dependency.getClient();
            if (!client.isEmpty()) {
               UModelElement mc = (UModelElement) client.get(0);
               // The dependency follows its first client's namespace unless it carries the tagged
               // value named "jude.atlie.base" or ModelConditions marks it special.
               if (dependency.getNamespace() != mc.getNamespace()
                     && SimpleModelElement.getTaggedValue(dependency,
                           "jude.atlie.base") == null
                     && !ModelConditions.isSpecialDependency(dependency)) {
                  SimpleDependency simple = (SimpleDependency) SimpleUmlUtil
                        .getSimpleUml(dependency);
                  simple.setNamespace(mc.getNamespace(), dependency);
               }
            } else if (!dependency.getPresentations().isEmpty()) {
               // 状態遷移図上の依存はPresentationからClientとSupplierを復元
               Object presentation = dependency.getPresentations()
                     .get(0);
               // With no client, a dependency drawn on a state chart diagram between two servers
               // gets its client from server 1 and its supplier from server 0 of its first
               // presentation.
               if (presentation instanceof IDependencyPresentation) {
                  IDependencyPresentation p = (IDependencyPresentation) dependency
                        .getPresentations().get(0);
                  if ((p.getDiagram() instanceof UStateChartDiagram)
                        && p.getServerNum() == 2) {
                     SimpleDependency simple = (SimpleDependency) SimpleUmlUtil
                           .getSimpleUml(dependency);
                     if (simple.getClient() != p.getServer(1).getModel()) {
                        simple.setClient(p.getServer(1).getModel());
                     }
                     if (simple.getSupplier() != p.getServer(0).getModel()) {
                        simple.setSupplier(p.getServer(0).getModel());
                     }
                  }
               }
            } else {
               // A dependency with neither client nor presentation is deleted.
               removeElement(dependency);
            }
            // A dependency with no supplier and no presentation is also deleted, whichever branch
            // above ran.
            if (dependency.getSupplier().isEmpty()
                  && dependency.getPresentations().isEmpty()) {
               removeElement(dependency);
            }

            // The hidden-dependency check and endpoint restoration run for every dependency after
            // the steps above.
            correctHiddenDependency(dependency);
            restoreEndpoints(dependency);
         } else if (obj instanceof ULink) {
            ULink link = (ULink) obj;
            // Link ends are re-added to the store and pointed back at this link; the loop index j
            // is used both for the connection and for the presentation server, so the
            // presentation's server order is taken to match the connection order.
            for (int j = 0; j < link.getConnections().size(); j++) {
               ULinkEnd end = link.getConnection(j);
               if (end != null) {
                  if (!doc.containsEntity(end)) {
                     doc.addEntity((StateEditable) end);
                  }
                  if (end.getLink() != link) {
                     end.setLink(link);
                  }

                  // Presentationによる補完
                  if (!link.getPresentations().isEmpty()) {
                     IObjectLinkPresentation p = (IObjectLinkPresentation) link
                           .getPresentations().get(0);
                     IUPresentation server = p.getServer(j);
                     // When the server drawn at position j shows an instance, the end is attached
                     // to that instance if it points elsewhere or the instance does not list the
                     // end.
                     if (server != null
                           && server.getModel() instanceof UInstance) {
                        UInstance instance = (UInstance) server.getModel();
                        if (end.getInstance() != instance
                              || !instance.getAllLinkEnds().contains(end)) {
                           SimpleLinkEnd simple = (SimpleLinkEnd) SimpleUmlUtil
                                 .getSimpleUml(end);
                           simple.setInstance(instance);
                        }
                     }
                  }
               }
            }
         } else if (obj instanceof UTemplateParameter) {
            // The element owned by a template parameter is re-added to the store when it is
            // missing.
            UParameterableElement param = ((UTemplateParameter) obj)
                  .getOwnedParameteredElement();
            if (param != null && !doc.containsEntity(param)) {
               doc.addEntity((StateEditable) param);
            }
         } else if (obj instanceof UTemplateBinding) {
            UTemplateBinding binding = (UTemplateBinding) obj;
            // A binding whose bound element is outside the store is deleted and the rest of the
            // loop body is skipped; otherwise its namespace is corrected through its wrapper.
            if (!doc.containsEntity(binding.getBoundElement())) {
               removeElement(binding);
               continue;
            }
            SimpleTemplateBinding simple = (SimpleTemplateBinding) SimpleUmlUtil
                  .getSimpleUml(binding);
            simple.correctNamespace();
         }
         else if (obj instanceof UComment) {
            UComment comment = (UComment) obj;
            // Keeps the annotated elements that are non-null and in the store, in their original
            // order; the comment is rebuilt only when this filtered list is shorter than the
            // current one.
            List annotatedElements = new ArrayList();
            for (Iterator iter = comment.getAnnotatedElement().iterator(); iter
                  .hasNext();) {
               UModelElement e = (UModelElement) iter.next();
               if (e != null && doc.containsEntity(e)) {
                  annotatedElements.add(e);
               }
            }
            if (comment.getAnnotatedElement().size() != annotatedElements
                  .size()) {
               comment.removeAllAnnotatedElements();
               for (Iterator iter = annotatedElements.iterator(); iter
                     .hasNext();) {
                  UModelElement e = (UModelElement) iter.next();
                  comment.addAnnotatedElement(e);
               }
            }
         }
         else if (obj instanceof UElementOwnership) {
            UElementOwnership ownership = (UElementOwnership) obj;
            // An ownership is removed when its namespace or owned element is null or outside the
            // store, or when either side does not point back to it.
            if (ownership.getNamespace() == null
                  || !doc.containsEntity(ownership.getNamespace())) {
               SimpleUmlUtil.getSimpleUml(ownership).remove();
            } else if (ownership.getOwnedElement() == null
                  || !doc.containsEntity(ownership.getOwnedElement())) {
               SimpleUmlUtil.getSimpleUml(ownership).remove();
            } else if (!ownership.getNamespace().getOwnedElementOwnerships()
                  .contains(ownership)
                  || ownership.getOwnedElement().getNamespaceOwnership() != ownership) {
               SimpleUmlUtil.getSimpleUml(ownership).remove();
            }
         }
         else if (obj instanceof UStereotype) {
            UStereotype stereotype = (UStereotype) obj;
            // Splits a stereotype shared by several elements: the first extended element keeps it,
            // each other element is detached and, if still in the store, given a new stereotype
            // with the same name. Example: S extends [A, B, C]; A keeps S, and B and C each get
            // their own new stereotype named like S.
            if (stereotype.getExtendedElements().size() > 1) {
               Object[] exts = stereotype.getExtendedElements().toArray();
               for (int j = 1, k = exts.length; j < k; j++) {
                  UModelElement e = (UModelElement) exts[j];
                  stereotype.removeExtendedElement(e);
                  e.removeStereotype(stereotype);
                  if (!doc.containsEntity(e)) {
                     continue;
                  }

                  JSimpleStereotype st = new JSimpleStereotype(doc);
                  st.createStereotype(e);
                  st.setName(stereotype.getNameString());
               }
            }

            // A stereotype left with no extended element, or whose first extended element is
            // outside the store, is removed; otherwise that element is made to list it.
            if (stereotype.getExtendedElements().isEmpty()
                  || !doc.containsEntity((UModelElement) stereotype
                        .getExtendedElements().get(0))) {
               SimpleUmlUtil.getSimpleUml((UStereotype) obj).remove();
            } else {
               UModelElement e = (UModelElement) stereotype
                     .getExtendedElements().get(0);
               if (!e.getStereotypes().contains(stereotype)) {
                  e.addStereotype(stereotype);
               }
            }
         }
         else if (obj instanceof UPartition) {
            UPartition partition = (UPartition) obj;
            // A partition whose activity graph is outside the store is removed.
            if (!doc.containsEntity(partition.getActivityGraph())) {
               SimpleUmlUtil.getSimpleUml(partition).remove();
            }
         }
         else if (obj instanceof UClassifierInState) {
            UClassifierInState cis = (UClassifierInState) obj;
            // States named by a classifier-in-state are re-added to the store when missing.
            List<UState> inStates = cis.getInStates();
            for (UState s : inStates) {
               if (s != null && !doc.containsEntity(s)) {
                  doc.addEntity((StateEditable) s);
               }
            }
         }
         else if (obj instanceof UStateVertex) {
            if (obj instanceof UCompositeState) {
               // Substates of a composite state that are missing from the store are removed.
               Object[] vertices = ((UCompositeState) obj).getSubvertexes()
                  .toArray();
               for (int j = 0, k = vertices.length; j < k; j++) {
                  UStateVertex v = (UStateVertex) vertices[j];
                  if (!doc.containsEntity(v)) {
                     SimpleUmlUtil.getSimpleUml(v).remove();
                  }
               }
            }
            if (obj instanceof USubmachineState) {
               USubmachineState s = (USubmachineState) obj;
               UStateMachine m = s.getSubmachine();
               // A submachine state must be listed among its submachine's inverse states; a
               // submachine that is outside the store is removed through its wrapper instead.
               if (m != null && doc.containsEntity(m)) {
                  if (!m.getSubmahinceInvs().contains(s)) {
                     m.addSubmahinceInv(s);
                  }
               }
               if (m != null && !doc.containsEntity(m)) {
                  SimpleUmlUtil.getSimpleUml(m).remove();
               }
            }
            boolean hasStates = false;
            if (obj instanceof UState) {
               UState s = (UState) obj;
               // A state referenced by some classifier-in-state is kept even when its container is
               // missing, through hasStates below.
               if (!s.getInStatesInv().isEmpty()) {
                  hasStates = true;
               }

               // Entry, do-activity and exit actions of a state are re-added to the store when
               // missing.
               UAction ac = s.getEntry();
               if (ac != null && !doc.containsEntity(ac)) {
                  doc.addEntity((StateEditable) ac);
               }
               ac = s.getDoActivity();
               if (ac != null && !doc.containsEntity(ac)) {
                  doc.addEntity((StateEditable) ac);
               }

               ac = s.getExit();
               if (ac != null && !doc.containsEntity(ac)) {
                  doc.addEntity((StateEditable) ac);
               }
            }
            UStateVertex v = (UStateVertex) obj;
            // A vertex is removed only when no classifier-in-state refers to it, its container is
            // outside the store, and it cannot be found from the root elements.
            if (!hasStates && !doc.containsEntity(v.getContainer())
                  && !ModelUtil.containsElement(doc.getRootElements(), obj)) {
               SimpleUmlUtil.getSimpleUml(v).remove();
            }
            // Outgoing and incoming transitions missing from the store are unlinked; copies are
            // scanned because the lists shrink during the loop.
            Object[] outgoings = v.getOutgoings().toArray();
            for (int j = 0, k = outgoings.length; j < k; j++) {
               UTransition outgoing = (UTransition) outgoings[j];
               if (!doc.containsEntity(outgoing)) {
                  v.removeOutgoing(outgoing);
               }
            }
            Object[] incomings = v.getIncomings().toArray();
            for (int j = 0, k = incomings.length; j < k; j++) {
               UTransition incoming = (UTransition) incomings[j];
               if (!doc.containsEntity(incoming)) {
                  v.removeIncoming(incoming);
               }
            }
         }
         else if (obj instanceof UAction) {
            UAction action = (UAction) obj;
            // An action is removed when it has a message and that message is outside the store.
            if (action.getMessage() != null
                  && !doc.containsEntity(action.getMessage())) {
               SimpleUmlUtil.getSimpleUml(action).remove();
            }
         }
         else if (obj instanceof UCombinedFragment) {
            UCombinedFragment flg = (UCombinedFragment) obj;
            // Combined fragments without an enclosing interaction skip the remaining checks; the
            // others are deleted when they have no presentation.
            if (flg.getEnclosingInteraction() == null)
               continue;
            if (flg.getPresentations().size() <= 0) {
               removeElement(flg);
            }
         }
         else if (obj instanceof UMessage) {
            UMessage msg = (UMessage) obj;
            SimpleMessage simpleMessage = (SimpleMessage) SimpleUmlUtil
                  .getSimpleUml(msg);
            UInteractionOperand op = msg.getOperand();
            // A message whose operand does not list it is detached from that operand.
            if (op != null && !op.getMessages().contains(msg)) {
               simpleMessage.removeOperand();
            }

            if (msg.getAction() != null) {
               UAction action = msg.getAction();
               if (!doc.containsEntity(action)) {
                  doc.addEntity((StateEditable) action);
               }

               // The message name follows its action's operation name. Example: a message named
               // "m" whose action calls operation "run" is renamed "run".
               UOperation operation = action.getOperation();
               if (operation != null
                     && !msg.getNameString().equals(
                           operation.getNameString())) {
                  simpleMessage.setName(operation.getNameString());
               }
            }

            // In a collaboration diagram, a message without an activator has its predecessor and
            // successor cleared.
            if (inCollaboration(msg) && msg.getActivator() == null) {
               if (msg.getPredecessor() != null) {
                  simpleMessage.setPredecessor(null);
               }
               if (msg.getSuccessor() != null) {
                  simpleMessage.setSuccessor(null);
               }
            }

            UMessage activator = msg.getActivator();
            // An activator outside the store or with no presentation is cleared and removed; the
            // diagram of the message is recorded first so repairMessages can run on it after the
            // loop.
            if (activator != null
                  && (!doc.containsEntity(activator) || activator.getPresentations()
                        .isEmpty())) {
               UDiagram diagram = diagramOf(msg);
               if (diagram instanceof USequenceDiagram) {
                  collaborationDiagrams.add((USequenceDiagram) diagram);
               }

               SimpleMessage simpleActivator = (SimpleMessage) SimpleUmlUtil
                     .getSimpleUml(activator);
               msg.setActivator(null);
               simpleActivator.remove();
            }

            // Successor and predecessor references are repaired last, after the activator handling
            // above.
            repairReferences(msg, allElements, doc);
         }
         else if (obj instanceof UAssociationEndRole) {
            UAssociationEndRole associationEndRole = (UAssociationEndRole) obj;
            UAssociation association = associationEndRole.getAssociation();
            // An association end role is moved into its association's namespace when they differ.
            if (association.getNamespace() != associationEndRole.getNamespace()) {
               SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil
                     .getSimpleUml(associationEndRole);
               simple.setNamespace(association.getNamespace(),
                     associationEndRole);
            }
         }
         else if (obj instanceof UAssociationEnd) {
            UAssociationEnd ae = (UAssociationEnd) obj;
            // When the end's type is in the store but has no namespace, the whole association is
            // deleted and continue skips the rest; otherwise the end is moved into the package
            // ModelUtil finds for its type.
            if (ae.getType() != null && doc.containsEntity(ae.getType())) {
               if (ae.getType().getNamespace() == null) {
                  UAssociation association = ae.getAssociation();
                  if (doc.containsEntity(association)) {
                     removeElement(association);
                     continue;
                  }
               }
               UPackage aspackage = ModelUtil.findPackage(elements,
                     ae.getType());
               if (ae.getNamespace() != aspackage) {
                  SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil
                        .getSimpleUml(ae);
                  simple.setNamespace(aspackage, ae);
               }
            }
         }
         else if (obj instanceof UAssociation) {
            UAssociation association = (UAssociation) obj;
            // removeElement is called on the association once for each of its ends that is missing
            // from the store.
            association.getConnections().stream()
                  .filter(connection -> connection instanceof UAssociationEnd)
                  .map(connection -> (UAssociationEnd) connection)
                  .filter(con -> !doc.containsEntity(con))
                  .forEach(con -> removeElement((UAssociation) association));
         } else if (obj instanceof IUPresentation) {
            IUPresentation p = (IUPresentation) obj;
            // Servers outside the store or not listing this presentation as client are dropped;
            // for a note anchor the whole presentation is removed at the first such server and the
            // scan stops.
            IUPresentation[] servers = (IUPresentation[]) p.getServers().toArray(
                  new IUPresentation[0]);
            for (int j = 0, k = servers.length; j < k; j++) {
               if (!doc.containsEntity(servers[j])
                     || !servers[j].getClients().contains(p)) {
                  if (p instanceof INoteAnchorPresentation) {
                     p.remove();
                     break;
                  }
                  p.removeServer(servers[j]);
               }
            }
            // Clients are dropped when they are outside the store or do not list this presentation
            // among their servers.
            IUPresentation[] clients = (IUPresentation[]) p.getClients()
                  .toArray(new IUPresentation[0]);
            for (int j = 0, k = clients.length; j < k; j++) {
               if (!doc.containsEntity(clients[j])) {
                  p.removeClient(clients[j]);
               } else if (!clients[j].getServers().contains(p)) {
                  p.removeClient(clients[j]);
               }
            }
            if (p instanceof ILinkPresentation) {
               ILinkPresentation lp = (ILinkPresentation) p;
               // For a link with invalid references, a missing source or target is set to the
               // first presentation of the type of connection 0 or 1 of its association role.
               if (!lp.isValidPReference()) {
                  if (lp.getSourcePresentation() == null) {
                     UClassifier role = ((UAssociationRole) lp.getModel())
                           .getConnection(0).getType();
                     if (!role.getPresentations().isEmpty()) {
                        lp.setSourcePresentation((IUPresentation) role
                              .getPresentations().get(0));
                     }
                  }
                  if (lp.getTargetPresentation() == null) {
                     UClassifier role = ((UAssociationRole) lp.getModel())
                           .getConnection(1).getType();
                     if (!role.getPresentations().isEmpty()) {
                        lp.setTargetPresentation((IUPresentation) role
                              .getPresentations().get(0));
                     }
                  }
               }
            } else if (p instanceof INoteAnchorPresentation) {
               INoteAnchorPresentation alp = (INoteAnchorPresentation) p;
               INotePresentation np = (INotePresentation) alp
                     .getNotePresentation();
               // A note anchor without a note presentation or without a target is removed from the
               // store; otherwise the comment and the annotated element are linked both ways,
               // unless the element is outside the store.
               if (np == null) {
                  doc.removeEntity(alp);
               } else {
                  UComment comment = (UComment) np.getModel();
                  if (alp.getTargetPresentation() == null) {
                     doc.removeEntity(alp);
                  } else {
                     UModelElement element = alp.getAnnotatedElement();
                     if (!doc.containsEntity(element)) {
                        continue;
                     }
                     if (!element.getAnnotatedElementInv().contains(
                           comment)) {
                        element.addAnnotatedElementInv(comment);
                     }
                     if (!comment.getAnnotatedElement().contains(element)) {
                        comment.addAnnotatedElement(element);
                     }
                  }
               }
            } else if (p instanceof IMMTopicPresentation) {
               // ルートノードの位置修正
               IMMTopicPresentation mmp = (IMMTopicPresentation) p;
               // A root topic's position is reset to "center" when it is set to anything else; a
               // null position is left as it is.
               if (mmp.isRoot()) {
                  String pos = mmp.getPosition();
                  if (pos != null && !pos.equals("center")) {
                     EntityStore.markChanged(mmp);
                     mmp.setPosition("center");
                  }
               }
            } else if (p instanceof CombinedFragmentPresentation) {
               CombinedFragmentPresentation cfp = (CombinedFragmentPresentation) p;
               List einvs = cfp.getAllSubElements();
               List err_stack = new ArrayList();
               // Bad sub-elements are gathered first and detached in a second loop so the list
               // from getAllSubElements is not changed while being iterated; a sub-element is bad
               // when it is outside the store or names another container.
               for (Iterator iter = einvs.iterator(); iter.hasNext();) {
                  IJomtPresentation subel = (IJomtPresentation) iter.next();
                  if (subel.getContainer() != cfp || !doc.containsEntity(subel)) {
                     err_stack.add(subel);
                     continue;
                  }
               }
               for (Iterator iter = err_stack.iterator(); iter.hasNext();) {
                  IJomtPresentation subel = (IJomtPresentation) iter.next();
                  cfp.removeSubElement(subel);
                  subel.setContainer(null);
               }
            }
         } else if (obj instanceof UDiagram) {
            UDiagram diagram = (UDiagram) obj;
            IUPresentation[] p = (IUPresentation[]) diagram.getPresentations().toArray(
                  new IUPresentation[0]);
            // Presentations missing from the store are dropped from the diagram directly; those
            // whose model left the store go through a SimpleDiagram wrapper.
            for (int j = 0, k = p.length; j < k; j++) {
               if (!doc.containsEntity(p[j])) {
                  diagram.removePresentation(p[j]);
               } else if (p[j].getModel() != null
                     && !doc.containsEntity(p[j].getModel())) {
                  SimpleDiagram simple = new SimpleDiagram(doc, diagram);
                  simple.removePresentation(p[j]);
               }
            }
            List removes = new ArrayList();
            // For a mind map, removes gathers floating topics that are not among the diagram's
            // presentations and topics isOrphanTopic reports.
            if (obj instanceof UMindMapDiagram) {
               UMindMapDiagram mmd = (UMindMapDiagram) obj;
               List invs = mmd.getPresentations();
               List invs2 = mmd.getFloatingTopics();
               // floating topics that are not among the diagram's presentations
               if (!invs.containsAll(invs2)) {
                  List err_stacks = new ArrayList();
                  for (IMMTopicPresentation topic : (List<IMMTopicPresentation>) invs2) {
                     if (!invs.contains(topic)) {
                        removes.add(topic);
                     }
                  }
               }
               for (UPresentation pr : (List<UPresentation>) invs) {
                  if (pr instanceof IMMTopicPresentation) {
                     IMMTopicPresentation emmp = (IMMTopicPresentation) pr;
                     if (isOrphanTopic(emmp, mmd)) {
                        removes.add(emmp);
                     }
                  }
               }
               // topics whose topmost parent is removed go as well
               List removeByParent = new ArrayList();
               // A topic whose last entry in getAllParents is already in removes joins it.
               // Example: floating topic F on the right side at (0, 0) is an orphan, so topic T
               // whose parent list ends with F is removed with it.
               for (UPresentation pr : (List<UPresentation>) invs) {
                  if (pr instanceof IMMTopicPresentation) {
                     IMMTopicPresentation emmp = (IMMTopicPresentation) pr;
                     List parentsOfTopic = emmp.getAllParents();
                     if (parentsOfTopic.size() > 0
                           && removes
                                 .contains((IMMTopicPresentation) parentsOfTopic.get(parentsOfTopic
                                       .size() - 1))) {
                        removeByParent.add(emmp);
                     }
                  }
               }
               removes.addAll(removeByParent);
               EntityStore.markChanged(mmd);
               // For each topic to remove, its edge is taken out of the diagram and store; a topic
               // without an edge is instead taken off the floating list. The topic itself is then
               // removed from the diagram and the store.
               for (IMMTopicPresentation remove : (List<IMMTopicPresentation>) removes) {
                  if (remove == null) {
                     mmd.removePresentation(remove);
                     mmd.removeFloatingTopic(remove);
                     continue;
                  }
                  IMMEdgePresentation edge = remove.getEdge();
                  if (edge != null) {
                     mmd.removePresentation(edge);
                     doc.removeEntity(edge);
                  } else {
                     mmd.removeFloatingTopic(remove);
                  }
                  mmd.removePresentation(remove);
                  doc.removeEntity(remove);
               }
            }
         }
         else if (obj instanceof UInstance) {
            UInstance instance = (UInstance) obj;
            // Classifiers missing from the store are detached from the instance; attribute checks
            // then use the first classifier in the list.
            List classifiers = instance.getAllClassifiers();
            Object[] classArray = classifiers.toArray();
            for (int j = 0, k = classArray.length; j < k; j++) {
               UClassifier classifier = (UClassifier) classArray[j];
               if (!doc.containsEntity(classifier)) {
                  instance.removeClassifier(classifier);
               }
            }
            SimpleInstance simple = (SimpleInstance) SimpleUmlUtil
                  .getSimpleUml(instance);
            List attitubes = classifiers.isEmpty() ? null : simple
                  .getAllAttributes((UClassifier) classifiers.get(0));
            // A slot is invalid when it is outside the store, belongs to another instance, or its
            // attribute is not among the allowed attributes; when the classifier list is empty,
            // attitubes is null and every slot counts as invalid.
            List invalidSlots = (List) instance.getAllSlots().stream()
                  .filter(slot -> slot instanceof UAttributeLink)
                  .map(slot -> (UAttributeLink) slot)
                  .filter(link -> !doc.containsEntity(link)
                        || link.getInstance() != instance
                        || attitubes == null
                        || !attitubes.contains(link.getAttribute()))
                  .collect(Collectors.toList());
            for (Iterator iter = invalidSlots.iterator(); iter.hasNext();) {
               UAttributeLink slot = (UAttributeLink) iter.next();
               simple.removeSlot(slot);
            }
         }
         else if (obj instanceof UAttributeLink) {
            UAttributeLink link = (UAttributeLink) obj;
            UInstance instance = link.getInstance();
            // A slot whose instance is outside the store is removed and skips the attribute check
            // through continue; a slot the instance does not list is removed but still checked.
            if (instance != null) {
               if (!doc.containsEntity(instance)) {
                  removeElement(link);
                  continue;
               } else if (!instance.getAllSlots().contains(link)) {
                  removeElement(link);
               }
            }

            UAttribute attr = link.getAttribute();
            // The same rule is applied from the attribute side: a missing attribute removes the
            // slot and continues, an attribute that does not list the slot removes it.
            if (attr != null) {
               if (!doc.containsEntity(attr)) {
                  removeElement(link);
                  continue;
               } else if (!attr.getAllAttributeLinks().contains(link)) {
                  removeElement(link);
               }
            }
         }
         else if (obj instanceof UClassifierRole) {
            UClassifierRole role = (UClassifierRole) obj;
            // A base classifier outside the store is cleared, and null or missing sender and
            // receiver messages are unlinked.
            if (role.getBase() != null && !doc.containsEntity(role.getBase())) {
               role.setBase(null);
            }
            Object[] messages = role.getSenderInvs().toArray();
            for (int j = 0, k = messages.length; j < k; j++) {
               UMessage msg = (UMessage) messages[j];
               if (msg == null || !doc.containsEntity(msg)) {
                  EntityStore.markChanged(role);
                  role.removeSenderInv(msg);
               }
            }

            Object[] mgs2 = role.getReceiverInvs().toArray();
            for (int j = 0, k = mgs2.length; j < k; j++) {
               UMessage msg = (UMessage) mgs2[j];
               if (msg == null || !doc.containsEntity(msg)) {
                  EntityStore.markChanged(role);
                  role.removeReceiverInv(msg);
               }
            }
            // covering fragments without presentations are removed, except operands
            Object[] converedBy = role.getConveredBy().toArray();
            for (int j = 0; j < converedBy.length; j++) {
               UInteractionFragment ft = (UInteractionFragment) converedBy[j];
               if (!(ft instanceof UInteractionOperand)) {
                  if (ft.getPresentations().isEmpty()) {
                     removeElement(ft);
                  }
               }
            }
         }
         else if (obj instanceof UCollaboration) {
            UCollaboration coll = (UCollaboration) obj;
            // A collaboration is deleted when its represented classifier or operation is set but
            // outside the store.
            if ((coll.getRepresentedClassifier() != null && !doc
                  .containsEntity(coll.getRepresentedClassifier()))
                  || (coll.getRepresentedOperation() != null && !doc.containsEntity(coll
                        .getRepresentedOperation()))) {
               removeElement(coll);
            }
         }
         else if (obj instanceof UInteraction) {
            UInteraction interaction = (UInteraction) obj;
            // Messages missing from the store are removed from the interaction.
            Object[] messages = interaction.getMessages().toArray();
            for (int j = 0, k = messages.length; j < k; j++) {
               UMessage msg = (UMessage) messages[j];
               if (!doc.containsEntity(msg)) {
                  interaction.removeMessage(msg);
               }
            }
         }
         else if (obj instanceof UInteractionUse) {
            UInteractionUse use = (UInteractionUse) obj;
            // Interaction uses with no presentation are deleted.
            if (use.getPresentations().isEmpty()) {
               removeElement(use);
            }
         }
         else if (obj instanceof UInteractionOperand) {
            UInteractionOperand op = (UInteractionOperand) obj;
            // An operand whose enclosing fragment is null, outside the store, or does not list it
            // is deleted and skips the guard check.
            if (op.getEnclosingFragment() == null
                  || !doc.containsEntity(op.getEnclosingFragment())
                  || !op.getEnclosingFragment().getOperands().contains(op)) {
               removeElement(op);
               continue;
            }
            // A guard outside the store is replaced through setGuard with the old guard's name
            // string.
            if (op.getGuard() != null && !doc.containsEntity(op.getGuard())) {
               SimpleInteractionOperand simple = (SimpleInteractionOperand) SimpleUmlUtil
                     .getSimpleUml(op);
               simple.setGuard(op.getGuard().getNameString());
            }
         }
         else if (obj instanceof UStateMachine) {
            if (obj instanceof UActivityGraph) {
               UActivityGraph graph = (UActivityGraph) obj;
               // Subactivity references are unified and cycles are broken before partitions are
               // deduplicated; removeCircularSubStates is repeated until it reports that nothing
               // was removed.
               unifySubStateContainers(graph);
               while (removeCircularSubStates(graph)) {
               }
               // Duplicate partitions are dropped, keeping the first occurrence. Example: [P1, P2,
               // P1] becomes [P1, P2]; the list is rebuilt only when its size changed.
               List partitions = new ArrayList();
               for (Iterator iter = graph.getPartitions().iterator(); iter
                     .hasNext();) {
                  Object partition = iter.next();

                  if (partitions.contains(partition)) {
                     continue;
                  }
                  partitions.add(partition);
               }
               if (partitions.size() != graph.getPartitions().size()) {
                  graph.removeAllPartitions();
                  for (Iterator iter = partitions.iterator(); iter.hasNext();) {
                     UPartition partition = (UPartition) iter.next();

                     graph.addPartition(partition);
                  }
               }
            }
            UStateMachine stateMachine = (UStateMachine) obj;

            SimpleStateMachine simple = (SimpleStateMachine) SimpleUmlUtil
                  .getSimpleUml(stateMachine);
            // For any state machine, submachine states recorded as referencing it but missing from
            // the store are removed from that list.
            Object[] invs = stateMachine.getSubmahinceInvs().toArray();
            for (int j = 0, k = invs.length; j < k; j++) {
               USubmachineState subMachineState = (USubmachineState) invs[j];
               if (!doc.containsEntity(subMachineState)) {
                  simple.removeSubmahinceInv(subMachineState);
               }
            }
         }
         else if (obj instanceof UUseCase) {
            UUseCase uuc = (UUseCase) obj;
            Object[] taggedArray = uuc.getTaggedValue().toArray();
            for (int j = 0, k = taggedArray.length; j < k; j++) {

               UTaggedValue taggedValue = (UTaggedValue) taggedArray[j];

               UModelElement model = taggedValue.getInvTaggedValue();
               // Each tagged value of a use case must have the use case as its owner. A value
               // still held by another owner is replaced at the same index j by a clone added to
               // the store; a value whose owner no longer holds it is simply re-owned.
               if (uuc != model) {
                  // a tagged value shared with another element is replaced by a copy
                  if (model != null && model.getTaggedValue().contains(taggedValue)) {
                     UTaggedValue newTv = (UTaggedValue) taggedValue.clone();
                     doc.addEntity(newTv);
                     uuc.removeTaggedValue(taggedValue);
                     uuc.getTaggedValue().add(j, newTv);
                     newTv.setInvTaggedValue(uuc);
                  }
                  else {
                     taggedValue.setInvTaggedValue(uuc);
                  }
               }
            }
         }
         else if (obj instanceof UTaggedValue) {
            UTaggedValue value = (UTaggedValue) obj;
            // A tagged value with no owner, or whose owner is outside the store, is taken out of
            // the store.
            if (value.getInvTaggedValue() == null
                  || !doc.containsEntity(value.getInvTaggedValue())) {
               SimpleTaggedValue simple = (SimpleTaggedValue) SimpleUmlUtil
                     .getSimpleUml(value);
               simple.removeElementFromEntityStore();
            }
         }
         else if (obj instanceof UParameter) {
            UParameter param = (UParameter) obj;
            // A parameter without a behavioral feature is deleted; otherwise it is checked against
            // its siblings for duplicates.
            UBehavioralFeature feature = param.getBehavioralFeature();
            if (feature == null) {
               removeElement(param);
            } else {
               removeDuplicateParameter(param, feature);
            }
            if (param instanceof JUParameter) {
               // A JUParameter with no multiplicity gets a new default UMultiplicity.
               if (((JUParameter) param).getMultiplicity() == null) {
                  ((JUParameter) param)
                        .setMultiplicity(new UMultiplicity());
               }
            }
         }
         else if (obj instanceof ERAttribute) {
            ERAttribute attr = (ERAttribute) obj;
            // An ER attribute that references a primary key but is not flagged as a foreign key is
            // set as one.
            if (!attr.isForeignKey()) {
               if (attr.getReferencedPrimaryKey() != null) {
                  SimpleERAttribute simple = (SimpleERAttribute) SimpleUmlUtil
                        .getSimpleUml(attr);
                  simple.setForeignKey(true);
               }
            }
         }
         else if (obj instanceof UExtend) {
            UExtend ext = (UExtend) obj;
            // Extension points missing from the store are removed from the extend's locations,
            // after the extend is marked changed.
            List eps = ext.getLocations();
            if (eps != null) {
               Object[] epArray = eps.toArray();
               for (int j = 0, k = epArray.length; j < k; j++) {
                  UExtensionPoint ep = (UExtensionPoint) epArray[j];
                  if (!doc.containsEntity(ep)) {
                     EntityStore.markChanged(ext);
                     ext.removeLocation(ep);
                  }
               }
            }
         }
         else if (obj instanceof UTemplateSignature) {
            UTemplateSignature signature = (UTemplateSignature) obj;
            UTemplateableElement template = signature.getTemplate();
            boolean error = false;
            // The signature counts as broken when any binding is outside the store or names
            // another signature.
            for (Iterator it = signature.getTemplateBindings().iterator(); it
                  .hasNext();) {
               UTemplateBinding tb = (UTemplateBinding) it.next();
               if (!doc.containsEntity(tb) || tb.getSignature() != signature) {
                  error = true;
                  break;
               }
            }
            // A broken signature is detached from its template and deleted. Otherwise, when the
            // template owns a different signature that is in the store, this one is deleted; when
            // that other signature is outside the store, the template adopts this one.
            if (error) {
               EntityStore.markChanged(signature);
               signature.setTemplate(null);
               removeElement(signature);
            } else if (template != null && template.getOwnedTemplateSignature() != signature) {
               if (doc.containsEntity(template.getOwnedTemplateSignature())) {
                  signature.setTemplate(null);
                  removeElement(signature);
               } else {
                  EntityStore.markChanged(template);
                  template.setOwnedTemplateSignature(signature);
               }
            }
         }
         // This check is outside the else-if chain, so it runs for every attribute and operation
         // that reached the end of the loop body.
         if (obj instanceof UAttribute || obj instanceof UOperation) {
            UFeature feature = (UFeature) obj;
            // A feature with no owner takes its namespace as owner when that namespace is a
            // classifier.
            if (feature.getOwner() == null
                  && feature.getNamespace() instanceof UClassifier) {
               feature.setOwner((UClassifier) feature.getNamespace());
            }
            if (obj instanceof UAttribute) {
               UAttribute attribute = (UAttribute) obj;
               // Attribute links that are outside the store or point at another attribute are
               // collected, then removed from the attribute.
               List invalidLinks = (List) attribute.getAllAttributeLinks()
                     .stream().filter(link -> link instanceof UAttributeLink)
                     .map(link -> (UAttributeLink) link)
                     .filter(link -> !doc.containsEntity(link)
                           || attribute != link.getAttribute())
                     .collect(Collectors.toList());
               invalidLinks.stream().forEach(
                     il -> attribute.removeAttributeLink((UAttributeLink) il));
            }
         }
      }

      // post-process sequence diagrams whose activators were removed
      for (Iterator iter = collaborationDiagrams.iterator(); iter.hasNext();) {
         USequenceDiagram diag = (USequenceDiagram) iter.next();
         SequenceDiagramUtil.repairMessages(diag);
      }
   }

   // diagram of the message's first presentation, or null
   private UDiagram diagramOf(UMessage msg) {
      // Returns the diagram of the first presentation, taken as a MessagePresentation, or null
      // when the message has none.
      List pres = msg.getPresentations();
      if (pres != null && !pres.isEmpty()) {
         MessagePresentation pre = (MessagePresentation) pres.get(0);
         return pre.getDiagram();
      }
      return null;
   }

   // extra roots, and floating topics left at the origin on the right side
   private boolean isOrphanTopic(IMMTopicPresentation mmp,
         UMindMapDiagram mmd) {
      // Returns false for any other topic, such as a floating topic on the left side or one placed
      // anywhere but (0, 0).
      List floatings = mmd.getFloatingTopics();
      if (mmp.isRoot()) {
         if (mmp != mmd.getRoot() && !floatings.contains(mmp)) {
            return true;
         }
      } else {
         if (floatings.contains(mmp) && mmp.isPositionRight()
               && mmp.getLocation().getX() == 0
               && mmp.getLocation().getY() == 0) {
            return true;
         }
      }
      return false;
   }

   // ERドメインの修正
   private void correctErDomain(JomtEntityStore doc, UClassifier classifier) {
      // Only classifiers whose namespace chain reaches the model are changed. Each is flagged as a
      // domain; a missing domain type takes the name of the default domain type, and an unknown
      // type name gets a data type from ERDataTypeUtil with optional length and precision.
      if (isInModel(classifier)) {
         SimpleClassifier simpleClassifier = (SimpleClassifier) SimpleUmlUtil
               .getSimpleUml(classifier);
         simpleClassifier.setIsDomain(true);
         String typeName = simpleClassifier.getERDomainType();
         UClassifier domainClassifier = ModelUtil
               .getDefaultDomainType();
         if (typeName == null) {
            simpleClassifier.setERDomainType(domainClassifier.getNameString());
         } else if (ModelUtil.findDataType(typeName) == null) {
            SimpleClassifier document = (SimpleClassifier) SimpleUmlUtil
                  .getSimpleUml(ERDataTypeUtil.getDataType(doc, ModelUtil
                        .getDataTypeOwner(), typeName));
            document.setERDataTypeLength(ERUtilities.OPTIONAL);
            document.setERDataTypePrcision(ERUtilities.OPTIONAL);
         }
      }
   }

   /**
    * Walks from the classifier itself up through its namespaces and returns true when it meets the
    * model, false when the chain ends at null.
    */
   private boolean isInModel(UClassifier classifier) {
      UModel model = ModelUtil.getModel();
      UNamespace ns = classifier;
      while (ns != null) {
         if (ns == model) {
            return true;
         }
         ns = ns.getNamespace();
      }
      return false;
   }

   private void correctHiddenDependency(UDependency dependency) {
      // Dependencies reported as hidden are deleted when they have no presentation, except the
      // special ones ModelConditions identifies.
      if (SimpleDependency.isHideDependency(dependency)) {
         if (ModelConditions.isSpecialDependency(dependency))
            return;
         if (dependency.getPresentations().isEmpty()) {
            removeElement(dependency);
         }
      }

   }

   /**
    * Follows parent graphs upward; visited stops the walk if it enters a cycle that does not
    * contain this graph. When the walk comes back to this graph, its active subactivity references
    * are removed and true is returned. Example: A's parent is B and B's parent is A, so starting
    * from A the walk meets B, then A, and A's references are removed.
    */
   private boolean removeCircularSubStates(UActivityGraph graph) {
      Set visited = new HashSet();
      for (UActivityGraph parent = parentGraph(graph); parent != null && visited.add(parent); parent = parentGraph(parent)) {
         if (parent == graph) {
            SimpleActivityGraph simpleGraph = (SimpleActivityGraph) SimpleUmlUtil
                  .getSimpleUml(graph);
            Object[] subs = subactivityStates(graph);
            for (int i = 0; i < subs.length; i++) {
               simpleGraph.removeSubmahinceInv((USubmachineState) subs[i]);
            }
            return true;
         }
      }

      return false;
   }

   /**
    * The parent is the activity graph of the diagram that shows the first active subactivity
    * state, read through that state's first presentation.
    */
   private UActivityGraph parentGraph(UActivityGraph graph) {
      Object[] subs = subactivityStates(graph);
      if (subs.length > 0) {
         IUPresentation p = (IUPresentation) ((USubactivityState) subs[0])
               .getPresentations().get(0);
         UActivityDiagram diagram = (UActivityDiagram) p.getDiagram();
         return diagram.getActivityGraph();
      }

      return null;
   }

   /**
    * Keeps the container of the first subactivity state that has one and drops the other states
    * from the graph's inverse list. A null container does not count as chosen, so the next state's
    * container becomes the reference.
    */
   private void unifySubStateContainers(UActivityGraph graph) {
      Object[] subs = subactivityStates(graph);

      UCompositeState container = null;
      for (int i = 0; i < subs.length; i++) {
         USubactivityState sub = (USubactivityState) subs[i];
         if (container == null) {
            container = sub.getContainer();
         } else if (container != sub.getContainer()) {
            SimpleActivityGraph simpleGraph = (SimpleActivityGraph) SimpleUmlUtil
                  .getSimpleUml(graph);
            simpleGraph.removeSubmahinceInv(sub);
         }
      }
   }

   /**
    * Returns a snapshot array of the graph's inverse submachine states that are active subactivity
    * states, so callers can change the list while walking the array.
    */
   private Object[] subactivityStates(UActivityGraph graph) {
      List subs = new ArrayList();
      Iterator it = graph.getSubmahinceInvs().iterator();
      while (it.hasNext()) {
         Object obj = it.next();
         if ((obj instanceof USubactivityState)
               && ModelConditions
                     .isActiveSubactivity((UModelElement) obj)) {
            subs.add(obj);
         }
      }
      return subs.toArray();
   }

   // 参照先を補完します。
   private void repairReferences(UModelElement element, Map allElements,
         EntityStore doc) {
      // モデルエレメントがUML::Dependency の場合
      if (element instanceof UDependency) {
         UDependency dp = (UDependency) element;
         // Only a dependency with exactly one client or exactly one supplier is re-pointed, and
         // the replacement also gets the dependency in its own client or supplier list.
         if (dp.getClient().size() == 1) {
            UModelElement client = (UModelElement) dp.getClient().get(0);
            if (client != null && !doc.containsEntity(client)) {
               if (allElements.get(client.getId()) instanceof UModelElement) {
                  UModelElement fixedClient = (UModelElement) allElements
                        .get(client.getId());
                  dp.removeClient(client);
                  dp.addClient(fixedClient);
                  if (!fixedClient.getClientDependencys().contains(dp)) {
                     fixedClient.addClientDependency(dp);
                  }
               }
            }
         }

         if (dp.getSupplier().size() == 1) {
            UModelElement supplier = (UModelElement) dp.getSupplier().get(0);
            if (supplier != null && !doc.containsEntity(supplier)) {
               if (allElements.get(supplier.getId()) instanceof UModelElement) {
                  UModelElement fixedSupplier = (UModelElement) allElements
                        .get(supplier.getId());
                  dp.removeSupplier(supplier);
                  dp.addSupplier(fixedSupplier);
                  if (!fixedSupplier.getSupplierDependencys().contains(dp)) {
                     fixedSupplier.addSupplierDependency(dp);
                  }
               }
            }
         }
      }
      // モデルエレメントがUML::Message の場合
      else if (element instanceof UMessage) {
         UMessage msg = (UMessage) element;

         // Successors that are null or outside the store are unlinked. A replacement found by id
         // becomes a successor, and its predecessors are reset to just this message. Example: m1
         // names successor m2' outside the store; m2 with the same id becomes m1's successor and
         // m1 becomes m2's only predecessor.
         Object[] messages = msg.getSuccessors().toArray();
         for (int i = 0, k = messages.length; i < k; i++) {
            UMessage oneMsg = (UMessage) messages[i];
            if (oneMsg == null || !doc.containsEntity(oneMsg)) {
               EntityStore.markChanged(msg);
               msg.removeSuccessor(oneMsg);

               if (oneMsg != null
                     && allElements.get(oneMsg.getId()) instanceof UMessage) {
                  UMessage fixedMsg = (UMessage) allElements.get(oneMsg.getId());
                  msg.addSuccessor(fixedMsg);

                  fixedMsg.removeAllPredecessors();
                  fixedMsg.addPredecessor(msg);
               }
            }
         }

         // The same repair is applied to predecessors, with the replacement's successors reset to
         // just this message.
         messages = msg.getPredecessors().toArray();
         for (int i = 0, k = messages.length; i < k; i++) {
            UMessage oneMsg = (UMessage) messages[i];
            if (oneMsg == null || !doc.containsEntity(oneMsg)) {
               EntityStore.markChanged(msg);
               msg.removePredecessor(oneMsg);
               if (oneMsg != null
                     && allElements.get(oneMsg.getId()) instanceof UMessage) {
                  UMessage fixedMsg = (UMessage) allElements.get(oneMsg.getId());
                  msg.addPredecessor(fixedMsg);

                  fixedMsg.removeAllSuccessors();
                  fixedMsg.addSuccessor(msg);
               }
            }
         }
      }
   }

   // 複数のパラメータのうち,同じパラメータを削除
   private void removeDuplicateParameter(UParameter param,
         UBehavioralFeature feature) {
      // Scans the feature's parameters and removes param when another, non-equal parameter has the
      // same kind and name; the break stops the scan after the removal.
      for (Iterator iter = feature.getParameters().iterator(); iter.hasNext();) {
         UParameter other = (UParameter) iter.next();
         // 別のパラメータで種類と名前が一致するものが既に存在する場合、削除する
         if (!other.equals(param) && (other.getKind().equals(param.getKind()))
               && (other.getNameString().equals(param.getNameString()))) {
            removeElement(param);
            break;
         }
      }
   }

   /**
    * クライアントまたはサプライヤーが不正な依存関係の、エンドポイントを復元します。 エンドポイントが存在している場合は何もしません。
    *
    * @param dependency
    *           対象となる依存関係
    */
   private void restoreEndpoints(UDependency dependency) {
      // 依存を構成する要素のうち1つを持っていない (DependencyPresentationから取得)
      if (dependency.getClient().isEmpty()) {
         // 有効なPresentationがない場合
         if (dependency.getPresentations().isEmpty()
               || dependency.getPresentations().get(0) == null) {
            return;
         }
         // DependencyPresentationからクライアントを設定
         if (dependency.getPresentations().get(0) instanceof IDependencyPresentation) {
            IDependencyPresentation dp = (IDependencyPresentation) dependency
                  .getPresentations().get(0);
            if (dp.getServerNum() == 2) {
               SimpleDependency sd = (SimpleDependency) SimpleUmlUtil
                     .getSimpleUml(dependency);
               if (sd.getSupplier() != dp.getServer(0).getModel()) {
                  sd.setClient(dp.getServer(0).getModel());
               } else {
                  sd.setClient(dp.getServer(1).getModel());
               }
            }
         }
      }
      // 依存を構成する要素のうち1つを持っていない (DependencyPresentationから取得)
      if (dependency.getSupplier().isEmpty()) {
         // 有効なPresentationがない場合
         if (dependency.getPresentations().isEmpty()
               || dependency.getPresentations().get(0) == null) {
            return;
         }
         // DependencyPresentationからサプライヤーを設定
         if (dependency.getPresentations().get(0) instanceof IDependencyPresentation) {
            IDependencyPresentation dp = (IDependencyPresentation) dependency
                  .getPresentations().get(0);
            if (dp.getServerNum() == 2) {
               SimpleDependency sd = (SimpleDependency) SimpleUmlUtil
                     .getSimpleUml(dependency);
               if (sd.getClient() != dp.getServer(0).getModel()) {
                  sd.setSupplier(dp.getServer(0).getModel());
               } else {
                  sd.setSupplier(dp.getServer(1).getModel());
               }
            }
         }
      }
   }

   // drops dependencies that no longer reference this element or have lost their other end
   private void removeDanglingDependencies(UModelElement me) {
      // A client dependency is kept only if it still lists this element as client and has a
      // supplier; entries are collected first and then removed in one removeAll call on the list
      // the element returned.
      List clientdepens = me.getClientDependencys();
      if (clientdepens != null && clientdepens.size() > 0) {
         List toRemove = new ArrayList();
         for (Iterator it = clientdepens.iterator(); it.hasNext();) {
            UDependency dep = (UDependency) it.next();
            if (dep.getClient().contains(me) && !dep.getSupplier().isEmpty()) {
               continue;
            }
            // 所持していないので削除
            toRemove.add(dep);
         }
         clientdepens.removeAll(toRemove);
      }

      // A supplier dependency is kept only if it still lists this element as supplier and has a
      // client.
      List supplierdepens = me.getSupplierDependencys();
      if (supplierdepens != null && supplierdepens.size() > 0) {
         List toRemove = new ArrayList();
         for (Iterator it = supplierdepens.iterator(); it.hasNext();) {
            UDependency dep = (UDependency) it.next();
            if (dep.getSupplier().contains(me) && !dep.getClient().isEmpty()) {
               continue;
            }
            // 所持していないので削除
            toRemove.add(dep);
         }
         supplierdepens.removeAll(toRemove);
      }

   }

   private boolean isStoreValid(JomtEntityStore store) {
      return true;
   }

   private boolean isTransitionValid(JomtEntityStore store, UTransition transition) {
      // Source and target must both be in the store, and a transition that is not internal must
      // have at least one presentation.
      if (!store.containsEntity(transition.getSource())
            || !store.containsEntity(transition.getTarget())) {
         return false;
      }
      // 内部遷移でない遷移はPresentationが必要
      if (transition.getInternalTransitionInv() == null) {
         List presentations = transition.getPresentations();
         if (presentations == null || presentations.isEmpty()) {
            return false;
         }
      }
      return true;
   }

   private boolean inCollaboration(UMessage message) {
      // True only when the message's interaction context is drawn on a collaboration diagram; a
      // missing interaction or context gives false.
      if (message.getInteraction() == null
            || message.getInteraction().getContext() == null) {
         return false;
      }
      return message.getInteraction().getContext().getDiagram() instanceof UCollaborationDiagram;
   }

   private void ensureWellFormedRepeatedly(UModelElement element) {
      // Each failed check tries one rename and then retries, so up to 100 renames are made; it
      // stops early when the element is well-formed or no clash can be found.
      for (int i = 0; i < 100; i++) {
         try {
            element.ensureWellFormed();
            return;
         } catch (UMLSemanticsException ex) {
            if (!resolveNameClash(element)) {
               // Cannot resolve.
               return;
            }
         }
      }
      // Reached the limit. Give up.
   }

   private boolean resolveNameClash(UModelElement element) {
      if (!(element instanceof UNamespace)) {
         return false;
      }
      UNamespace namespace = (UNamespace) element;
      // Compares each pair of owned elements once, i before j, and reads the list size on every
      // pass. On the first pair whose names clash, the later element gets "_0" appended and true
      // is returned. Example: children "A" and "A" become "A" and "A_0"; if "A_0" clashes as well,
      // a later attempt makes it "A_0_0".
      for (int i = 0; i < namespace.getOwnedElementOwnerships().size(); i++) {
         UElementOwnership eo0 = (UElementOwnership) namespace
               .getOwnedElementOwnerships().get(i);
         UModelElement me0 = eo0.getOwnedElement();
         if (me0 == null) {
            continue;
         }
         for (int j = i + 1; j < namespace.getOwnedElementOwnerships().size(); j++) {
            UElementOwnership eo1 = (UElementOwnership) namespace
                  .getOwnedElementOwnerships().get(j);
            UModelElement me1 = eo1.getOwnedElement();
            if (me1 == null) {
               continue;
            }
            try {
               me0.ensureName(me1);
            } catch (UMLSemanticsException exCheck) {
               me1.setNameString(me1.getNameString() + "_0");
               return true;
            }
         }
      }
      return false;
   }
}
