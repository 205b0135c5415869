package JP.co.obnevio.caddies.uml.mindmap;

import java.io.Serializable;
import java.util.Observable;

/**
 * マインドマップのトピックに付けられる、利用者が登録したアイコン。UUID で見分ける。
 * アイコンを外したときなどに、見ている図へ {@link #notifyObservers()} で知らせる。
 */
public class UserIcon extends Observable implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String uuid;

    /**
     * @param uuid アイコンの UUID
     */
    public UserIcon(String uuid) {
        this.uuid = uuid;
    }

    /** @return アイコンの UUID */
    public String getUuid() {
        return uuid;
    }

    /** 変わったことにして、次の notifyObservers で知らせる。 */
    @Override
    public void setChanged() {
        super.setChanged();
    }
}
