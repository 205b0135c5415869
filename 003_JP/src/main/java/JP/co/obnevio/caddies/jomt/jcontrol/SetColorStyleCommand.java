/*
 * Applies the project color style to a diagram or to the whole model. When ProjectStyleCommand's
 * isDiagramTarget check fails, execute asks for confirmation and writes the collected style keys
 * and values into the model's style map. It then walks either every entity in the store or the
 * target diagram's presentations, skips read-only and mind-map elements, and, only when scope is
 * "current", resets rectangle presentations to the default body color. The keys, styleMap and
 * collection methods come from ProjectStyleCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 色のスタイルを変更します。
 *
 */
public class SetColorStyleCommand extends ProjectStyleCommand {

    /** スタイルの適用範囲 */
    private String scope = "";

    /** スタイルの適用対象要素 */
    private UModelElement target;

    private static final Logger logger = LoggerFactory.getLogger(SetColorStyleCommand.class);


    /**
     * {@inheritDoc}<br>
     * <br>
     * 操作パラメータを適用範囲として設定します。<br>
     * <br>
     */
    @Override
    public void setArgument(String arg) {
        // The raw argument becomes the scope; only the exact value "current" changes element
        // colors below.
        setScope(arg);
    }

    /**
     * スタイルの適用範囲を表す <code>scope</code> 属性を
     * 設定します。<br>
     * 値が <code>current</code> の場合は対象の図形にデフォルトのボディ色を適用します。<br>
     *
     * @param scope
     *            適用範囲
     */
    public void setScope(String scope) {
        // A null scope is accepted, since the check in execute calls equals on the literal
        // "current".
        this.scope = scope;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public void execute() {

        JomtEntityStore inStore = AppContext.projectManager.getCurrentProject().doc;
        boolean isProjectTarget = false;

        // A non-diagram target needs confirmation; any answer other than 0 cancels before the
        // transaction starts.
        if (!isDiagramTarget(inStore)) {
            if (ErrorReporter.showConfirmDialog("app",
                    "project_property_apply.message") != 0) {
                return;
            }

            isProjectTarget = true;
        }

        // When no target was set, the current diagram becomes the target, and it stays in the
        // field for later runs of this instance.
        if (target == null) {
            target = AppContext.applicationContext.getCurrentDiagramView().getDiagram();
        }

        try {
            if (useTransaction) {
                inStore.beginTransaction();
            }
            // SimpleUmlUtil is pointed at this store before any Simple wrapper is created inside
            // the transaction.
            SimpleUmlUtil.setEntityStore(inStore);

            if (isProjectTarget) {
                // Keys are collected before values because the loop below walks keys and looks
                // each one up in styleMap.
                collectStyleKeys();
                collectStyleValues();

                for (int i = 0; i < keys.size(); i++) {
                    String key = (String) keys.get(i);
                    Object value = styleMap.get(key);
                    // A new SimpleModel over the project model is created for each key, and one
                    // style entry is added per key.
                    SimpleModel model = new SimpleModel(inStore, ModelUtil.getModel(inStore));
                    model.addStyleMap(key, value.toString());
                    logger.debug("[Key]={} [Value]={}",key,value.toString());
                }
            }
            Object[] objcts = null;
            // When the target is the model itself, every entity in the store is scanned; otherwise
            // the target is cast to UDiagram and only its presentations are scanned.
            if (target.equals(ModelUtil.getModel())) {
                objcts = inStore.getEntities().toArray();
            } else {
                List<?> list = ((UDiagram) target).getPresentations();
                objcts = list.toArray(new Object[list.size()]);
            }

            for (int i = 0; i < objcts.length; i++) {
                Object objct = objcts[i];
                if (objct instanceof IUPresentation) {
                    IUPresentation presentation = (IUPresentation) objct;
                    UModelElement model = presentation.getModel();
                    UDiagram diagram = presentation.getDiagram();
                    // Presentations whose model or diagram is read-only are skipped, as are all
                    // four mind-map presentation kinds.
                    if ((model != null && model.isReadOnly())
                            || (diagram != null && diagram.isReadOnly())) {
                        // 読み取り専用の要素は対象外
                        continue;
                    } else if (presentation instanceof IMMTopicPresentation
                            || presentation instanceof IMMEdgePresentation
                            || presentation instanceof IMMBoundaryPresentation
                            || presentation instanceof IMMLinkPresentation) {
                        continue;
                    }

                    // Non-rectangle presentations pass the filters but are left unchanged.
                    if (presentation instanceof IRectPresentation) {
                        if ("current".equals(scope)) {
                            ((IRectPresentation) objct).setBodyColorWithDefault();
                        }
                    }
                }
            }

            if (useTransaction) {
                inStore.commitTransaction();
            }
            // プロジェクトレベルの場合のみ「適用成功」を表示する。
            if (isProjectTarget) {
                // The success message appears only for the confirmed project-level run, after a
                // commit; diagram-level runs show nothing.
                ErrorReporter.showMessage("app", "project_property_apply_success.message",
                        null);
            }
        } catch (BadTransactionException exception) {
            ErrorReporter.showException(exception);
            if (useTransaction) {
                inStore.abortTransaction();
            }
        } catch (Exception exception) {
            ErrorReporter.showException(exception);
            if (useTransaction) {
                inStore.abortTransaction();
            }
        }
    }
}
