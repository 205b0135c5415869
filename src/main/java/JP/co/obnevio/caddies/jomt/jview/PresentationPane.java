package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 一つのプレゼンテーションを表示するエディタ。
 * そのプレゼンテーションがストアから消えたら閉じられます。
 */
public interface PresentationPane extends EditableElement {

    /**
     * @return このエディタが表示しているプレゼンテーション
     */
    IUPresentation getPresentation();
}
