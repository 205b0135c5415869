/*
 * Sets the "shape" style of text presentations to a rectangle border or no border, using the
 * selection flow of SetStyleValueCommand. Only "border_rect" and "border_none" are accepted, and
 * anything else becomes "border_none"; after commit, each changed text is redrawn in the diagram
 * view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

import java.util.Iterator;
import java.util.List;

/**
 * テキストプレゼンテーションのスタイルを設定するコマンドです。<br>
 * 
 * @see TextPresentation
 */
public class SetTextStyleCommand extends SetStyleValueCommand{

	/* (非 Javadoc)
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.SetStyleValueCommand#getDefaultValue()
	 */
	@Override
	protected String getDefaultValue(){
		return "border_none";
	}
	
	/* (非 Javadoc)
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.SetStyleValueCommand#isValidValue(java.lang.String)
	 */
	@Override
	public boolean isValidValue(String value){
		if("border_rect".equals(value)
			|| "border_none".equals(value)
		){
			return true;
		}
		return false;
	}
	
	/* (非 Javadoc)
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.SetStyleValueCommand#matchesValue(JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner, java.lang.String, java.lang.String)
	 */
	@Override
	protected boolean matchesValue(IStyleMapOwner e, String styleKey, String value){
		// Compares against the shape from getShapeWithAuto rather than the raw style entry, and
		// treats two nulls as equal, so matching owners are left out of the change list.
		String styleValue = StyleSupport.getShapeWithAuto(e);
		if(value != null && value.equals(styleValue)){
			return true;
		}
		
		if(value == null && styleValue == null){
			return true;
		}
		
		return false;
	}
	
	/* (非 Javadoc)
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.SetStyleValueCommand#getStyleKey()
	 */
	@Override
	protected String getStyleKey(){
		return "shape";
	}
	
	/**
	 * Replaces the supported-key check of the base class: only TextPresentation instances are
	 * changed, whatever the style key.
	 */
	@Override
	public boolean isApplicable(IStyleMapOwner e, String styleKey){
		return e instanceof TextPresentation;
	}

	/**
	 * 変更したテキストの表示を更新します．
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.SetStyleValueCommand#afterApply(DiagramView, List)
	 */
	@Override
	protected void afterApply(DiagramView view, List list){
		// Runs after commit, so the view is redrawn from the stored values.
		for(Iterator iter = list.iterator(); iter.hasNext();){
			IStyleMapOwner o = (IStyleMapOwner)iter.next();
			if(o instanceof ITextPresentation){
				view.updateTextPresentation((ITextPresentation)o);
			}
		}
	}
}
