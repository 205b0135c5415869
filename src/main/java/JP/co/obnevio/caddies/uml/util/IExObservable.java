package JP.co.obnevio.caddies.uml.util;

import java.util.Observer;

/**
 * 変更を Observer に通知できるモデルのオブジェクト.
 */
public interface IExObservable {

    /** Observer を登録する. */
    void addObserver(Observer observer);

    /** Observer の登録を外す. */
    void deleteObserver(Observer observer);

    /** 変更ありなら Observer に通知する. */
    void notifyObservers();

    /** 変更ありなら引数とともに Observer に通知する. */
    void notifyObservers(Object arg);
}
