package unnamed;

/**
 * Adds nothing to MenuGroupBase. All behaviour comes from the base class.
 */
public class DefaultTimingMenuGroup extends MenuGroupBase { }
