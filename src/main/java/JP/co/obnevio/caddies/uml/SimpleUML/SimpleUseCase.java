/*
 * Use case editor that adds one operation to the classifier editor: marking, with a tagged value,
 * that a description was created.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

/**
 * ユースケースのエディタ。
 */
public class SimpleUseCase extends SimpleClassifier {

    /** ユースケース記述を作ったことを表すタグ. */
    public static final String CREATE_DESCRIPTION = "create_description";

    public SimpleUseCase() {
    }

    public SimpleUseCase(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleUseCase(EntityStore entityStore, UUseCase useCase) {
        super(entityStore, useCase);
    }

    /**
     * ユースケース記述を作ったことを示すタグ付き値を付ける。既にあれば何もしない。
     */
    public void createDescription() {
        // The tag's presence is the mark, and its value is left empty. A second call finds the tag
        // and changes nothing.
        if (getTaggedValue(CREATE_DESCRIPTION) == null) {
            setTaggedValue(CREATE_DESCRIPTION, "");
        }
    }
}
