/*
 * Declares an anchor relation between a note presentation and an annotated model element. It has a
 * getter for the stored element and a second getter that reads the element from the connection
 * target. It extends IBinaryRelationPresentation and adds a visibility check.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

public interface INoteAnchorPresentation extends IBinaryRelationPresentation{

	public void setAnnotatedElement(UModelElement element);

    /**
     * アノテーテッドエレメントモデルを取得します。<BR>
     */
    public UModelElement getAnnotatedElement();

    /**
     * 接続先からアノテーテッドエレメントを取得します。
     */
    public UModelElement getAnnotatedElementFromTarget();

    /**
     * ノートプレゼンテーションを保持します。
     */
    public void setNotePresentation(IUPresentation notePresentation);

    /**
     * ノートアンカー・プレゼンテーションが保持するノートプレゼンテーションを返します。
     *
     * @return  ノートプレゼンテーション
     */
    public IUPresentation getNotePresentation();

    /**
     * Takes a relationship flag and an ignore List from the caller, and returns a raw List.
     */
    public List getSurviveTogetherElements(boolean relationship,List ignoreList);

    /**
     * 表示可能かどうかを返します。
     */
    public boolean canBeVisible();


}
