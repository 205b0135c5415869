/*
 * Copies the message display flags stored on a collaboration diagram onto each message
 * presentation in it. Only collaboration-diagram peers and UCollaborationDiagram diagrams are
 * handled, and the style map is not used.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Map;

import unnamed.CollaborationDiagramPeer;
import unnamed.PresentationPeer;

/**
 * コラボレーション図の初期表示設定をメッセージに適用するコマンド。
 * 
 */
public class ApplyCollaborationDiagramInitVisibilitiesCommand extends
		ApplyDiagramInitVisibilitiesCommand {

	@Override
	protected boolean accepts(PresentationPeer ps) {
		if (ps instanceof CollaborationDiagramPeer) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean isSupported(UDiagram d) {
		if (d instanceof UCollaborationDiagram) {
			return true;
		}
		return false;
	}

	@Override
	protected void applyInitVisibility(IUPresentation ps, Map diStyleMap) {
		if (ps instanceof IMessageCLPresentation) {
			IMessageCLPresentation mssps = (IMessageCLPresentation) ps;
			// The values come from the message's own diagram, not from the style map passed in.
			UCollaborationDiagram cldgm = (UCollaborationDiagram) mssps
					.getDiagram();
			// Five flags are copied one to one; presentations that are not messages are left
			// untouched.
			mssps.setParameterVisibility(cldgm.isMessageParamVisible());
			mssps.setParameterTypeVisibility(cldgm.isMessageParamTypeVisible());

			mssps.setParameterDirectionKindVisibility(cldgm
					.isMessageParamDirectionKindVisible());
			mssps.setReturnValueVisibility(cldgm.isMessageReturnValueVisible());
			mssps.setReturnValueVariableVisibility(cldgm
					.isMessageReturnValueVariableVisible());
		}
	}
}
