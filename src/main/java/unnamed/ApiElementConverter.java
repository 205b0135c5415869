package unnamed;

import java.util.Collections;
import java.util.IdentityHashMap;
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
}
