package unnamed;

/**
 * Adds nothing to PropertyPanelGroup. All behaviour comes from the base class.
 */
public class DefaultTimingMenuGroup extends PropertyPanelGroup { }
