package unnamed;

/**
 * パネルのファサード。
 */
public interface PanelFacade extends ComponentFacade {
}
