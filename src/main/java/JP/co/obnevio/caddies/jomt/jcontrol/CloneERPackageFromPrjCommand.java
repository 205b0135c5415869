/*
 * Clones a package whose classifiers may include ER entities. cloneClassifier sends entities to
 * cloneEntity and leaves other classifiers to the parent. Once the parent has cloned the whole
 * package, cloneElement asks the copier to fix referenced primary keys and discriminator
 * attributes. These fixes therefore run after every entity copy exists.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Map;

public class CloneERPackageFromPrjCommand extends ClonePackageFromPrjCommand {

    @Override
    protected UModelElement cloneElement(UModelElement original)
            throws IllegalModelTypeException {
        UModelElement copy = super.cloneElement(original);
        
        this.elementCopier.fixReferencedPrimaryKeys();
        this.elementCopier.fixDiscriminatorAttributes();
        return copy;
    }


    @Override
    protected UClassifier cloneClassifier(UClassifier original,
            UNamespace namespace, boolean rename) {
        if (original instanceof EREntity) {
            return cloneEntity((EREntity) original, namespace, rename);
        } else {
            return super.cloneClassifier(original, namespace, rename);
        }
    }


    private EREntity cloneEntity(EREntity original, UNamespace namespace,
            boolean rename) {
        
        Map copyMap = elementCopier.getCopyMap();
        Map substitutes = elementCopier.getSubstitutes();
        Map originals = elementCopier.getOriginals();
        Map reverseCopies = elementCopier.getReverseCopies();
        
        // An entity found in any of the copier's four maps, whether as an original or as a copy,
        // is skipped with null. It is therefore neither copied twice nor copied from a copy.
        if (substitutes.containsKey(original) ||
                copyMap.containsKey(original) ||
                originals.containsKey(original) ||
                reverseCopies.containsKey(original)) {
            return null;
        }
        
        String copyName = this.uniqueName(original, rename);
        SimpleEREntity simple = new SimpleEREntity(entityStore);
        EREntity copy = simple.createEntity(namespace != null ? namespace : original.getNamespace(), copyName);
        
        // The copy is created in namespace (the copied package) when one is given, else in the
        // original's namespace; details are copied only when a namespace is given.
        if (namespace != null) {
            ElementCopier.copyElementDetails(copy, original);
        }
        
        // The pair is recorded in both directions before copyEntity runs, so later lookups can
        // find the copy from the original and the original from the copy.
        substitutes.put(original, copy);
        originals.put(copy, original);
        copyMap.put(original, copy);
        reverseCopies.put(copy, original);
        
        this.elementCopier.copyEntity(original, copy);
        return copy;
    }
    
}
