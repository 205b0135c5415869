package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

/**
 * UML の ComponentInstance.
 */
public interface UComponentInstance extends UInstance {
}
