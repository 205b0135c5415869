/*
 * Expands the selected mind-map topics according to two flags set by setArgument or the setters.
 * applyToTopics can first collapse the root and all floating topics, and then opens each selected
 * topic. After opening, each selected topic either has all its descendants opened or all its
 * children closed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;

import java.util.List;

/**
 * 選択したトピックを展開する
 * <p>
 * 引数 argument を指定可能
 * </p>
 * <ul>
 * <li>childrenOnly: 直下のトピックだけ展開する</li>
 * <li>descendants: 子孫トピックを展開する</li>
 * <li>descendantsOnly: 子孫トピックだけ展開する</li>
 * </ul>
 *
 */
public class OpenMMTopicCommand extends OpenCloseMMTopicBaseCommand {

    private boolean descendants = false;
    private boolean childrenOnly = false;

    private static String childrenOnlyKey = "childrenOnly";
    private static String descendantsKey = "descendants";
    private static String descendantsOnlyKey = "descendantsOnly";

    @Override
    public void setArgument(String arg) {
        // Matching ignores case: "childrenOnly" sets childrenOnly, "descendants" sets descendants,
        // and "descendantsOnly" sets both. Null or any other text leaves both flags unchanged.
        if (arg == null) {
            return;
        }
        if (arg.equalsIgnoreCase(childrenOnlyKey)) {
            this.childrenOnly = true;
        } else if (arg.equalsIgnoreCase(descendantsKey)) {
            this.descendants = true;
        } else if (arg.equalsIgnoreCase(descendantsOnlyKey)) {
            this.descendants = true;
            this.childrenOnly = true;
        }
    }

    /**
     * 子孫も展開する
     *
     * @param descendants 子孫も展開する (true ... 下位も展開, false ... 上位のみ)
     */
    public void setDescendants(boolean descendants) {
        this.descendants = descendants;
    }

    /**
     * 子のみ展開
     *
     * @param childrenOnly true の場合、子要素だけ展開 (フローティングの子孫は非表示)
     *
     */
    public void setChildrenOnly(boolean childrenOnly) {
        this.childrenOnly = childrenOnly;
    }

    @Override
    protected void applyToTopics() {
        // Collapsing runs before opening, so the selected topics are reopened after the root and
        // floating topics are closed.
        if (childrenOnly) {
            closeFloatingTopicChildren();
        }
        openSelectedTopics();
    }

    private void openSelectedTopics() {
        // 親の展開
        for (IMMTopicPresentation topic : (List<IMMTopicPresentation>) selectedTopics) {
            topic.open();

            if (descendants) {
                // With descendants true the whole subtree opens. Otherwise the children are
                // closed, so only the topic itself is expanded.
                topic.openAllChildren();
            } else {
                topic.closeAllChildren();
            }

        }
    }

    private void closeFloatingTopicChildren() {
        // The root may be null and is then skipped, but every floating topic is still collapsed.
        IMMTopicPresentation root = this.mindMapDiagram.getRoot();
        if (root != null) {
            root.closeAllChildren();
        }
        this.mindMapDiagram.getFloatingTopics().stream()
                .forEach(topic -> ((IMMTopicPresentation) topic).closeAllChildren());
    }
}
