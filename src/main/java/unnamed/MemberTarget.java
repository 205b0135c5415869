package unnamed;

/**
 * 分類子のメンバ (属性、操作) を示す選択対象です。
 */
public interface MemberTarget extends ModelElementTarget {

}
