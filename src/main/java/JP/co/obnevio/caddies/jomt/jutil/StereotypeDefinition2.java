/*
 * Holds one stereotype's properties as plain strings read from a profile bundle; the parent
 * argument is not stored. target is a comma-separated list of element types that getTargets splits
 * on every call.
 */
package JP.co.obnevio.caddies.jomt.jutil;

class StereotypeDefinition2{

	private String name;

	private String target;

	private String visibility;

	private String required;

	private String tags;

	private String label;

	/**
	 * インスタンスを生成します。
	 * 
	 */
	public StereotypeDefinition2(ProfileDefinitions parent, String name, String target,
			String visibility, String required, String tags, String label){
		this.name = name;
		this.target = target;
		this.visibility = visibility;
		this.required = required;
		this.tags = tags;
		this.label = label;
	}

	public String getName(){
		return this.name;
	}

	public String getTarget(){
		return this.target;
	}

	/**
	 * Matches when any target entry contains type as a substring, so the entry "ClassX" also
	 * matches "Class".
	 */
	public boolean targetsType(String type){
		String[] types = getTargets();
		for(int i = 0; i < types.length; i++){
			if(types[i].indexOf(type) != -1){
				return true;
			}
		}

		return false;
	}

	public String[] getTargets(){
		return this.target.split(",");
	}

	public String getVisibility(){
		return this.visibility;
	}

	public String getRequired(){
		return this.required;
	}

	public String getTags(){
		return this.tags;
	}

	public String getLabel(){
		return this.label;
	}

}
