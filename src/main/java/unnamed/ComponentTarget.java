package unnamed;

/**
 * コンポーネントを示す選択対象です。
 */
public interface ComponentTarget extends ModelElementTarget {

}
