/*
 * Draws a template-binding line from boundPresentation to each presentation, on this diagram, of a
 * template that the bound classifier is bound to. Each new TemplateBindingPresentation is added to
 * the current project's store, given its two ends and a first right-angle shape, and then placed
 * on the diagram through SimpleDiagram as a presentation of its binding. isShown skips pairs
 * already joined, so running the command again adds no duplicates.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ITemplateBindingPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RightAngleUtil;
import JP.co.obnevio.caddies.jomt.jmodel.TemplateBindingPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.Iterator;

/**
 * 束縛された分類子の図要素から、図にあるテンプレートの図要素へ、テンプレートの束縛の線を引きます。
 * 呼び出し側のトランザクションの中で実行します。
 */
public class AddTemplateBindingPresentationCommand extends BaseCommand {

    private final UDiagram diagram;

    private final UClassifier bound;

    /**
     * Source end of every line drawn, and the end that isShown compares against.
     */
    private final IUPresentation boundPresentation;

    /**
     * @param diagram 表示先の図
     * @param bound 束縛された分類子
     * @param boundPresentation 束縛された分類子の図要素 (線の元)
     */
    public AddTemplateBindingPresentationCommand(UDiagram diagram, UClassifier bound,
            IUPresentation boundPresentation) {
        this.diagram = diagram;
        this.bound = bound;
        this.boundPresentation = boundPresentation;
    }

    @Override
    public void execute() {
        // Lines go into the current project's store, which must exist when the command runs.
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        SimpleDiagram sd = new SimpleDiagram(doc, diagram);
        for (Iterator it = bound.getTemplateBinding().iterator(); it.hasNext();) {
            UTemplateBinding binding = (UTemplateBinding) it.next();
            UTemplateSignature signature = binding.getSignature();
            // Bindings with no signature, or whose template is not a model element, are skipped.
            if (signature == null || !(signature.getTemplate() instanceof UModelElement)) {
                continue;
            }
            UModelElement template = signature.getTemplate();
            for (Iterator ps = template.getPresentations().iterator(); ps.hasNext();) {
                IUPresentation target = (IUPresentation) ps.next();
                // Presentations on other diagrams are skipped. A template shown twice on this
                // diagram gets two lines.
                if (target.getDiagram() != diagram || isShown(binding, target)) {
                    continue;
                }
                ITemplateBindingPresentation line = new TemplateBindingPresentation();
                doc.add(line);
                line.setSourcePresentation(boundPresentation);
                line.setTargetPresentation(target);
                RightAngleUtil.setInitialLineShape(line);
                sd.addPresentation(line, binding);
            }
        }
    }

    /** 束縛の線がすでに二つの図要素を結んでいれば true。 */
    private boolean isShown(UTemplateBinding binding, IUPresentation target) {
        // Ends are matched by identity in this direction only, so a line drawn the other way does
        // not count. Every presentation of the binding is cast to ITemplateBindingPresentation.
        for (Iterator it = binding.getPresentations().iterator(); it.hasNext();) {
            ITemplateBindingPresentation line = (ITemplateBindingPresentation) it.next();
            if (line.getSourcePresentation() == boundPresentation && line.getTargetPresentation() == target) {
                return true;
            }
        }
        return false;
    }
}
