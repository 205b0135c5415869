package unnamed;

/**
 * メニューバーのファサード。
 */
public interface MenuBarFacade extends ComponentFacade {
}
