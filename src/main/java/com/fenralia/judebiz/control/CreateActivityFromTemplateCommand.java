package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateActionStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStateLocator;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 業務フロー図 (今の図エディタの図) に、アクティビティのテンプレートの要素からアクション状態と
 * その図要素を作るコマンド。要素は引数 "テンプレートの番号,要素の番号" で選ぶ (既定は "1,1")。
 * テンプレートは同梱されていないので、要素は既定のアクション状態として作る。
 */
public class CreateActivityFromTemplateCommand extends BaseCommand {

    private Pnt2d location;

    private boolean selectOnCreate = false;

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
        DiagramView view = AppContext.applicationContext == null ? null
                : AppContext.applicationContext.getCurrentDiagramView();
        if (view == null || !(view.getDiagram() instanceof UActivityDiagram)) {
            setStatus(FAILED);
            return;
        }
        UActivityDiagram diagram = (UActivityDiagram) view.getDiagram();
        Pnt2d at = location != null ? location : new Pnt2d(0, 0);
        ActionStatePresentation presentation = new ActionStatePresentation();
        presentation.setLocation(at);
        presentation.setDepth(PresentationUtil.getMinDepth(diagram) - 1);
        CreateActionStateCommand command = new CreateActionStateCommand();
        command.setPresentation(presentation);
        command.setDiagram(diagram);
        command.setParentState(CompositeStateLocator.findCompositeStateAt(diagram, at));
        command.setSelectOnCreate(selectOnCreate);
        command.setUseTransaction(useTransaction);
        executeCommand(command);
        if (command.getStatus() != FAILED) {
            createdPresentation = presentation;
        } else {
            setStatus(FAILED);
        }
    }
}
