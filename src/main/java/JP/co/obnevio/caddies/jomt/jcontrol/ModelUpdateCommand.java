/*
 * Writes values edited in a property panel back into the current project's model. execute takes
 * the parameter list, opens a transaction when useTransaction is set, and passes each
 * ModelParameters to apply. apply sends each key to a name, definition, tagged-value, transition
 * or diagram-style write. A RuntimeException from any of them aborts the whole batch and marks the
 * command FAILED. When the values came from a panel, that panel is re-targeted afterwards so it
 * shows what the model now holds, including after a rollback.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import unnamed.PropertyPanel;

/**
 * プロパティパネルで編集された値をモデルへ書き戻すコマンドです。<br>
 * 値は {@link #setParameters(List)} で渡されたもの、なければイベントの発生元を含む
 * プロパティパネルの {@link PropertyPanel#getModelParameters()} です。
 * すべての値を一つのトランザクションで書き込み、一つでも失敗すれば全体を取り消します。
 * 書けるのは名前 ("n0")、定義 ("d0")、既にあるタグ付き値 ("tv." + タグ)、遷移のガード ("g1") と重み ("w2")、
 * 図の表示設定 ("req0"〜"req7") です。今の値と同じ値は書きません。遷移のトリガー ("t7") と
 * エフェクト ("e11") の変更、その他のキーは {@link ModelUpdateException} で拒みます。
 */
public class ModelUpdateCommand extends BaseCommand {

    /** 図のスタイルに書く値のキーと、そのスタイルのキー (トレーサビリティマップの表示設定) */
    private static final Map STYLE_KEYS = new HashMap();

    static {
        // Used only for UDiagram targets; on any other target these keys fall through to the
        // unsupported-parameter error.
        STYLE_KEYS.put("req0", "req.show.depend.to");
        STYLE_KEYS.put("req1", "req.show.depend.by");
        STYLE_KEYS.put("req2", "req.show.hyperlink.to");
        STYLE_KEYS.put("req3", "req.show.hyperlink.by");
        STYLE_KEYS.put("req4", "req.show.diagram");
        STYLE_KEYS.put("req5", "req.show.topic.hierarchy");
        STYLE_KEYS.put("req6", "req.show.relation");
        STYLE_KEYS.put("req7", "req.show.topic.max.width");
    }

    private List parameters;

    /** 値を取り出したプロパティパネル。書き込みのあと、モデルの今の値を表示し直す */
    private PropertyPanel panel;

    /**
     * 書き戻す値を設定します。
     *
     * @param parameters {@link ModelParameters} のリスト
     */
    public void setParameters(List parameters) {
        this.parameters = parameters;
    }

    @Override
    public void execute() {
        // Explicit parameters win. Reading them from the panel also sets panel as a side effect,
        // which turns on the refresh at the end.
        List list = parameters != null ? parameters : getPanelParameters();
        if (list == null || list.isEmpty()) {
            return;
        }
        Project project = AppContext.projectManager != null
                ? AppContext.projectManager.getCurrentProject() : null;
        if (project == null) {
            return;
        }
        EntityStore store = project.doc;
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            for (Iterator it = list.iterator(); it.hasNext();) {
                apply(store, (ModelParameters) it.next());
            }
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (RuntimeException e) {
            // The abort is guarded by isInTransaction, so a failure that occurs before or outside
            // an open transaction does not abort anything.
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            // Semantic errors are shown as a plain message under "uml"; any other failure is
            // reported with the full exception.
            if (e instanceof UMLSemanticsException) {
                ErrorReporter.showError("uml", e.getMessage());
            } else {
                ErrorReporter.showException(e);
            }
        }
        // The refresh is skipped while a caller still holds an open transaction, since the model
        // may change again before it ends.
        if (panel != null && !store.isInTransaction()) {
            panel.setTarget(panel.getTarget());
        }
    }

    private List getPanelParameters() {
        if (event == null || !(event.getSource() instanceof Component)) {
            return null;
        }
        Component source = (Component) event.getSource();
        // The event source may be the panel itself or a component nested inside it.
        PropertyPanel found = source instanceof PropertyPanel ? (PropertyPanel) source
                : (PropertyPanel) SwingUtilities.getAncestorOfClass(PropertyPanel.class, source);
        // 読み込み中 (リスナー停止中) のパネルの値は書き戻さない
        if (found == null || !found.isListenersEnabled() || found.getTarget() == null) {
            return null;
        }
        panel = found;
        return found.getModelParameters();
    }

    /**
     * 一つの値の組を対象の要素に書き込みます。
     */
    private void apply(EntityStore store, ModelParameters params) {
        // Only UPDATE is accepted; any other operation stops the whole batch.
        if (params.getOperation() != ModelParameters.UPDATE) {
            throw new ModelUpdateException(this, "unsupported operation: " + params.getOperation());
        }
        // The target must be present and an instance of the declared type, or nothing in this
        // batch is written.
        if (params.getTarget() == null || !params.getType().isInstance(params.getTarget())) {
            throw new ModelUpdateException(this, "target is not a " + params.getType().getName());
        }
        UModelElement target = params.getTarget();
        SimpleModelElement simple = new SimpleModelElement(store, target);
        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            // A null value is written and compared as the empty string.
            String value = entry.getValue() == null ? "" : entry.getValue().toString();
            if (ModelParameters.NAME.equals(key)) {
                // The name is passed to setName without comparing it to the current name first.
                simple.setName(value);
            } else if (ModelParameters.DEFINITION.equals(key)) {
                if (!value.equals(target.getDefinitionString())) {
                    simple.setDefinition(value);
                }
            } else if (key.startsWith(ModelParameters.TAGGED_VALUE_PREFIX)) {
                // For example, a key made of the prefix followed by "author" gives the tag
                // "author", which must already exist on the element.
                String tag = key.substring(ModelParameters.TAGGED_VALUE_PREFIX.length());
                UTaggedValue tv = target.getTaggedValue(tag);
                if (tv == null) {
                    throw new ModelUpdateException(this, "no tagged value: " + tag);
                }
                // A tagged value with a null value is compared as "", so setting it to "" writes
                // nothing.
                if (!value.equals(tv.getValue() != null ? tv.getValue().getBody() : "")) {
                    simple.setTaggedValue(tag, value);
                }
            } else if (target instanceof UTransition && applyTransition(
                    new SimpleTransition(store, (UTransition) target), key, value)) {
                // A transition key is consumed by applyTransition; any other key on a transition
                // falls through and is rejected, since a transition is not a diagram.
                continue;
            } else if (target instanceof UDiagram && STYLE_KEYS.containsKey(key)) {
                String styleKey = (String) STYLE_KEYS.get(key);
                if (!value.equals(StyleSupport.getValueString((UDiagram) target, styleKey))) {
                    StyleSupport.setValueWithSetChanged((UDiagram) target, styleKey, value);
                }
            } else {
                throw new ModelUpdateException(this, "unsupported parameter: " + key);
            }
        }
    }

    /**
     * 遷移の値を書き込みます。"g1" はガード、"w2" は重み (タグ付き値 weight、空なら外す)。
     * "t7" (トリガー) と "e11" (エフェクト) は今の値と同じときだけ受け付けます。
     *
     * @return 遷移のキーなら true
     */
    private boolean applyTransition(SimpleTransition transition, String key, String value) {
        // The guard is compared by its name string, and a missing guard counts as "".
        if ("g1".equals(key)) {
            if (!value.equals(nameOf(transition.getGuard()))) {
                transition.setGuard(value);
            }
            return true;
        }
        if ("w2".equals(key)) {
            UTaggedValue weight = ModelKindUtil.getWeight(transition.getTransition());
            String current = weight == null || weight.getValue() == null ? ""
                    : weight.getValue().getBody();
            if (!value.equals(current)) {
                // For example, with a current weight of "3", the value "" removes the tag, "5"
                // replaces it, and "3" leaves it as it is.
                if (value.length() == 0) {
                    transition.removeTaggedValue(ModelKindUtil.WEIGHT_TAG);
                } else {
                    transition.setTaggedValue(ModelKindUtil.WEIGHT_TAG, value);
                }
            }
            return true;
        }
        if ("t7".equals(key) || "e11".equals(key)) {
            // Trigger and effect can only be echoed back unchanged. Any different name rejects the
            // batch, and a missing trigger or effect matches only "".
            UModelElement current = "t7".equals(key) ? transition.getTrigger() : transition.getEffect();
            if (!value.equals(nameOf(current))) {
                throw new ModelUpdateException(this, "the transition's "
                        + ("t7".equals(key) ? "trigger" : "effect") + " cannot be changed here");
            }
            return true;
        }
        return false;
    }

    /**
     * Maps a missing element to "" so comparisons with panel strings never see null.
     */
    private static String nameOf(UModelElement element) {
        return element == null ? "" : element.getNameString();
    }
}
