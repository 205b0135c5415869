package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;

/**
 * 文字列から作ったトピックと、その行の字下げの深さ。
 */
class TopicNode {

    /** 作ったトピック。 */
    private final IMMTopicPresentation topic;

    /** 行の字下げの深さ (0 は字下げなし)。 */
    private final int indentLevel;

    /**
     * @param command トピックを作っているコマンド
     * @param topic 作ったトピック
     * @param indentLevel 行の字下げの深さ
     */
    TopicNode(CreateTopicsCommand command, IMMTopicPresentation topic, int indentLevel) {
        this.topic = topic;
        this.indentLevel = indentLevel;
    }

    /**
     * @return 作ったトピック
     */
    IMMTopicPresentation getTopic() {
        return topic;
    }

    /**
     * @return 行の字下げの深さ
     */
    int getIndentLevel() {
        return indentLevel;
    }
}
