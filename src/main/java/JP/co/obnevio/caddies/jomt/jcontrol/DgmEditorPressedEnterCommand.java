/*
 * Handles the Enter key in the diagram editor in one of two modes. When no text element is being
 * edited, it reads the selection and runs a creation command. On a non-compact timing diagram that
 * command adds a lifeline, state condition or time unit. On other diagrams it adds an attribute,
 * operation or template parameter beside the selected one. When a direct edit is open, it commits
 * the typed text: tagged-value labels go through applyTaggedValueEdit, message text that matches
 * an operation candidate goes through a content-assist command, and other text goes through a
 * name-modify command whose class is read from the settings. A static flag and timestamp, shared
 * by all instances, drop an Enter that arrives within 500 ms of a committed rename.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PresentationRepainter;
import JP.co.obnevio.caddies.jomt.jviewElement.EditableTextElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.DiagramTypeUtil;
import unnamed.MessageEntry;
import unnamed.MessageUtil;

/** 
 * ダイアグラムエディタ画面でエンターキーが押されたときのコマンド。<br>
 * 主な処理<br>
 * 1. 直接編集中でなければ、選択中の要素に応じて次の要素を生成する<br>
 * 2. 直接編集が行われたあと、名前やタグ付き値の変更を行う<br>
 * ・変更後の表示更新を行う<br>
 * Shift押下時の動作は子クラスで行う
 */
public class DgmEditorPressedEnterCommand extends BaseCommand {
    /**
     * Set to true just before a rename is committed; the next execute call clears it and is
     * ignored if it comes within 500 ms of lastEnterTime. Being static, it is shared with the
     * Shift+Enter subclass.
     */
    private static boolean skipNextEnter = false;
    /**
     * Milliseconds of the last rename commit, compared against in execute; starts at class-load
     * time.
     */
    private static long lastEnterTime = ( new Date() ).getTime();
    private static final Logger logger = LoggerFactory.getLogger( DgmEditorPressedEnterCommand.class );

    /**
     * コンストラクタ
     */
    public DgmEditorPressedEnterCommand() {}

    
    /**
     * メインルーチン。<br>
     * 主な処理<br>
     * 1. 直接編集中でなければ、選択中の要素に応じて次の要素を生成する<br>
     * 2. 直接編集が行われたあと、名前やタグ付き値の変更を行う<br>
     * ・変更後の表示更新を行う
     */
    @Override
    public void execute() {
    	// Example: lastEnterTime 1000 and currentTime 1300 give a gap of 300, which is under 500,
    	// so an armed flag causes this Enter to be dropped.
    	long currentTime = (new Date()).getTime();
    	
    	// Only the first Enter after a commit is swallowed, because the flag is cleared before
    	// returning; a further Enter is processed normally.
    	if(skipNextEnter && (currentTime - lastEnterTime) < 500) {
    		//時間内に同じEnterの連続の場合は無視
    		skipNextEnter = false;
    		return;
    	}
    	// Clears a stale flag when the gap is 500 ms or more, so an old commit cannot swallow a
    	// later Enter.
    	skipNextEnter = false;
    	
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        UDiagram diagram = view.getDiagram();
        
        /*
         * 編集中の要素がなければ、
         * Creationの実行を行う
         */
        EditableTextElement editorDiagram = view.getEditingElement();
        // No element under direct edit means Enter requests creation of a neighbouring element
        // rather than a commit.
        if(editorDiagram == null) {
        	// The holders feed the feature lookup below, while the presentations are used for the
        	// type checks on timing diagrams.
        	Object[] presentations = view.getSelectedHolders();
        	UPresentation[] selected = view.getSelectedPresentations();
        	//パートが選択されている場合は何もしない
            for(UPresentation p: selected){
                UPresentation presentation = p;
                // A part anywhere in the selection stops creation entirely.
                if(presentation instanceof IPartPresentation) {
                    return;
                }
            }
            // A timing diagram in compact mode is handled like any other diagram and goes to the
            // feature branch.
            boolean isTiming =
            	diagram instanceof UTimingDiagram
            	&& !((UTimingDiagram)diagram).isCompactMode();
        	if(isTiming) {
	        	// The checks run in order, so a single lifeline wins over the label checks; if no
	        	// check matches, nothing is created.
	        	if(isSingleLifeline(selected)) {
	        		//１つのlifelineが選択されていたとき
	        		executeCommand(createNextLifeline());
	        	} else if(isLifelineLabelSelection(selected)) {
	        		//Lifelineのラベルが選択されたとき
	        		executeCommand(createNextStateCondition());
	        	} else if(isTimeUnitLabelSelection(selected)){
	        		//タイムユニットラベルが選択されたとき
	        		executeCommand(createNextTimeUnit());
	        	}
        	} else {
	        	// This is null unless the selection is one model element, or a feature together
	        	// with its owning classifier; createFeatureCommandFor does nothing for null
	        	// because every instanceof test fails.
	        	UModelElement feature = getSelectedModelElement(presentations);
	            createFeatureCommandFor(feature);
        	}

        	return;
        }
        //変更された要素を調べる
        String s = editorDiagram.getText();
        // The holder is tested with instanceof before each cast to PresentationHolder in the
        // tagged-value checks.
        Object label = editorDiagram.getHolder();
        
        //Tagged Valueの編集の場合
        if(label instanceof PresentationHolder
        	&& (JomtUtilities.isDFDID((PresentationHolder)label)
        	|| JomtUtilities.isDFDOperator((PresentationHolder)label)
        	|| JomtUtilities.isObjectNodeControl(((PresentationHolder)label).getPresentation())
        	|| JomtUtilities.isObjectNodeEffect(((PresentationHolder)label).getPresentation())
            || JomtUtilities.isObjectNodeOrdering(((PresentationHolder)label).getPresentation())
            || JomtUtilities.isObjectNodeStream(((PresentationHolder)label).getPresentation())
        	|| JomtUtilities.isObjectNodeUpperBound(((PresentationHolder)label).getPresentation())
        	|| JomtUtilities.isTransitionWeight((PresentationHolder)label))) {
        	// These labels show tagged values rather than names; applyTaggedValueEdit repaints and
        	// ends editing itself, so execute returns here.
        	applyTaggedValueEdit(view, editorDiagram, (PresentationHolder)label, s);
        	return;
        	
        } else if (label instanceof PresentationHolder
                && (JomtUtilities.isRequirementID((PresentationHolder)label)
                || JomtUtilities.isRequirementText((PresentationHolder)label))) {
            // Requirement ID and text labels take the same tagged-value path.
            applyTaggedValueEdit(view, editorDiagram, (PresentationHolder)label, s);
            return;
        }
        
        // Unchanged text closes the editor without running any command; a null text or holder
        // skips this check and continues.
        if(null != s && null != label
                && !isNameModified(s, label)) {
            finishEditing(view, editorDiagram);
            return;
        }
        
        // On a diagram that is not editable, no command runs; the label is repainted from its
        // presentation and editing ends.
        if(!DiagramTypeUtil.isEditable(diagram)) {
        	if(label instanceof PresentationHolder) {
        		repaintPresentation(view, (PresentationHolder)label);
        	}            
            finishEditing(view, editorDiagram);
            return;
        }
        
        // Arms the duplicate-Enter guard before the commit, so that an Enter within 500 ms of this
        // point is ignored.
        skipNextEnter = true;
        lastEnterTime = (new Date()).getTime();
        
        try {
            //空文字に対しては名前変更を許可しない
            if(label instanceof PresentationHolder
                    && ((PresentationHolder)label).getPresentation()
                    	instanceof IMMTopicPresentation
                    && s.equals("")) {
                // An IMMTopicPresentation may not receive an empty name: the error is shown, the
                // previous label text is restored and editing is closed.
                ErrorReporter.showError(
                    "uml", "model_element_no_name_error.message");
                
                //直接編集前のラベルに戻す
                JomtUtilities.setSelectedString(editorDiagram, label);
                
                finishEditing(view, editorDiagram);
                return;
            }
            
            
            //Modify message using content assist
            UOperation operation = findMatchingOperation(label, s);
            if(null != operation) {
                ModifyMessageWithContentAssistCommand cmd
                    = new ModifyMessageWithContentAssistCommand();
                // The argument is "messageId,operationId,text" joined by commas; the cast is valid
                // because a non-null operation implies a PresentationHolder.
                cmd.setArgument(
                    String.format(
                    "%s,%s,%s",
                    ((PresentationHolder)label).getElement().getId(),
                    operation.getId(),
                    s));
                executeCommand(cmd);
            } else {
                /*
                 * 設定に指定されたクラスから名前変更コマンドを生成する
                 */
                ModifyNameCommand nameManager = null;
                Resources jude_settings;
                // The class named by jude.modify_name_manager is instantiated by reflection; any
                // failure is logged and leaves nameManager null.
                jude_settings = SystemSettings.getJudeProperties();
                if(jude_settings != null) {
                    try{
                        nameManager = (ModifyNameCommand)Class.forName(
                            jude_settings.getString(
                            "jude.modify_name_manager")).newInstance();
                    }catch(Exception ex){
                        logger.error( "error has occurred.", ex );
                    }
                }
                
                // Without a name manager the method returns without repainting or ending the edit,
                // and the skip flag stays armed.
                if(nameManager == null) {
                    return;
                }
                
                //多重度の変更を行う場合
                if(label instanceof PresentationHolder) {
                    PresentationHolder holder
                        = (PresentationHolder)editorDiagram.getHolder();
                    // For a multiplicity label, an empty entry is replaced by a single space
                    // before being passed as the new name.
                    if(holder.getLabelKey() != null
                    		&& holder.getLabelKey().equals("Multiplicity")) {
                        
                        nameManager.setMultiplicity(true);
                        if(s.equals("")) {
                            s = " ";
                        }
                    }
                }
                
                nameManager.setNewName(s);
                
                PresentationHolder holder
                	= (PresentationHolder)editorDiagram.getHolder();
                
                //モデル、tagged value又は、ラベルを変更モードに設定する。
                if(holder.getElement() instanceof UModelElement) {
                    UModelElement modelElement = (UModelElement)holder.getElement();
                    if(holder.getPresentation() instanceof ILabelPresentation) {
                        nameManager.setLabelPresentation(
                            (ILabelPresentation)holder.getPresentation());
                    }
                    nameManager.setModelElement(modelElement);
                } else if(holder.getElement() instanceof UTaggedValue) {
                    nameManager.setTaggedValue((UTaggedValue)holder.getElement());
                } else {
                    if(holder.getPresentation()
                    		instanceof ILabelPresentation) {
                        nameManager.setLabelPresentation(
                            (ILabelPresentation)holder.getPresentation());
                    }
                }
                
                //変更モードにおける、イレギュラーな処理の対応を行う。
                if(editorDiagram.isTypeInputAllowed()){
                    if(isTypedInstanceName(label, s)){
                    	nameManager.setIrregularMode(false);
                    } else {
                        nameManager.setIrregularMode(true);
                    }
                } else {
                	nameManager.setIrregularMode(false);
                }

                // The change flag is reset after the command so that the repaint shows the model's
                // value rather than pending text.
                executeCommand(nameManager);
            }

        	//変更後のRepaint処理を行う。
        	editorDiagram.setChanged(false);
            if(label instanceof PresentationHolder) {
            	repaintPresentation(view, (PresentationHolder)label);
            }

            /*
             * 最後に直接編集パネルの終了処理を行う
             */
            finishEditing(view, editorDiagram);
        } catch(Exception e) {
            // Any exception from the commands is reported, and finishEditing is skipped in that
            // case.
            ErrorReporter.showException(e);
        }

        // Reached after both a successful commit and a reported exception; it resets the editor
        // text from the holder.
        if(label instanceof PresentationHolder) {
        	JomtUtilities.setSelectedString(editorDiagram, label);
        }
    }

    /**
     * 一つのlifelineが選択されている状態かどうかの判定
     * @param array
     * @return 単一のlifelineが選択されていたらtrue
     */
    private boolean isSingleLifeline(IUPresentation[] array) {
    	// True only for exactly one selected presentation that is a lifeline.
    	return array.length == 1
    	&& array[0] instanceof ILifelinePresentation;
    }
    
    /**
     * Lifelineのラベル、若しくはLifelineとそのラベルが選択されているかどうか
     * @param array
     * @return 単一のラベル選択の場合trueを返す
     */
    private boolean isLifelineLabelSelection(IUPresentation[] array) {
    	// Accepts a lone lifeline label, or a pair made of a label and its own lifeline in either
    	// order. For example, [label, L] where the label's composite parent is L gives true; a
    	// label of another lifeline gives false.
    	if(array.length == 1) {
    		return isLifelineLabel(array[0]);
    	} else if(array.length == 2
    		&& (isLifelineLabel(array[0])
        		&& ((ILabelPresentation)array[0]).getCompositeParent() == array[1]
    			|| isLifelineLabel(array[1])
    			&& ((ILabelPresentation)array[1]).getCompositeParent() == array[0])) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * タイムユニットのラベル、またはタイムユニット選択状態であるかどうか
     * @param array
     * @return 単一のラベル選択の場合trueを返す
     */
    private boolean isTimeUnitLabelSelection(IUPresentation[] array) {
    	// Unlike the lifeline check, a lone time unit is accepted as well as its label; pairs
    	// follow the same label-plus-owner rule.
    	if(array.length == 1) {
    		return array[0] instanceof ITimeUnitPresentation
    		|| isTimeUnitLabel(array[0]);
    	} else if(array.length == 2
        		&& (isTimeUnitLabel(array[0])
            		&& ((ILabelPresentation)array[0]).getCompositeParent() == array[1]
        			|| isTimeUnitLabel(array[1])
        			&& ((ILabelPresentation)array[1]).getCompositeParent() == array[0])) {
    	return true;
    }
        return false;
    }
    
    /**
     * A label counts as a time-unit label when its composite parent is a time unit.
     */
    private boolean isTimeUnitLabel(IUPresentation p) {
    	return p instanceof ILabelPresentation
    		&& ((ILabelPresentation)p).getCompositeParent() instanceof ITimeUnitPresentation;
    }
    
    /**
     * A label counts as a lifeline label when its composite parent is a lifeline.
     */
    private boolean isLifelineLabel(IUPresentation p) {
    	return p instanceof ILabelPresentation
    		&& ((ILabelPresentation)p).getCompositeParent() instanceof ILifelinePresentation;
    }
    
    /**
     * Lifeline用のCommand生成メソッド。
     * Shift押下時かそうでないかの違いがある
     * @return 適切なコマンド
     */
    protected CreateBrotherLifelineCommand createNextLifeline() {
    	// Plain Enter yields the "next" command; the Shift subclass overrides this to return the
    	// "previous" one.
    	return new CreateNextLifelineCommand();
    }
    /**
     * State Conditionのコマンド生成メソッド。
     * Shift押下時かそうでないかの違いがある
     * @return 適切なコマンド
     */
    protected CreateBrotherStateConditionCommand createNextStateCondition() {
    	// Used when a lifeline label is selected; overridden by the Shift subclass.
    	return new CreateNextStateConditionCommand();
    }
    
    /**
     * Time Unit用のコマンド生成メソッド。
     * Shift押下時かそうでないかの違いがある
     * @return 適切なコマンド
     */
    protected CreateBrotherTimeUnitCommand createNextTimeUnit() {
    	// Used for a time unit or its label; overridden by the Shift subclass.
    	return new CreateNextTimeUnitCommand();
    }
    
    /**
     * @param holder
     * @param currentString as operation to create
     * @return null if it is not likely to be new operation
     */
    private static UOperation findMatchingOperation(Object holder, String currentString)
    {
        // Only message elements are considered. The candidates from MessageUtil are scanned in
        // order, and the first whose value is an operation and whose text equals the input is
        // returned.
        if ( holder instanceof PresentationHolder
                && ((PresentationHolder)holder).getElement() instanceof UMessage ) {
            @SuppressWarnings("unchecked")
            List<MessageEntry> entries = MessageUtil.getOperationCandidates( holder );
            for ( MessageEntry each : entries ) {
                if ( each.getValue() instanceof UOperation
                        && currentString.equals( each.getText() ) ) {
                    return (UOperation)each.getValue();
                }
            }
        }
        return null;
    }
    
    //Tagged Valueの直接編集
    private void applyTaggedValueEdit(DiagramView view,
    	EditableTextElement dlg, PresentationHolder presentationHolder, String s) {
    	
    	try {
	        Object target = null;
	        
	        // The presentation's model is the owner of the tagged value and is passed to both
	        // commands.
	        UElement selectedElement = presentationHolder.getElement();
	        
            UModelElement parentElement
	            = presentationHolder.getPresentation().getModel();
	        // An existing tagged value is changed only if the text differs. Otherwise, non-empty
	        // text creates a new tagged value whose tag is the label key, so empty text on a
	        // missing tag creates nothing.
	        if(ModelKindUtil.isTaggedValue(selectedElement)) {
	            //既に生成されているタグの値を変更する
	            UTaggedValue tv = (UTaggedValue)selectedElement;
	
	            // Equal text runs no command, but the label is still repainted and editing still
	            // ends below.
	            if(!tv.getValue().getBody().equals(s)) {
	                ChangeTaggedValueCommand cmd
	                    = new ChangeTaggedValueCommand();
	                cmd.setModelElement(parentElement);
	                cmd.setTaggedValue(tv);
	                cmd.setTagName(tv.getTag().body);
	                cmd.setValue(s);
	                executeCommand(cmd);
	            }
	        } else if(!"".equals(s)) {
	            //TaggedValueがラベルを構成している場合、タグの名前を
	            //キーに新しいTaggedvalueを生成する
	            Object label = presentationHolder.getLabelKey();
	            // The label key, when it is a String, serves as the new tag's name.
	            if(label instanceof String) {
	                if(isTaggedValueLabel(presentationHolder)) {
	                    CreateTaggedValueFromDirectEditCommand cmd
	                        = new CreateTaggedValueFromDirectEditCommand();
	                    cmd.setModelElement(parentElement);
	                    cmd.setTag((String)label);
	                    cmd.setValue(s);
	                    executeCommand(cmd);
	                }
	            }
	        }
	        
            // Runs whether or not a command was executed, so every successful path leaves editing
            // closed.
            dlg.setChanged(false);
	        
	        //変更後のRepaint処理を行う。
	        repaintPresentation(view, presentationHolder);
	        
	        /*
	         * 最後に直接編集パネルの終了処理を行う
	         */
	        finishEditing(view, dlg);
    	} catch(Exception e) {
    		ErrorReporter.showException(e);
    	}
    }
    
    /**
     * Does nothing when the presentation or the view is null, and otherwise repaints only this one
     * presentation.
     */
    private void repaintPresentation(
    	DiagramView view, PresentationHolder presentationHolder) {
        IUPresentation p = presentationHolder.getPresentation();
        if(p == null || view == null) {
            return;
        }
        
        PresentationRepainter rePainter
        	= new PresentationRepainter(view);
        rePainter.repaint(new IUPresentation[]{p});
    }
    
    /**
     * Both a value label and a key label count as tagged-value labels.
     */
    private boolean isTaggedValueLabel(PresentationHolder holder) {
        return ModelKindUtil.isTaggedValueLabel(holder)
            || ModelKindUtil.isTaggedValueKeyLabel(holder);
    }
    
    /**
     * One holder yields its element if that is a model element. Two holders yield the member when
     * one element is a classifier and the other's namespace is that classifier, in either order.
     * For example, class C with attribute a in C gives a. Any other count gives null.
     */
    private UModelElement getSelectedModelElement(Object[] presentationHolders) {
        if(presentationHolders.length == 1) {
            if(((PresentationHolder)presentationHolders[0]).getElement()
                    instanceof UModelElement) {
                return (UModelElement)((PresentationHolder)presentationHolders[0]).getElement();
            }
        } else if(presentationHolders.length == 2) {
            UModelElement me0 = (UModelElement)((PresentationHolder)presentationHolders[0]).getElement();
            UModelElement me1 = (UModelElement)((PresentationHolder)presentationHolders[1]).getElement();
            // A holder without an element makes the pair unusable.
            if(me0 == null || me1 == null) {
                return null;
            }
            
            if(me0 instanceof UClassifier) {
                UClassifier cls = (UClassifier)me0;
                if(me1.getNamespace() == cls) {
                    return me1;
                }
            }
            
            if(me1 instanceof UClassifier) {
                UClassifier cls = (UClassifier)me1;
                if(me0.getNamespace() == cls) {
                    return me0;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Creates a new feature seeded from the selected one, passing false as the flag; the Shift
     * subclass passes true. A primary-key ER attribute also sets key type "pk", and a template
     * parameter's template is taken from its signature.
     */
    protected void createFeatureCommandFor(UModelElement me) {
        if(me instanceof UAttribute) {
            //属性追加の特殊処理。	        
            if(me instanceof ERAttribute) {
                CreateERAttributeCommand cmd
                    = new CreateERAttributeCommand();
                cmd.setBaseERAttribute((ERAttribute)me, false);
                if(((ERAttribute)me).isPrimaryKey()) {
                    cmd.setKeyType("pk");
                }
                executeCommand(cmd);
            } else {
		        CreateFeatureCommand cmd = createAttributeCommand();
		        cmd.setBaseAttribute((UAttribute)me, false);
		        executeCommand(cmd);
            }
        } else if(me instanceof UOperation) {
            //操作追加の特殊処理
	        CreateFeatureCommand cmd = createMethodCommand();
	        cmd.setBaseOperation((UOperation)me, false);
	        executeCommand(cmd);
        } else if (me instanceof UClassifierTemplateParameter) {
            //テンプレートパラメータ追加の特殊処理
            CreateTemplateParameterCommand cmd
                = new CreateTemplateParameterCommand();
            cmd.setBaseElement(me, false);
            cmd.setTemplate((UClassifier)((UClassifierTemplateParameter)me).getSignatrue().getTemplate());
            executeCommand(cmd);
        } else {
            //その他の場合は特になにもしない
        }
    }
    
    //属性を作成するコマンド
    protected CreateFeatureCommand createAttributeCommand() {
        return new CreateAttributeCommand();
    }
    protected CreateFeatureCommand createMethodCommand() {
        return new CreateMethodCommand();
    }

    /**
     * 直接編集の終了処理。
     * @param topClass ダイアグラムビュー
     * @param selectableElement 直接編集中の要素
     */
    private void finishEditing(
        DiagramView topClass, EditableTextElement selectableElement) {
        
        // Leaves edit mode first, then refreshes the view and its canvas so the committed text is
        // drawn.
        selectableElement.setEditing(false);
        topClass.refresh();
        
        topClass.getCanvas().refresh();
    }

    /**
     * A holder that is not a PresentationHolder counts as unchanged, which makes execute simply
     * close the editor. Otherwise the check is dispatched by element kind to a per-kind
     * comparison.
     */
    private boolean isNameModified(String input, Object holder) {
        if(!(holder instanceof PresentationHolder)) {
            return false;
        }
        PresentationHolder holder2 = (PresentationHolder) holder;
        
        UElement element = holder2.getElement();
        if(element instanceof UTaggedValue) {
            return JomtUtilities.isTaggedValueValueModified(
                input, (UTaggedValue)element);
        }
        
        // Reached only for non-tagged-value elements.
        UModelElement model = (UModelElement)holder2.getElement();
        if(model instanceof UObject
                || model instanceof UComponentInstance
                || model instanceof UNodeInstance) {

            return JomtUtilities.isInstanceModified(input, (UInstance)model);
        }
        if(model instanceof UClassifierRole) {
            return JomtUtilities.isLifeLineModified(input, 
                (UClassifierRole)model);
        }
        if(model instanceof UObjectFlowState) {
            // Data-flow elements and data-flow nodes use the DFD comparison; other object flow
            // states use the plain one.
            if(ModelKindUtil.isDataFlowElement((UObjectFlowState)model)) {
                return JomtUtilities.isDFDObjectFlowStateModified(
                    input, (UObjectFlowState)model);
            }
            else if(ModelKindUtil.isDataFlowNode((UObjectFlowState)model)) {
                return JomtUtilities.isDFDObjectFlowStateModified(
                    input, (UObjectFlowState)model);
            }
            else {
                return JomtUtilities.isObjectFlowStateModified(
                    input, (UObjectFlowState)model);
            }
        }
        if(model instanceof USubactivityState) {
            // Process boxes and other subactivity states are compared by the same call.
            if(DataFlowUtil.isProcessBox(
                (USubactivityState)model)) {
                return JomtUtilities.isSubactivityStateModified(
                    input, model);
            } else {
                return JomtUtilities.isSubactivityStateModified(
                    input, model);
            }
        }
        if(model instanceof UAssociationEnd) {
            return JomtUtilities.isAssociationEndModified(
                input, (PresentationHolder)holder);
        }
        // Fallback: compares with the holder's text. For example, holder "Foo" and input "Foo"
        // give false, meaning no change.
        return ! input.equals(holder.toString());
    }    

    /**
     * 直接編集で入力された文字列が、":" の後に型名を持つ
     * インスタンス名であるかどうかを判定する
     * 
     * @param object
     *            変更対象の model
     * @param input
     *            入力された文字列
     * @return 型名付きの入力の場合 true
     */
    private boolean isTypedInstanceName( Object object, String input )
    {
        // The last colon splits name from type. For example, "a:b:T" gives "T" and so true; "obj:"
        // or "obj: " give false because the trimmed remainder is empty; text without a colon also
        // gives false.
        int typeOperatePos = -1;
        if ( object instanceof PresentationHolder ) {
            Object model = ( (PresentationHolder)object ).getElement();
            if ( model instanceof UModelElement
                    && isInstanceLike( (UModelElement)model ) ) {
                if ( ( typeOperatePos = input.lastIndexOf( ":" ) ) != -1 ) {
                    if ( !"".equals( input.substring( typeOperatePos + 1 )
                            .trim() ) ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Instance like な要素かどうかの判定
     * 
     * @param model
     *            判定対象
     * @return Instance like な要素だった場合 true
     */
    protected boolean isInstanceLike( UModelElement model )
    {
        // Protected, so subclasses may widen the set of kinds treated as instance-like.
        if ( model instanceof UObject
                || model instanceof UClassifierRole
                || model instanceof UObjectFlowState
                || model instanceof UComponentInstance
                || model instanceof UNodeInstance ) {
            return true;
        }
        return false;
    }

}
