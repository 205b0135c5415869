package unnamed;

/**
 * 図のウィンドウを並べるデスクトップ領域のファサード。
 */
public interface DesktopFacade extends ComponentFacade {
}
