package unnamed;

/**
 * ビューが担う役割（移動・リサイズ・選択など）を表すインタフェースの共通の親です。
 */
public interface ViewRole {
}
