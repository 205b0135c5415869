package JP.co.obnevio.caddies.jomt.jutil;

import java.util.List;

/**
 * 要素 (モデル要素、図要素など) を受け入れるかどうかを決めるフィルタ。
 */
public interface ElementFilter {

    /**
     * obj を受け入れるなら true。
     */
    boolean accepts(Object obj);

    /**
     * list のうち受け入れるものを、順を変えずに新しいリストで返します。list は変えません。
     */
    List filterList(List list);
}
