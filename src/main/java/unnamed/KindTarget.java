package unnamed;

/**
 * 要素の種類 (型) を示す選択対象です。
 */
public interface KindTarget extends ModelElementTarget {

}
