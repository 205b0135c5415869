/*
 * Timing-diagram message presentation: a drawable, styleable binary relation that also exposes its
 * UML message.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

public interface ITimingMessagePresentation extends IMessageComponent,
		IMessageStyleable, IBinaryRelationPresentation, IDrawableElement {
	public UMessage getMessage();
}
