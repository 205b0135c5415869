/*
 * Declares the contract a diagram view peer adds to a multi-view peer: building sub views from
 * diagram view info or from a view group, each with a grid-mode flag, exposing and replacing its
 * contents, and being initialized with a form and a group.
 */
package JP.co.obnevio.caddies.jomt.jview;

import unnamed.ContentsSource;
import unnamed.SubView;
import unnamed.ViewContents;
import unnamed.ViewGroup;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;

public interface DiagramViewPeer extends MultiViewPeer {

    public SubView createSubView(DiagramViewInfo info,
            boolean gridMode);

    public SubView createSubViewByGroup(ViewGroup group, boolean gridMode);

    public void refreshContents();

    public ViewContents getContents();

    public void setContents(ContentsSource contents);

    public ViewGroup getGroup();

    public void initialize(ViewForm form, ViewGroup group,
            boolean isGridMode);

}
