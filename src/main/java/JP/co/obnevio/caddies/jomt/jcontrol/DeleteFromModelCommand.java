/*
 * Deletes the selected or supplied model elements from the current entity store. execute() first
 * settles the target set, rejects read-only elements, narrows a compartment deletion to one
 * attribute, method, parameter, enumeration literal or qualifier, and asks for confirmation.
 * Inside one transaction it then hands presentations to DeleteFromDgmCommand and removes each
 * element with type-specific handling for ER elements, domain classifiers, data-flow nodes and
 * sequence or collaboration messages. After that it repairs the affected diagrams and note
 * anchors, closes editors left without a model, unlocks the store, and commits or aborts. The
 * fields targetElements, diagram and source must be set before execute(), and clearState() resets
 * them so the command can be reused.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.LockDatabase;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationContainer;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jmodel.SequenceDiagramUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.LockHelper;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PresentationPane;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaborationDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubmachineState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTimingDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CoordinateConverter;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * Subclasses can change the outcome through the protected hooks onBeforeRemove, onCollectBranch,
 * onCollectFinal, removeUml and defaultElements. In this class those hooks either do nothing or do
 * the plain removal. Results are reported through isTransactionFailed() and hasError(), not
 * through exceptions.
 */
public class DeleteFromModelCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory.getLogger(DeleteFromModelCommand.class);
    protected IUPresentation[] selectedPresentations = null;
    /**
     * Holds the working set of elements to delete. execute() adds to it, removes from it and
     * finally replaces it with only the model elements it actually processed. removeDiagramIds()
     * reads that replaced set after the commit.
     */
    Set targetElements = null;
    /**
     * Supplies the diagram context for removeFromStore. When it is null, that method does nothing.
     * When it is a timing diagram, message and lifeline cleanup is skipped. It is also the diagram
     * whose indexes or partitions are repaired after the deletion.
     */
    private UDiagram diagram;
    /**
     * Identifies where the delete was invoked. It is compared with fixed names such as
     * "DeleteFromSearchPanel" and "DeleteFromThumbnail". It is also parsed for a compartment key
     * followed by an index, for example "method1".
     */
    protected String source = null;

    /** 関連要素を含めて削除するかどうか */
    private boolean includeRelated = false;

    /** DFDモードかどうか */
    private boolean dataFlowMode = false;

    /** 削除前確認を行うかどうか */
    private boolean confirmBeforeDelete = !ErrorReporter.isSilentMode();

    /**
     * Set only when a BadTransactionException is caught. Other failures set errorOccurred instead.
     */
    private boolean transactionFailed = false;

    /**
     * Set when any other exception escapes the transaction block, including one that was rethrown
     * after an abort.
     */
    private boolean errorOccurred = false;

    /**
     * The argument goes into source and not into the inherited argument field, so
     * defaultElements() and the source comparisons see it.
     */
    @Override
    public void setArgument(String s) {
        source = s;
    }

    /**
     * Only the per-invocation inputs are reset here. includeRelated, dataFlowMode,
     * confirmBeforeDelete and the two result flags keep their values between runs.
     */
    public void clearState() {
        selectedPresentations = null;
        targetElements = null;
        diagram = null;
        argument = null;
        source = null;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * Copies the elements into a new HashSet, so execute() can add and remove items without
     * touching the caller's collection. Duplicate elements collapse into one entry.
     */
    public void setTargetElements(Collection elements) {
        targetElements = new HashSet(elements);
    }

    /**
     * Any failure is caught here and reported through ErrorReporter, never propagated to the
     * caller. Exceptions from the confirmation or preparation steps also end up in the outer
     * catch, because those steps run outside the inner transaction try.
     */
    @Override
    public void execute() {
        try {
            // Without a current store there is nothing to delete from, so the command returns
            // without reporting anything.
            EntityStore entitystore = AppContext.projectManager.getCurrentStore();
            if (entitystore == null)
                return;

            // Collects note anchor presentations. After the elements are gone, their comments are
            // detached and the anchors are removed from their diagrams.
            Set related = new HashSet();
            List submachines = new ArrayList();
            List taggedValues = new ArrayList();

            // Selection-driven run: the targets, the note anchors for source, and the submachine
            // states all come from the selection manager. The submachine list is filled only on
            // this path, so clearSubmachines() does nothing when targets were supplied explicitly.
            if (targetElements == null) {
                targetElements = defaultElements();
                related.addAll(AppContext.selectionManager.getNoteAnchors(source));
                submachines = AppContext.selectionManager.getSubmachineStates();
            }
            // Explicit targets get note anchors only when includeRelated is set. On the selection
            // path the same anchors may be added twice, which the set absorbs.
            if (includeRelated) {
                related.addAll(AppContext.selectionManager.getNoteAnchors(source));
            }


            // An explicitly set diagram takes precedence. Otherwise the diagram shown in the
            // current view is used, and it may be null.
            if (diagram == null)
                diagram = currentDiagram();
            // The partition levels and span sums are captured before anything is deleted, because
            // realignPartitions() needs the layout as it was before the removal. Both levels stay
            // -1 and both sums stay 0 for a diagram that is not an activity diagram.
            int iMax = -1; // セルの最大レベル
            int jMax = -1; // セルの最大層数

            double allSpanSumX = 0; // 全てのセルの横方向Span値の合計
            double allSpanSumY = 0; // 全てのセルの縦方向Span値の合計

            if (diagram instanceof UActivityDiagram) {
                iMax = ((UActivityDiagram)diagram).getVerticalMaxLevel();
                jMax = ((UActivityDiagram)diagram).getHorizontalMaxLevel();
                allSpanSumX = PartitionUtil.getAllSpanSum((UActivityDiagram)diagram, false); // 横方向Span値の合計を取得
                allSpanSumY = PartitionUtil.getAllSpanSum((UActivityDiagram)diagram, true); // 縦方向Span値の合計を取得
            }

            // The check runs before any change. A single read-only element, or a port whose owner
            // is read-only, cancels the whole deletion, and nothing is removed.
            for (Object o : targetElements) {
                if (o instanceof UModelElement
                        && isReadOnlyElement((UModelElement)o)) {
                    ErrorReporter.showError("app", "read_only_error.message");
                    return;
                }
            }

            // Compartment deletion: a source naming an attribute, method, parameter, enumeration
            // literal or qualifier replaces the selected owner with that one feature. Only the
            // first element returned by the set's iterator is examined.
            if (source != null && !source.equals("DeleteFromSearchPanel")) {
                Iterator targetIt = targetElements.iterator();
                if (targetIt.hasNext()) {

                    UModelElement element = (UModelElement) targetIt.next();
                    // The association class branch is tested before the classifier and association
                    // branches, so an association class gets its own handling, including the
                    // qualifier lookup.
                    if (element instanceof UAssociationClass) {
                        UAssociationClass uac = (UAssociationClass)element;
                        // The owner itself is taken out of the targets. If no key in source yields
                        // an index, the owner is not deleted, and the target set may end up
                        // without it.
                        targetElements.remove(uac);

                        //AssociationClassのattributeを削除する場合
                        int indAttr = parseSuffixIndex(source, "attribute");
                        if (indAttr != -1) {
                            List attributes = uac.getStructuralFeatures();
                            targetElements.add(attributes.get(indAttr));
                        }

                        //AssociationClassのmethodを削除する場合
                        int indMeth = parseSuffixIndex(source, "method");
                        if (indMeth != -1) {
                            List methods = uac.getBehavioralFeatures();
                            targetElements.add(methods.get(indMeth));
                        }

                        //AssociationClassのparameterを削除する場合
                        int indParam = parseSuffixIndex(source, "parameter");
                        if (indParam != -1) {
                            // Template parameters come from the owned template signature, so the
                            // index counts only the parameters of that signature.
                            List parameters = uac.getOwnedTemplateSignature().getOwnedParameters();
                            targetElements.add(parameters.get(indParam));
                        }

                        //AssociationClassのqualifierを削除する場合
                        DiagramView currentView = AppContext.applicationContext.getCurrentDiagramView();
                        Point pSelect = getMousePoint();
                        CoordinateConverter converter = currentView
                                .getCoordinateConverter();
                        double convertedX = converter.toModelX(pSelect.x);
                        double convertedY = converter.toModelY(pSelect.y);

                        // If several association presentations exist, the loop keeps the last one
                        // in the list.
                        List targetPres = uac.getPresentations();
                        IAssociationPresentation associationPresentation = null;
                        for (int i = 0; i < targetPres.size(); i++) {
                            if (targetPres.get(i) instanceof IAssociationPresentation)
                                associationPresentation = (IAssociationPresentation)targetPres
                                        .get(i);
                        }

                        Pnt2d[] points = associationPresentation.getOuterPoints();
                        UAssociationEnd assocEnd = JomtUtilities
                                .getAssociationEnd(
                                uac,
                                new Pnt2d(convertedX,
                                convertedY), points);

                        int indQualifier = parseSuffixIndex(source, "qualifier");
                        if (indQualifier != -1) {
                            List qualifier = assocEnd.getQualifiers();
                            targetElements.add(qualifier.get(indQualifier));
                        }
                    } else if (element instanceof UClassifier) {
                        UClassifier classifier = (UClassifier)element;
                        targetElements.remove(classifier);
                        // Attributes and enumeration literals are read through the
                        // SimpleClassifier wrapper, while methods and template parameters are read
                        // from the classifier directly.
                        SimpleClassifier suml = (SimpleClassifier)SimpleUmlUtil.getSimpleUml(classifier);

                        //Classifierのattributeを削除する場合
                        int indAttr = parseSuffixIndex(source, "attribute");
                        if (indAttr != -1) {
                            List attributes = suml.getAttributes();
                            targetElements.add(attributes.get(indAttr));
                        }

                        //Classifierのenumerationliteralを削除する場合
                        int indEnumL = parseSuffixIndex(source, "enumeration_literal");
                        if (indEnumL != -1) {
                            List enumerationLiterals = suml.getEnumerationLiterals();
                            targetElements.add(enumerationLiterals.get(indEnumL));
                        }

                        //Classifierのmethodを削除する場合
                        int indMeth = parseSuffixIndex(source, "method");
                        if (indMeth != -1) {
                            List methods = classifier.getBehavioralFeatures();
                            targetElements.add(methods.get(indMeth));
                        }

                        //Classifierのparameterを削除する場合
                        int indParam = parseSuffixIndex(source, "parameter");
                        if (indParam != -1) {
                            List parameters = classifier.getOwnedTemplateSignature().getOwnedParameters();
                            targetElements.add(parameters.get(indParam));
                        }
                    } else if (element instanceof UAssociationEnd) {
                        UAssociationEnd assocEnd = (UAssociationEnd)element;
                        // For an association end, only a qualifier index is honoured. Without one,
                        // the end is dropped from the targets and nothing replaces it.
                        targetElements.remove(assocEnd);

                        //AssociationEndのqualifierを削除する場合
                        int indQualifier = parseSuffixIndex(source, "qualifier");
                        if (indQualifier != -1) {
                            List qualifier = assocEnd.getQualifiers();
                            targetElements.add(qualifier.get(indQualifier));
                        }
                    } else if (element instanceof UAssociation) {
                        UAssociation assoc = (UAssociation)element;
                        // The association's first presentation is taken as the line used for
                        // hit-testing the clicked end.
                        IAssociationPresentation associationPresentation = (IAssociationPresentation)assoc
                                .getPresentations().get(0);
                        targetElements.remove(assoc);

                        DiagramView currentView = AppContext.applicationContext.getCurrentDiagramView();
                        Point pSelect = getMousePoint();
                        CoordinateConverter converter = currentView
                                .getCoordinateConverter();
                        double convertedX = converter.toModelX(pSelect.x);
                        double convertedY = converter.toModelY(pSelect.y);

                        Pnt2d[] points = associationPresentation.getOuterPoints();
                        // When the line has no outer points, all its points are used instead, so
                        // getAssociationEnd still gets a path to test against.
                        if (points == null) {
                            points = associationPresentation.getAllPoints();
                        }
                        UAssociationEnd assocEnd = JomtUtilities.getAssociationEnd(assoc,
                                new Pnt2d(convertedX, convertedY), points);

                        //Associationのqualifierを削除する場合
                        int indQualifier = parseSuffixIndex(source, "qualifier");
                        if (indQualifier != -1) {
                            List qualifier = assocEnd.getQualifiers();
                            targetElements.add(qualifier.get(indQualifier));
                        }
                    }
                }
            }

            // checkConfirmations() returns the first non-zero dialog answer. Any such answer
            // cancels the command with status 2 before the store is touched.
            if (confirmBeforeDelete) {
                if (checkConfirmations(targetElements) != 0) {
                    setStatus(2);
                    return;
                }
            }

            // Collects the note anchors attached to the features being deleted. A foreign-key ER
            // attribute is skipped entirely: the continue also bypasses the foreign-key collection
            // below it.
            for (Object o : targetElements) {
                if (o instanceof UFeature) {
                    if (o instanceof ERAttribute) {
                        ERAttribute attr = (ERAttribute)o;
                        if (attr.isForeignKey()){
                            continue;
                        }
                    }

                    related.addAll(collectNoteAnchors((UFeature)o));
                }
                // For any target, the foreign keys that depend on it, found recursively, also lose
                // their note anchors. An ER entity, for example, contributes the keys that
                // reference its primary keys.
                for (Iterator itr
                        = collectForeignKeys(o).iterator(); itr.hasNext();) {
                    ERAttribute fk = (ERAttribute) itr.next();
                    related.addAll(collectNoteAnchors(fk));
                }
            }

            // Presentations in the target set are split off for DeleteFromDgmCommand. diagram is
            // reassigned to each presentation's diagram, so with several presentations the last
            // one iterated wins.
            Set presbuf = new HashSet();
            for (Object o : targetElements) {
                if (o instanceof IUPresentation) {
                    presbuf.add(o);
                    diagram = ((IUPresentation)o).getDiagram();
                }
            }
            targetElements.removeAll(presbuf);

            try {
                if (useTransaction) {
                    entitystore.beginTransaction();
                }
                // The diagram command runs with its own transaction turned off, so removing
                // symbols and removing elements commit or abort together.
                if(presbuf.size() != 0) {
                    DeleteFromDgmCommand dfc = new DeleteFromDgmCommand();
                    dfc.setPresentations((IUPresentation[])presbuf
                            .toArray(new UPresentation[presbuf.size()]));
                    dfc.setDiagram(diagram);
                    dfc.setUseTransaction(false);
                    executeCommand(dfc);
                }
                // The entity store is registered with SimpleUmlUtil before any getSimpleUml
                // wrapper is created below.
                SimpleUmlUtil.setEntityStore(entitystore);
                Set filteredElements = new HashSet();
                Set anchors = new HashSet();
                // collectWithFragments() adds the interaction fragments whose covered lifelines
                // are all being deleted. The result is what gets checked, notified and removed.
                Collection description = collectWithFragments(targetElements);

                //Check
                UElement[] removing = toElementArray(description);
                DeleteChecker.getInstance().check(removing);
                EntityEditNotifier.getInstance().preDeleteEntities(removing);

                // First pass over the expanded set. Only model elements that pass the filters
                // below are removed from the store here and then kept for the main removal loop.
                for (Object o : description) {
                    // Attribute links are left out of both this pass and the later removal loop.
                    if (o instanceof UAttributeLink) {
                        continue;
                    }
                    else if ((o instanceof UPartition)
                            && (((UPartition)o).getSuperPartition() == null)) {
                        continue;
                    } else if (o instanceof UUninterpreted) {
                        UUninterpreted uuninterpreted = (UUninterpreted)o;
                        // An uninterpreted value is not removed. Instead, the element whose
                        // definition it is gets an empty definition, and the value itself is
                        // dropped from the target set.
                        if (uuninterpreted.getDefinitionInv() != null) {
                            SimpleModelElement suml
                                    = new SimpleModelElement(entitystore, uuninterpreted.getDefinitionInv());
                            suml.setDefinition("");
                        }
                        continue;
                    } else if (o instanceof UModelElement) {
                        UModelElement element
                                = (UModelElement) o;
                        UModelElement root
                                = ModelUtil.getModel(entitystore);
                        // The model root returned for the store is never deleted, even when it is
                        // selected.
                        if (element.equals(root)) {
                            continue;
                        }
                        // removeFromStore() performs the diagram-specific unlinking, for example
                        // of messages and activations, before the generic removal in the next
                        // loop.
                        removeFromStore(entitystore, element);
                        // The hook receives every element that passes the filters, together with a
                        // shared set. onCollectFinal() is given the same set after all removals.
                        onCollectBranch(element, anchors);
                        filteredElements.add(o);
                    }
                    // A tagged value is collected for cleanTaggedValues() in addition to whatever
                    // the branch above did with it.
                    if (o instanceof UTaggedValue) {
                        taggedValues.add(o);
                    }
                }


                // From here on, the target set holds only the model elements that passed the
                // filters. Fragments added by collectWithFragments() are included, while skipped
                // items such as the model root are not.
                targetElements = filteredElements;
                // The affected diagrams are collected before removal, while the elements still
                // have presentations. The contains check keeps each diagram once.
                List relatedDiagrams = new ArrayList();
                for (Object o : targetElements) {
                    for (Object o1
                            : ((UModelElement)o).getPresentations()) {
                        if (((IUPresentation) o1).getDiagram() != null
                                && !relatedDiagrams.contains(((IUPresentation) o1).getDiagram())) {
                            relatedDiagrams.add(((IUPresentation) o1).getDiagram());
                        }
                    }
                }

                //Model Element を Store から削除

                removeConnectors(targetElements);

                // Shared across the loop so that the foreign-key warning appears at most once per
                // run, however many attributes trigger it.
                boolean msgShown = false;
                for (Iterator<UModelElement> iter = targetElements.iterator();
                        iter.hasNext();) {
                    UModelElement o = iter.next();
                    // The hook runs for every remaining element, including state machines, which
                    // are then skipped.
                    onBeforeRemove(o);

                    // State machines are not removed by this loop.
                    if (o instanceof UStateMachine){
                        continue;
                    } else if (o instanceof UProperty) {
                        // Deleting an association end removes the whole association it belongs to.
                        if (o instanceof UAssociationEnd) {
                            removeAssociationOf((UAssociationEnd)o);
                        } else if (o instanceof ERAttribute) {
                            ERAttribute attribute = (ERAttribute) o;


                            // The warning is shown at most once per run. A foreign-key attribute never
                            // reaches a remove call here. Only a non-key attribute is removed, and
                            // its identified links are reset first.
                            if (!SimpleERAttribute.getIdentifiedInv(attribute).isEmpty()) {
                                if (!msgShown) {
                                    ErrorReporter.showWarning("er", "forbid_er_fk_delete.message");
                                    msgShown = true;
                                }
                            } else if (attribute.isForeignKey()) {
                                // 参照元主キーも一緒に削除されていない場合
                                if (!msgShown && !targetElements.contains(attribute.getReferencedPrimaryKey())) {
                                    // The warning uses the same flag as the branch above, so two
                                    // different foreign-key situations still produce a single
                                    // message.
                                    ErrorReporter.showWarning("er", "forbid_er_fk_delete.message");
                                    msgShown = true;
                                }
                            } else {
                                // Identified-attribute links are reset with 0 before the
                                // attribute's own removal.
                                SimpleERAttribute.resetIdentifiedAttribute(attribute, 0);
                                SimpleUmlUtil.getSimpleUml(o).remove();
                            }

                            // The style-map sub-item id is cleared for every ER attribute reaching
                            // this branch, including the ones that were warned about and not
                            // removed.
                            StyleSupport.clearSubItemIdInStyleMap(attribute);
                        } else {

                            SimpleUmlUtil.getSimpleUml(o).remove();
                            StyleSupport.clearSubItemIdInStyleMap(o);
                        }
                    } else if (o instanceof ERRelationship) {
                        new SimpleERRelationship(
                                entitystore, (ERRelationship) o).remove();
                    } else if (o instanceof ERSubtypeRelationship) {
                        new SimpleERSubtypeRelationship(entitystore,
                                (ERSubtypeRelationship) o)
                                .remove();
                    } else if (o instanceof EREntity) {
                        // Primary keys that have no identified attribute are reset before the
                        // entity is removed.
                        EREntity erEntity = (EREntity) o;
                        Object[] attributes
                                = erEntity.getPrimaryKeys().toArray();
                        for (int i = 0; i < attributes.length; i++) {
                            ERAttribute attr = (ERAttribute) attributes[i];
                            if (null == attr.getIdentifiedAttribute()){
                                SimpleERAttribute.resetIdentifiedAttribute(attr,
                                        0);
                            }
                        }
                        new SimpleEREntity(entitystore, erEntity).remove();
                    } else if ((o instanceof UClassifier) && ModelKindUtil.isDomain((UClassifier) o)) {
                        UClassifier classifier = (UClassifier) o;
                        SimpleClassifier suml
                                = (SimpleClassifier) SimpleUmlUtil
                                .getSimpleUml(classifier);
                        Object[] types
                                = classifier.getTypeInv().toArray();
                        for (int i = 0; i < types.length; i++) {
                            if (types[i] instanceof ERAttribute) {
                                SimpleERAttribute suml1
                                        = (SimpleERAttribute) SimpleUmlUtil
                                        .getSimpleUml(
                                                (ERAttribute) types[i]);
                                suml1.setType(ERUtilities.getERDataType(suml.getERDomainType()));
                            }
                        }
                        suml.remove();
                    } else {
                        // Generic branch. In data-flow mode, a data store or external entity loses
                        // its kind tag first, and its diagram is remembered so the remaining nodes
                        // of that kind can be refreshed.
                        boolean containsDataStore = false;
                        boolean containsExternalEntity = false;
                        UDiagram df = null;
                        if ((dataFlowMode)
                                && o instanceof UObjectFlowState
                                && ModelKindUtil.isDataStore((UObjectFlowState) o)) {

                            SimpleModelElement ss = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(o);
                            ss.removeTaggedValue("jude.dfd.kind.datastore");
                            containsDataStore = true;
                            // The diagram is taken from the node's first presentation.
                            df = ((IUPresentation) ((UObjectFlowState) o).getPresentations().get(0))
                                    .getDiagram();
                        } else if ((dataFlowMode)
                                && o instanceof UObjectFlowState
                                && ModelKindUtil.isExternalEntity((UObjectFlowState) o)) {

                            SimpleModelElement ss = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(o);
                            ss.removeTaggedValue("jude.dfd.kind.external_entity");
                            containsExternalEntity = true;
                            df = ((IUPresentation) ((UObjectFlowState) o).getPresentations().get(0))
                                    .getDiagram();
                        }
                        SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(o);
                        // A SimpleModel marked as the ER domain model is never removed, even
                        // though onBeforeRemove already ran for it.
                        if(isERDomainModel2(simpleUml)){
                            continue;
                        }
                        // Goes through the overridable removeUml hook, which by default only calls
                        // remove() on the wrapper.
                        removeUml(simpleUml, o);
                        StyleSupport.clearSubItemIdInStyleMap(o);

                        // Once the data store is gone, the remaining data stores on the same
                        // diagram are updated, since their display can depend on the other stores.
                        if(containsDataStore == true){
                            // 残っているデータストアの表示を更新
                            for(Object obj : df.getPresentations()) {
                                UPresentation pres = (UPresentation)obj;
                                UModelElement uml = pres.getModel();
                                if((uml instanceof UObjectFlowState) && ModelKindUtil.isDataStore((UObjectFlowState)uml)) {
                                    pres.update(null, null);
                                }
                            }
                        }

                        if(containsExternalEntity == true){
                            // 残っている外部エンティティの表示を更新
                            for(Object obj : df.getPresentations()) {
                                UPresentation pres = (UPresentation)obj;
                                UModelElement uml = pres.getModel();
                                if((uml instanceof UObjectFlowState) && ModelKindUtil.isExternalEntity((UObjectFlowState)uml)) {
                                    pres.update(null, null);
                                }
                            }
                        }
                    }
                }

                // Each affected diagram that still has presentations gets correctPresentations().
                // A diagram left empty is skipped.
                if (!relatedDiagrams.isEmpty()) {
                    Iterator itd = relatedDiagrams.iterator();
                    while (itd.hasNext()) {
                        UDiagram element = (UDiagram) itd.next();
                        if ((element.getPresentations() == null)
                                || (element.getPresentations().size() == 0)) {
                            continue;
                        }
                        SimpleDiagram sd = new SimpleDiagram(entitystore,
                                element);
                        sd.correctPresentations();
                    }
                }

                // Post-deletion renumbering runs only if the working diagram itself was not
                // deleted. The repair depends on the diagram type: sequence indexes, collaboration
                // message indexes, timing units, or partition layout.
                if (diagram != null && entitystore.contains(diagram)) {
                    if (diagram instanceof USequenceDiagram) {
                        SequenceDiagramUtil.updateIndexes(
                                (USequenceDiagram) diagram);
                    } else if (diagram instanceof UCollaborationDiagram) {
                        UCollaborationDiagram cdiagram
                                                = (UCollaborationDiagram) diagram;

                        SimpleCollaborationDiagram scd
                                = new SimpleCollaborationDiagram(entitystore, cdiagram);
                        scd.setAllMessageIndex();
                    } else if (diagram instanceof UTimingDiagram) {
                        UTimingDiagram tDiagram = (UTimingDiagram)diagram;
                        SimpleTimingDiagram std = new SimpleTimingDiagram(
                                entitystore, tDiagram);
                        std.setAllTimeUnitIndex();
                    } else if (diagram instanceof UActivityDiagram) {
                        UActivityDiagram activityDiagram = (UActivityDiagram) diagram;

                        // パーティションの再整列
                        realignPartitions(activityDiagram, iMax, jMax, allSpanSumX, allSpanSumY);
                    }
                }

                // For each collected anchor, the note's comment is unlinked from the annotated
                // element, and the anchor is removed from its diagram if it is still on one.
                // Anchors without an annotated element or without a note are skipped.
                Iterator anchor = related.iterator();
                while (anchor.hasNext()) {
                    INoteAnchorPresentation pres
                            = (INoteAnchorPresentation) anchor.next();

                    IUPresentation anchore = pres.getNotePresentation();
                    if (pres.getAnnotatedElement() == null) {
                        continue;
                    }

                    if (anchore == null) {
                        continue;
                    }
                    UComment comment = (UComment) anchore.getModel();

                    SimpleModelElement sme
                            = (SimpleModelElement) SimpleUmlUtil
                            .getSimpleUml(pres.getAnnotatedElement());
                    sme.removeAnnotatedElementInv(comment);
                    if (pres.getDiagram() != null) {
                        new SimpleDiagram(entitystore, pres.getDiagram()).removePresentation(pres);
                        pres.setAnnotatedElement(null);
                    }
                }

                // Clears the submachine reference of each submachine state collected from the
                // selection.
                clearSubmachines(submachines);

                cleanTaggedValues(taggedValues);

                // Runs after every element has been removed, using the set filled by
                // onCollectBranch().
                onCollectFinal(anchors);

                // Editors that show a diagram without a parent, and presentation panes whose
                // presentation left the store, are closed after the model changes.
                updateDiagramsAfterRemoval();

                //Model Elementのロックの解除
                unlockStore(entitystore);


                // A transaction that changed nothing is aborted rather than committed, so a run
                // with no effect leaves no empty transaction behind.
                if (useTransaction) {
                    if (entitystore.isModified()) {
                        entitystore.commitTransaction();
                    } else {
                        entitystore.abortTransaction();
                    }
                }
                // Runs after the commit and reads the filtered target set, so only diagrams and
                // use cases that were actually processed lose their registry ids.
                removeDiagramIds();
            } catch (BadTransactionException ex) {
                logger.error("error has occurred.", ex);
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    entitystore.abortTransaction();
                }
                transactionFailed = true;
            } catch (Exception ex) {
                if (useTransaction) {
                    entitystore.abortTransaction();
                }
                throw ex;
            }
        } catch (Exception e) {
            logger.error("error has occurred.", e);
            ErrorReporter.showException(e);
            errorOccurred = true;
        }
    }

    /**
     * 参照している外部キーのERAttributeを再帰的に収集する.
     *
     * @return ERAttributeの集合
     */
    private Collection collectForeignKeys(Object o) {
        // Direct dependents depend on the type of o: an attribute gives its referencing foreign
        // keys, a subtype relationship its subtype keys, a relationship its keys, and an entity
        // the foreign keys of each of its primary keys. Any other object gives an empty set.
        Collection foreignKeys = new HashSet();
        if (o instanceof ERAttribute) {
            ERAttribute attribute = (ERAttribute) o;
            foreignKeys.addAll(attribute.getReferencedForeignKeys());
        } else if (o instanceof ERSubtypeRelationship) {
            ERSubtypeRelationship subtypeRel = (ERSubtypeRelationship) o;
            foreignKeys.addAll(subtypeRel.getSubTypeFKs());
        } else if (o instanceof ERRelationship) {
            ERRelationship rel = (ERRelationship) o;
            foreignKeys.addAll(rel.getFKs());
        } else if (o instanceof EREntity) {
            EREntity entity = (EREntity) o;
            Iterator it = entity.getPrimaryKeys().iterator();
            while (it.hasNext()) {
                foreignKeys.addAll(collectForeignKeys(it.next()));
            }
        }
        // 再帰的に収集
        ERAttribute[] fks = (ERAttribute[]) foreignKeys
                .toArray(new ERAttribute[0]);
        for (int i = 0; i < fks.length; i++) {
            foreignKeys.addAll(collectForeignKeys(fks[i]));
        }
        return foreignKeys;
    }

    /**
     * return UFeature 関連アノテーションアンカー
     */
    private Set collectNoteAnchors(UFeature uFeature) {
        // The comments annotating the feature are copied into a set first, so the anchor scan
        // works on a distinct list.
        Iterator it = uFeature.getAnnotatedElementInv()
                .iterator();
        Set comments = new HashSet();
        while (it.hasNext()) {
            comments.add(it.next());
        }
        Set resEends = new HashSet();
        it = comments.iterator();
        while (it.hasNext()) {
            UComment comment
                    = (UComment) it.next();
            // Each comment's first presentation is treated as its note, and only the anchors
            // pointing at this exact feature are kept. Anchors from the same note to other
            // elements stay untouched.
            List noteAnchor = ((INotePresentation)
                    comment.getPresentations().get(0)).getClients();
            for (Iterator ntanc = noteAnchor.iterator(); ntanc.hasNext();) {
                INoteAnchorPresentation pres
                        = (INoteAnchorPresentation) ntanc.next();
                if (pres.getAnnotatedElement() == uFeature) {
                    resEends.add(pres);
                }
            }
        }
        return resEends;
    }

    /**
     * Convert the modelelement to the UElement array
     */
    private UElement[] toElementArray(Collection modelelements) {
        // Anything that is not a UElement is dropped, and duplicates are merged, before the array
        // is built for DeleteChecker and the notifier.
        Collection uelements = new HashSet();
        Iterator it = modelelements.iterator();
        while (it.hasNext()) {
            Object uelm = it.next();
            if (uelm instanceof UElement) {
                uelements.add(uelm);
            }
        }
        return (UElement[]) uelements.toArray(new UElement[0]);
    }

    /**
     * 単一のModelElementを削除
     *
     * @param value object to be removed
     */
    protected void removeUml(SimpleUml suml, UModelElement value) {
        suml.remove();
    }

    /**
     * Removes the association that owns the end, which takes the other ends with it. If no wrapper
     * exists, nothing is removed.
     */
    protected void removeAssociationOf(UAssociationEnd assocEnd) {
        UAssociation assoc = assocEnd.getAssociation();
        SimpleUml suml = SimpleUmlUtil.getSimpleUml(assoc);
        if (suml != null) {
            suml.remove();
        }
    }

    /**
     * Hook run once per target immediately before it is removed or skipped. It does nothing here.
     */
    protected void onBeforeRemove(UModelElement uel) {
    }

    /**
     * 読み取り専用要素か否かを判定する. 自身がreadonlyの場合と、
     * 親要素にreadonlyを持つポートかを判定します。
     *
     * @param umodelElement UModelElementインスタンス
     */
    protected boolean isReadOnlyElement(UModelElement umodelElement) {
        if (umodelElement.isReadOnly()) {
            return true;
        }
        // A port counts as read-only when its owning classifier is read-only, even if the port's
        // own flag is not set.
        if (umodelElement instanceof UPort) {
            UClassifier owner = ((UPort) umodelElement).getOwner();
            if (owner != null && owner.isReadOnly()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a SimpleModel wrapper whose model is the ER domain model. Every other wrapper
     * type gives false.
     */
    protected boolean isERDomainModel2(SimpleUml suml){
        return (suml instanceof SimpleModel) && ((SimpleModel)suml).isERDomainModel();
    }

    /**
     * Removes each collected tagged value. The element carrying it is read before remove() is
     * called.
     */
    private void cleanTaggedValues(List taggedValues) {

        Iterator tagIter = taggedValues.iterator();
        while (tagIter.hasNext()) {
            UTaggedValue tv = (UTaggedValue) tagIter.next();
            SimpleTaggedValue suml = (SimpleTaggedValue) SimpleUmlUtil
                    .getSimpleUml(tv);

            UModelElement target = tv.getInvTaggedValue();
            suml.remove();
            if (target != null) {
                if (target instanceof UClassifier) {
                    // Starting from a classifier that carried the tag, the loop follows two levels
                    // of type references. For example, classifier X is used as the type of
                    // classifier Y, and Y as the type of instance Z; if Z is a data store, all of
                    // Z's presentations are updated.
                    List classifiers = ((UClassifier) target).getTypeInv();
                    for (int i = 0; i < classifiers.size(); i++) {
                        UClassifier cf = (UClassifier) classifiers.get(i);
                        List classList = cf.getTypeInv();
                        for (int j = 0; j < classList.size(); j++) {
                            UModelElement instance = (UModelElement) classList
                                    .get(j);
                            if (ModelKindUtil.isDataStore(instance)) {
                                List pres = instance.getPresentations();
                                for (int k = 0; k < pres.size(); k++) {
                                    ((IUPresentation) pres.get(k)).update(null,
                                            null);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 to proceed, otherwise the first non-zero dialog result. The two domain-class
     * questions are always asked when they apply. The question about affecting other elements is
     * asked only when the confirm-modifying-elements preference is on.
     */
    private int checkConfirmations(Set targetElements) {
        if (hasDomainClassifier(targetElements)) {
            int result = ErrorReporter.showConfirmDialog("app", "delete_domain_confirm.message");
            if (result != 0) {
                return result;
            }
        }
        if (hasTypedClassifier(targetElements)) {
            int result = ErrorReporter.showConfirmDialog("app", "reset_type_to_domain_type_confirm.message");
            if (result != 0) {
                return result;
            }
        }

        if (!AppContext.preferences.getBoolean("basic.confirm_modifying_elements_on_diagram")) {
            return 0;
        }

        if (hasReadOnlyDependents(targetElements)) {
            int result = ErrorReporter.showConfirmDialog("app", "confirm_before_model_modification.message");
            if (result != 0) {
                return result;
            }
        }

        return 0;
    }

    /**
     * ドメインクラスを含んでいるか否かを判定.
     *
     * @param elements Set of UModelElements.
     * @return 判定結果
     */
    private boolean hasDomainClassifier(Set elements) {
        Iterator it = elements.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if ((o instanceof UClassifier) && ModelKindUtil.isDomain((UClassifier) o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 型として参照されているドメインクラスを含んでいるか否かを判定.
     *
     * @param elements Set of UModelElements.
     * @return 判定結果
     */
    private boolean hasTypedClassifier(Set elements) {
        Iterator it = elements.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if ((o instanceof UClassifier) && ModelKindUtil.isDomain((UClassifier) o)) {
                List appliedTo = ((UClassifier) o).getTypeInv();
                if ((appliedTo != null) && !appliedTo.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An interaction fragment joins the deletion only if every lifeline it covers is also a
     * target. For example, with roles A and B as targets, a fragment covering A and B is added,
     * but one covering A and C is not. The input set itself is not modified.
     */
    private Collection collectWithFragments(Set elements) {
        Collection cascade = new HashSet();
        Iterator itr = elements.iterator();
        while (itr.hasNext()) {
            Object o = itr.next();
            if (o instanceof UClassifierRole) {
                UClassifierRole classifierRole = (UClassifierRole) o;
                List fragments = classifierRole.getConveredBy();
                Iterator itr2 = fragments.iterator();
                while (itr2.hasNext()) {
                    UInteractionFragment fragment
                            = (UInteractionFragment) itr2.next();
                    List coveredList = fragment.getCovereds();
                    if (elements.containsAll(coveredList)) {
                        cascade.add(fragment);
                    }
                }
            }
        }
        cascade.addAll(elements);
        return cascade;
    }

    /**
     * Before ports are deleted, each connector attached to a port symbol is reconnected to the
     * symbol that owns the port. This happens only when that owner's model is a connectable
     * element. Each re-route runs as a nested ModRelationPntsCommand inside the current
     * transaction.
     */
    private void removeConnectors(Collection modelElements) {
        Iterator it = modelElements.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof UPort) {
                UPort port = (UPort) obj;
                Iterator IPIterator = port.getPresentations().iterator();
                while (IPIterator.hasNext()) {
                    IPortPresentation portPres
                            = (IPortPresentation) IPIterator.next();
                    IJomtPresentation owner
                            = (IJomtPresentation) portPres.getServer(0);
                    if (owner == null) {
                        continue;
                    }
                    if (owner.getModel() instanceof UConnectableElement) {
                        Object[] clients = portPres.getClients().toArray();
                        for (int i = 0; i < clients.length; i++) {
                            if (clients[i] instanceof IConnectorPresentation) {
                                IConnectorPresentation iAPPres
                                        = (IConnectorPresentation) clients[i];
                                ModRelationPntsCommand cmd = new ModRelationPntsCommand();
                                cmd.setRelationPresentation(iAPPres);
                                // The connector end that pointed at the port symbol is the one
                                // moved. A connector touching the port at neither end gets a
                                // command with no new end set.
                                if (iAPPres.getSourcePresentation() == portPres) {
                                    cmd.setNewSourcePresentation(owner);
                                } else if (iAPPres.getTargetPresentation()
                                        == portPres) {
                                    cmd.setNewTargetPresentation(owner);
                                }
                                cmd.setUseTransaction(false);
                                executeCommand(cmd);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the submachine link of each state is cleared. The states themselves stay in the model.
     */
    private void clearSubmachines(List submachines) {
        Iterator itr = submachines.iterator();
        while (itr.hasNext()) {
            USubmachineState submachine = (USubmachineState) itr.next();
            SimpleSubmachineState suml
                    = (SimpleSubmachineState) SimpleUmlUtil.getSimpleUml(
                            submachine);
            suml.setSubmachine(null);
        }
    }

    /**
     * 対象要素に図またはユースケースが含まれている場合に、
     * IDのリストからそれらに関連付いたものを削除する.
     */
    private void removeDiagramIds() {
        if (AppContext.applicationContext != null) {
            List diagramIds = AppContext.applicationContext.getIdRegistry().getDiagramIds();
            List usecaseIds = AppContext.applicationContext.getIdRegistry().getUseCaseIds();
            Iterator itr = targetElements.iterator();
            while (itr.hasNext()) {
                Object object = itr.next();
                if (!(object instanceof UDiagram)
                        && !(object instanceof UUseCase)) {
                    continue;
                }
                UElement element = (UElement) object;
                // The loop walks backwards, so removing an index does not shift entries that have
                // not been visited yet. Any registry id that begins with the element's id is
                // removed.
                for (int i = diagramIds.size() - 1; i >= 0; i--) {
                    String id = (String) diagramIds.get(i);
                    if (id.startsWith(element.getId())) {
                        AppContext.applicationContext.getIdRegistry().removeDiagramId(i);
                    }
                }
                for (int i = usecaseIds.size() - 1; i >= 0; i--) {
                    String id = (String) usecaseIds.get(i);
                    if (id.startsWith(element.getId())) {
                        AppContext.applicationContext.getIdRegistry().removeUseCaseId(i);
                    }
                }
            }
        }
    }

    /**
     * Hook given every element that passes the first-pass filters, along with a set that is
     * collected across the run. It does nothing here.
     */
    protected void onCollectBranch(UModelElement value, Set anchors) {

    }

    /**
     * Hook run once after all removals, with the set built by onCollectBranch(). It does nothing
     * here.
     */
    protected void onCollectFinal(Set anchors) {
    }

    /**
     * Default target source for a selection-driven run. The selection manager resolves the targets
     * for source.
     */
    protected Set defaultElements() {
        return AppContext.selectionManager.getTargetElements(source);
    }

    /**
     * Decides whether the deletion would also change elements or diagrams outside what is being
     * deleted; true triggers the confirmation dialog. Namespaces are first expanded with all their
     * nested elements and diagrams, then with related instances, roles, classifier-in-state types,
     * parameters and qualifiers. Each element is then tested, and the first failing test ends the
     * check.
     */
    protected boolean hasReadOnlyDependents(Set targetElements) {
        Set expandedTargets = new HashSet(targetElements);
        for (Object o : targetElements) {
            if (o instanceof UNamespace) {
                SimpleNamespace ns = (SimpleNamespace) SimpleUmlUtil.getSimpleUml((UNamespace) o);
                expandedTargets.addAll(ns.getAllSubOwnedElements(new ArrayList<UModelElement>()));
                expandedTargets.addAll(ns.getDiagrams(true)); // includeSub
            }
        }
        Set relatedElements = expandWithRelated(expandedTargets);
        // Collects the elements whose references would be removed together with the targets'
        // inheritance, template bindings, generalizations and supplier dependencies.
        List<UModelElement> relations = SimpleClassifier.getModelsWithReferenceRemovedByInheritanceRemoval(relatedElements);
        relations.addAll(SimpleClassifier.getModelsWithReferenceRemovedByInheritanceRemoval(getTemplateRelated(relatedElements)));

        List deletedInstanceParts = new ArrayList();
        // Presentations of instances owning affected attribute links, and of messages of affected
        // actions, are gathered once. They are appended to every element's presentation list
        // below.
        for (UModelElement e : relations) {
            if(e instanceof UAttributeLink) {
                //属性を接続しているinstanceのpresentationを追加
                deletedInstanceParts.addAll(JomtUtilities.cast(UPresentation.class, ((UAttributeLink)e).getInstance().getPresentations()));
            }else if(e instanceof UAction) {
                //アクションのメッセージのpresentationを追加
                deletedInstanceParts.addAll(
                        JomtUtilities.cast(UPresentation.class, ((UAction)e).getMessage().getPresentations()));
            }
        }

        for (Object object : relatedElements) {
            if (!(object instanceof UModelElement)) {
                continue;
            }
            // Domain classifiers are skipped here, because checkConfirmations() asks about them
            // with their own dialogs.
            if ((object instanceof UClassifier) && ModelKindUtil.isDomain((UClassifier) object)) {
                continue;
            }

            UModelElement element = (UModelElement) object;
            // A classifier affects outside elements when anything that uses it is not also being
            // deleted. That includes classifiers referencing it, bases, elements typed by it,
            // bound classifiers, and classifiers referring to it as a template.
            if (element instanceof UClassifier && !(element instanceof UClassifierInState)) {
                UClassifier classifier = (UClassifier) element;
                if (!relatedElements.containsAll(classifier.getClassifierInv())
                        || !relatedElements.containsAll(classifier.getBaseInv())
                        || !relatedElements.containsAll(classifier.getTypeInv())
                        || !relatedElements.containsAll(SimpleClassifier.getBoundClassifiers(classifier))
                        || !relatedElements.containsAll(SimpleClassifier.collectTemplateInvClassfiers(classifier))) {
                    return true;
                }
                List<UAssociationEnd> associationEnds = classifier.getAssociationEnds();

                for (UAssociationEnd end : associationEnds) {
                    UAssociationEnd oppositeEnd = SimpleAssociationEnd.getOppositeAssociationEnd(end);

                    // An association end is fine if at least one of the end, its opposite, the
                    // association, or the opposite type is in the set. An association between
                    // class A and a kept class B still passes when the association itself is being
                    // deleted.
                    List<UModelElement> relatedModels = new ArrayList<UModelElement>(Arrays.asList(new UModelElement[]{end, oppositeEnd, end.getAssociation(), oppositeEnd.getType()}));
                    boolean isColrTargetFormAllElm = relatedModels.stream().anyMatch(e -> relatedElements.contains(e));
                    if (! isColrTargetFormAllElm) return true;

                    // Each diagram that shows the end must itself be deleted. Otherwise a diagram
                    // outside the deletion would change.
                    for (IUPresentation assocEndPrst : (List<IUPresentation>) end.getPresentations()) {
                        if (!relatedElements.contains(assocEndPrst.getDiagram())){
                            return true;
                        }
                    }
                }
            }

            // A template parameter requires every element bound to its signature to be deleted
            // too.
            if(element instanceof UTemplateParameter) {
                List<UModelElement> params = new ArrayList<>();
                List<UTemplateBinding> bindings = ((UTemplateParameter)element).getSignatrue().getTemplateBindings();
                for (UTemplateBinding b : bindings) {
                    params.add(b.getBoundElement());
                }
                if(!relatedElements.containsAll(params)) return true;
            }

            List<UPresentation> presentations = getRelatedPresentations(element);

            presentations.addAll(deletedInstanceParts);

            if (presentations == null || presentations.isEmpty()) {
                continue;
            }
            boolean containsOnlyElement, containsAllDiagram;
            // These are the element's related presentations excluding its own symbols, used where
            // only the side effects on other symbols matter.
            List<UPresentation> appendedPresentations = presentations.stream()
                    .filter(e -> e.getModel() != element)
                    .collect(Collectors.toList());

            // When deleting from the model store, the thumbnail or a diagram-deletion action, the
            // test is whether every diagram showing any of these presentations is itself being
            // deleted.
            if (AppContext.selectionManager.isStoreMode()
                    || "DeleteFromThumbnail".equals(source)
                    || "DeleteDiagramFromEditorTab".equals(source)
                    || "DeleteDiagramFromDgm".equals(source)) {
                if (!containsAllDiagrams(relatedElements, presentations)) {
                    return true;
                }
                continue;
            }
            // From the search panel, elements that can own diagrams are judged by all their
            // presentations. Other elements are judged only by the presentations of related
            // elements.
            if (source != null && source.equals("DeleteFromSearchPanel")) {
                if (isDiagramOwner(element)) {
                    containsAllDiagram = containsAllDiagrams(relatedElements, presentations);
                    if (!containsAllDiagram) return true;
                }
                else {
                    containsAllDiagram = containsAllDiagrams(relatedElements, appendedPresentations);
                    if (!containsAllDiagram) return true;
                }
                continue;
            }


            // Otherwise the check is made against the open editor. When the current editor is a
            // diagram view that is not the current diagram view, the answer for this element is
            // returned immediately and the remaining elements are not examined.
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            EditableElement presentation = AppContext.applicationContext.getCurrentEditor();
            if (view == null && presentation instanceof DiagramView) {
                UDiagram emptyDiagram = ((DiagramView) presentation).getDiagram();
                containsAllDiagram = emptyDiagram.getPresentations().containsAll(presentations);
                return !containsAllDiagram;
            }
            else if (view == null) {
                // With no diagram editor at all, any presentation counts as an outside effect.
                return !presentations.isEmpty();
            }
            // エディタで開かれている図の場合
            else {
                UDiagram diagram = view.getDiagram();
                List visibles = Arrays.asList(view.getPresentations());

                // For instances and classifier roles, only the other symbols need to be visible in
                // the current view.
                if ((element instanceof UInstance) || (element instanceof UClassifierRole)) {
                    containsOnlyElement = visibles.containsAll(appendedPresentations);
                    if (!containsOnlyElement) return true;
                }
                else if (diagram instanceof UInteractionDiagram || diagram instanceof UStateChartDiagram) {
                    return false;
                } else if (element instanceof UAssociationClass) {
                    return hasUnremovedPresentations(visibles, presentations);
                } else {
                    containsOnlyElement = visibles.containsAll(presentations);
                    if (!containsOnlyElement) return true;
                }
            }

        }
        return false;
    }

    /**
     * Expansion is a single level: items found here are not expanded again. Iteration runs over
     * the source set while a copy is being filled.
     */
    private Set expandWithRelated(Set src) {
        Set targets = new HashSet(src);
        Iterator itr = src.iterator();

        while (itr.hasNext()) {
            Object obj = itr.next();
            targets.addAll(getInstancesOf(obj));
            targets.addAll(getCollaborationRoles(obj));
            Collection objectFlowClassifiers = getObjectFlowClassifiers(obj);
            targets.addAll(objectFlowClassifiers);
            targets.addAll(getOperationParameters(obj));
            targets.addAll(getQualifiers(obj));
        }
        return targets;
    }

    /**
     * Combines the element's related presentations with those of models it refers to. Entries that
     * are not UPresentation are dropped.
     */
    protected List getRelatedPresentations(UModelElement element) {
        List<Object> allRelatedPresentations = new ArrayList<>();
        allRelatedPresentations.addAll(PresentationUtil.getAllRelatedPresentations(element));
        allRelatedPresentations.addAll(PresentationUtil.getAllRefferredModelPresentations(element));
        return allRelatedPresentations.stream()
                .filter(e -> (e instanceof UPresentation))
                .map(e -> (UPresentation) e)
                .collect(Collectors.toList());
    }

    /**
     * Presentations without a diagram are ignored, so an empty or diagram-less list counts as
     * fully contained and gives true.
     */
    private boolean containsAllDiagrams(Set element, List presentations) {
        Set relatedDiagrams = new HashSet();
        Iterator it = presentations.iterator();
        while (it.hasNext()) {
            IUPresentation prs = (IUPresentation) it.next();
            UDiagram diagram = prs.getDiagram();
            if (diagram == null) {
                continue;
            }
            relatedDiagrams.add(diagram);
        }
        return element.containsAll(relatedDiagrams);
    }

    /**
     * Only UParameter entries are kept. Anything other than an operation gives an empty set.
     */
    private Set getOperationParameters(Object o) {
        Set set = new HashSet();
        if (!(o instanceof UOperation)) {
            return set;
        }

        Iterator itr = ((UOperation) o).getParameters().iterator();
        while (itr.hasNext()) {
            Object obj = itr.next();
            if (!(obj instanceof UParameter)) {
                continue;
            }

            set.add((UParameter) obj);
        }

        return set;
    }

    /**
     * A diagram contributes the models of its direct presentations. Any other element contributes
     * the models nested, at any depth, inside its container presentations. Only models that are
     * UInstance are returned.
     */
    private Set getInstancesOf(Object o) {
        Collection<IUPresentation> set = new HashSet<>();
        if (!(o instanceof UModelElement)) {
            return new HashSet();
        }
        List presentations = ((UModelElement)o).getPresentations();

        if (o instanceof UDiagram) {
            set.addAll(JomtUtilities.cast(IUPresentation.class, presentations));
        } else {
            List prsList = JomtUtilities.cast(PresentationContainer.class,
                    presentations);
            Iterator itr = prsList.iterator();
            while (itr.hasNext()) {
                PresentationContainer prs = (PresentationContainer) itr.next();
                collectSubPresentations(prs, set);
            }
        }

        return set.stream()
                .map(IUPresentation::getModel)
                .filter(UInstance.class::isInstance)
                .map(UInstance.class::cast)
                .collect(Collectors.toSet());
    }

    /**
     * For classifiers only, this gathers their template bindings, generalizations and supplier
     * dependencies, for the inheritance-removal lookup.
     */
    private Set getTemplateRelated(Set src) {
        Set targets = new HashSet();
        Iterator itr = src.iterator();
        while (itr.hasNext()) {
            Object obj = itr.next();
            if (obj instanceof UClassifier) {
                UClassifier classifier = (UClassifier) obj;
                targets.addAll(classifier.getTemplateBinding());
                targets.addAll(classifier.getGeneralizations());
                targets.addAll(classifier.getSupplierDependencys());
            }
        }
        return targets;
    }


    /**
     * Gathers the qualifiers on both ends of every relevant association. A classifier uses its own
     * ends, an association its connections, and an end itself. Ends without an opposite contribute
     * only their own qualifiers.
     */
    private Set getQualifiers(Object o) {
        List endsList = null;
        if(o instanceof UClassifier) {
            endsList = ((UClassifier)o).getAssociationEnds();
        }else if(o instanceof UAssociation) {
            endsList = ((UAssociation)o).getConnections();
        }else if(o instanceof UAssociationEnd) {
            UAssociationEnd ends = (UAssociationEnd)o;
            endsList = List.of(ends);
        }else {
            return Set.of();
        }


        Set ret = new HashSet();
        for(Object p : endsList) {
            if(p instanceof UAssociationEnd) {
                UAssociationEnd end = (UAssociationEnd)p;
                ret.addAll(end.getQualifiers());
                UAssociationEnd opEnd = SimpleAssociationEnd.getOppositeAssociationEnd(end);
                if(opEnd == null)
                    continue;
                ret.addAll(opEnd.getQualifiers());
            }
        }
        return ret;
    }

    /**
     * Adds every sub-element presentation, then descends into the sub-elements that are themselves
     * containers, depth first, all into the same accumulator.
     */
    private void collectSubPresentations(PresentationContainer prs, Collection accumulator) {
        List elmPres = JomtUtilities.cast(IUPresentation.class, prs.getAllSubElements());
        accumulator.addAll(elmPres);
        List prsList = JomtUtilities.cast(PresentationContainer.class,
                elmPres);
        Iterator itr = prsList.iterator();
        while (itr.hasNext()) {
            PresentationContainer tmpPrs = (PresentationContainer) itr.next();
            collectSubPresentations(tmpPrs, accumulator);
        }
    }

    /**
     * Only interaction diagrams have roles here. These are the classifier roles owned anywhere
     * within the diagram's collaboration.
     */
    private Set getCollaborationRoles(Object obj) {
        Set set = new HashSet();
        if (!(obj instanceof UInteractionDiagram)) {
            return set;
        }

        Iterator itr = ((UInteractionDiagram)obj).getCollaboration().getAllOwnedElements().iterator();
        while (itr.hasNext()) {
            Object o = itr.next();
            if (!(o instanceof UClassifierRole)) {
                continue;
            }
            set.add((UClassifierRole) o);
        }

        return set;
    }

    /**
     * Looks only at the direct subvertices of the activity graph's top state. Object flow states
     * typed by a classifier-in-state contribute that type.
     */
    private Set getObjectFlowClassifiers(Object o) {
        Set set = new HashSet();
        if (!(o instanceof UActivityDiagram)) {
            return set;
        }

        UActivityDiagram aDiag = (UActivityDiagram) o;
        Object top = aDiag.getActivityGraph().getTop();

        if (!(top instanceof UCompositeState)) {
            return set;
        }
        UCompositeState cmstate = (UCompositeState)top;
        Iterator itr = cmstate.getSubvertexes().iterator();
        while (itr.hasNext()) {
            Object sv = itr.next();
            if (!(sv instanceof UObjectFlowState)) {
                continue;
            }

            UClassifier cls = ((UObjectFlowState)sv).getType();
            if (!(cls instanceof UClassifierInState)) {
                continue;
            }

            set.add((UClassifierInState) cls);
        }
        return set;
    }

    /**
     * 図を保持し得る要素（パッケージ、またはClassifierInState・ClassifierRole・
     * DataType・Signal以外のClassifier）か否かを判定する。
     *
     * @param element 判定対象
     * @return 判定結果
     */
    private boolean isDiagramOwner(UModelElement element) {
        if (element instanceof UPackage) {
            return true;
        } else if (element instanceof UClassifier) {
            return (!(element instanceof UClassifierInState)) &&
                    (!(element instanceof UClassifierRole)) &&
                    (!(element instanceof UDataType)) &&
                    (!(element instanceof USignal));
        }
        return false;
    }

    /**
     * 削除されないシンボルがあるか否かを判定する.
     */
    private boolean hasUnremovedPresentations(List targets, List sources) {
        List all = new ArrayList();
        List extra = new ArrayList();
        Iterator itr = targets.iterator();
        while (itr.hasNext()) {
            IUPresentation tgtPrs = (IUPresentation) itr.next();
            all.add(tgtPrs);
            if (tgtPrs instanceof IAssociationClassPresentation) {
                List anchors = ((IAssociationClassPresentation) tgtPrs).getAssociationClassAnchorPresentations();
                extra.addAll(anchors);
                Iterator etr = anchors.iterator();
                while (etr.hasNext()) {
                    IAssociationClassAnchorPresentation anchor = (IAssociationClassAnchorPresentation) etr
                            .next();
                    extra.add(anchor.getAssociationPathPresentation());
                }
            } else if (tgtPrs instanceof IAssociationPathPresentation) {
                List anchors = ((IAssociationPathPresentation) tgtPrs)
                        .getAssociationClassAnchorPresentations();
                extra.addAll(anchors);
                Iterator etr = anchors.iterator();
                while (etr.hasNext()) {
                    IAssociationClassAnchorPresentation anchor = (IAssociationClassAnchorPresentation) etr
                            .next();
                    extra.add(anchor.getAssociationClassPresentation());
                }
            }
        }
        itr = extra.iterator();
        while (itr.hasNext()) {
            Object obj = itr.next();
            if (!all.contains(obj)) {
                all.add(obj);
            }
        }
        return !all.containsAll(sources);
    }

    /**
     * パーティションの再整列
     */
    protected void realignPartitions(UActivityDiagram diagram, int iMax, int jMax, double allSpanSumX, double allSpanSumY) {
        PartitionUtil.movePartitionAfetrDelete(diagram, iMax, jMax);
        // サブパーティションを持たないパーティションのサイズを調整
        PartitionUtil.resizeAllPartitionPsHavingNoChild(diagram);
        PartitionUtil.alignLengthOfSwimlanesBySpanAfterDelete(diagram, allSpanSumX, allSpanSumY);
        PartitionUtil.alignLengthOfSwimlanesByLevelAfterDelete(diagram, iMax, jMax);
    }

    /**
     * Performs only the unlinking that depends on the diagram. A message is removed from the store
     * here; other elements are left for the main removal loop. Nothing is done without a diagram,
     * for an element already gone, or in a timing diagram.
     */
    protected void removeFromStore(EntityStore entitystore, UModelElement value) {
        if (diagram == null || !entitystore.contains(value)) {
            return;
        }

        if (diagram instanceof UTimingDiagram) {
            return;
        }
        if (value instanceof UClassifierRole) {
            if (diagram instanceof USequenceDiagram) {
                // On a sequence diagram, a lifeline's activations first lose all their incoming
                // and outgoing messages.
                removeElementPresentations(value, diagram, entitystore);
            } else if (diagram instanceof UCollaborationDiagram) {
                UClassifierRole clsRole = (UClassifierRole) value;
                // On a collaboration diagram, the messages on the role's association roles lose
                // their activator links. The messages on each link attached to the role's symbol
                // then lose their link symbol.
                removeRoleAssociations(clsRole);

                List presentations
                        = ((IObjectPresentation) clsRole.getPresentations().get(0))
                        .getClients();
                for (int i = 0; i < presentations.size(); i++) {

                    if (presentations.get(i) instanceof ILinkPresentation) {
                        UAssociationRole role = (UAssociationRole) ((ILinkPresentation) presentations.get(i))
                                .getModel();
                        clearLinkPresentations(role);
                    }
                }
            }
        } else if (value instanceof UInteractionUse) {
            removeElementPresentations(value, diagram, entitystore);
        } else if (value instanceof UMessage) {
            UMessage message = (UMessage) value;
            IUPresentation pres = (IUPresentation)message.getPresentations().get(0);

            // A message drawn as a termination is left to the generic removal.
            if (!(pres instanceof ITerminationPresentation)) {
                if (!entitystore.contains(message)) {
                    return;
                }
                // Destroyメッセージをストアから削除
                if (message.isDestroyMsg()) {
                    removeDestroyMessage(message);
                }
                // リターンメッセージをストアから削除
                if (message.isReturnMsg()) {
                    removeReturnMessage(message);
                } // セルフメッセージをストアから削除
                else if (message.isSelfMsg()) {
                    removeMessageFrom(message, diagram);
                } //通常メッセージをストアから削除
                else {
                    removeNormalMessage(message, diagram);
                }
            }
        }
        else if ((value instanceof UAssociationRole)
                && (diagram instanceof UCollaborationDiagram)) {
            removeRoleMessages((UAssociationRole) value);
            clearLinkPresentations((UAssociationRole) value);
        }
    }

    /**
     * Each message's first presentation is taken as its collaboration symbol, which loses its link
     * so it no longer points at a removed line.
     */
    private void clearLinkPresentations(UAssociationRole role) {
        for (UMessage msg : (List<UMessage>) role.getMessages()) {
            IMessageCLPresentation messagePres
                    = (IMessageCLPresentation) msg.getPresentations().get(0);
            messagePres.setLinkPresentation(null);
        }
    }

    /**
     * 指定されたクラスロールに付随する全てのアソシエーションロールの
     * メッセージについてアクティベータの参照を解除する.
     *
     * @param role ロール
     */
    protected void removeRoleAssociations(UClassifierRole role) {
        Iterator assocEnds = role.getAssociationEnds().iterator();
        while (assocEnds.hasNext()) {
            UAssociationEndRole end = (UAssociationEndRole) assocEnds.next();
            removeRoleMessages((UAssociationRole) end.getAssociation());
        }
    }

    /**
     * 指定されたアソシエーションロールに付随する全てのメッセージについて
     * アクティベータの参照を解除する.
     *
     * @param role ロール
     */
    protected void removeRoleMessages(UAssociationRole role) {
        Iterator messages = role.getMessages().iterator();

        while (messages.hasNext()) {
            UMessage message = (UMessage) messages.next();

            removeActivatorLinks(message);
        }
    }

    // destroyメッセージ関連Terminationをストアから除去する.
    public void removeDestroyMessage(UMessage message) {
        if (!(message.getReceiver() instanceof UClassifierRole)) {
            return;
        }
        UClassifierRole role = (UClassifierRole) message.getReceiver();
        if(role == null) {
            return;
        }
        IClassifierRolePresentation pres
                = (IClassifierRolePresentation) role.getPresentations().get(0);
        ITerminationPresentation termination = pres.getTermination();
        if (termination == null) {
            return;
        }

        IActivationPresentation relatedActivation
                = termination.getRelatedAp();

        if (relatedActivation != null) {

            relatedActivation.setRelatedTp(null);
        }

        termination.removeServer(pres);

        EntityStore es = AppContext.projectManager.getCurrentStore();
        if (es == null) {
            return;
        }
        EntityStore.recordChange(termination);


        es.remove(termination);
    }

    // ロックの解除
    public void unlockStore(EntityStore entityStore) {
        LockDatabase lock
                = AppContext.lockDatabase;
        if (lock != null && !lock.isEmpty()) {
            LockHelper.unlock(lock, entityStore);
        }
    }

    /** 削除された図を表示しているビューを閉じる */
    private void updateDiagramsAfterRemoval() {
        List oldViews = new ArrayList();
        if (AppContext.applicationContext == null) {
            return;
        }
        // Views are collected first and closed afterwards, so the view list is not changed while
        // it is being iterated. A diagram view (matrix and table editors are skipped) is closed
        // when its diagram has no namespace and no wrapper or no parent.
        Iterator viewIter = AppContext.applicationContext.getOpenEditors().iterator();
        while (viewIter.hasNext()) {
            Object editor = viewIter.next();
            if (!(editor instanceof DiagramView)) {
                continue;
            }
            DiagramView view = (DiagramView) editor;
            UDiagram diagram = view.getDiagram();
            if (diagram.getNamespace() != null) {
                continue;
            }
            SimpleUml suml = SimpleUmlUtil.getSimpleUml(diagram);
            if (suml == null ||
                    ((SimpleDiagram) suml).getParent() == null) {
                oldViews.add(view);
            }
        }

        viewIter = oldViews.iterator();
        while (viewIter.hasNext()) {
            AppContext.applicationContext.closeEditor(
                    (DiagramView) viewIter.next());
        }

        // Presentation panes whose presentation no longer exists in the store are closed as well.
        Iterator pressIter = collectOrphanPresentations().iterator();
        while (pressIter.hasNext()) {
            AppContext.applicationContext.closeEditor((EditableElement) pressIter.next());
        }
    }

    /**
     * Walks the symbols attached to the element's first presentation. Activations lose all their
     * messages, and nested interaction uses are handled recursively through their models. Symbols
     * already gone from the store are skipped.
     */
    private void removeElementPresentations(UModelElement value,
                                            UDiagram diagram, EntityStore entitystore) {
        if (value == null || value.getPresentations().isEmpty()) {
            return;
        }

        Object[] presentations
                = ((IUPresentation) value.getPresentations().get(0))
                .getClients().toArray();
        for (int i = 0; i < presentations.length; i++) {
            IUPresentation pres
                    = (IUPresentation) presentations[i];
            if (!entitystore.contains(pres)) {
                continue;
            }
            if (pres instanceof IActivationPresentation) {
                removeMessagesOf((IActivationPresentation) pres, diagram);
            } else if (pres instanceof IInteractionUsePresentation) {
                removeElementPresentations(pres.getModel(), diagram,
                        entitystore);
            }
        }
    }

    // activation関連Messageをストアから除去する.
    public void removeMessagesOf(IActivationPresentation activation,
                                 UDiagram diagram) {
        if (diagram == null) {
            return;
        }

        Object[] income = activation.getAllIncomeMessages().toArray();
        while (income.length > 0) {
            for (int i = 0; i < income.length; i++) {
                IMessagePresentation msg
                        = (IMessagePresentation) income[i];
                if (msg.isReturnMsgPresentation()) {
                    removeReturnMessage((UMessage) msg.getModel());
                } else if (msg.isSelfMsgPresentation()) {
                    removeMessageFrom((UMessage) msg.getModel(), diagram);
                } else {
                    removeNormalMessage((UMessage) msg.getModel(), diagram);
                }
            }
            income = activation.getAllIncomeMessages()
                    .toArray();
        }
        Object[] outMessages = activation.getAllOutMessages().toArray();
        while (outMessages.length > 0) {
            for (int i = 0; i < outMessages.length; i++) {
                IMessagePresentation msg
                        = (IMessagePresentation) outMessages[i];
                if (msg.isReturnMsgPresentation()) {
                    removeReturnMessage((UMessage) msg.getModel());
                } else if (msg.isSelfMsgPresentation()) {
                    removeMessageFrom((UMessage) msg.getModel(), diagram);
                } else {
                    removeNormalMessage((UMessage) msg.getModel(), diagram);
                }
            }
            outMessages = activation.getAllOutMessages().toArray();
        }
    }

    /**
     * Removes a self message. Its return message is detached, the message is unhooked from both
     * activations, the activations are merged or removed, branch links are repaired, and the
     * message leaves the store. A collaboration-style message instead has its activator links and
     * link symbol cleared.
     */
    private void removeMessageFrom(UMessage mess, UDiagram diagram) {
        EntityStore entistore
                = AppContext.projectManager.getCurrentStore();
        if (entistore == null) {
            return;
        }

        IUPresentation pres
                = (IUPresentation) mess.getPresentations().get(0);
        if (pres instanceof IMessagePresentation) {
            IMessagePresentation messPres = (IMessagePresentation) mess
                    .getPresentations().get(0);
            IActivationPresentation act1 = (IActivationPresentation) messPres
                    .getSourcePresentation();
            IActivationPresentation act2 = (IActivationPresentation) messPres
                    .getTargetPresentation();
            if (diagram == null) {
                return;
            }
            SimpleDiagram sdiagram = new SimpleDiagram(
                    entistore, diagram);

            detachReturnMessage(messPres);

            act1.removeOutMessage(messPres);
            act2.removeIncomeMessage(messPres);

            // If neither activation has any messages left, the sending one is removed. Otherwise
            // the receiving activation's outgoing messages take the sender's activator and move
            // over to the sender. The receiving activation is removed in both cases.
            if (act1.getAllMessages().size() == 0
                    && act2.getAllMessages().size() == 0) {
                removeActivation(act1, sdiagram);
            } else {
                updateActivators(entistore, act2, act1.getActivator());
                moveActivationChildren(act2, act1);
            }

            // If the message has branches, they are re-chained among themselves. A branch without
            // branches of its own is unlinked from its parents.
            if (messPres.hasBranchMessage()) {
                chainBranchMessages(messPres);
            } else if (messPres.isBranchMessage()
                    && !messPres.hasBranchMessage()) {
                messPres.removeAllBrachParentMessage();
            }
            removeActivation(act2, sdiagram);
        } else {
            if (pres instanceof IMessageCLPresentation) {
                removeActivatorLinks(mess);
                ((IMessageCLPresentation) pres).setLinkPresentation(null);
            }
        }

        //Messageをストアから削除
        new SimpleMessage(entistore, mess).remove();
    }

    /**
     * Moves every message of the nested activation onto the outer one, updating the message ends.
     * An asynchronous self message's target is shifted left by its own width; a width of 10 moves
     * it by (-10, 0).
     */
    private void moveActivationChildren(IActivationPresentation shrinked,
                                        IActivationPresentation from) {
        Object[] outs = shrinked.getAllOutMessages().toArray();
        for (int i = 0; i < outs.length; i++) {
            IMessagePresentation out
                    = (IMessagePresentation) outs[i];
            shrinked.removeOutMessage(out);
            from.addOutMessage(out);
            out.setSourcePresentation(from);

            if (out.isSelfMsgPresentation() && out.getMessage().getAction().isAsynchronous()) {
                IActivationPresentation to = (IActivationPresentation) out.getTargetPresentation();
                to.move(new Vec2d(-1 * to.getWidth(), 0));
            }
        }

        Object[] ins = shrinked.getAllIncomeMessages().toArray();
        for (int i = 0; i < ins.length; i++) {
            IMessagePresentation msg
                    = (IMessagePresentation) ins[i];
            shrinked.removeIncomeMessage(msg);
            from.addIncomeMessage(msg);
            msg.setTargetPresentation(from);
        }
    }


    /**
     * return Messageをストアから削除.
     */
    private void removeReturnMessage(UMessage mess) {
        EntityStore entistore
                = AppContext.projectManager.getCurrentStore();
        if (entistore == null) {
            return;
        }
        IMessagePresentation messPres
                = (IMessagePresentation) mess.getPresentations().get(0);
        IActivationPresentation act1 = (IActivationPresentation) messPres
                .getSourcePresentation();
        IActivationPresentation act2 = (IActivationPresentation) messPres
                .getTargetPresentation();

        act1.removeOutMessage(messPres);
        act2.removeIncomeMessage(messPres);

        new SimpleMessage(entistore, mess).remove();
    }

    /**
     * Removes an ordinary message. A message without presentations is simply removed from the
     * store. For a sequence message, activations are shrunk or removed, nesting is relinked, the
     * lifelines are refreshed, and finally the message is removed.
     */
    private void removeNormalMessage(UMessage mess, UDiagram diagram) {
        EntityStore entistore
                = AppContext.projectManager.getCurrentStore();
        if (entistore == null) {
            return;
        }

        if (mess == null) {
            return;
        }
        if (mess.getPresentations() == null) {
            new SimpleMessage(entistore, mess).remove();
            return;
        }

        Object pres
                = mess.getPresentations().get(0);
        if (pres instanceof IMessagePresentation) {
            IMessagePresentation messagePres = (IMessagePresentation) pres;


            IActivationPresentation act1 = (IActivationPresentation) messagePres
                    .getSourcePresentation();
            IUPresentation targetPres = messagePres
                    .getTargetPresentation();
            if (diagram == null) {
                return;
            }
            SimpleDiagram sdiagram = new SimpleDiagram(
                    entistore, diagram);

            // The return message answering this call is removed first, while the sender's incoming
            // messages still include it.
            detachReturnMessage(messagePres);
            IActivationPresentation act2 = (IActivationPresentation) targetPres;

            IClassifierRolePresentation c2 = null;
            if (act2.getFather() instanceof IClassifierRolePresentation) {
                c2 = (IClassifierRolePresentation) act2.getFather();
            }

            IClassifierRolePresentation c1 = null;
            if (act1.getFather() instanceof IClassifierRolePresentation) {
                c1 = (IClassifierRolePresentation) act1.getFather();
            }

            // The message is unhooked from the sender before its remaining message count is
            // checked. A sender left with no messages is removed; otherwise the receiver's
            // activator chain is reset and the nesting relinked.
            act1.removeOutMessage(messagePres);

            if (act1.getAllMessages().size() == 0) {
                removeActivation(act1, sdiagram);
            } else {
                if (!(act2.getAllMessages().size() == 0)){
                    act2.setActivator(null);
                    updateActivators(entistore, act2, null);
                }
                relinkActivations(messagePres);
            }

            // For a create message, the receiving lifeline is aligned to the top before the
            // message is detached from its activation.
            if (mess.isCreateMsg()) {
                alignReceiverToTop(mess);
            }
            // The receiving activation is removed once it has no messages left. Otherwise its
            // outgoing messages lose their activator.
            act2.removeIncomeMessage(messagePres);
            if (act2.getAllMessages().size() == 0) {
                removeActivation(act2, sdiagram);
            } else {
                act2.setActivator(null);
                updateActivators(entistore, act2, null);
            }


            if (messagePres.hasBranchMessage()) {
                chainBranchMessages(messagePres);
            } else if (messagePres.isBranchMessage()
                    && !messagePres.hasBranchMessage()) {
                messagePres.removeAllBrachParentMessage();
            }

            // Lifelines that have a create activation reorder their normal messages relative to
            // create and destroy, then both lifelines are refreshed.
            if (c2 != null && c2.getCreateActivation() != null) {
                c2.moveNormalMsgBlowCreateAboveDestroy();
            }
            if (c1 != null && c1.getCreateActivation() != null) {
                c1.moveNormalMsgBlowCreateAboveDestroy();
            }

            if (c2 != null) {
                c2.update(null, null);
            }
            if (c1 != null) {
                c1.update(null, null);
            }
        } else {
            if (pres instanceof IMessageCLPresentation) {
                removeActivatorLinks(mess);
                ((IMessageCLPresentation) pres).setLinkPresentation(null);
            }
        }
        new SimpleMessage(entistore, mess).remove();
    }


    /**
     * activationから出ているメッセージのアクティベータを再設定する.
     */
    private void updateActivators(EntityStore entistore,
                                  IActivationPresentation act,
                                  UMessage activator) {
        Collection outmessages = act.getAllOutMessages();

        Iterator iter = outmessages.iterator();
        while (iter.hasNext()) {
            IMessagePresentation mp
                    = (IMessagePresentation) iter.next();
            SimpleMessage sm = new SimpleMessage(entistore, mp.getMessage());
            sm.setActivator(activator);
        }
    }

    /**
     * 指定メッセージをアクティベータとするリターンメッセージを
     * 送信元activationから探し、削除する.
     *
     * @param mess メッセージ
     */
    private void detachReturnMessage(IMessagePresentation mess) {
        Object[] ins = ((IActivationPresentation) mess
                .getSourcePresentation()).getAllIncomeMessages().toArray();
        for (int i = 0; i < ins.length; i++) {
            IMessagePresentation temp
                    = (IMessagePresentation) ins[i];
            if (temp.isReturnMsgPresentation()) {
                UMessage message = temp.getMessage();
                if ((message.getActivator() == mess.getModel())) {
                    removeReturnMessage(temp.getMessage());
                    break;
                }
            }
        }
    }

    /**
     * メッセージの受信者のクラスロールを上端に揃える.
     *
     * @param mess メッセージ
     */
    private void alignReceiverToTop(UMessage mess) {
        ((IClassifierRolePresentation) mess
                .getReceiver().getPresentations().get(0)).alignToTop();
    }

    // Activationをストアから除去する.
    private void removeActivation(IActivationPresentation activation,
                                  SimpleDiagram diagram) {
        activation.setActivator(null);
        reparentRightActivations(activation);
        activation.isolate();
        diagram.removePresentation(activation);
    }

    /**
     * 右側のactivationを親activationに付け替える.
     */
    private void reparentRightActivations(IActivationPresentation activation) {
        Iterator leftTraverse = activation.getAllRightActivations().iterator();
        IActivationPresentation parent
                = SequenceMessageHelper.getParentActivation(activation);
        if (parent != null) {
            parent.removeRightActivation(activation);
        }
        activation.getWidth();
        while (leftTraverse.hasNext()) {
            IActivationPresentation left
                    = (IActivationPresentation) leftTraverse.next();
            left.removeLeftActivation(activation);
            if (parent != null) {
                left.addLeftActivation(parent);
                parent.addRightActivation(left);
            }
        }
    }

    /**
     * The index is parsed from the text that follows the key's length. For example, "qualifier1"
     * with key "qualifier" gives 1, and a source that does not contain the key gives -1.
     */
    private int parseSuffixIndex(String source, String searchKey) {
        if (source.indexOf(searchKey) != -1) {
            String substring = source.substring(searchKey.length());
            return Integer.parseInt(substring);
        }
        return -1;
    }

    /**
     * メッセージ削除に伴い、送信元activationの入れ子関係を繋ぎ直す.
     */
    private void relinkActivations(IMessagePresentation mess) {
        IActivationPresentation source = (IActivationPresentation) mess
                .getSourcePresentation();
        SequenceMessageHelper.relinkActivation((IActivationPresentation) mess
                .getTargetPresentation(), null);

        IActivationPresentation parentAct
                = SequenceMessageHelper.getParentActivation(source);

        IActivationPresentation[] rights
                = (IActivationPresentation[]) source
                .getAllRightActivations().toArray(
                        new IActivationPresentation[0]);

        for (int i = 0; i < rights.length; i++) {
            IActivationPresentation right = rights[i];
            if (SequenceMessageHelper.isInvolvedActivation(mess, right)) {
                right.removeLeftActivation(source);
                source.removeRightActivation(right);

                if (parentAct != null && right.isNeedNestActivation(parentAct)) {
                    right.addLeftActivation(parentAct);
                    parentAct.addRightActivation(right);
                    right.update(null, null);
                }
            }
        }
    }

    /**
     * 指定されたブランチメッセージを使用可能なようにリンクで
     * 繋ぎ直す．
     *
     * @param message メッセージ
     */
    protected void chainBranchMessages(IMessagePresentation message) {
        List messages = message.getSortBranchMessage();

        IMessagePresentation parent = (IMessagePresentation) messages.get(0);
        message.removeAllBrachMessage();

        for (int i = 1; i < messages.size(); i++) {
            IMessagePresentation child = (IMessagePresentation) messages.get(i);
            parent.addBrachMessage(child);
            child.addBrachParentMessage(parent);
        }
    }

    /**
     * Returns null when there is no application context or no open diagram view.
     */
    private UDiagram currentDiagram() {
        if (AppContext.applicationContext == null) {
            return null;
        }

        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view != null) {
            return view.getDiagram();
        }
        return null;
    }

    /**
     * Every message sent by this message's receiver whose activator is this message has that
     * activator cleared, so no message is left activated by a deleted one.
     */
    protected void removeActivatorLinks(UMessage messa) {
        EntityStore entistore
                = AppContext.projectManager.getCurrentStore();
        if (entistore == null) {
            return;
        }

        List sement = messa.getReceiver().getSenderInvs();
        Iterator iter = sement.iterator();
        while (iter.hasNext()) {
            UMessage mess = (UMessage) iter.next();
            UMessage activator = mess.getActivator();
            if (activator != null) {
                if (activator.equals(messa)) {
                    new SimpleMessage(entistore, mess).setActivator(null);
                }
            }
        }
    }

    /**
     * Collects the open presentation panes whose presentation is no longer in the store. No store
     * means nothing is closed.
     */
    private List collectOrphanPresentations() {
        List executables = new ArrayList();
        EntityStore entistore
                = AppContext.projectManager.getCurrentStore();
        if (entistore == null) {
            return executables;
        }
        Iterator pressIter = AppContext.applicationContext.getOpenEditors().iterator();
        while (pressIter.hasNext()) {
            EditableElement pres = (EditableElement) pressIter.next();
            if (pres instanceof PresentationPane) {
                IUPresentation pres2 = ((PresentationPane) pres).getPresentation();
                if(!entistore.contains(pres2)){
                    executables.add(pres);
                }
            }
        }
        return executables;
    }

    /**
     * Turns off every confirmation dialog in execute(). By default the dialogs are off only in
     * silent error-reporting mode.
     */
    public void setConfirmBeforeDelete(boolean b) {
        this.confirmBeforeDelete = b;
    }

    /**
     * When set, explicitly supplied targets also take the selection's note anchors with them.
     */
    public void setIncludeRelated(boolean b) {
        this.includeRelated = b;
    }

    /**
     * Enables the data-store and external-entity tag handling in the generic removal branch.
     */
    public void setDataFlowMode(boolean b) {
        this.dataFlowMode = b;
    }

    public boolean isTransactionFailed() {
        return transactionFailed;
    }

    public boolean hasError() {
        return errorOccurred;
    }
}
