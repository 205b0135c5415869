package JP.co.obnevio.caddies.jomt.jview;

/**
 * Define method to get item object list for display items related to tagged value item
 */
public interface ItemSource {

    /**
     * Get item list for display
     * @return array of item
     */
    public unnamed.TaggedValueItem[] getItems();

    /**
     * Get definition project for value item as tagged value
     * @return definition project
     */
    public unnamed.TaggedValueDefinition getDefinition();

    /**
     * Get name of item
     * @return name of item
     */
    public String getName();

    /**
     * Get whether this item is read-only or not
     * @return if read-only, true
     */
    public boolean isReadOnly();

    /**
     * Validate
     * @param where source and error
     * @param errors array of error
     * @return validation result. true:valid, false:invalid
     */
    public boolean validate(Object[] where, unnamed.ValidationError[] errors);
}
