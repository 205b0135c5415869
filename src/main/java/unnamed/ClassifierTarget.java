package unnamed;

/**
 * 分類子を示す選択対象です。
 */
public interface ClassifierTarget extends ModelElementTarget {

}
