/*
 * Builds the label and line geometry for a message drawn between state lines in a timing diagram.
 * getName assembles the label text: addAction writes the operation or action name with its
 * arguments or parameters, addReturnValueVar puts the return variable in front, addReturnValue
 * appends the return type, and addGuard puts the guard in front of everything. Four display flags
 * are held as fields, and each visibility setter calls setChanged and then updateNamePresentation
 * so the label is rebuilt. Those four flags pass through storeState and restoreState. The
 * direction-kind flag is kept as a style through StyleSupport instead.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.java.JUParameter;

import java.util.Hashtable;
import java.util.List;

import unnamed.ModelElementText;

/**
 * タイミング図のメッセージプレゼンテーション。
 */
public class TimingMessagePresentation//
		extends BinaryRelationPresentation//
		implements ITimingMessagePresentation {

	/**
	 * The flags below all start true, so a new message shows parameters, types, the return
	 * variable and the return value until they are switched off.
	 */
	private static final long serialVersionUID = 7993897125695122182L;

	/**
     * パラメーターを表示するか否か。
     */
    protected boolean  parameterVisibility = true;

    /**
     * パラメーター型を表示するか否か。
     */
    protected boolean  parameterTypeVisibility = true;

    /**
     * 戻り値変数を表示するか否か。
     */
    protected boolean  returnValueVariableVisibility = true;

    /**
     * 戻り値を表示するか否か。
     */
    protected boolean  returnValueVisibility = true;

    /**
     * A message between two different presentations is forced to the "line" shape and loses its
     * bend points before the superclass computes the route, so it is drawn as one straight
     * segment. Self relations keep their points and shape.
     */
    public void updatePoints(){
        if (!isSelfRelation()){
            addStyleMap("line.shape", "line");
            if(getPoints().length>0){
                setPoints(new Pnt2d[0]);
            }
        }
        super.updatePoints();
    }

    /**
     * 外接点配列をセットする。
     */
    public void updateOuterPoints() {
        // The outer points are the same array as allPoints. The time constraint presentation reads
        // them through getOuterPoints to find where to anchor.
        outerPoints = allPoints;
    }

    /**
     * プレゼンテーションの始点の短形を戻します。
     * @return プレゼンテーション始点の短形
     */
    public Rectangle2d getSourceRect() {
        // When an end is attached to a state line, that state line's own rectangle is used to clip
        // the line. Any other presentation falls back to the superclass rectangle.
        IUPresentation sp = getSourcePresentation();
        if (sp instanceof IStateLinePresentation) {
            return ((IStateLinePresentation) sp).getRect();
        }
        return super.getSourceRect();
    }



    /**
     * プレゼンテーションの終点の短形を戻します。
     * @return プレゼンテーション終点の短形
     */
    public Rectangle2d getTargetRect() {
        IUPresentation sp = getTargetPresentation();
        if (sp instanceof IStateLinePresentation) {
            return ((IStateLinePresentation) sp).getRect();
        }
        return  super.getTargetRect();
    }

    /**
     * パラメータの表示フラグをセットする。
     * @param visibility 表示フラグ。
     */
    public void setParameterVisibility(boolean visibility){
        // Nothing happens when the flag already has the requested value. This avoids an extra
        // change notice and a label rebuild; the other visibility setters follow the same rule.
        if (parameterVisibility != visibility){
            setChanged();
            parameterVisibility = visibility;
            updateNamePresentation();
        }
    }

    /**
     * パラメータ型の表示フラグをセットする。
     * @param visibility 表示フラグ。
     */
    public void setParameterTypeVisibility(boolean visibility){
        if (parameterTypeVisibility != visibility){
            setChanged();
            parameterTypeVisibility = visibility;
            updateNamePresentation();
        }
    }

    /**
     * パラメータ方向種別の表示フラグをセットする。
     * @param visibility 表示フラグ。
     */
    public void setParameterDirectionKindVisibility(boolean visibility){
        // Unlike the other flags, this one is compared and written through StyleSupport, so its
        // current value is always read back from the style.
        if (getParameterDirectionKindVisibility() != visibility){
            setChanged();
            StyleSupport.setOperationParameterDirectionVisibility(this, visibility);
            updateNamePresentation();
        }
    }

    /**
     * 戻り値の表示フラグをセットする。
     * @param visibility 表示フラグ。
     */
    public void setReturnValueVisibility(boolean visibility){
        if (returnValueVisibility != visibility){
            setChanged();
            returnValueVisibility = visibility;
            updateNamePresentation();
        }
    }

    /**
     * 戻り値変数の表示フラグをセットする。
     * @param visibility 表示フラグ。
     */
    public void setReturnValueVariableVisibility(boolean visibility){
        if (returnValueVariableVisibility != visibility){
            setChanged();
            returnValueVariableVisibility = visibility;
            updateNamePresentation();
        }
    }


    /**
     * 戻り値変数の表示フラグを戻します。
     * @return 戻り値変数の表示フラグ
     */
    public boolean getReturnValueVariableVisibility() {
        return returnValueVariableVisibility;
    }


    /**
     * フラグを戻す
     * @return parameterVisibility
     */
    public boolean getParameterVisibility() {
        return parameterVisibility;
    }

    /**
     * フラグを戻す
     * @return parameterTypeVisibility
     */
    public boolean getParameterTypeVisibility() {
        return parameterTypeVisibility;
    }

    /**
     * フラグを戻す
     * @return returnValueVisibility
     */
    public boolean getReturnValueVisibility() {
        return returnValueVisibility;
    }

    /**
     * フラグを戻す
     * @return パラメータ方向種別の表示フラグ
     */
    public boolean getParameterDirectionKindVisibility() {
        return StyleSupport.getOperationParameterDirectionVisibility(this);
    }

    /**
     * プレゼンテーションの状態を格納する。
     *
     * @param htbl 状態格納テーブル
     */
    public void storeState(Hashtable htbl) {
        // The return-variable flag is stored under the key "retValueVisibility", while the
        // return-value flag uses "returnValueVisibility". restoreState reads the same keys, so the
        // two methods must change together.
        htbl.put("parameterVisibility", parameterVisibility);
        htbl.put("parameterTypeVisibility", parameterTypeVisibility);
        htbl.put("retValueVisibility", returnValueVariableVisibility);
        htbl.put("returnValueVisibility", returnValueVisibility);
        super.storeState(htbl);
    }

    /**
     * プレゼンテーションの状態を復帰する。
     *
     * @param htbl 状態格納テーブル
     */
    public void restoreState(Hashtable htbl) {
        setChanged();
        // A key that is missing from the table leaves the current value unchanged, so tables
        // written without these entries still restore.
        Object param = htbl.get("parameterVisibility");
        if (param != null) {
            parameterVisibility = (Boolean) param;
        }
        param = htbl.get("parameterTypeVisibility");
        if (param != null) {
            parameterTypeVisibility = (Boolean) param;
        }
        param = htbl.get("retValueVisibility");
        if (param != null) {
            returnValueVariableVisibility = (Boolean) param;
        }
        param = htbl.get("returnValueVisibility");
        if (param != null) {
            returnValueVisibility = (Boolean) param;
        }
        super.restoreState(htbl);
    }

    /**
     * このプレゼンテーションの モデル要素 {@link UMessage} を戻します。
     */
    public UMessage getMessage() {
        return (UMessage)model;
    }


    /**
     * このプレゼンテーションの名前を戻します。<p>
     */
    public String getName() {
    	// A message without an action gets an empty label. Otherwise the steps run in a fixed
    	// order because two of them append and two insert at the front. For example, guard "x>0",
    	// return variable "r", operation "f" with parameter a:int and return type int, in UML2
    	// notation, gives "[x>0] r = f(a:int) : int".
    	if (getMessage()==null || getMessage().getAction()==null){
    		return "";
    	}
        StringBuilder sb = new StringBuilder();
        addAction(sb);
        addReturnValueVar(sb);
        addReturnValue(sb);
        addGuard(sb);
        return sb.toString();
    }

    /**
     * The return variable is shown only when the action has a non-empty name, the variable is
     * non-empty, and its flag is on. It is inserted at the front, after addAction has already
     * written the call.
     */
    private void addReturnValueVar(StringBuilder sb) {
        UMessage msg = getMessage();
		UAction act = msg.getAction();
        String rtValVar = msg.getReturnValueVariable();
        if (!act.getNameString().equals("")
            && rtValVar != null
            && !rtValVar.equals("")
            && returnValueVariableVisibility) {
            // The separator depends on the notation preference: " = " when the UML 1.4 preference
            // is off, and " := " when it is on.
            if(isUML2()){
                sb.insert(0, " = ");
            }else{
                sb.insert(0, " := ");
            }
            sb.insert(0, msg.getReturnValueVariable());
        }
    }
    private void addReturnValue(StringBuilder sb) {
        UMessage msg = getMessage();
        String rtVal = msg.getReturnValue();
		UOperation op = msg.getAction().getOperation();
        // When the message has no return value of its own but its action has an operation, the
        // operation's alias return type from ClassifierPresentationUtil is used instead.
        if (rtVal.equals("")
            && op != null) {
            rtVal = ClassifierPresentationUtil.getAliasReturnType(op);
        }
        if (returnValueVisibility
            && !rtVal.equals("")) {
            sb.append(" : " + rtVal);
        }
    }
    private void addAction(StringBuilder sb) {
        UAction act = getMessage().getAction();
        UOperation op = act.getOperation();
        if (op != null) {
            sb.append(ModelElementText.getNameText(op));
        }
        else {
            sb.append(act.getNameString());
        }

        // Parentheses are written only when parameters are visible and the action has a name.
        // Actual arguments on the action win over the operation's declared parameters, and the
        // operation is used only when hasOperation accepts the action.
        if (parameterVisibility
        && !act.getNameString().equals("")
        ) {
            sb.append("(");
            if (!act.getActualArguments().isEmpty()) {
                sb.append(getArgumentString(act));
            }
            else if (hasOperation(act)) {
                addOperation(act, sb);
            }
            sb.append(")");
        }
    }

    private void addOperation(UAction act, StringBuilder sb) {
        final UOperation operation = act.getOperation();
        List paramList = operation.getParameters();

        // paramWritten becomes true once one parameter has been written, so ", "
        // comes before every parameter but the first. RETURN parameters are skipped; for example,
        // (a, return, b) gives "a, b".
        boolean paramWritten = false;
        for (int i = 0; i < paramList.size(); i++) {
            JUParameter prm = (JUParameter) paramList.get(i);
            if (prm.getKind().equals(UParameterDirectionKind.RETURN)) {
                continue;
            }

            if (!paramWritten) {
                paramWritten = true;
            } else {
                sb.append(", ");
            }

            sb.append(getParamString(prm));
        }
    }

    /**
     * The guard is inserted at the front in three steps, in reverse order: "] ", then the name,
     * then "[". This produces "[guard] " ahead of the rest of the label.
     */
    private void addGuard(StringBuilder sb) {
        final UMessage msg = getMessage();
        if(msg.getGuard()!=null && !msg.getGuard().getNameString().equals("")){
            sb.insert(0, "] ");
            sb.insert(0, msg.getGuard().getNameString());
            sb.insert(0, "[");

        }
    }

    private String getArgumentString(UAction act) {
        // Only the first actual argument is read. Its value body is used as the whole argument
        // text, and an empty string is returned when any part of it is missing.
        UArgument arg = (UArgument)act.getActualArguments().get(0);
        if (arg != null
            && arg.getValue() != null
            && arg.getValue().getBody() != null) {
            return arg.getValue().getBody();
        }
        return "";
    }

	private String getParamString(JUParameter prm){
        String ret = "";
        // With every flag on, a parameter reads as the trimmed direction kind, a space, the name,
        // ":" and the type text. Turning off type visibility leaves only the name after the kind.
        if(getParameterDirectionKindVisibility()){
            ret += prm.getKind().toString().trim();
            ret += " ";
        }
        ret += ModelElementText.getNameText(prm);
        if(parameterTypeVisibility){
            ret += ":" + ModelElementText.getTypeText(prm.getType(), prm.getTypeModifier(), prm.getMultiplicity());
        }
        return ret;
    }

    private boolean isUML2(){
        // UML2 notation is the default. It is used whenever the "basic.show_with_uml14_notation"
        // preference is false.
        if(!AppContext.preferences.getBoolean("basic.show_with_uml14_notation")){
            return true;
        }
        return false;
    }

    /**
     * メソッド呼び出しアクションかそうじゃないか判定する
     *
     * @param act アクション
     * @return メソッド呼び出しアクションならtrue、違うならfalse
     */
    private boolean hasOperation(UAction act) {
        // Only action types 0, 1 and 6 count, and only when an operation is actually set on the
        // action.
        if ((act.getActionType() == 1
            || act.getActionType() == 0
            || act.getActionType() == 6)
            && act.getOperation() != null) {
            return true;
        }
        else {
            return false;
        }
    }



  /**
     * このプレゼンテーションの妥当性チェックを行う。
     *
     * @param store ストア
     */
    public void validate(JomtEntityStore store) {
        // Each end must be a state line whose lifeline's model is the message's sender or
        // receiver. A failure is reported through errorMsg, but validation still goes on to the
        // superclass.
        UMessage msg = getMessage();
        // source、targetがそれぞれ送信者、受信者のstatelineであることをチェック。
        if (getSourcePresentation() instanceof IStateLinePresentation) {
            IStateLinePresentation p = (IStateLinePresentation)getSourcePresentation();
            if (msg.getSender() != p.getLifelinePresentation().getModel()) {
                errorMsg(this, "source is not sender's state line");
            }
        } else {
            errorMsg(this, "source is not state line");
        }
        if (getTargetPresentation() instanceof IStateLinePresentation) {
            IStateLinePresentation p = (IStateLinePresentation)getTargetPresentation();
            if (msg.getReceiver() != p.getLifelinePresentation().getModel()) {
                errorMsg(this, "target is not receiver's state line");
            }
        } else {
            errorMsg(this, "target is not state line");
        }
        super.validate(store);
    }
    /**
     * 指定されたキーのスタイルが対応しているか否かを戻します。
     * @param key スタイルのキー
     * @return 対応しているとき true、対応していないとき false
     */
    public boolean isSupportedStyleKey(String key) {
        // "line.shape" is reported as unsupported because updatePoints forces the shape for
        // non-self messages.
        if (key.equals("line.shape")) {
            return false;
        }
        return super.isSupportedStyleKey(key);
    }

}
