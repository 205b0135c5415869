/*
 * listFor finds a List by the argument's exact runtime class and gives null when that class has
 * none.
 */
package JP.co.obnevio.caddies.golf.model;

import java.util.Hashtable;
import java.util.List;

public class ListenerRegistry

{
	protected Hashtable listsByClass = new Hashtable();

	protected ListenerRegistry()
	{ }

	protected List listFor(ReadOnlyCapable e)
	{
		return (List) listsByClass.get(e.getClass());
	}



}
