/*
 * Turns a mouse click on a diagram view into a command event that creates one default element at
 * the clicked point, or opens a nested diagram. The public entry point picks a builder from the
 * diagram's type string, its class, the product edition and the presentation under the click. Each
 * builder converts the click from view coordinates to model coordinates with the given converter
 * and prepares a new presentation. It picks a container the element may legally belong to, then
 * wraps the command in a CommandEvent carrying the mouse event's source, id and modifiers. A null
 * result means no command is produced for that click.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateActionStateCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateArtifactCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierRoleCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateComponentCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateCompositeStateCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateDfdProcessBoxFromDgmCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateEREntityCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateFloatingMMTopicCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateLifelineCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateNodeCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePartCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateRequirementCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateStateConditionCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateUseCaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenNestedDiagramCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.PresentationInitializer;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStateLocator;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.SequenceDiagramUtil;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.NodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.RequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import com.fenralia.judebiz.control.CreateActivityFromTemplateCommand;
import com.fenralia.judebiz.model.BizDiagramUtil;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import unnamed.CoordinateConverter;

/**
 * Stateless factory with only static members; callers pass everything it needs (event, view,
 * converter, container) on each call.
 */
public class DiagramCommandFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(DiagramCommandFactory.class);


    /**
     * Branches are tried top to bottom and the first match wins. The edition checks on the ER and
     * requirement branches are part of their conditions, so in other editions those diagrams fall
     * through to the later checks. For example, an ER diagram outside edition "P" fails the ER,
     * requirement and mind map tests and, if its type string is non-null, reaches the
     * settings-driven helper.
     */
    public static CommandEvent createPresentationCommand(MouseEvent e, DiagramView view, CoordinateConverter converter, IRectPresentation container) {
        UDiagram targetDiagram = view.getDiagram();
        
        // Comparing with the literal on the left keeps these tests from throwing when
        // getDiagramType returns null.
        if ("Class Diagram".equals(targetDiagram.getDiagramType())) {
            return createClassInClassDiagram(e, view, converter, container);
        }
        
        else if ("UseCase Diagram".equals(targetDiagram.getDiagramType())) {
            return createUseCase(e, view, converter, container);
        }
        
        else if ("StateChart Diagram".equals(targetDiagram.getDiagramType())) {
            return createCompositeState(e, view, converter, container);
        }
        
        else if (targetDiagram instanceof UActivityDiagram) {
        	if (BizDiagramUtil.isBizDiagram(targetDiagram)) {
        		if (isProfessionalEdition()) {
                    return createActivityFromTemplate(e, view, converter);
        		}
        		else return null;
        	}
    		else if (DataFlowUtil.isDataFlowDiagram(targetDiagram)) {
        		if (isProfessionalEdition()) {
                    return createDfdProcessBox(e, view, converter);
        		}
        		else return null;
    		}
        	else return createActionState(e, view, converter);
        }
        
        else if (targetDiagram instanceof USequenceDiagram) {
            return createClassifierRole(e, view, converter);
        }
        
        else if (targetDiagram instanceof UCollaborationDiagram) {
            return createClassifierRole(e, view, converter);
        }
        
        else if (targetDiagram instanceof UTimingDiagram) {
            return createLifelineOrCondition(e, view, converter, container);
        }
        
        else if ("Component Diagram".equals(targetDiagram.getDiagramType())) {
            return createComponent(e, view, converter, container);
        }
        
        else if ("Deployment Diagram".equals(targetDiagram.getDiagramType())) {
            // A click inside a node or node instance creates an artifact in it; anywhere else
            // creates a node, so createNode never sees a node instance as its container.
            if (PresentationUtil.isNodePresentation(container) || PresentationUtil.isNodeInstancePresentation(container)) {
            	return createArtifact(e, view, converter, container);
            }
        	return createNode(e, view, converter, container);
        }

        else if ("CompositeStructure Diagram".equals(targetDiagram.getDiagramType())) {
            // With no container under the click a class is created; otherwise a part is tried,
            // whose container createPart may still reset to null.
            if (container == null) return createClass(e, view, converter);
            return createPart(e, view, converter, container);
        }

        else if (targetDiagram instanceof UERDiagram && isProfessionalEdition()) {
            return createEREntity(e, view, converter);
    	}

        else if ("Requirement Diagram".equals(targetDiagram.getDiagramType()) && isProfessionalEdition()) {
            return createRequirement(e, view, converter, container);
        }
        
        else if (targetDiagram instanceof UMindMapDiagram
        		&& !ModelKindUtil.isRestrictedDiagram(targetDiagram) && !isEditionJ()) {
        	return createFloatingMMTopic(e, view, converter);
        }

        else if (targetDiagram.getDiagramType() != null){
            return createSpecialDiagramComponent(e, view, converter, container);
        }
        
        return null;
    }

    // Delegates to the helper class named in the system settings
    private static CommandEvent createSpecialDiagramComponent(MouseEvent e, DiagramView view, CoordinateConverter converter, IRectPresentation container) {
       // Looks up the helper class name in the system settings under the key shown, loads the
       // class and calls its public autoCreateComponetForSpecialDgm method, whose four parameters
       // must match the types listed. A missing setting, class or method, a failing no-argument
       // constructor, or an exception thrown by the call all end in the catch block, which logs
       // and returns null.
       String className = SystemSettings.getInstance().getString("jude.auto_create_for_special_dgm_util");
       try {
           Class<?> componetCls = Class.forName(className);
           Method method = componetCls.getMethod("autoCreateComponetForSpecialDgm",
                new Class[] { MouseEvent.class, DiagramView.class,
                             CoordinateConverter.class, IRectPresentation.class });
           // A new helper instance is made through its no-argument constructor on every call, so
           // the helper keeps no state between clicks here.
           Object asObj = componetCls.newInstance();
           // The helper's return value is cast to CommandEvent, so any other return type also ends
           // in the catch block as a ClassCastException.
           return (CommandEvent) method.invoke(asObj, new Object[] { e, view, converter, container });
       } catch (Exception ex) {
           logger.error("error has occurred.", ex);
           return null;
       }
    }
    
    /**
     * Editions are compared by single-letter codes from SystemSettings; calling equals on the
     * returned value requires getEdition to return non-null.
     */
    private static boolean isProfessionalEdition() {
    	return SystemSettings.getEdition().equals("P");
    }
    
    private static boolean isEditionJ() {
    	return SystemSettings.getEdition().equals("J");
    }

    /**
     * The class type is set to 2 before PresentationInitializer runs, whereas createClass sets
     * type 1 after initializing; keep each order when editing either builder.
     */
    private static CommandEvent createRequirement(MouseEvent e, DiagramView view, CoordinateConverter converter, IRectPresentation container) {
    	CreateRequirementCommand command = new CreateRequirementCommand();
    	
    	IRequirementPresentation newPres = new RequirementPresentation();
    	
    	newPres.setClassType(2);
    	
    	PresentationInitializer.initialize(newPres);

    	// The mouse position is in view pixels; the converter maps it into model coordinates, the
    	// space the presentation's location is stored in.
    	double x = converter.toModelX(e.getX());
    	double y = converter.toModelY(e.getY());
    	Pnt2d location = new Pnt2d(x, y);
    	setLabelLocation(view, newPres, location);

    	command.setPresentation(newPres);
    	// Only a package, model or subsystem under the click becomes the owner; any other
    	// presentation, or none, leaves the container null.
    	command.setContainer(getRequirementContainer(container));
    	command.setDiagram(view.getDiagram());
    	// Holding Shift during the click sets the command's select-on-create flag.
    	command.setSelectOnCreate(e.isShiftDown());
    	return new CommandEvent(e.getSource(), e.getID(), "CreateRequirement",
                    command, e.getModifiers());
    }
    
    private static CommandEvent createFloatingMMTopic(MouseEvent e, DiagramView view, CoordinateConverter converter) {
    	// Unlike the other builders, no presentation is prepared here; the command gets only the
    	// point, the diagram and the Shift flag.
    	CreateFloatingMMTopicCommand command = new CreateFloatingMMTopicCommand();
    	
    	double x = converter.toModelX(e.getX());
    	double y = converter.toModelY(e.getY());
    	Pnt2d location = new Pnt2d(x, y);
    	
    	command.setLocation(location);
    	// The cast holds because the dispatcher only calls this for a UMindMapDiagram.
    	command.setDiagram((UMindMapDiagram)view.getDiagram());
    	command.setSelectOnCreate(e.isShiftDown());
    	return new CommandEvent(e.getSource(), e.getID(), "CreateFloatingMMTopic",
    					command, e.getModifiers());
    }

    /**
     * Returns the container unchanged when it is a package, model or subsystem presentation, and
     * null for anything else, including null.
     */
    private static IJomtPresentation getRequirementContainer(IRectPresentation container) {
		if (container instanceof IPackagePresentation ||
			container instanceof IModelPresentation ||
			container instanceof ISubsystemPresentation) {
			return container;
		}
		return null;
	}

	private static CommandEvent createEREntity(MouseEvent e, DiagramView view, CoordinateConverter converter) {
		CreateEREntityCommand command = new CreateEREntityCommand();
		
		EREntityPresentation newPres = new EREntityPresentation();
		
		// Uses the initializer overload that also receives the diagram, unlike the other builders
		// that pass only the presentation.
		PresentationInitializer.initialize(view.getDiagram(), newPres);

    	double x = converter.toModelX(e.getX());
    	double y = converter.toModelY(e.getY());
    	Pnt2d location = new Pnt2d(x, y);
    	setLabelLocation(view, newPres, location);

    	command.setPresentation(newPres);
    	command.setDiagram(view.getDiagram());
    	command.setSelectOnCreate(e.isShiftDown());
    	return new CommandEvent(e.getSource(), e.getID(), "CreateEntity",
                    command, e.getModifiers());
	}

	/**
	 * Used only for composite structure diagrams clicked on empty space; the class type 1 set here
	 * is the value getClassContainerOfType later accepts as a part's owner.
	 */
	private static CommandEvent createClass(MouseEvent e, DiagramView view, CoordinateConverter converter) {

    	CreateClassCommand command = new CreateClassCommand();
    	
    	
    	IClassifierPresentation newPres = new ClassifierPresentation();
    	
    	PresentationInitializer.initialize(newPres);
    	newPres.setClassType(1);

    	double x = converter.toModelX(e.getX());
    	double y = converter.toModelY(e.getY());
    	Pnt2d location = new Pnt2d(x, y);
    	setLabelLocation(view, newPres, location);

    	command.setPresentation(newPres);
    	command.setDiagram(view.getDiagram());
    	command.setSelectOnCreate(e.isShiftDown());
    	return new CommandEvent(e.getSource(), e.getID(), "CreateClass",
                    command, e.getModifiers());
	}

    private static CommandEvent createPart(MouseEvent e, DiagramView view, CoordinateConverter converter, IRectPresentation container) {
    	CreatePartCommand command = new CreatePartCommand();
    	
    	// This builder goes straight to placement without a PresentationInitializer call, as do
    	// the node, artifact and component builders.
    	PartPresentation newPres = new PartPresentation();

    	double x = converter.toModelX(e.getX());
    	double y = converter.toModelY(e.getY());
    	Pnt2d location = new Pnt2d(x, y);
    	setLabelLocation(view, newPres, location);

    	command.setPresentation(newPres);
    	// The clicked container becomes the part's owner only if it is a classifier of class type
    	// 1; otherwise the part is created with no container.
    	command.setContainer(getClassContainerOfType(container));
    	command.setDiagram(view.getDiagram());
    	command.setSelectOnCreate(e.isShiftDown());
    	return new CommandEvent(e.getSource(), e.getID(), "CreatePart",
                    command, e.getModifiers());
	}

    private static CommandEvent createNode(MouseEvent e, DiagramView view, CoordinateConverter converter, IRectPresentation container) {
    	CreateNodeCommand command = new CreateNodeCommand();
        
    	NodePresentation newPres = new NodePresentation();

    	double x = converter.toModelX(e.getX());
    	double y = converter.toModelY(e.getY());
    	Pnt2d location = new Pnt2d(x, y);
    	setLabelLocation(view, newPres, location);

    	command.setPresentation(newPres);
    	// A node nests only inside another node; a node instance never reaches here because the
    	// dispatcher routes it to createArtifact.
    	command.setContainer(PresentationUtil.isNodePresentation(container) ? container : null);
    	command.setDiagram(view.getDiagram());
    	command.setSelectOnCreate(e.isShiftDown());
    	return new CommandEvent(e.getSource(), e.getID(), "CreateNode",
                    command, e.getModifiers());
	}

    private static CommandEvent createArtifact(MouseEvent e, DiagramView view, CoordinateConverter converter, IRectPresentation container) {
    	CreateArtifactCommand command = new CreateArtifactCommand();
        
    	ArtifactPresentation newPres = new ArtifactPresentation();

    	double x = converter.toModelX(e.getX());
    	double y = converter.toModelY(e.getY());
    	Pnt2d location = new Pnt2d(x, y);
    	setLabelLocation(view, newPres, location);

    	command.setPresentation(newPres);
    	// Passed through unchecked because the dispatcher only calls this when the container is a
    	// node or node instance.
    	command.setContainer(container);
    	command.setDiagram(view.getDiagram());
    	command.setSelectOnCreate(e.isShiftDown());
    	return new CommandEvent(e.getSource(), e.getID(), "CreateArtifact",
                    command, e.getModifiers());
	}

    private static CommandEvent createComponent(MouseEvent e, DiagramView view, CoordinateConverter converter, IRectPresentation container) {
    	CreateComponentCommand command = new CreateComponentCommand();
    	
    	ComponentPresentation newPres = new ComponentPresentation();

    	double x = converter.toModelX(e.getX());
    	double y = converter.toModelY(e.getY());
    	Pnt2d location = new Pnt2d(x, y);
    	setLabelLocation(view, newPres, location);

    	command.setPresentation(newPres);
    	// Components nest only in other components; a package or other shape under the click gives
    	// a null container.
    	command.setContainer(getComponentContainer(container));
    	command.setDiagram(view.getDiagram());
    	command.setSelectOnCreate(e.isShiftDown());
    	return new CommandEvent(e.getSource(), e.getID(), "CreateComponent",
                    command, e.getModifiers());
	}

	/**
	 * Returns the container only when it is a component presentation; null and every other type
	 * give null.
	 */
	private static IJomtPresentation getComponentContainer(
			IRectPresentation container) {
		if (container instanceof IComponentPresentation) {
			return container;
		}
		return null;
	}

	/**
	 * Returns the container only if it is a classifier presentation whose class type is 1, for
	 * example a class made by createClass; a classifier of another type, or any other
	 * presentation, gives null.
	 */
	private static IJomtPresentation getClassContainerOfType(
			IRectPresentation container) {
		if (container != null && container  instanceof IClassifierPresentation) {
			return ((IClassifierPresentation)container).getClassType() == 1 ?
				container : null;
		}
		return null;
	}

    /**
     * Serves both sequence and collaboration diagrams; the diagram's class decides whether a
     * classifier role with a lifeline or a plain object presentation is built.
     */
    private static CommandEvent createClassifierRole(MouseEvent e, DiagramView view, CoordinateConverter converter) {
        CreateClassifierRoleCommand command = new CreateClassifierRoleCommand();
        
        IObjectPresentation newPres = null;

        UDiagram diagram = view.getDiagram();
        if (diagram instanceof USequenceDiagram) {
            newPres = new ClassifierRolePresentation();
        } else {
            newPres = new ObjectPresentation();
            // The static creating flag is set before initialize so it is already in place while
            // the object presentation is initialized.
            ObjectPresentationUtil.setCreating(true);
        }

        PresentationInitializer.initialize(newPres);

        double x = converter.toModelX(e.getX());
        double y = converter.toModelY(e.getY());
        Pnt2d location = new Pnt2d(x, y);
        setLabelLocation(view, newPres, location);
        if (diagram instanceof USequenceDiagram) {
            // This runs after setLabelLocation and overrides the vertical position: only the
            // click's x is kept. A click at model (120, 400) places the role at (120, 30.0).
            newPres.setLocation(new Pnt2d(location.x, 30.0));
            ((IClassifierRolePresentation) newPres).setLifelineLength(SequenceDiagramUtil.getDefaultLifelineLength(diagram));
        }
        command.setPresentation(newPres);
        command.setDiagram(view.getDiagram());
        command.setSelectOnCreate(e.isShiftDown());
        return new CommandEvent(e.getSource(), e.getID(), "CreateClassifierRole", command, e.getModifiers());
    }


    private static CommandEvent createLifelineOrCondition(MouseEvent e, DiagramView view, CoordinateConverter converter, IRectPresentation nodePres) {
        // A click on an existing lifeline adds a state condition to it; a click anywhere else adds
        // a new lifeline.
        if (nodePres instanceof ILifelinePresentation) {
        	// The lifeline is selected in the view before the command is built, so it is already
        	// selected when the command runs.
        	view.selectPresentation(nodePres);
        	CreateStateConditionCommand command = new CreateStateConditionCommand();
        	command.setLifelinePresentation((ILifelinePresentation)nodePres);
        	return new CommandEvent(e.getSource(), e.getID(), "CreateStateCondition",
        						command, e.getModifiers());
        } else {
        	CreateLifelineCommand command = new CreateLifelineCommand();
        	// The cast holds because the dispatcher only comes here for a UTimingDiagram.
        	UTimingDiagram timing = (UTimingDiagram)view.getDiagram();
        	command.setTimingDiagram(timing);
        	// The diagram's current last lifeline is handed over as the previous one, so the
        	// command can position the new lifeline relative to it.
        	command.setPreviousLifeline(timing.getLastLifelinePresentation());
        	command.setSelectOnCreate(e.isShiftDown());
        	return new CommandEvent(e.getSource(), e.getID(), "CreateLifeline",
        						command, e.getModifiers());
        }
    }

    private static CommandEvent createDfdProcessBox(MouseEvent e, DiagramView view, CoordinateConverter converter) {
    	double x = converter.toModelX(e.getX());
    	double y = converter.toModelY(e.getY());

    	Pnt2d location = new Pnt2d(x, y);
    	
    	// The command takes a set of element prototypes rather than a presentation; here it holds
    	// a single new action state instance.
    	Set<Object> newElements = new HashSet<Object>();
    	newElements.add(new UActionStateImp());
    	
        CreateDfdProcessBoxFromDgmCommand command = new CreateDfdProcessBoxFromDgmCommand();
    	
        command.setElementTypes(newElements);
    	command.setDiagram(view.getDiagram());
    	// A fresh copy of the point is passed, so the command does not share the Pnt2d built
    	// above.
    	command.setLocation(new Pnt2d(location.getX(), location.getY()));
        command.setSelectOnCreate(e.isShiftDown());
        return new CommandEvent(e.getSource(), e.getID(),
    						"CreateDfdProcessBoxFromDgm", command, e.getModifiers());
    }

	private static CommandEvent createActivityFromTemplate(MouseEvent e, DiagramView view, CoordinateConverter converter) {
        double x = converter.toModelX(e.getX());
        double y = converter.toModelY(e.getY());
        Pnt2d location = new Pnt2d(x, y);
        // Points the partition rules reject produce no command, so the click does nothing.
        if (!PartitionUtil.isValidPosition(location, (UActivityDiagram) view.getDiagram())) {
            return null;
        }

        CreateActivityFromTemplateCommand cmd = new CreateActivityFromTemplateCommand();
        // A fixed location text of "1,1" is passed to the template command alongside the point.
        String locationText = "1,1";
        cmd.setLocation(location);
        cmd.setSelectOnCreate(e.isShiftDown());
        cmd.setLocationText(locationText);
        // This event carries a null command name, unlike every other builder here.
        return new CommandEvent(e.getSource(), e.getID(), null, cmd, e.getModifiers());
    }

    private static CommandEvent createActionState(MouseEvent e, DiagramView view, CoordinateConverter converter) {
        CreateActionStateCommand command = new CreateActionStateCommand();
        
        IActionStatePresentation newPres = new ActionStatePresentation();

        double x = converter.toModelX(e.getX());
        double y = converter.toModelY(e.getY());
        Pnt2d location = new Pnt2d(x, y);

        UActivityDiagram diagram = (UActivityDiagram) view.getDiagram();
        // Validated before any state lookup, so a rejected point returns null without touching the
        // state machine.
        if (!PartitionUtil.isValidPosition(location, diagram)) {
            return null;
        }

        // The top state of the diagram's state machine stands for "not inside any composite
        // state".
        UCompositeState restState = diagram.getStateMachine().getTop();

        UCompositeState compState = CompositeStateLocator.findCompositeStateAt(diagram, location);
        newPres.setLocation(location);
        // Outside any composite state, or inside only the top state, the depth is one below the
        // diagram minimum. Inside a composite state it is one below that state's first
        // presentation: a state drawn at depth 10 gives the new action state depth 9.
        if (compState == null || compState == restState) {
            newPres.setDepth(PresentationUtil.getMinDepth(diagram) - 1);
        } else {
        	// This requires the composite state to have at least one presentation and the first to
        	// be a state vertex presentation; otherwise get or the cast throws.
        	newPres.setDepth(((IStateVertexPresentation)(compState.getPresentations().get(0))).getDepth() - 1);
        }
        command.setPresentation(newPres);

        command.setDiagram(diagram);
        command.setSelectOnCreate(e.isShiftDown());
        // The found composite state is passed as the parent even when it is null or the top state.
        command.setParentState(compState);

        return new CommandEvent(e.getSource(), e.getID(), "CreateActionState", command, e.getModifiers());
    }

    private static CommandEvent createCompositeState(MouseEvent e, DiagramView view, CoordinateConverter converter, IRectPresentation current) { 
        CreateCompositeStateCommand command = new CreateCompositeStateCommand();
        
        ICompositeStatePresentation newPres = new CompositeStatePresentation();
        // Action visibility comes from the user preference at click time, so later preference
        // changes do not alter this presentation.
        newPres.setAllActionVisibility(
        		AppContext.preferences.getBoolean("uml.state.action_visibility"));
        // Only the height is set to 50.0 here; any other size is left to the presentation's
        // defaults.
        newPres.setHeight(50.0);
        
        double x = converter.toModelX(e.getX());
        double y = converter.toModelY(e.getY());
        Pnt2d location = new Pnt2d(x, y);

        setLabelLocation(view, newPres, location);
        command.setPresentation(newPres);
        // The parent is searched for only when the click landed on a composite state presentation;
        // elsewhere the new state has no container.
        command.setContainer(findParentCompositeState(current, location));
        command.setDiagram(view.getDiagram());
        command.setSelectOnCreate(e.isShiftDown());
        
        return new CommandEvent(e.getSource(), e.getID(), "CreateCompositeState",
                    command, e.getModifiers());
    }
    
    /**
     * Returns null unless the current container is a composite state presentation. Otherwise it
     * asks the locator for the composite state containing the point, passing null as the second
     * argument, over the container's own diagram cast to a state chart diagram.
     */
    private static UCompositeState findParentCompositeState(IRectPresentation currentContainer, Pnt2d location) {
        if (currentContainer instanceof ICompositeStatePresentation) {
            UStateChartDiagram stateDiagram = (UStateChartDiagram) currentContainer.getDiagram();
            return CompositeStateLocator.findContainingCompositeState(stateDiagram, null, location);
        } else {
            return null;
        }
    }

    private static CommandEvent createUseCase(MouseEvent e, DiagramView view, CoordinateConverter converter, IRectPresentation container) {
    	CreateUseCaseCommand command = new CreateUseCaseCommand();
    	
    	UseCasePresentation newPres = new UseCasePresentation();
    	
    	PresentationInitializer.initialize(newPres);

    	double x = converter.toModelX(e.getX());
    	double y = converter.toModelY(e.getY());
    	Pnt2d location = new Pnt2d(x, y);
    	setLabelLocation(view, newPres, location);

    	command.setPresentation(newPres);
    	command.setContainer(getUseCaseContainer(container));
    	command.setDiagram(view.getDiagram());
    	command.setSelectOnCreate(e.isShiftDown());
    	return new CommandEvent(e.getSource(), e.getID(), "CreateUseCase",
                    command, e.getModifiers());
    }

    /**
     * Same rule as for requirements: only a package, model or subsystem is kept as the owner,
     * everything else gives null.
     */
    private static IJomtPresentation getUseCaseContainer(IRectPresentation container) {
		return container instanceof IPackagePresentation ||
			   container instanceof IModelPresentation ||
			   container instanceof ISubsystemPresentation ?
			   container : null;
	}
    
    private static CommandEvent createClassInClassDiagram(MouseEvent e, DiagramView view, CoordinateConverter converter, IRectPresentation container) {
   
        CreateClassCommand command = new CreateClassCommand();
        
        // No class type is set here, unlike createClass, so getClassContainerOfType would not
        // accept such a class as a part owner unless initialization sets type 1.
        ClassifierPresentation newPres = new ClassifierPresentation();
        
        PresentationInitializer.initialize(newPres);

        double x = converter.toModelX(e.getX());
        double y = converter.toModelY(e.getY());
        Pnt2d location = new Pnt2d(x, y);
        setLabelLocation(view, newPres, location);

        command.setPresentation(newPres);
        command.setContainer(getClassDiagramContainer(container));
        command.setDiagram(view.getDiagram());
        command.setSelectOnCreate(e.isShiftDown());
        return new CommandEvent(e.getSource(), e.getID(), "CreateClass",
                    command, e.getModifiers());
    }

    /**
     * Classes in a class diagram nest only in a package, model or subsystem; a click on another
     * shape creates an unowned class.
     */
    private static IJomtPresentation getClassDiagramContainer(IRectPresentation container) {
		return container instanceof IPackagePresentation ||
			   container instanceof IModelPresentation ||
			   container instanceof ISubsystemPresentation ?
			   container : null;
	}

    /**
     * Sets the body location to the model point and the depth to one below the smallest depth now
     * on the diagram. With a current minimum of 3 the new presentation gets 2, below every
     * existing presentation.
     */
    private static void setLabelLocation(DiagramView view, ILabelPresentation pre, Pnt2d location) {
        pre.setBodyLocation(location);
        pre.setDepth(PresentationUtil.getMinDepth(view.getDiagram()) - 1);
    }

    /**
     * Opens the diagram behind a submachine state: the command's source element is the node's
     * model element, and the event name tells the handler which action to run.
     */
    public static CommandEvent createOpenNestedDiagram(MouseEvent e, ISubmachineStatePresentation node) {
        OpenNestedDiagramCommand cmd = new OpenNestedDiagramCommand();
        cmd.setSourceElement(node.getModel());
        return new CommandEvent(e.getSource(), e.getID(), "OpenNestedDiagram", cmd, e.getModifiers());
    }

}
