/*
 * Edits template signatures. createTemplateSignature stores a new signature, makes it the target,
 * ties it to its template classifier and places it in that classifier's namespace. remove takes
 * the signature apart in this order: each owned parameter is removed through its own editor, every
 * binding using the signature is cut from it, the template link is cleared, and only then does the
 * inherited removal run.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignatureImp;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * テンプレートシグニチャのエディタ。テンプレートの分類子とシグニチャを両側から結ぶ。
 */
public class SimpleTemplateSignature extends SimpleModelElement {

    public SimpleTemplateSignature() {
    }

    public SimpleTemplateSignature(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleTemplateSignature(EntityStore entityStore, UTemplateSignature signature) {
        super(entityStore, signature);
    }

    public UTemplateSignature getSignature() {
        return (UTemplateSignature) uElement;
    }

    /**
     * template をテンプレートにするシグニチャを作り、template の所有にする。
     */
    public UTemplateSignature createTemplateSignature(UClassifier template) {
        UTemplateSignature signature = new UTemplateSignatureImp();
        addToStore(signature);
        setElement(signature);
        signature.setTemplate(template);
        // The template classifier serves both as the signature's template and as its namespace.
        setNamespace(template, signature);
        return signature;
    }

    /**
     * テンプレートを変える (前のテンプレートからシグニチャを外し、新しいテンプレートに付ける)。
     */
    public void setTemplate(UClassifier template) {
        getSignature().setTemplate(template);
    }

    /**
     * シグニチャを取り除く。パラメタを取り除き、束縛とテンプレートから外してから取り除く。
     */
    public void remove() {
        UTemplateSignature signature = getSignature();
        // Both loops walk copies, because removing a parameter or clearing a binding's signature
        // may change the lists being read. Each parameter editor shares this editor's store, so
        // the store checks in its removal use the same store.
        for (Iterator it = new ArrayList(signature.getOwnedParameters()).iterator(); it.hasNext();) {
            new SimpleTemplateParameter(entityStore, (UTemplateParameter) it.next()).remove();
        }
        for (Iterator it = new ArrayList(signature.getTemplateBindings()).iterator(); it.hasNext();) {
            ((UTemplateBinding) it.next()).setSignature(null);
        }
        // The template link is cleared only after the parameters and bindings are gone.
        signature.setTemplate(null);
        super.remove();
    }
}
