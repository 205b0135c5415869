/*
 * Base for mind map commands that write the "shape" style: a value counts as already set when it
 * matches the owner's current shape, and the diagram's layout is started before values are
 * applied. Subclasses supply the default and the valid values.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.List;

/**
 * JomtCommand of changing style values in Mind Map diagram.
 */
public abstract class SetMMStyleCommand extends SetStyleValueCommand {
  
  @Override
protected boolean isAlreadySet(IStyleMapOwner owner, String presentationId, String value) {
    String cur = JP.co.obnevio.caddies.jomt.jmodel.MMStyleUtil.getShape(
            owner);
    // Equal strings, or both null, count as set; a null value against a non-null shape does not.
    if (value != null && value.equals(cur)) {
      return true;
    }
    
    if (value == null && cur == null) {
      return true;
    }
    
    return false;
  }

  @Override
protected String getStyleKey() {
    return "shape";
  }

  @Override
protected void beforeApply(DiagramView view, List elements) {
    // The view's diagram is cast to a mind map diagram, so the view must show one; a null view
    // skips the layout.
    if (view != null) {
      UMindMapDiagram diagram = (UMindMapDiagram) view.getDiagram();
      diagram.startLayout();
    }
  }
  
  /**
   * Left empty, so nothing runs after applying unless a subclass overrides it.
   */
  @Override
protected void afterApply(DiagramView view, List elements) {
    
  }

  
}
