/*
 * Creates one action state and its presentation on the current activity diagram from an element of
 * an activity template, chosen by the argument "template,element". execute checks the view, the
 * diagram type and the template number, then loads the template and checks the element number. It
 * then runs a nested CreateActionStateCommand inside a transaction of its own, opened only when
 * useTransaction is set, and passes the new state to apply for name, stereotype and style. Any
 * failure goes through abort and leaves status FAILED. Success stores the presentation and may
 * select it, so setLocation, setSelectOnCreate and setLocationText must be called before execute.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateActionStateCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.PresentationInitializer;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStateLocator;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import com.fenralia.judebiz.model.ActivityTemplateProperties;
import com.fenralia.judebiz.model.TemplateStencilProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 業務フロー図 (今の図エディタの図) に、アクティビティのテンプレートの要素からアクション状態と
 * その図要素を作るコマンド。要素は引数 "テンプレートの番号,要素の番号" で選ぶ (既定は "1,1")。
 * 要素の名前 (element.N.name)、ステレオタイプ (element.N.stereotype_profile) と、そのプロファイルの
 * 定義 (プロファイル名.キー) のうち図要素が持てるスタイルを付ける。テンプレート (有効なもの) か
 * 要素が無ければ何も作らない。
 */
public class CreateActivityFromTemplateCommand extends BaseCommand {

    /**
     * Where the new presentation is placed; when null, execute uses (0, 0).
     */
    private Pnt2d location;

    private boolean selectOnCreate = false;

    /**
     * Set only at the end of a successful execute, so it stays null after any failure.
     */
    private IUPresentation createdPresentation;

    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    public void setSelectOnCreate(boolean selectOnCreate) {
        this.selectOnCreate = selectOnCreate;
    }

    /**
     * 作る要素のテンプレートでの位置 "テンプレートの番号,要素の番号" (コマンドの引数)。
     */
    public void setLocationText(String locationText) {
        // Stored as the command argument, which execute splits on the comma into template and
        // element numbers.
        setArgument(locationText);
    }

    /**
     * @return 作った図要素。作らなかったときは null
     */
    public IUPresentation getCreatedPresentation() {
        return createdPresentation;
    }

    @Override
    public void execute() {
        // With no application context there is no view, and the check below fails the command.
        DiagramView view = AppContext.applicationContext == null ? null
                : AppContext.applicationContext.getCurrentDiagramView();
        // A null argument means "1,1"; "2, 3" gives template 2 and element 3 after trim. Input
        // without a comma or with a non-number throws here, before any status is set.
        String[] index = (argument != null ? argument : "1,1").split(",");
        int t = Integer.parseInt(index[0].trim());
        int e = Integer.parseInt(index[1].trim());
        ActivityTemplateProperties templates = ActivityTemplateProperties.getInstance();
        // Template numbers are 1-based, and the template must have a path and be enabled.
        if (view == null || !(view.getDiagram() instanceof UActivityDiagram) || t < 1
                || t > templates.getTemplateNumber() || templates.getTemplatePath(t) == null
                || !templates.isTemplateEnable(t)) {
            setStatus(FAILED);
            return;
        }
        TemplateStencilProperties template = ActivityTemplateProperties.getTemplateStencilProperties(
                templates.getTemplatePath(t), true);
        // Element numbers are also 1-based and must not exceed the template's element count.
        if (e < 1 || e > template.getElementNum()) {
            setStatus(FAILED);
            return;
        }
        UActivityDiagram diagram = (UActivityDiagram) view.getDiagram();
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        Pnt2d at = location != null ? location : new Pnt2d(0, 0);
        ActionStatePresentation presentation = new ActionStatePresentation();
        presentation.setLocation(at);
        // One below the smallest depth already on the diagram, so it differs from every existing
        // presentation.
        presentation.setDepth(PresentationUtil.getMinDepth(diagram) - 1);
        CreateActionStateCommand command = new CreateActionStateCommand();
        command.setPresentation(presentation);
        command.setDiagram(diagram);
        // Whatever composite state lies at the drop point becomes the parent, so a drop inside a
        // composite state nests the new state.
        command.setParentState(CompositeStateLocator.findCompositeStateAt(diagram, at));
        // The inner command opens no transaction of its own, so creation and apply share the one
        // opened below and roll back together.
        command.setUseTransaction(false);
        if (useTransaction) {
            store.beginTransaction();
        }
        try {
            executeCommand(command);
            // The inner command can fail without throwing; that case must also undo the
            // transaction.
            if (command.getStatus() == FAILED) {
                abort(store);
                return;
            }
            apply(store, command.getActionState(), presentation, template, e);
        } catch (RuntimeException ex) {
            abort(store);
            ErrorReporter.showException(ex);
            return;
        }
        if (useTransaction) {
            store.commitTransaction();
        }
        // Reached only when no step failed.
        createdPresentation = presentation;
        if (selectOnCreate) {
            view.selectPresentation(presentation);
        }
    }

    /**
     * 要素の名前、ステレオタイプとそのプロファイルのスタイルをアクション状態とその図要素に付ける。
     */
    private void apply(EntityStore store, UActionState state, ActionStatePresentation presentation,
            TemplateStencilProperties template, int e) {
        SimpleModelElement simple = new SimpleModelElement(store, state);
        String name = template.getString("element." + e + ".name");
        // A missing or empty name leaves the name the creation step gave.
        if (name != null && name.length() > 0) {
            simple.setName(name);
        }
        String profile = template.getString("element." + e + ".stereotype_profile");
        if (profile != null && profile.length() > 0) {
            simple.addStereotype(profile);
            // Collects keys prefixed with the profile name and a dot, stripping the prefix: for
            // profile "task", key "task.fill.color" becomes style "fill.color". Keys of other
            // profiles are skipped.
            Map style = new HashMap();
            for (Iterator iter = template.stringPropertyNames().iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                if (key.startsWith(profile + ".")) {
                    style.put(key.substring(profile.length() + 1), template.getString(key));
                }
            }
            // The style map is applied first, then initialize runs on the styled presentation.
            PresentationInitializer.applyStyleMap(presentation, style);
            PresentationInitializer.initialize(presentation);
        }
    }

    private void abort(EntityStore store) {
        // Rolls back only when this command opened the transaction and it is still open; the
        // status becomes FAILED either way.
        if (useTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
        setStatus(FAILED);
    }
}
