/*
 * Handles Shift+Enter by reusing the whole commit and creation flow of
 * DgmEditorPressedEnterCommand and swapping only the creation choices. The timing-diagram
 * factories return previous-lifeline, state-condition and time-unit commands.
 * createFeatureCommandFor passes true instead of false when seeding the new feature from the
 * selected one. The static duplicate-Enter guard is shared with the base class.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

public class DgmEditorPressedShiftEnterCommand
    extends DgmEditorPressedEnterCommand {
    
    /**
     * コンストラクタ
     */
    public DgmEditorPressedShiftEnterCommand () {}

    
    /**
     * Lifeline用のCommand生成メソッド。
     * Shift押下時かそうでないかの違いがある
     * @return 適切なコマンド
     */
    @Override
    protected CreateBrotherLifelineCommand createNextLifeline() {
    	// Called by the inherited execute when exactly one lifeline is selected.
    	return new CreatePreviousLifelineCommand();
    }
    /**
     * State Conditionのコマンド生成メソッド。
     * Shift押下時かそうでないかの違いがある
     * @return 適切なコマンド
     */
    @Override
    protected CreateBrotherStateConditionCommand createNextStateCondition() {
    	return new CreatePreviousStateConditionCommand();
    }
    
    /**
     * Time Unit用のコマンド生成メソッド。
     * Shift押下時かそうでないかの違いがある
     * @return 適切なコマンド
     */
    @Override
    protected CreateBrotherTimeUnitCommand createNextTimeUnit() {
    	return new CreatePreviousTimeUnitCommand();
    }
    
    /**
     * Mirrors the base method branch for branch, including the ER primary-key and template
     * handling; only the true flag differs.
     */
    @Override
    protected void createFeatureCommandFor(UModelElement me) {
        if(me instanceof UAttribute) {
            //属性追加の特殊処理。
            if(me instanceof ERAttribute) {
                CreateERAttributeCommand cmd
                    = new CreateERAttributeCommand();
                cmd.setBaseERAttribute((ERAttribute)me, true);
                
                if(((ERAttribute)me).isPrimaryKey()) {
                    cmd.setKeyType("pk");
                }
                executeCommand(cmd);
            } else {
		        CreateFeatureCommand cmd = createAttributeCommand();
		        cmd.setBaseAttribute((UAttribute)me, true);
		        executeCommand(cmd);
            }
        } else if(me instanceof UOperation) {
            //操作追加の特殊処理
	        CreateFeatureCommand cmd = createMethodCommand();
	        cmd.setBaseOperation((UOperation)me, true);
	        executeCommand(cmd);
        } else if (me instanceof UClassifierTemplateParameter) {
            //テンプレートパラメータ追加の特殊処理
            CreateTemplateParameterCommand cmd
                = new CreateTemplateParameterCommand();
            cmd.setBaseElement(me, true);
            UClassifier target = 
                (UClassifier)((UClassifierTemplateParameter)me).getSignatrue().getTemplate();
            cmd.setTemplate(target);
            executeCommand(cmd);
        } else {
            //その他の場合は特になにもしない
        }
    }
}
