/*
 * Creates a Usage relation between two presentations picked on a diagram. createRelation first
 * checks the pair with isValidConnection. If the check fails, it shows a message and resets the
 * mode. Otherwise it fills a CreateUsageCommand with a new presentation, the source, the target,
 * the diagram and the Shift state, and executes it as a "CreateUsage" CommandEvent. The check
 * combines model-type tests with a stereotype test through the private helpers below. canStartFrom
 * decides which presentations may begin a drag, depending on the
 * "basic.change_direction_of_relation" preference, and reverseDirection swaps the two ends.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateRelationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateUsageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;

/**
 * {@link UsagePresentation Usage}{@code の生成を行うモードクラスです。}
 */
public class CreateUsageMode extends CreateRelationMode {

    /**
     * {@link UsagePresentation Usage}{@code を生成するコマンドを発行します。}
     */
    @Override
    public void createRelation(MouseEvent e) {

        // チェック
        UsagePresentation newUsage = new UsagePresentation();
        // Validation runs before the casts below, so a rejected pair returns after the message and
        // reset without any command being built.
        if (!isValidConnection()) {
            ErrorReporter.showMessage("uml", getInvalidUsageMessage());
            resetState();
            return;
        }

        // プレゼンテーションを設定
        ClassifierPresentation source = (ClassifierPresentation) presentations[0];
        RectPresentation target = (RectPresentation) presentations[1];
        // 両端と線分の形状はコマンドが設定する (CreateRelationCommand.persistRelation)

        newUsage.setDepth(PresentationUtil.getMinDepth(editor.getDiagram()) - 1);

        // コマンドを設定
        CreateUsageCommand command = createUsageCommand();
        command.setPresentation(newUsage);
        command.setTarget(target);
        command.setSource(source);
        command.setDiagram(editor.getDiagram());
        command.setShiftDown(e.isShiftDown());

        // The event keeps the mouse event's source, id and modifiers and uses the same
        // "CreateUsage" name that getRelationCommandName returns.
        CommandEvent ce = new CommandEvent(e.getSource(), e.getID(), "CreateUsage", command, e.getModifiers());
        executeCommand(ce);
    }

    @Override
    protected String getInvalidMessage() {
        // The inherited hook and createRelation share the key from getInvalidUsageMessage, so
        // overriding that one method changes both messages.
        return getInvalidUsageMessage();
    }

    @Override
    protected String getRelationCommandName() {
        return "CreateUsage";
    }

    @Override
    protected CreateRelationCommand createRelationCommand() {
        // Delegating to createUsageCommand means a subclass that overrides that factory also
        // changes the command built on the base class path.
        return createUsageCommand();
    }

    @Override
    protected IBinaryRelationPresentation createPresentation() {
        return new UsagePresentation();
    }

    /**
     * create command
     * 
     * @return returns CreateUsageCommand
     */
    protected CreateUsageCommand createUsageCommand() {
        return new CreateUsageCommand();
    }

    /**
     * {@link UsagePresentation Usage}{@code の接続可否を返します。}<br>
     * <br>
     * @return {@link UsagePresentation Usage}{@code の接続可否} {@code の場合は true そうでない場合は false}
     */
    @Override
    protected boolean isValidConnection() {
        // Slot 0 is the source and slot 1 the target; reverseDirection may have swapped them
        // before this runs.
        UModelElement source = presentations[0].getModel();
        UModelElement target = presentations[1].getModel();
        // The source must be a UClassifier, UComponent or UComponentInstance, and use cases are
        // rejected even though they are classifiers.
        if ((!((source instanceof UClassifier) || source instanceof UComponent || source instanceof UComponentInstance))
                || source instanceof UUseCase) {
            return false;
        }
        // Unlike the source, the target may also be a port or a property.
        if ((!((target instanceof UClassifier) || target instanceof UComponentInstance || (target instanceof UPort || target instanceof UProperty)))) {
            return false;
        }
        String sterotype = "interface";
        // A source that has stereotypes passes only if one of them is named "interface", whatever
        // the target is (see isValidUsage).
        return isValidUsage(source, target, sterotype);
    }

    public int getModeId() {
        return 4;
    }

    @Override
    protected void setupDefaults() {
        // These are the same shape and arrow values that configureLine puts on lineSettings, so
        // the defaults match the line being drawn.
        defaults.setLineShape((byte) 1);
        defaults.setArrowStyle((byte) 5);
    }

    /**
     * 線分の種類と、端点の有無に応じた矢印を設定します。
     */
    @Override
    protected void configureLine(boolean hasSource, boolean hasTarget) {
        lineSettings.setStyle((byte) 4);
        lineSettings.setEndDecoration((byte) 0);
        lineSettings.setLineShape((byte) 1);
        lineSettings.setArrowStyle((byte) 5);
        // With both ends present the arrow goes at index 0; with no source it goes at index 1;
        // with a source but no target, no arrow position is set.
        if (hasSource) {
            if (hasTarget) {
                lineSettings.setArrowAt(0, 1);
            }
        } else {
            lineSettings.setArrowAt(1, 1);
        }
    }

    /**
     * 線分の向きを逆にします。
     */
    @Override
    protected void reverseDirection() {
        // Builds a new list in reverse order, so the points [a, b, c] become [c, b, a]. The
        // presentations are then swapped so that slot 0 stays at the start of the points.
        List list = new ArrayList();
        for (int i = points.size() - 1; i >= 0; i--) {
            list.add(this.points.get(i));
        }
        points = list;
        IJomtPresentation p = presentations[1];
        presentations[1] = presentations[0];
        presentations[0] = p;
    }

    /**
     * {@link UsagePresentation Usage}{@code の開始可能を返します。}<br>
     * <br>
     * @param p {@link IJomtPresentation Presentation}
     * @return {@link UsagePresentation Usage}{@code の開始可能} {@code の場合は true そうでない場合は false}
     */
    @Override
    public boolean canStartFrom(IJomtPresentation p) {
        // With the preference on, only a classifier presentation whose model passes
        // matchesStereotype may start. With it off, any classifier, subsystem, component instance,
        // port or part presentation may start.
        if (AppContext.preferences.getBoolean("basic.change_direction_of_relation")) {
            if (p instanceof IClassifierPresentation) {
                UModelElement element = p.getModel();
                if (matchesStereotype(element, "interface")) {
                    return true;
                }
            }
        } else {
            if (p instanceof IClassifierPresentation || p instanceof ISubsystemPresentation || p instanceof IComponentInstancePresentation
                    || p instanceof IPortPresentation || p instanceof IPartPresentation) {
                return true;
            }
        }
        return false;
    }

    /**
     * 不正なメッセージを返します。
     * 
     * @return 不正なメッセージ
     */
    protected String getInvalidUsageMessage() {
        return "invalid_usage.message";
    }

    /**
     * 指定されたステレオタイプかどうかを返します。<br>
     * ステレオタイプを持たない通常のクラスの場合も true を返します。
     * 
     * @param element
     *            チェックするモデル要素
     * @param stereotypeName
     *            ステレオタイプ名
     * @return 指定されたステレオタイプの場合 true
     */
    private boolean matchesStereotype(UModelElement element, String stereotypeName) {
        // An element with no stereotypes passes only as a plain classifier; otherwise it falls
        // through to hasStereotypeNamed, which returns false for an empty list.
        List list = element.getStereotypes();
        if (list.isEmpty()) {
            // ステレオタイプを持たない場合
            if (isPlainClassifier(element)) {
                return true;
            }
        }
        // Names are compared ignoring case, so a stereotype named "Interface" also matches.
        return hasStereotypeNamed(list, stereotypeName);
    }

    /**
     * 接続元と接続先の組み合わせで Usage が可能かどうかを返します。
     * 
     * @param element 接続元のモデル要素
     * @param other 接続先のモデル要素
     * @param stereotypeName ステレオタイプ名
     * @return Usage が可能な場合 true
     */
    private boolean isValidUsage(UModelElement element, UModelElement other, String stereotypeName) {
        // For a source without stereotypes, four pairings are accepted: plain classifier to plain
        // classifier or interface, component to component or interface, plain classifier to
        // component, and component to plain classifier. Any other pairing reaches
        // hasStereotypeNamed with an empty list and gets false.
        List list = element.getStereotypes();
        if (list.isEmpty()) {
            if (isPlainClassifier(element)) {
                if (isClassifierLike(other)) {
                    return true;
                }
            }
            if (isComponent(element)) {
                if (isProvidable(other)) {
                    return true;
                }
            }
            if (isPlainClassifier(element)) {
                if (isComponent(other)) {
                    return true;
                }
            }
            if (isComponent(element)) {
                if (isPlainClassifier(other)) {
                    return true;
                }
            }
        }
        return hasStereotypeNamed(list, stereotypeName);
    }

    private boolean isProvidable(UModelElement other) {
        return isComponent(other) || isInterface(other);
    }

    private boolean isComponent(UModelElement element) {
        return element instanceof UComponent;
    }

    private boolean hasStereotypeNamed(List list, String stereotypeName) {
        // A null or empty list always yields false.
        if (list == null || list.isEmpty()) {
            // ステレオタイプを持たない場合
            return false;
        }
        for (Iterator it = list.iterator(); it.hasNext();) {
            // Each entry is cast to UStereotype, so the list must hold only stereotypes.
            UStereotype stereotype = (UStereotype) it.next();
            if (stereotypeName.equalsIgnoreCase(stereotype.getNameString())) {
                return true;
            }
        }
        return false;
    }

    private boolean isClassifierLike(UModelElement other) {
        return isPlainClassifier(other) || isInterface(other);
    }

    private boolean isInterface(UModelElement other) {
        // A model element that is not a UClassifier never counts as an interface here.
        if (other instanceof UClassifier) {
            return ClassifierUtil.isInterface((UClassifier) other);
        }
        return false;
    }

    /**
     * 特殊な種類ではない通常の {@link UClassifier} かどうかを返します。
     */
    private boolean isPlainClassifier(UModelElement other) {
        // True only for a UClassifier that is none of the nine special kinds below. A UComponent,
        // for example, returns false and is covered by isComponent instead.
        if (other instanceof UClassifier) {
            if (other instanceof UUseCase) {
                return false;
            }
            if (other instanceof UArtifact) {
                return false;
            }
            if (other instanceof UClassifierInState) {
                return false;
            }
            if (other instanceof UClassifierRole) {
                return false;
            }
            if (other instanceof UComponent) {
                return false;
            }
            if (other instanceof UDataType) {
                return false;
            }
            if (other instanceof UNode) {
                return false;
            }
            if (other instanceof USignal) {
                return false;
            }
            if (other instanceof USubsystem) {
                return false;
            }
            return true;
        }
        return false;
    }

}
