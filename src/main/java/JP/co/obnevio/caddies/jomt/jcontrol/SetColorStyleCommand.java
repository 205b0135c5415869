/*
 * Applies the project's color style, either to the whole project or to a selected diagram, with
 * the scope decided by isDiagramTarget from ProjectStyleCommand. For the project, after the user
 * confirms, collectStyleKeys and collectStyleValues fill keys and valueMap, and each pair is
 * written into the model's style map. Then every writable rectangle presentation in scope that is
 * not a mind-map topic, edge, boundary or link is reset with setBodyColorWithDefault, but only
 * when the color mode is "current". All writes share one store transaction when useTransaction is
 * set.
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

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * プロジェクトのカラースタイルを設定する.
 * @see ProjectStyleCommand
 */
public class SetColorStyleCommand extends ProjectStyleCommand {

    /**
     * Mode set through setArgument; only "current" changes presentations, while the empty default
     * leaves them untouched though project style keys are still written.
     */
    private String colorMode = "";
    private UModelElement target;

    private static final Logger logger =
        LoggerFactory.getLogger(SetColorStyleCommand.class);

    @Override
    public void setArgument(String modeString) {
        setColorMode(modeString);
    }

    /**
     * 色処理種別を設定する
     *
     * @param mode 色処理の種別
     */
    public void setColorMode(String mode) {
        colorMode = mode;
    }


    /**
     * カラーコマンドを実行する
     */
    @Override
    public void execute() {

        JomtEntityStore store =
            AppContext.projectManager.getCurrentProject().doc;

        // Style keys are written into the project only when the whole project is the target and
        // the user confirms. Any answer other than 0 cancels.
        boolean saveKey = false;

        if (!isDiagramTarget(store)) {
            int res =
                ErrorReporter.showConfirmDialog("app", "project_property_apply.message");
            if (res != 0) {
                return;
            }
            saveKey = true;
        }

        // The field keeps this value, so a later execute on the same instance reuses it. A
        // selection that is not a diagram means the project, as the confirmation said.
        if (target == null) {
            target = saveKey ? ModelUtil.getModel() : SelectionManager.getInstance().getSelectedElement();
        }

        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            // The store is registered with SimpleUmlUtil before any SimpleModel is built below.
            SimpleUmlUtil.setEntityStore(store);
            if(saveKey){
                collectStyleKeys();     // キー一覧取得
                collectStyleValues();   // 設定値取得
                for (int i = 0; i < keys.size(); i++) {
                    String key = (String) keys.get(i);
                    Object value = valueMap.get(key);
                    // A fresh SimpleModel over the store's model is built for each key, and each
                    // value is stored in its string form.
                    SimpleModel simpleModel =
                        new SimpleModel(
                            store,
                            ModelUtil.getModel(store));
                    simpleModel.addStyleMap(key, value.toString());
                    logger.debug("[Key]={} [Value]={}", key, value.toString());
                }
            }


            Object[] objs = null;
            // For the project, every entity in the store is scanned; otherwise the target is the
            // selected diagram.
            if(target.equals(ModelUtil.getModel())){
                Collection col = store.getEntities();
                objs = col.toArray();
            } else {
                UDiagram dia = (UDiagram)target;
                List presentations = dia.getPresentations();
                // For a diagram, only that diagram's presentations are scanned, copied into an
                // array.
                objs = presentations.toArray(new Object[presentations.size()]);
            }
            for (int i = 0; i < objs.length; i++) {
                Object obj = objs[i];
                if (!(obj instanceof IUPresentation)) {
                    continue;
                }
                IUPresentation pre = (IUPresentation) obj;
                UModelElement model = pre.getModel();
                UDiagram dia = pre.getDiagram();
                // Presentations whose model or diagram is read-only are skipped; a null model or
                // diagram counts as writable.
                if (((model == null) || (!model.isReadOnly()))
                        && ((dia == null) || (!dia.isReadOnly()))) {
                    // The mind-map tests come before the rectangle test, so such a presentation is
                    // skipped even if it is also an IRectPresentation.
                    if (pre instanceof IMMTopicPresentation) {
                        continue;
                    } else if (
                        pre instanceof IMMEdgePresentation
                            || pre instanceof IMMBoundaryPresentation
                            || pre instanceof IMMLinkPresentation) {
                        continue;
                    } else if (pre instanceof IRectPresentation) {
                        if ("current".equals(colorMode)) {
                            IRectPresentation presentation =
                                (IRectPresentation) obj;
                            presentation.setBodyColorWithDefault();
                        }
                    } else {
                        continue;
                    }
                }
            }

            if (useTransaction) {
                store.commitTransaction();
            }
            // The success message appears only for the project-wide case, after the commit.
            if (saveKey) {
                ErrorReporter.showMessage(
                        "app",
                        "project_property_apply_success.message",
                        (Object[]) null);
            }

        } catch (BadTransactionException e) {
            // Report an error message to the user.
            ErrorReporter.showException(e);
            // Both catch blocks report and then abort when a transaction was opened; neither
            // rethrows, so an Exception raised in the try block does not leave execute.
            if (useTransaction) {
                store.abortTransaction();
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
            if (useTransaction) {
                store.abortTransaction();
            }
        }
    }

}
