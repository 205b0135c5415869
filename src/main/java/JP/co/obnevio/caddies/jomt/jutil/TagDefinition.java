package JP.co.obnevio.caddies.jomt.jutil;

/**
 * Holds one tag definition's raw strings exactly as read from the bundle.
 */
class TagDefinition{

	private String name;

	private String target;

	private String stereotype;

	private String defaultValue;

	private String definition;

	private String type;

	private String label;

	/** null when the bundle has no omit entry for the tag. */
	private String omit;

	/**
	 * インスタンスを生成します。
	 */
	public TagDefinition(ProfileDefinitions parent, String name, String target,
			String stereotype, String defaultValue, String definition, String type,
			String label, String omit){
		this.name = name;
		this.target = target;
		this.stereotype = stereotype;
		this.defaultValue = defaultValue;
		this.definition = definition;
		this.type = type;
		this.label = label;
		this.omit = omit;
	}

	public String getName(){
		return this.name;
	}

	public String getTarget(){
		return this.target;
	}

	public String getStereotype(){
		return this.stereotype;
	}

	public String getDefaultValue(){
		return this.defaultValue;
	}

	public String getDefinition(){
		return this.definition;
	}

	public String getType(){
		return this.type;
	}

	public String getLabel(){
		return this.label;
	}

	public String getOmit(){
		return this.omit;
	}
}
