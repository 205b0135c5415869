package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.presentation.IPresentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * プログラムのモデル要素・プレゼンテーションと、それを包む API のオブジェクトとの対応を保持する。
 * 要素が置き換わる処理 (参照モデルのマージなど) の後で、古い要素を包んだオブジェクトを捨てるために使う。
 */
public class ApiElementConverter {

    private static final ApiElementConverter instance = new ApiElementConverter();

    /** モデル要素・プレゼンテーション -> API のオブジェクト */
    private final Map cache = Collections.synchronizedMap(new IdentityHashMap());

    private ApiElementConverter() {
    }

    /**
     * 唯一のインスタンスを返す。
     * @return インスタンス
     */
    public static ApiElementConverter getInstance() {
        return instance;
    }

    /**
     * 保持している対応をすべて捨てる。モデルを置き換えたトランザクションを確定する前に呼ぶ。
     */
    public void reset() {
        cache.clear();
    }

    /**
     * 保持している対応をすべて捨てる。参照モデルを外すなど、要素がプロジェクトから無くなる前に呼ぶ。
     */
    public void flush() {
        cache.clear();
    }

    /**
     * 要素を包む API のオブジェクトを返す。同じ要素には、対応を捨てるまで同じオブジェクトを返す。
     * @param element プログラムの要素 (UElement または IUPresentation)
     * @return API のオブジェクト。element が null なら null
     */
    public IElement toApiElement(Object element) {
        if (element == null) {
            return null;
        }
        synchronized (cache) {
            IElement api = (IElement) cache.get(element);
            if (api == null) {
                api = ElementAdapter.create(element);
                cache.put(element, api);
            }
            return api;
        }
    }

    /**
     * 図要素を包む API の図要素を返す (toApiElement と同じ対応)。
     * @param presentation プログラムの図要素
     * @return API の図要素。presentation が null なら null
     */
    public IPresentation toApiPresentation(IUPresentation presentation) {
        return (IPresentation) toApiElement(presentation);
    }

    /**
     * @param presentations プレゼンテーションのリスト
     * @return それぞれを包む API のオブジェクトのリスト (同じ順)
     */
    public List convertPresentations(List presentations) {
        List result = new ArrayList();
        for (Iterator it = presentations.iterator(); it.hasNext();) {
            result.add(toApiElement(it.next()));
        }
        return result;
    }
}
