/*
 * Declares a mind map topic node arranged as a tree. Each node has a parent link, a children list,
 * and a position string that places it right, left or center. It also holds fold state, a note,
 * String icon ids, an optional image, an edge and a boundary. For layout it reports branch heights
 * per side and icon and image sizes. Children come back as raw Lists, and several getters filter
 * them by position or side.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

public interface IMMTopicPresentation extends IMindMapElementPresentation, ITextPresentation {

    /**
     * These three String constants name the positions. setPosition, setPositionRecursively and
     * getChildren(String) take positions as Strings, and isPositionRight, isPositionLeft and
     * isPositionCenter test for the same three.
     */
    public static final String POSITION_RIGHT = "right";
    public static final String POSITION_LEFT = "left";
    public static final String POSITION_CENTER = "center";

    public boolean isRoot();

    public boolean isTop();

    public boolean isFloatingTopic();

    public int getAllChildrenTopicNumber();

    public int getLeftChildrenTopicNumber();

    public int getRightChildrenTopicNumber();

    public void setTopicIndex(int index);

    public int getTopicIndex();

    public double getAllIconsHeight();

    public double getAllIconsWidth();

    public double getImageHeight();

    public double getImageWidth();

    /**
     * Both same-hierarchy lookups take an int y, while the previous, next and next-root child
     * lookups below take no argument.
     */
    public IMMTopicPresentation getLastChildWithSameHierarchy(int y);

    public IMMTopicPresentation getFirstChildWithSameHierarchy(int y);

    public IMMTopicPresentation getPreChildTopic();

    public IMMTopicPresentation getNextChildTopic();

    public IMMTopicPresentation getNextRootChildTopic();

    public void setParent(IMMTopicPresentation parent);

    public IMMTopicPresentation getParent();

    public void setChildren(List childrenList);

    public List getChildren();

    public List getChildren(String position);

    public void addChildren(IMMTopicPresentation child);

    public List getLeftChildrenTopics();

    public List getRightChildrenTopics();

    public IMMTopicPresentation getRightFirstChild();

    public IMMTopicPresentation getRightLastChild();

    public IMMTopicPresentation getLeftFirstChild();

    public IMMTopicPresentation getLeftLastChild();

    /**
     * addChildren comes in three forms: an append, an insert at an index, and a form that takes an
     * end index plus a which String, the same type as the position constants.
     */
    public void addChildren(IMMTopicPresentation child, int index);

    public void addChildren(IMMTopicPresentation child, int end, String which);

    public List getAllChildren();

    public List getAllParents();

    public void removeChildren(IMMTopicPresentation child);

    public void setPosition(String position);

    public void setPositionRecursively(String position);

    public String getPosition();

    public boolean isPositionCenter();

    public boolean isPositionLeft();

    public boolean isPositionRight();

    public double getRightBranchHeight();

    public void setRightBranchHeight(double height);

    public double getLeftBranchHeight();

    public void setLeftBranchHeight(double height);

    /**
     * Fold state has one setter for this node and separate read-only queries for the parent and
     * for all parents.
     */
    public void setFolded(boolean fold);

    public boolean isFolded();

    public boolean isParentFolded();

    public boolean isAllParentFolded();

    public boolean isAllParentUnfolded();

    public boolean isShowWithFolded();

    public void setFixHorizontalPosition(boolean fix);

    /**
     * 横位置を固定しているかどうかを取得します
     */
    public boolean getFixHorizontalPosition();

    public void setNote(String note);

    public String getNote();

    public void setEdge(IMMEdgePresentation edge);

    public IMMEdgePresentation getEdge();

    /**
     * Icons are kept as String ids. setIcon and addIcon take one id and setIcons takes a raw List,
     * while getIconIDFromIndex and removeIconFromIndex address icons by int position.
     */
    public void setIcon(String icon_id);

    public void setIcons(List icon_id_list);

    public List getIcons();

    public void addIcon(String icon_id);

    public String getIconIDFromIndex(int index);

    public void removeAllIcons();

    public void removeIcon(String icon_id);

    public void removeIconFromIndex(int index);

    public void setImagePresentation(IImagePresentation imagePresentation);

    public void removeImagePresentation();

    public IImagePresentation getImagePresentation();

    public void setBoundary(IMMBoundaryPresentation boundary);

    public IMMBoundaryPresentation getBoundary();

    /**
     * Returns an int depth level rather than a node.
     */
    public int getDeepestDescendantLevel();

    public void open();

    public void openAllChildren();

    public void closeAllChildren();

    public List getAllDirectRelatives();

    public UModelElement getTraceabilityMapModel();
}
