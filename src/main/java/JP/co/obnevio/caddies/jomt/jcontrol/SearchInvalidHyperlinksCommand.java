package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.BaseTree;
import unnamed.ComponentFacade;

/**
 * 無効なハイパーリンク要素を検索するコマンドです。
 * <p/>
 */
public class SearchInvalidHyperlinksCommand extends BaseCommand {
    
    /**
     * 無効なハイパーリンク要素を検索します。
     */
    @Override
    public void execute() {
        try {
            ProjectView projView =
                    AppContext.applicationContext.getProjectView();
            // Assumes the tree wrapper holds a BaseTree. Any other type throws, and the catch below
            // shows it.
            BaseTree tree = (BaseTree) projView.getTreeWrapper().getComponent();
            // The filter is set before the reload so the rebuilt tree uses it.
            tree.setFilter(BaseTree.INVALID_HYPERLINK);
            projView.reload(projView.getTreeRoot());
            
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }
    
}
