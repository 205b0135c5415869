package com.fenralia.jude.api.inf.system;

import java.util.HashMap;
import java.util.Map;

/**
 * JomtAccessor の実装を名前で読み込んで作るファクトリ。クラスローダーごとに一つのインスタンスを作る。
 */
class SingletonFactory {

    private final String className;

    private final Map instances = new HashMap();

    private SingletonFactory(String className) {
        this.className = className;
    }

    /**
     * @param className 実装クラスの完全な名前
     * @return そのクラスを作るファクトリ
     */
    static SingletonFactory newInstance(String className) {
        return new SingletonFactory(className);
    }

    /**
     * 実装クラスをクラスローダーから読み込んで引数なしのコンストラクタで作り、以後は同じインスタンスを返す。
     *
     * @param loader 実装クラスを読み込むクラスローダー
     * @return そのクラスローダーでの唯一のインスタンス
     * @throws ClassNotFoundException 実装クラスが読み込めない、または作れないとき
     */
    synchronized JomtAccessor getSingleton(ClassLoader loader) throws ClassNotFoundException {
        JomtAccessor accessor = (JomtAccessor) instances.get(loader);
        if (accessor == null) {
            Class c = Class.forName(className, true, loader);
            try {
                accessor = (JomtAccessor) c.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new ClassNotFoundException(className, e);
            }
            instances.put(loader, accessor);
        }
        return accessor;
    }
}
