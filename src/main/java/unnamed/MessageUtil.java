/*
 * Builds completion candidates for a sequence-diagram message label. It walks the receiver's base
 * classifier and then its supertypes depth-first, and turns each operation into a MessageEntry.
 * The entry text is the operation name followed by its non-return parameter names in parentheses.
 * A visited set shared across the recursion stops repeated or cyclic generalizations.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * シーケンス図のメッセージの入力補完。
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    /**
     * メッセージのラベルに打てる操作の候補を返します。受け手のライフラインの基底クラスと、その親クラスの操作で、
     * 文字は "操作名(引数名, ...)" です。
     *
     * @param holder メッセージとそのプレゼンテーションの組 (PresentationHolder)
     * @return 候補 (MessageEntry) のリスト。メッセージでないか受け手に基底クラスがなければ空
     */
    public static List getOperationCandidates(Object holder) {
        List entries = new ArrayList();
        // Anything other than a holder wrapping a message yields the empty list, so callers never
        // get null.
        if (!(holder instanceof PresentationHolder)
                || !(((PresentationHolder) holder).getElement() instanceof UMessage)) {
            return entries;
        }
        UMessage message = (UMessage) ((PresentationHolder) holder).getElement();
        if (!(message.getReceiver() instanceof UClassifierRole)) {
            return entries;
        }
        // The base may be null; addOperations returns at once for null, which leaves the list
        // empty.
        UClassifier base = ((UClassifierRole) message.getReceiver()).getBase();
        addOperations(base, entries, new HashSet());
        return entries;
    }

    private static void addOperations(UClassifier classifier, List entries, Set visited) {
        // visited.add is false for a classifier already seen, so a class reached twice through
        // diamond or cyclic inheritance adds its operations once and the recursion ends.
        if (classifier == null || !visited.add(classifier)) {
            return;
        }
        for (Iterator it = classifier.getBehavioralFeatures().iterator(); it.hasNext();) {
            Object feature = it.next();
            if (feature instanceof UOperation) {
                entries.add(new MessageEntry(getText((UOperation) feature), feature));
            }
        }
        // Own operations are added before inherited ones, so a subclass operation comes ahead of a
        // parent operation with the same name; neither is dropped.
        if (classifier instanceof UGeneralizableElement) {
            for (Iterator it = classifier.getGeneralizations().iterator(); it.hasNext();) {
                UGeneralizableElement parent = ((UGeneralization) it.next()).getSupertype();
                if (parent instanceof UClassifier) {
                    addOperations((UClassifier) parent, entries, visited);
                }
            }
        }
    }

    private static String getText(UOperation operation) {
        StringBuilder sb = new StringBuilder(operation.getNameString() == null ? "" : operation.getNameString());
        sb.append('(');
        boolean first = true;
        for (Iterator it = operation.getParameters().iterator(); it.hasNext();) {
            UParameter parameter = (UParameter) it.next();
            // Return parameters are skipped, so an operation with parameters a and b plus a return
            // parameter gives "add(a, b)"; a null name is written as empty.
            if (parameter.getKind() != null && "RETURN".equals(parameter.getKind().toString())) {
                continue;
            }
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(parameter.getNameString() == null ? "" : parameter.getNameString());
        }
        return sb.append(')').toString();
    }
}
