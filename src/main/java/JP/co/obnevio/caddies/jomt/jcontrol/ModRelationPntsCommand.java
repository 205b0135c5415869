/*
 * Reconnects an existing two-ended relation on the current diagram to new source or target
 * presentations, or reshapes its path, and keeps the underlying model in step. Callers fill the
 * fields through the setters, then call execute. execute checks that the relation and its diagram
 * are in the project's entity store. It then picks a validator and an apply step by the kind of
 * the relation's model element, or by the presentation kind when there is no model. Model edits go
 * through the Simple* wrappers inside an entity-store transaction; a refused or failed change
 * aborts it and sets status 1.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationshipEnd;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ClipboardHandler;
import JP.co.obnevio.caddies.jomt.jmodel.ConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITestCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimingDurationConstraintPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimingMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimingTimeConstraintPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentationUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.table.ModelElementTableUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UDurationConstraint;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaborationDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnectorEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtend;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLinkEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTemplateBinding;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import unnamed.View;

/**
 * Holds one reconnection request in its fields. execute assigns entityStore and diagram itself and
 * reads the rest as set by the setters. The shown code never resets those fields, so a second
 * execute on the same instance sees the first request's values.
 */
public class ModRelationPntsCommand extends BaseCommand {
    private static final Logger logger = LoggerFactory.getLogger(ModRelationPntsCommand.class);

    /**
     * The edge being reconnected or reshaped. If it is null or no longer in the current project's
     * entity store, execute returns before touching anything.
     */
    protected IBinaryRelationPresentation relationPresentation = null;

    /**
     * Taken from relationPresentation at the start of execute, not from a setter.
     * removeOtherPresentations, updateInterfaceDependencies and applyAssociationRole read it
     * later, so they rely on execute having set it first.
     */
    protected UDiagram diagram = null;

    /**
     * New bend points for the edge. They are applied after any reconnection. For a mind-map link
     * only points[0] is read, so a mind-map link needs a non-empty array whenever this field is
     * non-null.
     */
    protected Pnt2d[] points = null;

    /**
     * Position passed to updateRectLoc on ER subtype presentations. It is used after an ER subtype
     * end changes and again when points are set; null skips both calls.
     */
    protected Pnt2d anchorPoint = null;

    /**
     * Attachment coordinates for the source end. They are applied only together with a new source
     * presentation, except in applyMMLink, which writes both ends' coordinates every time.
     */
    protected double sourceX;
    protected double sourceY;
    /**
     * Attachment coordinates for the target end. As with the source pair, they are written only
     * when the target presentation is replaced, except for mind-map links, which always get them.
     */
    protected double targetX;
    protected double targetY;


    /**
     * A null value means the source end keeps its current presentation. Each validator and apply
     * method checks this before reading the new source.
     */
    protected IJomtPresentation newSourcePresentation = null;


    /**
     * A null value means the target end keeps its current presentation. When both this and the new
     * source are null, execute skips every model check and only applies points.
     */
    protected IJomtPresentation newTargetPresentation = null;


    /**
     * Passed with points[0] to changeInclination for mind-map links. Inside execute's tagged-value
     * loop a local variable of the same name hides this field.
     */
    protected String tag;


    /**
     * Set only when a BadTransactionException reaches execute; other failures roll back but leave
     * it false. isFailed exposes it.
     */
    protected boolean failed;


    /**
     * Assigned at the start of execute from the current project's document. rollback,
     * canSetNamespace and applyContainment read it afterwards.
     */
    private EntityStore entityStore;

    /**
     * The element a note anchor is to annotate. applyNoteAnchor rewires the comment's annotated
     * element only when this is non-null.
     */
    private UModelElement modelElement;


    public void setModelElement(final UModelElement modelElement) {
        this.modelElement = modelElement;
    }


    public void setTag(final String tag) {
        this.tag = tag;
    }


    public void setRelationPresentation(final IBinaryRelationPresentation relationPresentation) {
        this.relationPresentation = relationPresentation;
    }


    public void setPoints(final Pnt2d[] points) {
        this.points = points;
    }


    public void setSourceEnd(final double ax, final double ay) {
        sourceX = ax;
        sourceY = ay;
    }


    public void setTargetEnd(final double bx, final double by) {
        this.targetX = bx;
        this.targetY = by;
    }

    /**
     * -1.0 means no inclination was set. When a note anchor's new target is a path presentation
     * and this has been set, its value becomes the first argument of setTargetEnd with 0.5 as the
     * second.
     */
    private double targetInclination = -1.0;

    /**
     * When true, a note anchor whose note is a definition comment may still be moved to another
     * source, target or model element.
     */
    private boolean ignoreDefinition = false;


    public void setNewSourcePresentation(final IJomtPresentation sp) {
        newSourcePresentation = sp;
    }


    public void setNewTargetPresentation(final IJomtPresentation tp) {
        newTargetPresentation = tp;
    }


    /**
     * Runs the whole request. The guards run first, then the kind-specific validation and apply,
     * then points, interface redraws and commit. Every refusal after beginTransaction goes through
     * rollback, which sets status 1. The early guard returns happen before the transaction and
     * leave the status unchanged.
     */
    @Override
	public void execute() {
        // entityStore must be set before any guard, because rollback in the outer catch and later
        // steps use it.
        entityStore = AppContext.projectManager.getCurrentProject().doc;
        try {
            if (relationPresentation == null ||
                    !entityStore.contains(relationPresentation)) {
                return;
            }
            // A relation whose diagram has been removed from the store is left alone, the same as
            // a removed relation.
            diagram = relationPresentation.getDiagram();
            if ((diagram == null) || (!entityStore.contains(diagram))) {
                return;
            }

            // This applies only when exactly one end moves; for example, a new source with a null
            // target is enough. If any tagged value returned by JomtUtilities.getTaggedValues for
            // the diagram names a tag that has an "activity." resource string, execute returns
            // without changing anything.
            if ((newSourcePresentation != null && newTargetPresentation == null) ||
                    (newTargetPresentation != null && newSourcePresentation == null)) {
                final List taggedValues = JomtUtilities.getTaggedValues(diagram, "true");
                for (int i = 0; i < taggedValues.size(); i++) {
                    final UTaggedValue taggedValue = (UTaggedValue) taggedValues.get(i);
                    final String tag = taggedValue.getTag().getName();
                    if (JomtUtilities.getResourceString("activity." + tag) != null) {
                        return;
                    }
                }
            }

            // A requirement or test case may become an end only through a containment, a note
            // anchor, or a dependency whose stereotype isValidRequirementDependency accepts. Any
            // other relation is refused before a transaction starts.
            if (((newSourcePresentation instanceof IRequirementPresentation) ||
                    (newSourcePresentation instanceof ITestCasePresentation) ||
                    (newTargetPresentation instanceof IRequirementPresentation) ||
                    (newTargetPresentation instanceof ITestCasePresentation)) &&
                    !(relationPresentation instanceof IContainmentPresentation) &&
                    !(relationPresentation instanceof INoteAnchorPresentation) &&
                    !isValidRequirementDependency(relationPresentation.getModel())) {
                return;
            }
            // confirmModelModification turns this preference off after its first dialog so the
            // user is asked at most once per execute. The finally block puts the saved value back.
            final boolean confirmFlag = AppContext.preferences.isConfirmModelModification();
            try {
                // useTransaction comes from the base command. When it is set, every model edit
                // below falls in one transaction, so rollback can undo a partly applied change.
                if (useTransaction) {
                    entityStore.beginTransaction();
                }
                // Records the relation's state before any edit so the transaction can restore it
                // on abort.
                EntityStore.recordChange(relationPresentation);

                // Model checks run only when an end moves. A pure reshape goes straight to the
                // points step.
                if ((newSourcePresentation != null) || (newTargetPresentation != null)) {
                    final UModelElement rModel = relationPresentation.getModel();
                    if (rModel instanceof UTransition) {
                        // A transition is refused if TransitionPresentationUtil rejects the new
                        // pair, and then again if the data-flow rules or canConnect refuse it.
                        if (!isValidTransition()) {
                            rollback();
                            return;
                        }
                        if (!isValidDataFlow() || !canConnectTransition()) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Transition can not be created.");
                            }
                            rollback();
                            return;
                        }
                        applyTransition((UTransition) rModel);
                    } else if (rModel instanceof UAssociation) {

                        // A connector is tested inside the association branch, ahead of the other
                        // association kinds, so its own validation and apply run instead of
                        // applyAssociation.
                        if (rModel instanceof UConnector) {
                            if (!isValidConnector()) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("Connector can not be created.");
                                }
                                rollback();
                                return;
                            }
                            // isConnectorAllowed is an overridable hook; it returns true here and
                            // only reports a message when a subclass refuses.
                            if (!isConnectorAllowed((UConnector) rModel)) {
                                ErrorReporter.showError("uml","invalid_connector.message");
                                rollback();
                                return;
                            }
                            applyConnector((UConnector) rModel);
                        } else if (rModel instanceof UAssociationRole) {
                            applyAssociationRole((UAssociationRole) rModel);
                        } else if (rModel instanceof ERRelationship) {
                            applyERRelationship((ERRelationship) rModel);
                        } else {
                            if (!isValidAssociation()) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("Association can not be created.");
                                }
                                rollback();
                                return;
                            }
                            applyAssociation((UAssociation) rModel);
                        }
                    } else if (rModel instanceof ULink) {
                        applyLink((ULink) rModel);
                    } else if (rModel instanceof UGeneralization) {
                        // ER subtype relationships are tested before plain generalizations so that
                        // they take the ER-specific checks and apply path.
                        if (rModel instanceof ERSubtypeRelationship) {
                            if (!isValidSubtypeChange()) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("ERSubtypeRelationship can not be created.");
                                }
                                rollback();
                                return;
                            }
                            // The cast comes before the apply call; a presentation of another
                            // class would throw a ClassCastException, which the catch below turns
                            // into a rollback.
                            final ERSubtypeRelationshipPresentation rp = (ERSubtypeRelationshipPresentation) relationPresentation;
                            applyERSubtypeRelationship((ERSubtypeRelationship) rModel);
                            if (anchorPoint != null) {
                                rp.updateRectLoc(anchorPoint);
                            }
                        } else {
                            if (!isValidGeneralization()) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("Generalization can not be created.");
                                }
                                rollback();
                                return;
                            }
                            applyGeneralization((UGeneralization) rModel);
                        }
                    } else if (rModel instanceof UDependency) {
                        // A usage must pass isValidUsage first. It then goes through the same
                        // stereotype-based split as any other dependency.
                        if (rModel instanceof UUsage && !isValidUsage()) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Usage can not be created.");
                            }
                            rollback();
                            return;
                        }
                        // Requirement-stereotyped dependencies use the stereotype rules in
                        // isValidRequirementDependency. All others only need isValidDependencyEnd,
                        // which refuses note ends.
                        if (StereotypeUtil.isRequirementDependency((UDependency) rModel)) {
                            if (!isValidRequirementDependency(rModel)) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("RequirementDependency can not be created.");
                                }
                                rollback();
                                return;
                            }
                            applyDependency((UDependency) rModel);
                        } else {
                            if (!isValidDependencyEnd()) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("Dependency can not be created.");
                                }
                                rollback();
                                return;
                            }
                            applyDependency((UDependency) rModel);
                        }

                    } else if (rModel instanceof UInclude) {
                        // An include or extend may not end up with the same use case model at both
                        // ends, even through two different presentations of it.
                        if (!isDistinctUseCaseEnds()) {
                            ErrorReporter.showError("uml","invalid_include.message");
                            rollback();
                            return;
                        }
                        applyInclude((UInclude) rModel);

                    } else if (rModel instanceof UExtend) {
                        if (!isDistinctUseCaseEnds()) {
                            ErrorReporter.showError("uml","invalid_extend.message");
                            rollback();
                            return;
                        }
                        applyExtend((UExtend) rModel);
                    } else if (rModel instanceof UTemplateBinding) {
                        if (!isValidTemplateBinding()) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("TemplateBinding can not be created.");
                            }
                            rollback();
                            return;
                        }
                        applyTemplateBinding((UTemplateBinding) rModel);
                    } else if (rModel instanceof UMessage && relationPresentation instanceof ITimingMessagePresentation) {
                        if (!isStateLineEnd()) {
                            ErrorReporter.showError("uml", "invalid_timing_message.message");
                            rollback();
                            return;
                        }
                        updateMessage((UMessage) rModel);
                    } else if (rModel instanceof UDurationConstraint && relationPresentation instanceof ITimingDurationConstraintPresentation) {
                        // A duration constraint may not have both ends on the same time unit
                        // presentation.
                        if (!isTimeUnitEndValid()) {
                            ErrorReporter.showError("uml", "duration_constraint_for_self_time_unit_detected.message");
                            rollback();
                            return;
                        }
                        moveConstraint((UDurationConstraint) rModel);
                    } else {
                        // Any other relation that has a model element is not supported and is
                        // undone. Only model-less presentations continue below.
                        if (rModel != null) {
                            rollback();
                            return;
                        }
                        if (relationPresentation instanceof INoteAnchorPresentation) {
                            final INoteAnchorPresentation pre = (INoteAnchorPresentation) relationPresentation;
                            final UComment note =
                                    (UComment) pre.getNotePresentation().getModel();
                            // Each flag is true only when that part of the anchor actually
                            // changes. Picking the same presentation or element again does not
                            // count as a change.
                            final boolean isChangeSP = newSourcePresentation != null && pre.getSourcePresentation() != newSourcePresentation;
                            final boolean isChangeTP = newTargetPresentation != null && pre.getTargetPresentation() != newTargetPresentation;
                            final boolean isChangeME = modelElement != null && SimpleComment.getDefinitionModel(note) != modelElement;
                            if (isSelfRelation()) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("NoteAnchor SelfRelation can not be created.");
                                }
                                rollback();
                                return;
                            }
                            // A definition comment's anchor is fixed unless ignoreDefinition is
                            // set. A drag that leaves the ends and element unchanged still passes.
                            if (!ignoreDefinition
                                    && SimpleComment.isDefinitionComment(note)
                                    && (isChangeSP || isChangeTP || isChangeME)) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("NoteAnchor of Definition Note can not be modified.");
                                }
                                rollback();
                                return;
                            }
                            // Anchoring onto a definition note only logs. The ends stay as they
                            // were, and execution goes on to the points step and commit.
                            if (newTargetPresentation != null
                                    && SimpleComment.isDefinitionComment(newTargetPresentation.getModel())) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("NoteAnchor to Definition Note can not be created.");
                                }
                            }else{
                                applyNoteAnchor(note);
                            }

                        } else if (relationPresentation instanceof IMMLinkPresentation) {
                            if (isSelfRelation()) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("MMLink SelfRelation can not be created.");
                                }
                                rollback();
                                return;
                            }
                            applyMMLink((IMMLinkPresentation) relationPresentation);
                        } else if (relationPresentation instanceof IContainmentPresentation) {
                            // canContain checks self-containment, duplicate containment, namespace
                            // cycles and kind rules before the namespace is moved.
                            if (!canContain((IContainmentPresentation) relationPresentation)) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("Containment can not be created.");
                                }
                                rollback();
                                return;
                            }
                            applyContainment((IContainmentPresentation) relationPresentation);
                        } else {
                            applyEnds();
                        }
                    }

                    // Both run only after an end change. The clipboard may hold copies whose ends
                    // no longer match the model, and the diagram view needs a redraw for
                    // generalizations and dependencies.
                    updateClipboardState(rModel);
                    refreshDiagramView(rModel);
                }
                if (points != null) {
                    // An ER subtype's anchor point is applied again here, so a reshape without an
                    // end change still moves the relationship's rectangle.
                    if (relationPresentation instanceof IERSubtypeRelationshipPresentation) {
                        ERSubtypeRelationshipPresentation rp =
                                (ERSubtypeRelationshipPresentation) relationPresentation;
                        if (anchorPoint != null) {
                            rp.updateRectLoc(anchorPoint);
                        }
                    }
                    // A mind-map link stores an inclination keyed by tag rather than a full point
                    // list, so only the first point is used.
                    if (relationPresentation instanceof IMMLinkPresentation) {
                        ((IMMLinkPresentation) relationPresentation).changeInclination(tag, points[0]);
                    } else {
                        relationPresentation.setPoints(points);
                    }
                }

                // This runs for every successful path, including pure reshapes, so
                // interface-shaped ends are redrawn after their edge moved.
                updateInterfaceEnds();
                final UModelElement model = relationPresentation.getModel();
                if (model instanceof UDependency) {
                    updateInterfaceDependencies((UDependency) model);
                }
                // The commit happens only after every apply step and redraw hook. Any exception
                // thrown before it is caught below and aborts the transaction instead.
                if (useTransaction) {
                    entityStore.commitTransaction();
                }
                // Status 0 marks success; rollback sets 1.
                setStatus(0);
            } catch (BadTransactionException e) {
                // update(null, null) redraws the presentation after the abort. failed is set only
                // for this exception type.
                ErrorReporter.showException(e);
                rollback();
                relationPresentation.update(null, null);
                failed = true;
            } catch (UMLSemanticsException e) {
                ErrorReporter.showError("uml",e.getMessage());
                rollback();
                relationPresentation.update(null, null);
            } catch (ClassCastException ex) {
                rollback();
                relationPresentation.update(null, null);
            } catch (ERException e) {
                ErrorReporter.showError("er", e.getMessage());
                rollback();
                relationPresentation.update(null, null);
            } finally {
                // Restores the confirmation preference that confirmModelModification may have
                // switched off during this run.
                AppContext.preferences.setConfirmModelModification(confirmFlag);
            }
        } catch (Exception e) {
            // This catches everything the inner block does not, including
            // CloneNotSupportedException from applyConnector and errors raised by the guards
            // before the transaction.
            ErrorReporter.showException(e);
            rollback();
        }
    }


    /**
     * The source takes precedence: when both ends are set, only the new source is checked. With
     * neither end set the result is false.
     */
    private boolean isStateLineEnd() {
        if (newSourcePresentation != null) {
            return newSourcePresentation instanceof IStateLinePresentation;
        }
        else if (newTargetPresentation != null) {
            return newTargetPresentation instanceof IStateLinePresentation;
        }
        return false;
    }

    /**
     * An end is changed only when both its old and its new presentation are state lines. If the
     * lifeline's classifier role differs, the message's sender or receiver is reset and the time
     * constraint attached to that end is moved into the new role's namespace. Server index 0 is
     * the source side and 1 is the target side.
     */
    private void updateMessage(final UMessage message) {
        final SimpleMessage umlobj = (SimpleMessage)SimpleUmlUtil.getSimpleUml(message);

        IUPresentation prevPresentation = relationPresentation.getSourcePresentation();
        if (prevPresentation instanceof IStateLinePresentation
                && newSourcePresentation instanceof IStateLinePresentation) {
            UClassifierRole classifierRole = getLifelineRole((IStateLinePresentation)newSourcePresentation);
            if (classifierRole != getLifelineRole((IStateLinePresentation)prevPresentation)) {
                umlobj.setSender(classifierRole);
                UModelElement constraint = findConstraintModel(relationPresentation, 0);
                if (constraint != null) {
                    SimpleModelElement suml = (SimpleModelElement)SimpleUmlUtil.getSimpleUml(constraint);
                    suml.setNamespace(classifierRole, constraint);
                }
            }
            // The presentation is rewired even when the role stays the same, for example when the
            // end moves to another state line of the same lifeline.
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceX, sourceY);
        }

        prevPresentation = relationPresentation.getTargetPresentation();
        if (prevPresentation instanceof IStateLinePresentation
                && newTargetPresentation instanceof IStateLinePresentation) {
            UClassifierRole classifierRole = getLifelineRole((IStateLinePresentation)newTargetPresentation);
            if (classifierRole != getLifelineRole((IStateLinePresentation)prevPresentation)) {
                umlobj.setReceiver(classifierRole);
                UModelElement constraint = findConstraintModel(relationPresentation, 1);
                if (constraint != null) {
                    SimpleModelElement suml = (SimpleModelElement)SimpleUmlUtil.getSimpleUml(constraint);
                    suml.setNamespace(classifierRole, constraint);
                }
            }
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetX, targetY);
        }

        // Runs once after both ends are handled so that the message validates against its final
        // sender and receiver.
        message.ensureWellFormed();
    }

    private UClassifierRole getLifelineRole(IStateLinePresentation slp) {
        return slp.getLifelinePresentation().getClassifierRole();
    }

    /**
     * Among the relation's client presentations, returns the model of the first timing time
     * constraint whose server index matches, or null when there is none.
     */
    private UModelElement findConstraintModel(IUPresentation ump, final int serverIndex) {
        return ump.getClients().stream()
                .filter(ITimingTimeConstraintPresentation.class::isInstance)
                .map(ITimingTimeConstraintPresentation.class::cast)
                .filter(client -> client.getServerIndex() == serverIndex)
                .map(IUPresentation::getModel)
                .findFirst().orElse(null);
    }

    /**
     * Refuses an end that would land on the time unit already at the other end. For example, with
     * current ends A and B and a new source B, the result is false.
     */
    private boolean isTimeUnitEndValid() {
        if (newSourcePresentation instanceof ITimeUnitPresentation) {
            if (newSourcePresentation == relationPresentation.getTargetPresentation()) {
                return false;
            }
        }
        if (newTargetPresentation instanceof ITimeUnitPresentation) {
            if (newTargetPresentation == relationPresentation.getSourcePresentation()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the constraint from the old time unit's model to the new one's by removing it from the
     * old and adding it to the new, then rewires the presentation. New ends that are not time
     * units are ignored.
     */
    private void moveConstraint(final UDurationConstraint constraint) {
        if (newSourcePresentation instanceof ITimeUnitPresentation) {
            UModelElement oldClient = relationPresentation.getSourcePresentation().getModel();
            SimpleModelElement suml = (SimpleModelElement)SimpleUmlUtil.getSimpleUml(oldClient);
            suml.removeConstraint(constraint);
            UModelElement newClient = newSourcePresentation.getModel();
            suml = (SimpleModelElement)SimpleUmlUtil.getSimpleUml(newClient);
            suml.addConstraint(constraint);
            relationPresentation.setSourcePresentation(newSourcePresentation);
        }
        if (newTargetPresentation instanceof ITimeUnitPresentation) {
            UModelElement oldClient = relationPresentation.getTargetPresentation().getModel();
            SimpleModelElement suml = (SimpleModelElement)SimpleUmlUtil.getSimpleUml(oldClient);
            suml.removeConstraint(constraint);
            UModelElement newClient = newTargetPresentation.getModel();
            suml = (SimpleModelElement)SimpleUmlUtil.getSimpleUml(newClient);
            suml.addConstraint(constraint);
            relationPresentation.setTargetPresentation(newTargetPresentation);
        }
    }


    /**
     * Aborts only when a transaction was begun, and always marks the command as failed with status
     * 1.
     */
    private void rollback() {
        if (useTransaction) {
            entityStore.abortTransaction();
        }
        setStatus(1);
    }


    /**
     * Reconnecting to the same two presentations is always accepted. Otherwise
     * TransitionPresentationUtil decides and may show its own alert. A side that is not changing
     * is passed as null. Non-transition presentations pass.
     */
    private boolean isValidTransition() {
        if (relationPresentation instanceof ITransitionPresentation) {
            if (relationPresentation.getSourcePresentation() == newSourcePresentation
                    && relationPresentation.getTargetPresentation() == newTargetPresentation) {
                return true;
            }
            return TransitionPresentationUtil.isValidWithAlertMsg(newSourcePresentation, newTargetPresentation);
        }
        return true;
    }


    /**
     * The parent comes from the new source or the current parent, and the child from the new
     * target or the current child. The change is refused on self-containment, on a duplicate
     * containment, when the child is already inside the parent, or on a namespace cycle. A package
     * parent accepts package or classifier children. A plain classifier parent accepts plain
     * classifier children of the same data-flow status and model kind.
     */
    boolean canContain(final IContainmentPresentation pre) {
        if (isSelfRelation()) {
            return false;
        }

        final IUPresentation parentPres = pre.getParentPresentation();
        final ILabelPresentation childPres =
                (ILabelPresentation) pre.getChildPresentation();

        UModelElement parent = parentPres.getModel();
        if (newSourcePresentation != null) {
            if (hasContainment(newSourcePresentation, childPres)) {
                return false;
            }
            if (newSourcePresentation == childPres.getContainer()) {
                return false;
            }
            parent = newSourcePresentation.getModel();
        }
        UModelElement child = pre.getChildPresentation().getModel();
        if (newTargetPresentation != null) {
            if (hasContainment(parentPres, newTargetPresentation)) {
                return false;
            }
            if (newTargetPresentation.getContainer() == parentPres) {
                return false;
            }
            child = newTargetPresentation.getModel();
        }

        // Stops the child from becoming an ancestor of itself. If the parent is not a namespace,
        // this cast throws, and execute rolls back.
        if (isNestedIn((UNamespace) parent, child)) {
            return false;
        }
        if (parent instanceof UPackage) {
            if (child instanceof UModel) {
                if (!(parent instanceof UPackage)) {
                    return false;
                }
            }
            if (child instanceof UPackage
                    || child instanceof UClassifier) {
                return true;
            }
            return false;
        } else if (isPlainClassifier(parent)) {
            if (!isPlainClassifier(child)) {
                return false;
            }
            final UClassifier parentClassifier = (UClassifier) parent;
            final UClassifier childClassifier = (UClassifier) child;
            // Components, nodes and artifacts are not plain classifiers by isPlainClassifier, so
            // this test finds none of them at this point.
            if (parentClassifier instanceof UComponent
                    || parentClassifier instanceof UNode
                    || parentClassifier instanceof UArtifact) {
                return false;
            }
            // Mixing a data-flow element with an ordinary one is refused, as is mixing model
            // kinds.
            if (ModelKindUtil.isDataFlowElement(parentClassifier)
                    != ModelKindUtil.isDataFlowElement(childClassifier)) {
                return false;
            }

            if (ModelKindUtil.getModelKind(parentClassifier)
                    != ModelKindUtil.getModelKind(childClassifier)) {
                return false;
            }
            if (!(parentClassifier instanceof UPackage) && (
                    childClassifier instanceof UComponent
                            || childClassifier instanceof UNode
                            || childClassifier instanceof UArtifact)) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }


    /**
     * Looks only at src's clients for another containment, not this one, whose parent is src and
     * whose child is dst.
     */
    private boolean hasContainment(
                final IUPresentation src, final IUPresentation dst) {
        final Iterator ps = src.getClients().iterator();
        while (ps.hasNext()) {
            final Object client = ps.next();
            if (client instanceof IContainmentPresentation) {
                final IContainmentPresentation containment =
                    (IContainmentPresentation) client;
                if (containment != relationPresentation
                		&& containment.getParentPresentation() == src
                        && containment.getChildPresentation() == dst) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Walks from container up the chain of enclosing namespaces. For example, with A containing B
     * containing C, container C and element A visit C, B, A and return true.
     */
    private boolean isNestedIn(
                final UNamespace container,
                final UModelElement element) {
        for (UNamespace namespace = container;
                namespace != null;
                namespace = namespace.getNamespace()) {
            if (namespace == element) {
                return true;
            }
        }
        return false;
    }


    /**
     * True for classifiers other than subsystems, use cases, nodes, components and artifacts.
     * False for non-classifiers.
     */
    private boolean isPlainClassifier(final UModelElement model) {
        if (model instanceof UClassifier) {
            if (model instanceof USubsystem
                    || model instanceof UUseCase
                    || model instanceof UNode
                    || model instanceof UComponent
                    || model instanceof UArtifact) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }



    /**
     * For every interface classifier on the diagram, hands this dependency to
     * GeometryUtil.updateInterfaceConnection. The presentation list is copied to an array first so
     * the callee may change it. relationPresentation must be a dependency presentation here.
     */
    private void updateInterfaceDependencies(final UDependency dependency) {
        final Object[] presentations =
            diagram.getPresentations().toArray();
        for (int i = 0; i < presentations.length; ++i) {
            final Object object = presentations[i];
            if (object instanceof IClassifierPresentation) {
                final IClassifierPresentation pre =
                    (IClassifierPresentation) object;
                if (StereotypeUtil.isInterface(pre.getModel())) {
                    JP.co.obnevio.caddies.jomt.jutil.GeometryUtil.updateInterfaceConnection(dependency,
                    (IDependencyPresentation) relationPresentation, pre);
                }
            }
        }
    }


    /**
     * Redraws whichever current ends model an interface so their notation follows the moved edge.
     * A null end is skipped.
     */
    private void updateInterfaceEnds() {
        final IUPresentation sp = relationPresentation.getSourcePresentation();
        final IUPresentation tp = relationPresentation.getTargetPresentation();
        if (sp != null && StereotypeUtil.isInterface(sp.getModel())) {
            sp.update(null, null);
        }
        if (tp != null && StereotypeUtil.isInterface(tp.getModel())) {
            tp.update(null, null);
        }
    }


    /**
     * Compares models, not presentations. A new source showing the same element as the current
     * target, or a new target showing the current source's element, is refused.
     */
    private boolean isDistinctUseCaseEnds() {
        final IUPresentation sp = relationPresentation.getSourcePresentation();
        final IUPresentation tp = relationPresentation.getTargetPresentation();
        if (newSourcePresentation != null
                && newSourcePresentation.getModel() == tp.getModel()) {
            return false;
        }
        if (newTargetPresentation != null
                && newTargetPresentation.getModel() == sp.getModel()) {
            return false;
        }
        return true;
    }


    /**
     * The source side of an anchor is the note. Moving it transfers the annotated element's
     * back-reference from the old comment to the new one. The target side rewires which element
     * the comment annotates: the first annotated element is replaced when an old target exists, or
     * the element is added when there is none.
     */
    private void applyNoteAnchor(final UComment note) {
        final INoteAnchorPresentation pre =
            (INoteAnchorPresentation) relationPresentation;
        if (newSourcePresentation != null) {
            if (newSourcePresentation != pre.getSourcePresentation()) {
                final SimpleModelElement annotatedElement =
                    (SimpleModelElement)SimpleUmlUtil.getSimpleUml(
                    pre.getAnnotatedElement());
                // removeAnnotatedElementInv runs before addAnnotatedElementInv, so the element
                // never lists both comments at once.
                annotatedElement.removeAnnotatedElementInv(note);
                final UComment newNote =
                        (UComment) newSourcePresentation.getModel();
                annotatedElement.addAnnotatedElementInv(newNote);
                relationPresentation.setSourcePresentation(newSourcePresentation);
                newNote.ensureWellFormed();
            }
            relationPresentation.setSourceEnd(sourceX, sourceY);
        }
        if (newTargetPresentation != null) {
            // The model is rewired only when modelElement is given and either the target
            // presentation or the annotated element actually differs.
            if (modelElement != null
                &&  (newTargetPresentation != pre.getTargetPresentation()
                    || modelElement != pre.getAnnotatedElement())) {
                final IUPresentation targetPres = pre.getTargetPresentation();
                final SimpleComment suml =
                    (SimpleComment)SimpleUmlUtil.getSimpleUml(note);
                if (targetPres != null) {
                    final UModelElement annotatedElement =
                        pre.getAnnotatedElement();
                    // The old target must drop this anchor from its clients before the annotated
                    // element is replaced, or it would keep a stale client.
                    targetPres.removeClient(pre);
                    suml.replaceFirstAnnotatedElement(
                                    annotatedElement, modelElement);
                } else {
                  suml.addAnnotatedElement(modelElement);
                }
                pre.setTargetPresentation(newTargetPresentation);
                pre.setAnnotatedElement(modelElement);
                modelElement.ensureWellFormed();
            }

            // On a path target the end is placed by the stored inclination, with 0.5 as the second
            // coordinate. Everywhere else the plain target coordinates are used.
            if (newTargetPresentation instanceof IPathPresentation
                && targetInclination != -1.0) {
                relationPresentation.setTargetEnd(targetInclination, 0.5);
            } else {
                relationPresentation.setTargetEnd(targetX, targetY);
            }
        }
        note.ensureWellFormed();
    }


    /**
     * Compares the effective ends after the change, taking the new presentation where one is given
     * and the current one otherwise. For example, a new source equal to the current target gives
     * true.
     */
    private boolean isSelfRelation() {
        IUPresentation sp = relationPresentation.getSourcePresentation();
        IUPresentation tp = relationPresentation.getTargetPresentation();
        if (newSourcePresentation != null) {
            sp = newSourcePresentation;
        }
        if (newTargetPresentation != null) {
            tp = newTargetPresentation;
        }
        if (sp == tp) {
            return true;
        }
        return false;
    }


    /**
     * Checks each binary relation on the clipboard other than note anchors and mind-map links. A
     * containment whose child's namespace is not the parent's model, or a relation for which
     * another presentation of the same model connects different end models, fires an "isEntity"
     * change to false and stops scanning.
     */
    protected void updateClipboardState(final UModelElement umlObj) {
        final ClipboardHandler clipboard = AppContext.clipboard;
        final IUPresentation[] presentations =
            PresentationUtil.getClipedPresentations(clipboard);
        for (int i = 0; i < presentations.length; ++i) {
            if (!(presentations[i] instanceof IBinaryRelationPresentation)
                    || presentations[i] instanceof INoteAnchorPresentation
                    || presentations[i] instanceof IMMLinkPresentation) {
                continue;
            }
            final IBinaryRelationPresentation rp =
                (IBinaryRelationPresentation) presentations[i];
            final IUPresentation presentation[] = new IUPresentation[2];
            // Ends are taken by server index: 0 for the source side, 1 for the target side.
            presentation[0] = rp.getServer(0);
            presentation[1] = rp.getServer(1);
            if (rp instanceof IContainmentPresentation) {
                final IContainmentPresentation cp =
                    (IContainmentPresentation) rp;
                if (cp.getChildPresentation().getModel().getNamespace()
                        != cp.getParentPresentation().getModel()) {
                    clipboard.firePropertyChange("isEntity", !clipboard.isEntity(), false);
                    clipboard.notifyChanged();
                    return;
                }
            } else {
                final List ps = rp.getModel().getPresentations();
                for (int j = 0; j < ps.size(); ++j) {
                    if (!(ps.get(j) instanceof IBinaryRelationPresentation)) {
                        continue;
                    }
                    final IBinaryRelationPresentation rpp =
                        (IBinaryRelationPresentation) ps.get(j);
                    final IUPresentation pp[] = new IUPresentation[2];
                    pp[0] = rpp.getServer(0);
                    pp[1] = rpp.getServer(1);
                    if ((pp[0].getModel() != presentation[0].getModel())
                            || (pp[1].getModel() != presentation[1].getModel())) {
                        clipboard.firePropertyChange("isEntity", !clipboard.isEntity(), false);
                        clipboard.notifyChanged();
                        return;
                    }
                }
            }
        }
    }


    /**
     * Node-type pairings are refused, and a new end must keep the old end's notation type. A
     * realization stereotype may need confirmation. A pick of the same model defers to
     * hasDuplicateRelation; otherwise an existing usage between the resulting ends refuses the
     * change. Re-picking the same presentation on either side returns true at once, which skips
     * the remaining checks.
     */
    protected boolean isValidUsage() {
        final IUPresentation sp = relationPresentation.getSourcePresentation();
        if (isNodePair(sp, newTargetPresentation)) {
            return false;
        }

        int prevSourceIndex = 0;
        if (sp instanceof IJomtPresentation) {
            // Presentations that are not Jomt presentations count as notation type 0.
            prevSourceIndex = ((IJomtPresentation) sp).getNotationType();
        }

        final IUPresentation tp = relationPresentation.getTargetPresentation();
        if (isNodePair(tp, newSourcePresentation)) {
            return false;
        }

        int prevTargetIndex = 0;
        if (tp instanceof IJomtPresentation) {
            prevTargetIndex = ((IJomtPresentation) tp).getNotationType();
        }

        boolean sameModel = false;

        if (newSourcePresentation != null) {
            if (newSourcePresentation == sp) {
                return true;
            }

            final UModelElement prevSource = sp.getModel();
            final UModelElement newSource = newSourcePresentation.getModel();
            if (newSource == prevSource) {
                sameModel = true;
            }

            if (newSourcePresentation.getNotationType() != prevSourceIndex) {
                return false;
            }

            if (StereotypeUtil.isRealization(relationPresentation.getModel())
                && !canReplaceParent(
                (URelationship)relationPresentation.getModel(),
                                                          (UClassifier)newSource)) {
                return false;
            }
        }
        if (newTargetPresentation != null) {
            if (newTargetPresentation == tp) {
                return true;
            }
            final UModelElement prevTarget = tp.getModel();
            final UModelElement newTarget = newTargetPresentation.getModel();
            if (newTarget == prevTarget) {
                sameModel = true;
            }
            if (newTargetPresentation.getNotationType() != prevTargetIndex) {
                return false;
            }

            if (StereotypeUtil.isRealization(relationPresentation.getModel())
                && !canReplaceChild((URelationship)relationPresentation.getModel(),
                                                          (UClassifier)newTarget)) {
                return false;
            }
        }

        // When the new end shows the same element as before, only another presentation of this
        // model that already draws the resulting pair can block the change.
        if (sameModel) {
            return hasDuplicateRelation();
        }

        // For a new source, the pair checked is the kept target's model and the new source's
        // model. For a new target, it is the new target's model and the kept source's model.
        if (newSourcePresentation != null
                && newSourcePresentation != sp) {
            final UModelElement usagedModel = tp.getModel();
            final UModelElement usage = newSourcePresentation.getModel();
            if (isUsageExisted(usagedModel, usage)) {
                return false;
            }
        }
        if (newTargetPresentation != null
                && newTargetPresentation != tp) {
            final UModelElement usagedModel = newTargetPresentation.getModel();
            final UModelElement usage = sp.getModel();
            if (isUsageExisted(usagedModel, usage)) {
                return false;
            }
        }

        return true;
    }


    /**
     * The last argument of JomtUtilities.isUsageExisted is false for a usage stereotype and true
     * for a realization. Any other stereotype reports no existing usage.
     */
    private boolean isUsageExisted(final UModelElement usagedModel, final UModelElement usage) {
        if (StereotypeUtil.isUsage(relationPresentation.getModel())) {
            return JomtUtilities.isUsageExisted(usagedModel, usage, false);
        } else if (StereotypeUtil.isRealization(relationPresentation.getModel())) {
            return JomtUtilities.isUsageExisted(usagedModel, usage, true);
        }
        return false;
    }


    /**
     * Returns false when some presentation of this relation's model already joins the new end with
     * the kept end in either direction. Otherwise returns true. Ends are read through server
     * indexes 0 and 1.
     */
    private boolean hasDuplicateRelation() {
        final IUPresentation sp = relationPresentation.getSourcePresentation();
        final IUPresentation tp = relationPresentation.getTargetPresentation();
        final List usages = relationPresentation.getModel().getPresentations();
        if (newSourcePresentation != null) {
            for (int i = 0; i < usages.size(); ++i) {
                final IUPresentation pre = (IUPresentation) usages.get(i);
                final IUPresentation svpre = pre.getServer(0);
                final IUPresentation tvpre = pre.getServer(1);
                if ((svpre == newSourcePresentation && tvpre == tp)
                    || (svpre == tp && tvpre == newSourcePresentation)) {
                    return false;
                }
            }
        }
        if (newTargetPresentation != null) {
            for (int i = 0; i < usages.size(); ++i) {
                final IUPresentation pre = (IUPresentation) usages.get(i);
                final IUPresentation svpre = pre.getServer(0);
                final IUPresentation tvpre = pre.getServer(1);
                if ((svpre == newTargetPresentation && tvpre == sp)
                        || (svpre == sp && tvpre == newTargetPresentation)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Node, component and artifact pairings with the kept end are refused first. Re-picking both
     * current presentations passes. Then each new end's presentation kind must agree with the
     * element kind held by the generalization, the inherited-reference check must pass, and no
     * duplicate generalization may exist.
     */
    boolean isValidGeneralization() {
        IUPresentation sp = relationPresentation.getSourcePresentation();
        if (isNodePair(sp, newTargetPresentation)
                || isComponentPair(sp, newTargetPresentation)
                || isArtifactPair(sp, newTargetPresentation)) {
            return false;
        }
        sp = relationPresentation.getTargetPresentation();
        if (isNodePair(sp, newSourcePresentation)
                || isComponentPair(sp, newSourcePresentation)
                || isArtifactPair(sp, newSourcePresentation)) {
            return false;
        }

        final IUPresentation sourcePres = relationPresentation.getSourcePresentation();
        final IUPresentation targetPres = relationPresentation.getTargetPresentation();
        if (newSourcePresentation != null
                && newTargetPresentation != null
                && newSourcePresentation == sourcePres
                && newTargetPresentation == targetPres) {
            return true;
        }

        final UGeneralization generalization =
                (UGeneralization)relationPresentation.getModel();
        // Re-picking the current source presentation returns true at once, and the target side is
        // then not checked.
        if (newSourcePresentation != null) {
            if (newSourcePresentation == sourcePres) {
                return true;
            }

            // duplicate is any generalization found by findGeneralization between the new
            // supertype and sub. The kind checks below compare the new presentation with oldSuper.
            final UGeneralizableElement oldSuper = generalization.getSubtype();
            final UGeneralizableElement newSuper =
                (UGeneralizableElement) newSourcePresentation.getModel();
            final UGeneralizableElement sub = generalization.getSubtype();
            final UGeneralization duplicate = findGeneralization(newSuper, sub);
            // A model presentation needs a UModel, a subsystem presentation a USubsystem, and any
            // other package presentation a UPackage that is neither of those.
            if (newSourcePresentation instanceof IPackagePresentation) {
                if (newSourcePresentation instanceof IModelPresentation) {
                    if (!(oldSuper instanceof UModel)) {
                        return false;
                    }
                }
                else if (newSourcePresentation instanceof ISubsystemPresentation) {
                    if (!(oldSuper instanceof USubsystem)) {
                        return false;
                    }
                }
                else if (oldSuper instanceof UModel
                         || oldSuper instanceof USubsystem) {
                    return false;
                } else if (!(oldSuper instanceof UPackage)) {
                    return false;
                }
            } else if (newSourcePresentation instanceof IClassifierPresentation) {
                // With a use case presentation, a model or subsystem is refused. A plain package
                // is accepted at once unless it would duplicate, and anything else must be a use
                // case. Other classifier presentations need a classifier that is not a use case.
                if (newSourcePresentation instanceof IUseCasePresentation) {
                    if (oldSuper instanceof UModel
                        || oldSuper instanceof USubsystem) {
                        return false;
                    }
                    else if (oldSuper instanceof UPackage) {
                        if (duplicate != null
                            && duplicate.getSupertype() == newSuper
                            && duplicate.getSubtype() == sub) {
                            return false;
                        }
                        return true;
                    }
                    else if (!(oldSuper instanceof UUseCase)) {
                        return false;
                    }
                }
                else {
                    if (oldSuper instanceof UUseCase) {
                        return false;
                    } else if (!(oldSuper instanceof UClassifier)) {
                        return false;
                    }
                }
                // Classifier changes need canReplaceParent, which may ask the user before
                // inherited references are dropped.
                if (!canReplaceParent(generalization, (UClassifier) newSuper)) {
                    return false;
                }
            }

            // Refuses a change that would recreate a generalization between the same pair.
            if (duplicate != null
                    && duplicate.getSupertype() == newSuper
                    && duplicate.getSubtype() == sub) {
                return false;
            }
        }
        if (newTargetPresentation != null) {
            if (newTargetPresentation == targetPres) {
                return true;
            }

            final UGeneralizableElement oldSub =
                generalization.getSupertype();
            final UGeneralizableElement newSub =
                (UGeneralizableElement) newTargetPresentation.getModel();
            final UGeneralizableElement sup =
                generalization.getSupertype();
            final UGeneralization duplicate = findGeneralization(sup, newSub);
            // Model and subsystem presentations need a matching element kind. For other package
            // presentations, a non-package use case is accepted unless it would duplicate, and
            // another non-package classifier is refused.
            if (newTargetPresentation instanceof IPackagePresentation) {
                if (newTargetPresentation instanceof IModelPresentation) {
                    if (!(oldSub instanceof UModel)) {
                        return false;
                    }
                }
                else if (newTargetPresentation instanceof ISubsystemPresentation) {
                    if (!(oldSub instanceof USubsystem)) {
                        return false;
                    }
                }
                else if (!(oldSub instanceof UPackage)) {
                    if (oldSub instanceof UUseCase) {
                        if (duplicate != null
                            && duplicate.getSupertype() == sup
                            && duplicate.getSubtype() == newSub) {
                            return false;
                        }
                        return true;
                    }
                    else if (oldSub instanceof UClassifier) {
                        return false;
                    }
                }
            } else if (newTargetPresentation instanceof IClassifierPresentation) {
                // A use case presentation needs a use case. Any other classifier presentation
                // needs a classifier that is not a use case. canReplaceChild then applies the
                // inherited-reference confirmation.
                if (newTargetPresentation instanceof IUseCasePresentation) {
                    if (!(oldSub instanceof UUseCase)) {
                        return false;
                    }
                } else {
                    if (!(oldSub instanceof UClassifier)) {
                        return false;
                    } else if (oldSub instanceof UUseCase) {
                        return false;
                    }
                }
                if (!canReplaceChild(generalization, (UClassifier) newSub)) {
                    return false;
                }
            }

            if (duplicate != null
                    && duplicate.getSupertype() == sup
                    && duplicate.getSubtype() == newSub) {
                return false;
            }
        }
        return true;
    }


    /**
     * First searches sup's generalizations for one whose supertype equals sub, then sup's
     * specializations for one whose subtype equals sub. Returns the first match or null. Matching
     * uses equals, not identity.
     */
    private UGeneralization findGeneralization(final UGeneralizableElement sup,
         final UGeneralizableElement sub) {

        final List generalizations = sup.getGeneralizations();
        for (int i = 0; i < generalizations.size(); ++i) {
            final UGeneralization generalization =
                (UGeneralization) generalizations.get(i);
            if (generalization.getSupertype().equals(sub)) {
                return generalization;
            }
        }

        final List specializations = sup.getSpecializations();
        for (int i = 0; i < specializations.size(); ++i) {
            final UGeneralization generalization =
                (UGeneralization) specializations.get(i);
            if (generalization.getSubtype().equals(sub)) {
                return generalization;
            }
        }

        return null;
    }


    /**
     * Does nothing without an application context, main frame or current diagram view. Refreshes
     * the view only for generalizations and dependencies.
     */
    protected void refreshDiagramView(final UModelElement umlObj) {
        if (AppContext.applicationContext == null || AppContext.applicationContext.getMainFrame() == null) {
            return;
        }
        final DiagramView dgm = AppContext.applicationContext.getCurrentDiagramView();
        if (dgm == null) {
            return;
        }
        if (umlObj instanceof UGeneralization
                || umlObj instanceof UDependency) {
            dgm.refresh();
        }
    }


    /**
     * The source and target become the transition's source and target vertices. A new end whose
     * model is not a state vertex throws a ClassCastException, which execute turns into a
     * rollback. Data-flow transitions are validated by DataFlowUtil instead of their own
     * ensureWellFormed.
     */
    private void applyTransition(final UTransition transition) {
        final SimpleTransition transObj =
            (SimpleTransition)SimpleUmlUtil.getSimpleUml(transition);

        if (newSourcePresentation != null) {
            transObj.setSource((UStateVertex) newSourcePresentation.getModel());
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceX, sourceY);
        }

        if (newTargetPresentation != null) {
            transObj.setTarget((UStateVertex) newTargetPresentation.getModel());
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetX, targetY);
        }
        if (ModelKindUtil.isDataFlowElement(transition)) {
            DataFlowUtil.ensureWellFormed(transition);
        } else {
            transition.ensureWellFormed();
        }
    }


    /**
     * When an end's element actually changes, other presentations of this generalization are
     * removed first, because they would still draw the old pair. sup and sub are captured before
     * any change and passed to onGeneralizationChanged.
     */
    private void applyGeneralization(final UGeneralization generalization) {
        final SimpleGeneralization gen =
            (SimpleGeneralization)SimpleUmlUtil.getSimpleUml(generalization);
        final UGeneralizableElement sup = generalization.getSupertype();
        final UGeneralizableElement sub = generalization.getSubtype();
        if (newSourcePresentation != null) {
            if (sup != newSourcePresentation.getModel()) {
                removeGeneralizationPresentations(generalization);
            }
            final UGeneralizableElement newSup = (UGeneralizableElement) newSourcePresentation.getModel();
            gen.setParent(newSup);
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceX, sourceY);
            newSup.ensureWellFormed();
            generalization.getSubtype().ensureWellFormed();
        }
        if (newTargetPresentation != null) {
            if (sub != newTargetPresentation.getModel()) {
                removeGeneralizationPresentations(generalization);
            }
            final UGeneralizableElement newSub = (UGeneralizableElement) newTargetPresentation.getModel();
            gen.setChild(newSub);
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetX, targetY);
            newSub.ensureWellFormed();
            generalization.getSupertype().ensureWellFormed();
        }
        onGeneralizationChanged(sup, sub);
        generalization.ensureWellFormed();
    }


    /**
     * Extension point called with the former supertype and subtype after a generalization's ends
     * are applied. It does nothing here.
     */
    protected void onGeneralizationChanged(final
                                 UModelElement sup, final UModelElement sub) {
    }


    /**
     * Walks the model's presentations from the end, because removePresentation can shrink the list
     * being walked. Every other binary relation presentation of the element is removed through the
     * current diagram and detached from both ends. relationPresentation itself is kept.
     */
    protected void removeOtherPresentations(final UModelElement umlObj) {
        final JomtEntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        final List presentations = umlObj.getPresentations();
        for (int i = presentations.size(); i > 0; --i) {
            if (presentations.get(i - 1) instanceof IBinaryRelationPresentation) {
                final IBinaryRelationPresentation relation =
                        (IBinaryRelationPresentation) presentations.get(i - 1);
                if (relation != relationPresentation) {
                    new SimpleDiagram(doc, diagram).removePresentation(relation);
                    relation.setSourcePresentation(null);
                    relation.setTargetPresentation(null);
                }
            }
        }
    }


    private void removeGeneralizationPresentations(
                final UGeneralization generalization) {
        removeOtherPresentations(generalization);
    }


    private void removeIncludePresentations(final UInclude include) {
        removeOtherPresentations(include);
    }


    private void removeExtendPresentations(final UExtend extend) {
        removeOtherPresentations(extend);
    }


    private void removeAssociationPresentations(
        final UAssociation association) {
        removeOtherPresentations(association);
    }


    /**
     * Each association path of the class other than the edited one is deleted through
     * DeleteFromDgmCommand on that path's own diagram.
     */
    private void removeAssociationClassPaths(final UAssociationClass uac) {
        final JomtEntityStore doc = AppContext.projectManager.getCurrentProject().doc;

        final IAssociationPathPresentation[] relations = getAssociationPathPresentations(uac);
        for (IAssociationPathPresentation rp : relations) {
            if (rp != relationPresentation) {
                new DeleteFromDgmCommand().deletePresentations(doc,
                        rp.getDiagram(),
                        new IUPresentation[]{rp});
            }
        }
    }

    /**
     * Collects the association-path presentations among the class's presentations into a typed
     * array, empty when there are none.
     */
    private IAssociationPathPresentation[] getAssociationPathPresentations(UAssociationClass uac) {
        List result = new ArrayList();
        for (Object obj : uac.getPresentations()) {
            if (obj instanceof IAssociationPathPresentation) {
                result.add((IAssociationPathPresentation)obj);
            }
        }
        return (IAssociationPathPresentation[])result.toArray(new IAssociationPathPresentation[0]);
    }


    protected void removeDependencyPresentations(final UDependency dependency) {
        removeOtherPresentations(dependency);
    }


    /**
     * Connection 0 of the link is the source end and connection 1 the target end. Each new end's
     * instance replaces that link end's instance.
     */
    private void applyLink(final ULink link) {
        if (newSourcePresentation != null) {
            final SimpleLinkEnd linkEnd = (SimpleLinkEnd)SimpleUmlUtil.getSimpleUml(link.getConnection(0));
            final UInstance instance = (UInstance) newSourcePresentation.getModel();
            linkEnd.setInstance(instance);
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceX, sourceY);
            instance.ensureWellFormed();
        }

        if (newTargetPresentation != null) {
            final SimpleLinkEnd linkEnd = (SimpleLinkEnd)SimpleUmlUtil.getSimpleUml(link.getConnection(1));
            final UInstance instance = (UInstance) newTargetPresentation.getModel();
            linkEnd.setInstance(instance);
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetX, targetY);
            instance.ensureWellFormed();
        }
        link.ensureWellFormed();
    }


    /**
     * The command's source end maps to the dependency's supplier and the target end to its client.
     * Other presentations are removed only when the new element is not already among the suppliers
     * or clients.
     */
    protected void applyDependency(final UDependency dependency) {
        UModelElement model;
        SimpleDependency dependencyObj = null;
        if (newSourcePresentation != null) {
            if (!dependency.getSupplier().contains(newSourcePresentation.getModel())) {
                removeDependencyPresentations(dependency);
            }
            model = newSourcePresentation.getModel();
            dependencyObj = (SimpleDependency)SimpleUmlUtil.getSimpleUml(dependency);
            dependencyObj.setSupplier(model);
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceX, sourceY);
            model.ensureWellFormed();
        }
        if (newTargetPresentation != null) {
            if (!dependency.getClient().contains(newTargetPresentation.getModel())) {
                removeDependencyPresentations(dependency);
            }
            model = newTargetPresentation.getModel();
            dependencyObj = (SimpleDependency)SimpleUmlUtil.getSimpleUml(dependency);
            dependencyObj.setClient(model);
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetX, targetY);
            model.ensureWellFormed();
        }
        dependency.ensureWellFormed();
    }


    /**
     * The source end is the bound element. The target end contributes its owned template
     * signature, and other presentations are removed when that signature differs from the current
     * one.
     */
    private void applyTemplateBinding(UTemplateBinding binding) {
        final SimpleTemplateBinding binding_com =
            (SimpleTemplateBinding)SimpleUmlUtil.getSimpleUml(binding);

        if (newSourcePresentation != null) {
            if (binding.getBoundElement() != newSourcePresentation.getModel()) {
                removeOtherPresentations(binding);
            }
            UModelElement new_source = newSourcePresentation.getModel();
            binding_com.setBoundElement((UTemplateableElement) new_source);
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceX, sourceY);
            new_source.ensureWellFormed();
        }

        if (newTargetPresentation != null) {
            final UTemplateSignature prev_signature = binding.getSignature();
            final UTemplateSignature new_signature = ((UTemplateableElement) newTargetPresentation.getModel()).getOwnedTemplateSignature();
            if (prev_signature != new_signature) {
                removeOtherPresentations(binding);
            }
            final UModelElement new_target = newTargetPresentation.getModel();
            binding_com.setSignature(new_signature);
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetX, targetY);
            new_target.ensureWellFormed();
        }

        binding.ensureWellFormed();
    }

    /**
     * The source end becomes the include's base and the target end its addition. Other
     * presentations go only when the element changes.
     */
    private void applyInclude(final UInclude include) {
        final SimpleInclude signature =
            (SimpleInclude)SimpleUmlUtil.getSimpleUml(include);
        if (newSourcePresentation != null) {
            if (include.getBase() != newSourcePresentation.getModel()) {
                removeIncludePresentations(include);
            }
            final UUseCase base = (UUseCase) newSourcePresentation.getModel();
            signature.setBase(base);
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceX, sourceY);
            base.ensureWellFormed();
        }
        if (newTargetPresentation != null) {
            if (include.getAddition() != newTargetPresentation.getModel()) {
                removeIncludePresentations(include);
            }
            final UUseCase addition = (UUseCase) newTargetPresentation.getModel();
            signature.setAddition(addition);
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetX, targetY);
            addition.ensureWellFormed();
        }
        include.ensureWellFormed();
    }


    /**
     * Same pattern as applyInclude: the source end becomes the base and the target end the
     * extension.
     */
    private void applyExtend(final UExtend extend) {
        final SimpleExtend signature =
            (SimpleExtend)SimpleUmlUtil.getSimpleUml(extend);
        if (newSourcePresentation != null) {
            if (extend.getBase() != newSourcePresentation.getModel()) {
                removeExtendPresentations(extend);
            }
            final UUseCase base = (UUseCase) newSourcePresentation.getModel();
            signature.setBase(base);
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceX, sourceY);
            base.ensureWellFormed();
        }
        if (newTargetPresentation != null) {
            if (extend.getExtension() != newTargetPresentation.getModel()) {
                removeExtendPresentations(extend);
            }
            final UUseCase extension =
                (UUseCase) newTargetPresentation.getModel();
            signature.setExtension(extension);
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetX, targetY);
            extension.ensureWellFormed();
        }
        extend.ensureWellFormed();
    }


    /**
     * Connection 1 is the child and is handled first; connection 0 is the parent. When an end's
     * entity changes, the end is retyped and moved into the new entity's namespace, other
     * presentations are removed, and the project tree is refreshed.
     */
    private void applyERRelationship(final ERRelationship er) {
        final SimpleERRelationship erObj =
            (SimpleERRelationship)SimpleUmlUtil.getSimpleUml(er);
        if (newTargetPresentation != null) {
            final ERRelationshipEnd end = (ERRelationshipEnd) er.getConnection(1);
            if (end.getType() != newTargetPresentation.getModel()) {
                final UClassifier type = (UClassifier) newTargetPresentation.getModel();
                final SimpleERRelationshipEnd simpleEnd =
                    (SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(end);
                simpleEnd.setType(type);
                simpleEnd.setNamespace(type.getNamespace(), end);
                type.ensureWellFormed();
                erObj.setChild((EREntity) end.getType());
                removeAssociationPresentations(er);
                refreshProjectTree();
            }
            if (relationPresentation != null) {
                relationPresentation.setTargetPresentation(newTargetPresentation);
                relationPresentation.setTargetEnd(targetX, targetY);
            }
        }
        if (newSourcePresentation != null) {
            final ERRelationshipEnd end = (ERRelationshipEnd) er.getConnection(0);
            if (end.getType() != newSourcePresentation.getModel()) {
                final UClassifier type = (UClassifier) newSourcePresentation.getModel();
                final SimpleERRelationshipEnd simpleEnd =
                    (SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(end);
                simpleEnd.setType(type);
                simpleEnd.setNamespace(type.getNamespace(), end);
                type.ensureWellFormed();
                erObj.setParent((EREntity) end.getType());
                removeAssociationPresentations(er);
                refreshProjectTree();
            }
            if (relationPresentation != null) {
                relationPresentation.setSourcePresentation(newSourcePresentation);
                relationPresentation.setSourceEnd(sourceX, sourceY);
            }
        }
        er.ensureWellFormed();
    }


    /**
     * Refreshes only when the tree pane's selected view is a TreeView. It reads the main frame
     * without a null check.
     */
    private void refreshProjectTree() {
        final View pd =
            AppContext.applicationContext.getMainFrame().getTreePane().getSelectedView();
        if (pd instanceof TreeView) {
            AppContext.applicationContext.getMainFrame().getTreePane().getTreeRefresher().refresh();
        }
    }


    /**
     * The target end is handled before the source. For an association class, a new end already
     * among the class's presentations stops the method at once, leaving the other end and
     * ensureWellFormed untouched. Otherwise other paths or presentations are removed, connector
     * bases and internal-part flags are cleared, and the end is retyped.
     */
    private void applyAssociation(final UAssociation association) {
        if (newTargetPresentation != null) {
            final UAssociationEnd end = association.getConnection(1);
            if (end.getType() != newTargetPresentation.getModel()) {
                if (association instanceof UAssociationClass) {
                    if (!canReconnect(association, newTargetPresentation)) {
                        return;
                    }
                    removeAssociationClassPaths((UAssociationClass)association);
                }
                else {
                    removeAssociationPresentations(association);
                }
                // Only single-end moves clear connector bases; see clearConnectorBases.
                clearConnectorBases(association);
                clearInternalParts(end);
                final UClassifier type = (UClassifier) newTargetPresentation.getModel();
                final SimpleAssociationEnd simpleEnd =
                    (SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(end);
                simpleEnd.setType(type);
                simpleEnd.setNamespace(type.getNamespace(), end);
                type.ensureWellFormed();
            }
            if (relationPresentation != null) {
                relationPresentation.setTargetPresentation(newTargetPresentation);
                relationPresentation.setTargetEnd(targetX, targetY);
            }
        }
        if (newSourcePresentation != null) {
            final UAssociationEnd end = association.getConnection(0);
            if (end.getType() != newSourcePresentation.getModel()) {
                if (association instanceof UAssociationClass) {
                    if (!canReconnect(association, newSourcePresentation)) {
                        return;
                    }
                    removeAssociationClassPaths((UAssociationClass)association);
                }
                else {
                    removeAssociationPresentations(association);
                }
                clearConnectorBases(association);
                clearInternalParts(end);
                final UClassifier type = (UClassifier) newSourcePresentation.getModel();
                final SimpleAssociationEnd simpleEnd =
                    (SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(end);
                simpleEnd.setType(type);
                simpleEnd.setNamespace(type.getNamespace(), end);
                type.ensureWellFormed();
            }
            if (relationPresentation != null) {
                relationPresentation.setSourcePresentation(newSourcePresentation);
                relationPresentation.setSourceEnd(sourceX, sourceY);
            }
        }
        association.ensureWellFormed();
    }


    /**
     * Clears the base association of every connector typed by this association, but only when
     * exactly one end is being moved or none is.
     */
    private void clearConnectorBases(final UAssociation association) {
        if (newSourcePresentation == null || newTargetPresentation == null) {
            List connectors = getConnectorsOf(association);
            for (int i = 0; i < connectors.size(); i++) {
                SimpleConnector connectorObj = (SimpleConnector)SimpleUmlUtil.getSimpleUml((UConnector)connectors.get(i));
                connectorObj.setBase(null);
            }
        }
    }

    /**
     * Resets the internal-part flag on every presentation of the opposite end. Each of those
     * presentations is cast to a part presentation.
     */
    private void clearInternalParts(final UAssociationEnd end) {
        final UAssociationEnd otherEnd = SimpleAssociationEnd.getOppositeAssociationEnd(end);
        final Object[] presentations = otherEnd.getPresentations().toArray();
        for (int i = 0; i < presentations.length; i++) {
            final IPartPresentation p = (IPartPresentation)presentations[i];
            if (p.isInternalPart()) {
                p.setInternalPart(false);
            }
        }
    }


    private List getConnectorsOf(UAssociation association) {
        return association.getConnectorInv();
    }


    /**
     * Returns false when the given presentation is already one of the association's own
     * presentations.
     */
    private boolean canReconnect(final UAssociation association, final IJomtPresentation presentation) {
    	if (association.getPresentations().contains(presentation)) {
			return false;
    	}
    	else {
    		return true;
    	}
	}


    /**
     * The presentation is rewired before the model. When a role really changes, the association
     * end is retyped and messages tied to the old role are detached. Self-association roles use
     * removeSelfMessages. On collaboration diagrams the messages come from the first interaction
     * and are renumbered at the end.
     */
    private void applyAssociationRole(final UAssociationRole role) {
        final JomtEntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        List messages = null;
        if (diagram instanceof UCollaborationDiagram) {
            final UCollaborationDiagram cd = (UCollaborationDiagram) diagram;
            messages = ((UInteraction)(cd.getCollaboration().getInteractions().get(0))).getMessages();
        }
        final boolean selfRelation = role.isSelfAssociationRole();

        if (newSourcePresentation != null) {
            final UClassifierRole newSourceRole = (UClassifierRole) newSourcePresentation.getModel();
            final UClassifierRole formerSourceRole = (UClassifierRole) relationPresentation.getSourcePresentation().getModel();
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceX, sourceY);
            if (newSourceRole != formerSourceRole) {
                final SimpleAssociationEnd simpleEnd =
                    (SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(role.getConnection(0));
                simpleEnd.setType(newSourceRole);
                final SimpleAssociationRole simpleRole =
                    (SimpleAssociationRole)SimpleUmlUtil.getSimpleUml(role);
                if (messages != null) {
                    if (selfRelation) {
                        removeSelfMessages(simpleRole, messages, newSourceRole, true);
                    } else {
                        simpleRole.removeRelationOfMsgWhileChangeSourceTarget(messages, formerSourceRole, newSourceRole);
                    }
                }
                newSourceRole.ensureWellFormed();
            }
        }
        if (newTargetPresentation != null) {
            final UClassifierRole newTargetRole =
                (UClassifierRole) newTargetPresentation.getModel();
            final UClassifierRole formerTargetRole =
                (UClassifierRole) relationPresentation.getTargetPresentation().getModel();
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetX, targetY);
            if (newTargetRole != formerTargetRole) {
                final SimpleAssociationEnd simpleEnd =
                    (SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(role.getConnection(1));
                simpleEnd.setType(newTargetRole);
                final SimpleAssociationRole simpleRole =
                    (SimpleAssociationRole)SimpleUmlUtil.getSimpleUml(role);
                if (messages != null) {
                    if (selfRelation) {
                        removeSelfMessages(simpleRole, messages, newTargetRole, false);
                    } else {
                        simpleRole.removeRelationOfMsgWhileChangeSourceTarget(messages, formerTargetRole, newTargetRole);
                    }
                }
                newTargetRole.ensureWellFormed();
            }
        }
        role.ensureWellFormed();
        if (diagram instanceof UCollaborationDiagram) {
        	SimpleCollaborationDiagram sCDiagram = new SimpleCollaborationDiagram(doc, diagram);
            sCDiagram.setAllMessageIndex();
        }
    }

    /**
     * Messages of the interaction that this role does not carry are passed along as already
     * reversed. Each message on the role is handled with the direction of its first presentation,
     * which must exist and be a collaboration message presentation.
     */
    private void removeSelfMessages(SimpleAssociationRole sAR, List messages, UClassifierRole newRole, boolean isSource) {
        List conMessages = sAR.getAllMessages();
        List alreadySelfReverseMsg = new ArrayList();
        for (Object message : messages) {
            if (!conMessages.contains(message)) {
                alreadySelfReverseMsg.add(message);
            }
        }

        for (UMessage conMessage : (List<UMessage>)conMessages) {
            UMessage activatorMsg = conMessage;
            boolean direction = ((IMessageCLPresentation)activatorMsg.getPresentations().get(0)).getDirection();
            sAR.removeSelfRelationOfMsgWhileChangeSourceTarget(messages, conMessages, alreadySelfReverseMsg, conMessage, newRole, isSource, direction);
        }
    }


    /**
     * Only rewires presentations and attachment points; used for model-less relations and by
     * applyContainment.
     */
    private void applyEnds() {
        if (newSourcePresentation != null) {
            relationPresentation.setSourcePresentation(newSourcePresentation);
            relationPresentation.setSourceEnd(sourceX, sourceY);
        }
        if (newTargetPresentation != null) {
            relationPresentation.setTargetPresentation(newTargetPresentation);
            relationPresentation.setTargetEnd(targetX, targetY);
        }
    }


    /**
     * Both end coordinates are written even for an unchanged end, and both inclinations are reset
     * to null.
     */
    private void applyMMLink(final IMMLinkPresentation pre) {
        if (newSourcePresentation != null) {
            pre.setSourcePresentation(newSourcePresentation);
        }
        if (newTargetPresentation != null) {
            pre.setTargetPresentation(newTargetPresentation);
        }
        pre.setSourceEnd(sourceX, sourceY);
        pre.setTargetEnd(targetX, targetY);
        pre.setStartInclination(null);
        pre.setEndInclination(null);
    }


    /**
     * applyEnds runs first, so getTargetPresentation and getSourcePresentation below already
     * return the new ends. The child is moved into the parent namespace only when canSetNamespace
     * allows it. Stale containments around the old and new child are then removed.
     */
    private void applyContainment(final IContainmentPresentation pre) {
        final UModelElement prevChild =
            pre.getChildPresentation().getModel();
        applyEnds();
        if (newSourcePresentation != null) {
            final UModelElement newParent = newSourcePresentation.getModel();
            final UModelElement newChild =
                pre.getTargetPresentation().getModel();
            if (newParent instanceof UNamespace
            	&& canSetNamespace((UNamespace)newParent, newChild)) {
                final SimpleModelElement simpleChild =
                    (SimpleModelElement)SimpleUmlUtil.getSimpleUml(newChild);
                simpleChild.setNamespace((UNamespace) newParent, newChild);
                ModelElementTableUtilities.updateRelatedRequirementTables(
                    entityStore, newChild);
            }
        }
        if (newTargetPresentation != null) {
            final UModelElement newChild = newTargetPresentation.getModel();
            final UModelElement newParent =
                pre.getSourcePresentation().getModel();
            if (newParent instanceof UNamespace
            	&& canSetNamespace((UNamespace)newParent, newChild)) {
                final SimpleModelElement simpleChild =
                    (SimpleModelElement)SimpleUmlUtil.getSimpleUml(newChild);
                simpleChild.setNamespace((UNamespace) newParent, newChild);
                ModelElementTableUtilities.updateRelatedRequirementTables(
                    entityStore, newChild);
            }
        }

        final UModelElement parent = pre.getParentPresentation().getModel();
        parent.ensureWellFormed();

        final UModelElement child =
            pre.getChildPresentation().getModel();
        removeStaleContainments(prevChild);
        removeStaleContainments(child);
    }

    /**
     * Loads the class and method named by two system settings, creates an instance with the
     * no-argument constructor, and invokes the method with the store, parent namespace and child.
     * A null result also ends in the catch.
     */
    private boolean canSetNamespace(final UNamespace pns, final UModelElement child) {
        try {
            String className =
                SystemSettings.getInstance()
                              .getString("jude.create_model_presentation_command");
            String methodName =
                SystemSettings.getInstance()
                              .getString("jude.create_model_presentation_command_method");
            Class cls = Class.forName(className);
            Class[] clsarg = {EntityStore.class, UNamespace.class, UModelElement.class};
            Method method = cls.getMethod(methodName, clsarg);
            Object obj = cls.newInstance();
            Boolean ret = (Boolean)method.invoke(obj, new Object[]{entityStore, pns, child});
            return ret.booleanValue();
        } catch (Exception ex) {
            // without a configured checker the namespace change is allowed
        }
        return true;
    }


    /**
     * For each presentation of the element, removes every containment that shows it as the child
     * while the parent's model is no longer the element's namespace. Clients are copied to an
     * array because remove changes them.
     */
    private void removeStaleContainments(final UModelElement umlObj) {
        final List presentations = umlObj.getPresentations();
        for (final Object presentation1 : presentations) {
            IUPresentation presentation = (IUPresentation) presentation1;
            final Object[] farSides = presentation.getClients().toArray();
            for (Object farSide : farSides) {
                if (farSide instanceof IContainmentPresentation) {
                    final IContainmentPresentation farSidePresentation =
                            (IContainmentPresentation) farSide;
                    if (farSidePresentation.getChildPresentation() == presentation
                            && farSidePresentation.getParentPresentation().getModel() !=
                            presentation.getModel().getNamespace()) {
                        farSidePresentation.remove();
                    }
                }
            }
        }
    }


    /**
     * The clone is taken before any edit so that refPre keeps the original end presentations for
     * isSameEndTypes. For each moved end the connector's role, part-with-port and namespace are
     * updated and its base association is retyped.
     */
    protected void applyConnector(UConnector conObj) throws CloneNotSupportedException {
        final ConnectorPresentation refPre =
                (ConnectorPresentation) relationPresentation.clone();
        if (newTargetPresentation != null) {
            final UConnectorEnd end = conObj.getConnection(1);
            final SimpleConnectorEnd simpleEnd =
                (SimpleConnectorEnd)SimpleUmlUtil.getSimpleUml(end);
            if (end.getRole() != newTargetPresentation.getModel()) {
                removeAssociationPresentations(conObj);
                final UConnectableElement type =
                    (UConnectableElement) newTargetPresentation.getModel();
                updatePartWithPort(newTargetPresentation, simpleEnd);
                simpleEnd.setRole(type);
                simpleEnd.setNamespace(conObj.getOwner(), end);
                type.ensureWellFormed();
                applyConnectorBase(conObj, refPre);
            }
            if (relationPresentation != null) {
                relationPresentation.setTargetPresentation(newTargetPresentation);
                relationPresentation.setTargetEnd(targetX, targetY);
            }
        }

        if (newSourcePresentation != null) {
            final UConnectorEnd end = conObj.getConnection(0);
            final SimpleConnectorEnd simpleEnd =
                (SimpleConnectorEnd)SimpleUmlUtil.getSimpleUml(end);
            if (end.getRole() != newSourcePresentation.getModel()) {
                removeAssociationPresentations(conObj);
                final UConnectableElement type =
                    (UConnectableElement) newSourcePresentation.getModel();
                updatePartWithPort(newSourcePresentation, simpleEnd);
                simpleEnd.setRole(type);
                simpleEnd.setNamespace(conObj.getOwner(), end);
                type.ensureWellFormed();
                applyConnectorBase(conObj, refPre);
            }
            if (relationPresentation != null) {
                relationPresentation.setSourcePresentation(newSourcePresentation);
                relationPresentation.setSourceEnd(sourceX, sourceY);
            }
        }
        conObj.ensureWellFormed();
    }

    /**
     * Sets the connector's base association; applyConnectorBase uses it after retyping that
     * association.
     */
    private void setConnectorBase(UConnector conObj, UAssociation asc) {
        SimpleConnector simpleCon = (SimpleConnector)SimpleUmlUtil.getSimpleUml(conObj);
        simpleCon.setBase(asc);
    }

    /**
     * A port sitting on a part records that part's property as part-with-port. Any other end drops
     * an existing part-with-port.
     */
    private void updatePartWithPort(final IJomtPresentation newPre,
				    SimpleConnectorEnd simpleCon) {
        if (this.isPortOnPart((IRectPresentation)newPre)) {
            IUPresentation propertyPre = newPre.getServer(0);
            simpleCon.setPartWithPort((UProperty)propertyPre.getModel());
        }
        else {
            if (simpleCon.getPartWithPort() != null) {
                simpleCon.removePartWithPort(simpleCon.getPartWithPort());
            }
        }
    }

    /**
     * Other presentations of the base association are removed, and its ends are swapped if they
     * run opposite to the connector. Then the end matching the moved side is retyped: connection 0
     * when the target did not move, connection 1 otherwise.
     */
    private void applyConnectorAssociation(
                UAssociation asc, UClassifier newClassifier, ConnectorPresentation refPre) {
        if (asc instanceof UAssociationClass) {
            removeAssociationClassPaths((UAssociationClass)asc);
        }
        else {
            removeAssociationPresentations(asc);
        }
        if (isSameEndTypes(refPre, asc)) {
            swapAssociationEnds(asc);
        }
        boolean flag;
        if (newTargetPresentation != null) {
            flag = false;
        } else {
            flag = true;
        }
        setAssociationEndType(asc, newClassifier, flag);
    }

    /**
     * The connections are copied first because removeAllConnections would empty the live list. The
     * two ends are then added back in reverse order.
     */
    private void swapAssociationEnds(UAssociation asc) {
        List<UAssociationEnd> ends = new ArrayList<UAssociationEnd>(asc.getConnections());
        asc.removeAllConnections();
        asc.addConnection(ends.get(1));
        asc.addConnection(ends.get(0));
    }


    /**
     * True when the connector's original ends are typed crosswise to the association's ends. For
     * example, servers typed X and Y against ends typed Y and X give true. Both server models must
     * be properties.
     */
    private boolean isSameEndTypes(ConnectorPresentation refPre, UAssociation asc) {
        IUPresentation farSide =
            refPre.getServer(0);
        UProperty prop = (UProperty) farSide.getModel();
        final UClassifier type1 = prop.getType();

        farSide = refPre.getServer(1);
        prop = (UProperty) farSide.getModel();
        final UClassifier type3 = prop.getType();

        final List ends = asc.getConnections();
        final UClassifier type2 =
            ((UAssociationEnd) ends.get(0)).getType();
        final UClassifier type4 =
            ((UAssociationEnd) ends.get(1)).getType();

        if(type1 == type4 && type3 == type2) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns the type of a property presentation, or null for null input or a non-property model.
     */
    private UClassifier getPropertyType(final IJomtPresentation presentation) {
    	UClassifier type = null;
    	if (presentation != null) {
    		UModelElement model = presentation.getModel();
    		if (model instanceof UProperty) {
    			UProperty prop = (UProperty)model;
    			type = prop.getType();
    		}
    	}
        return type;
    }


    /**
     * A new end showing the element of the kept end is refused, and the moved end must be
     * connectable. The pair must share the port owner and container without forming one of the
     * port-on-part or shared-owner pairings below, and the new end may not be typed by the
     * connector's association class. With both ends new, only the source is examined.
     */
    protected boolean isValidConnector() {
        final IUPresentation sp =
            relationPresentation.getSourcePresentation();
        final IUPresentation tp =
            relationPresentation.getTargetPresentation();

        if (newSourcePresentation != null
                && newSourcePresentation.getModel() == tp.getModel()) {
            return false;
        }
        if (newTargetPresentation != null
                && newTargetPresentation.getModel() == sp.getModel()) {
            return false;
        }

        IJomtPresentation newOtherSide = null;
        if (newSourcePresentation == null) {
            newOtherSide = newTargetPresentation;
        }
        else {
            newOtherSide = newSourcePresentation;
        }

        if (!(newOtherSide.getModel() instanceof UConnectableElement)) {
            return false;
        }

        if (isSamePortOwner(relationPresentation, newOtherSide)
            && !isPortOnOwnPart() && !isPortsOnSamePart() && !isPortsOnSameOwner()) {
            if (isAssociationClassEnd(newOtherSide)) {
                return false;
            }
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Overridable hook called after isValidConnector; here every connector is allowed.
     */
    protected boolean isConnectorAllowed(UConnector conObj) {
        return true;
    }


    /**
     * True when the connector's base is an association class and the new end's property is typed
     * by that class. The new end's model must be a property.
     */
    private boolean isAssociationClassEnd(final IJomtPresentation newOtherSide) {
        UAssociation asc = ((UConnector)relationPresentation.getModel()).getBase();
        UProperty prop = (UProperty)newOtherSide.getModel();
        UClassifier propType = prop.getType();
        if (asc instanceof UAssociationClass
            && asc == propType) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Compares the connector's server-0 end with the new end: both must have the same owning
     * classifier and the same container presentation.
     */
    private boolean isSamePortOwner(final IBinaryRelationPresentation presentation,
                                           final IJomtPresentation newOtherSide) {

        IUPresentation startPort = presentation.getServer(0);
        UClassifier startPortOwner = getPortOwner((IJomtPresentation)startPort);

        UClassifier newOtherOwner = getPortOwner(newOtherSide);

        IRectPresentation startPortContainer = getPortContainer((IJomtPresentation)startPort);
        IRectPresentation newOtherVertex = getPortContainer(newOtherSide);

        return (startPortOwner == newOtherOwner
                       && startPortContainer == newOtherVertex);
    }


    /**
     * For a port on a part, the owner is the model of the part's container. For a port elsewhere,
     * it is the model of the port's server-0 presentation. For a non-port, it is the owner of its
     * property.
     */
    private UClassifier getPortOwner(final IJomtPresentation presentation) {
        UClassifier owner = null;
        if (presentation instanceof IPortPresentation) {
            if (isPortOnPart((IRectPresentation)presentation)) {
                IUPresentation partPresentation = presentation.getServer(0);
                IRectPresentation container =
                    ((IPartPresentation)partPresentation).getContainer();
                owner = (UClassifier)container.getModel();
            }
            else {
                owner = (UClassifier)presentation.getServer(0).getModel();
            }
        }
        else {
            UModelElement model = presentation.getModel();
            UProperty prop = (UProperty)model;
            owner = prop.getOwner();
        }
        return owner;
    }


    /**
     * Uses the presentation's own container. Without one it takes server 0, and if that is a part
     * it steps up to the part's container.
     */
    private IRectPresentation getPortContainer(final IJomtPresentation presentation) {
        IRectPresentation container = presentation.getContainer();
        if (container == null) {
            container = (IRectPresentation)presentation.getServer(0);
            if (container instanceof IPartPresentation) {
                container = ((IPartPresentation)container).getContainer();
            }
        }
        return container;
    }


    private UAssociation getConnectorBase(UConnector conObj) {
        UAssociation asc = null;
        asc = conObj.getBase();
        return asc;
    }


    /**
     * True when one end would connect a port on a part to that same part. Each assignment has the
     * form !(a != b && c != d), so it is true when the presentations or their models match.
     */
    private boolean isPortOnOwnPart() {
        boolean sourceChanged = false;
        boolean targetChanged = false;

        if (newSourcePresentation != null) {
            if (isPortOnPart((IRectPresentation)relationPresentation.getTargetPresentation())) {
                targetChanged = !(newSourcePresentation != relationPresentation.getTargetPresentation().getServer(0)
                		&& newSourcePresentation.getModel()
                        != relationPresentation.getTargetPresentation().getServer(0).getModel());
            }
            if (isPortOnPart((IRectPresentation)newSourcePresentation)) {
                targetChanged = !(relationPresentation.getTargetPresentation() != newSourcePresentation.getServer(0)
                                && relationPresentation.getTargetPresentation().getModel()
                                != newSourcePresentation.getServer(0).getModel());
            }
        }

        if (newTargetPresentation != null) {
            if (isPortOnPart((IRectPresentation)relationPresentation.getSourcePresentation())) {
                sourceChanged = !(newTargetPresentation != relationPresentation.getSourcePresentation().getServer(0)
                           && newTargetPresentation.getModel()
                           != relationPresentation.getSourcePresentation().getServer(0).getModel());
            }
            if (isPortOnPart((IRectPresentation)newTargetPresentation)) {
                targetChanged = !(relationPresentation.getSourcePresentation() != newTargetPresentation.getServer(0)
                              && relationPresentation.getSourcePresentation().getModel()
                              != newTargetPresentation.getServer(0).getModel());
            }
        }

        return sourceChanged || targetChanged;
    }


    /**
     * True only for a port presentation whose server-0 presentation is a part.
     */
    private boolean isPortOnPart(final IRectPresentation presentation) {
        if (presentation instanceof IPortPresentation) {
            IUPresentation container = presentation.getServer(0);
            return (container instanceof IPartPresentation);
        }
        else {
            return false;
        }
    }


    /**
     * True when the kept end and the new end are both ports on parts, and their parts are the same
     * presentation or share a model.
     */
    private boolean isPortsOnSamePart() {
        boolean sourceChanged = false;
        boolean targetChanged = false;

        if (newSourcePresentation != null) {
            if (isPortOnPart((IRectPresentation)relationPresentation.getTargetPresentation()) &&
                    isPortOnPart((IRectPresentation)newSourcePresentation)) {

                    targetChanged = !(newSourcePresentation.getServer(0)
                    != relationPresentation.getTargetPresentation().getServer(0)
                         && newSourcePresentation.getServer(0).getModel()
                         != relationPresentation.getTargetPresentation().getServer(0).getModel());

            }
        }
        if (newTargetPresentation != null) {
            if (isPortOnPart((IRectPresentation)relationPresentation.getSourcePresentation()) &&
                    isPortOnPart((IRectPresentation)newTargetPresentation)) {
                    sourceChanged = !(newTargetPresentation.getServer(0)
                               != relationPresentation.getSourcePresentation().getServer(0)
                             && newTargetPresentation.getServer(0).getModel()
                             != relationPresentation.getSourcePresentation().getServer(0).getModel());
                }
        }
        return sourceChanged || targetChanged;
    }


    /**
     * True when the kept end and the new end are both ports placed directly on the same server-0
     * presentation rather than on a part.
     */
    private boolean isPortsOnSameOwner() {
        boolean sourceChanged = false;
        boolean targetChanged = false;

        if (newSourcePresentation != null) {
            if (relationPresentation.getTargetPresentation() instanceof IPortPresentation &&
            newSourcePresentation instanceof IPortPresentation &&
            !isPortOnPart((IRectPresentation)relationPresentation.getTargetPresentation())) {
                targetChanged = newSourcePresentation.getServer(0)
                == relationPresentation.getTargetPresentation().getServer(0);
            }
        }

        if (newTargetPresentation != null) {
            if (relationPresentation.getSourcePresentation() instanceof IPortPresentation &&
        newTargetPresentation instanceof IPortPresentation &&
        !isPortOnPart((IRectPresentation)relationPresentation.getSourcePresentation())) {
                    sourceChanged = newTargetPresentation.getServer(0)
            == relationPresentation.getSourcePresentation().getServer(0);
        }

        }
        return sourceChanged || targetChanged;
    }


    /**
     * The flag selects connection 0 when true and connection 1 when false. An unchanged type
     * returns early. Otherwise internal parts are cleared and the end is retyped into the new
     * type's namespace.
     */
    private void setAssociationEndType(final UAssociation asc,
                                                final UClassifier type, final boolean sourceEnd) {
        UAssociationEnd end = null;
        if (sourceEnd) {
            end = asc.getConnection(0);
        }
        else {
            end = asc.getConnection(1);
        }
        if (type == end.getType()) {
            return;
        }

        final SimpleAssociationEnd simpleEnd = (SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(end);
        clearInternalParts(end);
        simpleEnd.setType(type);
        simpleEnd.setNamespace(type.getNamespace(), end);
        type.ensureWellFormed();
    }



    /**
     * Only a single-end move touches the base. When a base exists and the moved end is a typed
     * property, the base is retyped and reattached. Otherwise the connector's base is cleared.
     */
    private void applyConnectorBase(UConnector conObj,
                                            ConnectorPresentation refPre) {
        if (newSourcePresentation == null || newTargetPresentation == null) {
            final UAssociation asc = getConnectorBase(conObj);
            final UClassifier newClassifier =
                getPropertyType(newTargetPresentation == null ? newSourcePresentation : newTargetPresentation);
            if (asc != null && newClassifier != null) {
                applyConnectorAssociation(asc, newClassifier, refPre);
                setConnectorBase(conObj, asc);
            }
            else {
                SimpleConnector connectorObj = (SimpleConnector)SimpleUmlUtil.getSimpleUml(conObj);
                connectorObj.setBase(null);
            }
        }
    }


    /**
     * Refuses a plain dependency whose new source or target is a note.
     */
    protected boolean isValidDependencyEnd() {
        if (!(newTargetPresentation instanceof INotePresentation)
           && !(newSourcePresentation instanceof INotePresentation)) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Copy, deriveReqt and trace need a requirement at either new end. Verify needs a requirement
     * source or a test case target. Satisfy and refine need a requirement source or a classifier
     * or package target. Other non-usage dependencies pass; everything else is refused.
     */
    protected boolean isValidRequirementDependency(final UModelElement dependency) {
        if (StereotypeUtil.isCopy(dependency)
            || StereotypeUtil.isDeriveReqt(dependency)
            || StereotypeUtil.isTrace(dependency)) {
            if (newTargetPresentation instanceof IRequirementPresentation
                || newSourcePresentation instanceof IRequirementPresentation) {
                return true;
            }
        }
        else if (StereotypeUtil.isVerify(dependency)) {
            if (newSourcePresentation instanceof IRequirementPresentation) {
                return true;
            }
            else if (newTargetPresentation instanceof ITestCasePresentation) {
                return true;
            }
        }
        else if (StereotypeUtil.isSatisfy(dependency)
            || StereotypeUtil.isRefine(dependency)) {
            if (newSourcePresentation instanceof IRequirementPresentation) {
                return true;
            }
            else if (newTargetPresentation instanceof IClassifierPresentation
                || newTargetPresentation instanceof IPackagePresentation) {
                return true;
            }
        }
        else if ((dependency instanceof UDependency)
            && !(dependency instanceof UUsage)) {
            return true;
        }
        return false;
    }


    public void setAnchorPoint(final Pnt2d p) {
        anchorPoint = p;
    }


    /**
     * The target end sets the subtype and the source end the supertype. A real change calls
     * changeChild or changeParent and removes other presentations. setChild or setParent then runs
     * in every case while relationPresentation is non-null.
     */
    private void applyERSubtypeRelationship(final ERSubtypeRelationship relationship) {
        final JomtEntityStore doc =
              AppContext.projectManager.getCurrentProject().doc;

        final SimpleERSubtypeRelationship subtypeObj = new SimpleERSubtypeRelationship(doc, relationship);

        if (newTargetPresentation != null) {
            if (relationship.getSubtype() != newTargetPresentation.getModel()) {
                subtypeObj.changeChild((EREntity) newTargetPresentation.getModel());
                removeGeneralizationPresentations(relationship);
            }
            if (relationPresentation != null) {
                subtypeObj.setChild((EREntity) newTargetPresentation.getModel());
                relationPresentation.setTargetPresentation(newTargetPresentation);
                relationPresentation.setTargetEnd(targetX, targetY);
            }
            relationship.getSubtype().ensureWellFormed();
        }
        if (newSourcePresentation != null) {
            if (relationship.getSupertype() != newSourcePresentation.getModel()) {
                subtypeObj.changeParent((EREntity) newSourcePresentation.getModel());
                removeGeneralizationPresentations(relationship);
            }
            if (relationPresentation != null) {
                subtypeObj.setParent((EREntity) newSourcePresentation.getModel());
                relationPresentation.setSourcePresentation(newSourcePresentation);
                relationPresentation.setSourceEnd(sourceX, sourceY);
            }
            relationship.getSupertype().ensureWellFormed();
        }

        relationship.ensureWellFormed();
    }

    /**
     * Refuses moving an end onto the opposite end's presentation, and refuses an end change that
     * would repeat an existing subtype pair.
     */
    private boolean isValidSubtypeChange() {
        if (isReversedEnd(relationPresentation)) {
            return false;
        }
        if (isEndChanged() && hasExistingSubtype()) {
            return false;
        }
        return true;
    }

    /**
     * Any move of a binding end to a different presentation is refused with a warning, so only
     * re-picks of the current presentations pass. The other checks still run for those: a
     * templateable end, a target that owns a signature, and no reversed ends.
     */
    private boolean isValidTemplateBinding() {
        IJomtPresentation prePresentation = null;
        if (newSourcePresentation == null) {
            prePresentation = newTargetPresentation;
        }
        else {
            prePresentation = newSourcePresentation;
        }
        if (isEndChanged()) {
            ErrorReporter.showWarning("app", "tell_can_not_change_end_of_template_binding.message");
            return false;
        }
        if (!(prePresentation.getModel() instanceof UTemplateableElement)) {
            ErrorReporter.showError("uml", "bad_template_binding_target.message");
            return false;
        }
        if (newTargetPresentation != null) {
            if (((UTemplateableElement) newTargetPresentation.getModel()).getOwnedTemplateSignature() == null) {
                ErrorReporter.showError("uml", "bad_template_binding_target.message");
                return false;
            }
        }
        if (isReversedEnd(relationPresentation)) {
            ErrorReporter.showError("uml", "forbid_loop_template_binding.message");
            return false;
        }
        return true;
    }

    /**
     * Applies only to single-end moves. It looks for an existing subtype relationship between the
     * new entity and the kept entity on the other side.
     */
    private boolean hasExistingSubtype() {
        if (newSourcePresentation != null && newTargetPresentation != null) {
            return false;
        }
        IERSubtypeRelationshipPresentation relationPre = (IERSubtypeRelationshipPresentation) relationPresentation;
        if (newSourcePresentation != null) {
            EREntity sub, sup;
            sub = (EREntity) relationPre.getSubPresentation().getModel();
            sup = (EREntity) newSourcePresentation.getModel();
            List<ERSubtypeRelationship> list = sup.getSpecializations();
            for (ERSubtypeRelationship sr : list) {
                if (sr.getSubtype() == sub) {
                    return true;
                }
            }
        }
        if (newTargetPresentation != null) {
            EREntity sup, sub;
            sup = (EREntity) relationPre.getSuperPresentation().getModel();
            sub = (EREntity) newTargetPresentation.getModel();
            List<ERSubtypeRelationship> list = sub.getGeneralizations();
            for (ERSubtypeRelationship sr : list) {
                if (sr.getSupertype() == sup) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * With exactly one new end, true when it is the presentation currently at the opposite end.
     * For example, a new source equal to the current target gives true. The parameter hides the
     * field of the same name.
     */
    private boolean isReversedEnd(IBinaryRelationPresentation relationPresentation) {
        IUPresentation prePresentation = relationPresentation.getSourcePresentation();
        IUPresentation traPresentation = relationPresentation.getTargetPresentation();
        if (newSourcePresentation != null && newTargetPresentation != null) {
            return false;
        }
        return (newSourcePresentation == traPresentation
                        || newTargetPresentation == prePresentation);
    }

    /**
     * Only one side is checked: the new source against the current target, or else the new target
     * against the current source.
     */
    private boolean canConnectTransition() {
        if (relationPresentation instanceof ITransitionPresentation) {
            IJomtPresentation sp =
                (IJomtPresentation) relationPresentation.getSourcePresentation();
            IJomtPresentation tp =
                (IJomtPresentation) relationPresentation.getTargetPresentation();
            if (newSourcePresentation != null) {
                return TransitionPresentationUtil.canConnect(newSourcePresentation, tp);
            }
            else if (newTargetPresentation != null) {
                return TransitionPresentationUtil.canConnect(sp, newTargetPresentation);
            }
        }

        return true;
    }

    /**
     * Checks whether the new ends of a data flow may be connected.
     * The extended rules apply when ui.sysprop.group.dfd.data_flow_extend is set.
     */
    private boolean isValidDataFlow() {
        // newSrcPres and newTgtPres hold the relation's current ends, not the new ones.
        boolean isDataFlow = DataFlowUtil.isDataFlow(relationPresentation);
        if (isDataFlow) {
            IJomtPresentation newSrcPres = (IJomtPresentation)relationPresentation.getSourcePresentation();
            IJomtPresentation newTgtPres = (IJomtPresentation)relationPresentation.getTargetPresentation();

            if (newSourcePresentation != null && newTargetPresentation != null) {
                // Re-picking both current ends always passes.
                if (newSourcePresentation == newSrcPres && newTargetPresentation == newTgtPres) {
                    return true;
                }
            }

            boolean isExtend = AppContext.preferences.getBoolean("ui.sysprop.group.dfd.data_flow_extend");

            if (newSourcePresentation != null) {
                // Extended rules: no self-loop; an anchor may not connect to an external entity,
                // data store or anchor; an external entity may not connect to an anchor; a data
                // store may not connect to a data store or an anchor.
                if (isExtend) {
                    if (newSourcePresentation == newTgtPres) return false;
                    if (isAnchorFlow(newSourcePresentation)) {
                        if (isExternalEntityFlow(newTgtPres)) return false;
                        if (isDataStoreFlow(newTgtPres)) return false;
                        if (isAnchorFlow(newTgtPres)) return false;
                    } else if (isExternalEntityFlow(newSourcePresentation)) {
                        if (isAnchorFlow(newTgtPres)) return false;
                    } else if (isDataStoreFlow(newSourcePresentation)) {
                        if (isDataStoreFlow(newTgtPres)) return false;
                        if (isAnchorFlow(newTgtPres)) return false;
                    }
                } else {
                    // Without the extended rules, one side must be a process box and the two sides
                    // must differ.
                    if (!isSubactivityBox(newSourcePresentation) && !isSubactivityBox(newTgtPres)) return false;
                    if (newSourcePresentation == newTgtPres) return false;
                }
            }

            if (newTargetPresentation != null) {
                if (isExtend) {
                    if (newTargetPresentation == newSrcPres) return false;
                    if (isAnchorFlow(newTargetPresentation)) {
                        if (isExternalEntityFlow(newSrcPres)) return false;
                        if (isDataStoreFlow(newSrcPres)) return false;
                        if (isAnchorFlow(newSrcPres)) return false;
                    } else if (isExternalEntityFlow(newTargetPresentation)) {
                        if (isAnchorFlow(newSrcPres)) return false;
                    } else if (isDataStoreFlow(newTargetPresentation)) {
                        if (isDataStoreFlow(newSrcPres)) return false;
                        if (isAnchorFlow(newSrcPres)) return false;
                    }
                }  else {
                    if (!isSubactivityBox(newTargetPresentation) && !isSubactivityBox((newSrcPres))) return false;
                    if (newTargetPresentation == newSrcPres) return false;
                }
            }
        }
        return true;
    }

    /** true if : presentation is a SubactivityStatePresentation and isProcessBox */
    private boolean isSubactivityBox(IJomtPresentation presentation) {
        return presentation instanceof ISubactivityStatePresentation && DataFlowUtil.isProcessBox(presentation);
    }

    /** true if : presentation is a ObjectFlowStatePresentation and isExternalEntity */
    private boolean isExternalEntityFlow(IJomtPresentation presentation) {
        return presentation instanceof IObjectFlowStatePresentation && DataFlowUtil.isExternalEntity(presentation);
    }

    /** true if: presentation is an ObjectFlowStatePresentation and isDataStore */
    private boolean isDataStoreFlow(IJomtPresentation presentation) {
        return presentation instanceof IObjectFlowStatePresentation && DataFlowUtil.isDataStore(presentation);
    }

    /** true if : presentation is an FinalStatePresentation and isAnchor */
    private boolean isAnchorFlow(IJomtPresentation presentation) {
        return presentation instanceof IFinalStatePresentation && DataFlowUtil.isAnchor(presentation);
    }


    /**
     * True only after a BadTransactionException in execute.
     */
    public boolean isFailed() {
        return failed;
    }

    /**
     * True for a non-node, non-interface classifier paired with a node in either order. A
     * node-to-node pair is false.
     */
    private boolean isClassifierAndNode(final IUPresentation sourcePresentation, final IUPresentation targetPresentation) {
        if (sourcePresentation instanceof IClassifierPresentation
           && targetPresentation instanceof INodePresentation) {
           if (sourcePresentation instanceof INodePresentation) {
              return false;
           }
           if (StereotypeUtil.isInterface(sourcePresentation.getModel())) {
              return false;
           }
           else {
              return true;
           }
        }
        else if (sourcePresentation instanceof INodePresentation
              && targetPresentation instanceof IClassifierPresentation) {
            if (targetPresentation instanceof INodePresentation) {
                return false;
            }
            if (StereotypeUtil.isInterface(targetPresentation.getModel())) {
               return false;
            }
            else {
               return true;
            }
         }
        return false;
     }


    /**
     * When the edited edge is an association path, any classifier paired with a node counts.
     * Otherwise only association-class presentations do.
     */
    private boolean isLinkEndAndNode(final IUPresentation sourcePresentation, final IUPresentation targetPresentation) {
        if (isValidLinkEnd(sourcePresentation)
            && targetPresentation instanceof INodePresentation) {
            return true;
        }
        if (sourcePresentation instanceof INodePresentation
            && isValidLinkEnd(targetPresentation)) {
            return true;
        }
        return false;
    }

    private boolean isValidLinkEnd(final IUPresentation pre) {
        if (relationPresentation instanceof IAssociationPathPresentation) {
            return pre instanceof IClassifierPresentation;
        }
        else {
            return pre instanceof IAssociationClassPresentation;
        }
    }

    /**
     * True when a package is paired with a node in either order.
     */
    private boolean isPackageAndNode(final IUPresentation sourcePresentation, final IUPresentation targetPresentation) {
        if (sourcePresentation instanceof IPackagePresentation
            && targetPresentation instanceof INodePresentation) {
            return true;
        }
        else if (sourcePresentation instanceof INodePresentation
                && targetPresentation instanceof IPackagePresentation) {
            return true;
        }
        return false;
    }

    /**
     * Refuses pairing the kept source with the new target, or the kept target with the new source,
     * when the pair is a link end and node, a package and node, or any component or artifact
     * pairing.
     */
    private boolean isValidAssociation() {
        IUPresentation sp = relationPresentation.getSourcePresentation();
        if (isLinkEndAndNode(sp, newTargetPresentation)
		|| isPackageAndNode(sp, newTargetPresentation)
        || isComponentPair(sp, newTargetPresentation)
        || isArtifactPair(sp, newTargetPresentation)) {
            return false;
        }
        sp = relationPresentation.getTargetPresentation();
        if (isLinkEndAndNode(sp, newSourcePresentation)
		|| isPackageAndNode(sp, newSourcePresentation)
        || isComponentPair(sp, newSourcePresentation)
        || isArtifactPair(sp, newSourcePresentation)) {
            return false;
        }
        return true;
    }

    /**
     * True for a classifier or package paired with an artifact in either order.
     */
    private boolean isArtifactPair(final IUPresentation sourcePresentation, final IUPresentation targetPresentation) {
        return (isClassifierAndArtifact(sourcePresentation, targetPresentation)
        		|| isPackageAndArtifact(sourcePresentation, targetPresentation));
    }

    private boolean isPackageAndArtifact(final IUPresentation sourcePresentation, final IUPresentation targetPresentation) {
        if (sourcePresentation instanceof IPackagePresentation
            && targetPresentation instanceof IArtifactPresentation) {
            return true;
        }
        else if (sourcePresentation instanceof IArtifactPresentation
                && targetPresentation instanceof IPackagePresentation) {
            return true;
        }
        return false;
    }

    private boolean isClassifierAndArtifact(final IUPresentation sourcePresentation, final IUPresentation targetPresentation) {
        if (sourcePresentation instanceof IClassifierPresentation
            && targetPresentation instanceof IArtifactPresentation) {
            return true;
        }
        else if (sourcePresentation instanceof IArtifactPresentation
                && targetPresentation instanceof IClassifierPresentation) {
            return true;
        }
        return false;
    }

    /**
     * True for a non-interface classifier or a package paired with a node.
     */
    private boolean isNodePair(final IUPresentation sp, final IUPresentation tp) {
        return isClassifierAndNode(sp, tp) || isPackageAndNode(sp, tp);
    }

    /**
     * True for a classifier or package paired with a component in either order.
     */
    private boolean isComponentPair(final IUPresentation sourcePresentation, final IUPresentation targetPresentation) {
        return (isClassifierAndComponent(sourcePresentation, targetPresentation)
        		|| isPackageAndComponent(sourcePresentation, targetPresentation));
    }

    private boolean isPackageAndComponent(final IUPresentation sourcePresentation, final IUPresentation targetPresentation) {
        if (sourcePresentation instanceof IPackagePresentation
            && targetPresentation instanceof IComponentPresentation) {
            return true;
        }
        else if (sourcePresentation instanceof IComponentPresentation
                && targetPresentation instanceof IPackagePresentation) {
            return true;
        }
        return false;
    }

    private boolean isClassifierAndComponent(final IUPresentation sourcePresentation, final IUPresentation targetPresentation) {
        if (sourcePresentation instanceof IClassifierPresentation
            && targetPresentation instanceof IComponentPresentation) {
            return true;
        }
        else if (sourcePresentation instanceof IComponentPresentation
                && targetPresentation instanceof IClassifierPresentation) {
            return true;
        }
        return false;
    }


    public void setTargetInclination(final double inclination) {
        targetInclination = inclination;
    }


    /**
     * True when a given new end differs from the current presentation on that side. Null new ends
     * count as unchanged.
     */
    private boolean isEndChanged() {
        IUPresentation prevSource = relationPresentation.getSourcePresentation();
        boolean sourceChanged = (newSourcePresentation != null && prevSource != newSourcePresentation);
        IUPresentation prevTarget = relationPresentation.getTargetPresentation();
        boolean targetChanged = (newTargetPresentation != null && prevTarget != newTargetPresentation);
        return sourceChanged || targetChanged;
    }


    /**
     * Allows the change when no inherited reference would be lost, or when the user confirms. The
     * child variant below works the same way.
     */
    private boolean canReplaceParent(final URelationship relationship, UClassifier parent) {
        return !SimpleClassifier.willDeleteReferenceWithReplaceParentOfInherited(relationship, parent)
            || confirmModelModification();
    }

    private boolean canReplaceChild(final URelationship relationship, UClassifier child) {
        return !SimpleClassifier.willDeleteReferenceWithReplaceChildOfInherited(relationship, child)
            || confirmModelModification();
    }

    /**
     * Without the confirmation preference, returns true. Otherwise it shows one dialog and turns
     * the preference off, so later calls in the same execute return true without asking; execute
     * restores it afterwards. An answer of 0 counts as approval.
     */
    private boolean confirmModelModification() {
        if (!AppContext.preferences.isConfirmModelModification()) {
            return true;
        }
        int answer = ErrorReporter.showConfirmDialog("app","confirm_before_model_modification.message");
        AppContext.preferences.setConfirmModelModification(false);
        return answer == 0;
    }

    /**
     * Lets note anchors of definition comments be changed; see the check in execute.
     */
    public void setIgnoreDefinition(final boolean b){
        ignoreDefinition = b;
    }
}
