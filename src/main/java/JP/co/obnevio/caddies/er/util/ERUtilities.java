package JP.co.obnevio.caddies.er.util;

import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

/**
 * ER モデルのデータ型とドメインを扱う関数。ER データ型は ER モデルのデータ型モデルに名前で置かれ、
 * ドメインはそのデータ型を名前 (ドメインの型) で指す。
 */
public class ERUtilities {

    /** データ型の長さ・精度を、指定してもしなくてもよいことを表す値. */
    public static final String OPTIONAL = "optional";

    private ERUtilities() {
    }

    /**
     * 現在のプロジェクトの ER データ型のうち名前が name のもの。無ければ null。
     * ドメインを削除したとき、そのドメインを型にしていた属性はこのデータ型に戻す。
     */
    public static UClassifier getERDataType(String name) {
        if (name == null) {
            return null;
        }
        return ModelUtil.findDomain(name);
    }

    /**
     * name が現在のプロジェクトの ER データ型 (データ型モデルにあるもの) の名前なら true。
     * これらはプロジェクトが持つ型なので、参照モデルの削除でも消さない。
     */
    public static boolean isBuiltInDataType(String name) {
        return getERDataType(name) != null;
    }
}
