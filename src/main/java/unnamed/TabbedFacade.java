package unnamed;

/**
 * エディタタブのファサード。
 */
public interface TabbedFacade extends ComponentFacade {
}
