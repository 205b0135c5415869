/*
 * Sets the shape style of mind map topics to "line" or "rounded_rectangle", with the latter as
 * default, for topics that are not the root and not in a mind map template diagram, and refreshes
 * each changed topic in the view afterwards.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

import java.util.Iterator;
import java.util.List;

/**
 * JomtCommand of changing topic style values in Mind Map diagram.
 */
public class SetMMTopicStyleCommand extends SetMMStyleCommand {
  
  @Override
protected String defaultValue() {
    return "rounded_rectangle";
  }
  
  @Override
public boolean isValidValue(String value) {
    return "line".equals(value) 
           || "rounded_rectangle".equals(value);
  }
  
  @Override
public boolean isApplicable(IStyleMapOwner owner, String presentationId) {
    // The instanceof test comes first so the casts in the later checks only run on topics; the
    // inherited check runs before the root and template checks.
    return owner instanceof IMMTopicPresentation 
           && super.isApplicable(owner, presentationId) 
           && !((IMMTopicPresentation)owner).isRoot()
           && !ModelKindUtil.isMindMapTemplate(((IMMTopicPresentation)owner).getDiagram());
  }

  @Override
protected void afterApply(DiagramView view, List elements) {
    if (view == null) {
      return;
    }
    
    // Elements that are not topics are skipped; a null view returns before the loop.
    for (Iterator it = elements.iterator(); it.hasNext();) {
      Object element = it.next();
      if (element instanceof IMMTopicPresentation) {
        view.refreshTopic((IMMTopicPresentation)element);
      }
    }
  }

}
