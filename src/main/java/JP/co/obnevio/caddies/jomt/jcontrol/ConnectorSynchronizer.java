package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnectorEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Re-creates and relinks the connectors of copied classifiers so that they
 * connect the copied elements, and removes the connectors and registrations
 * left incomplete by the copy.
 */
class ConnectorSynchronizer {

    /**
     * The element copier this synchronizer belongs to.
     */
    private final ElementCopier context;
    private boolean enabled;

    ConnectorSynchronizer(final ElementCopier context) {
        this.context = context;
    }

    void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    private EntityStore getEntityStore() {
        return this.context.getEntityStore();
    }

    /**
     * Maps originals to copies and, for connector pairs, also copies back to originals.
     */
    private Map getCopyMap() {
        return this.context.getCopyMap();
    }

    /**
     * Maps copies to the elements they were made from.
     */
    private Map getOriginalMap() {
        return this.context.getReverseCopies();
    }

    /**
     * Keys are copies and values the elements they were made from. The lookups search it by value.
     */
    private Map getLinkMap() {
        return this.context.getCopyOrigins();
    }

    private Map getClassifierLinkMap() {
        return this.context.getOriginals();
    }

    /**
     * Clones the connectors of copied classifiers and connectable elements
     * that have no well-formed copy yet, then finalizes all connector copies.
     */
    void resolveAll() {
        // Base associations are copied before any connector is cloned. cloneConnector then gets
        // the already registered copy from cloneAssociation instead of creating another one.
        registerConnectorBases();
        // Ends of connectors about to be recreated are detached first, so the copied elements do
        // not keep ends of stale connectors next to the new ones.
        relinkConnectorEnds();
        // Shared by all three scans, so each connector is checked and cloned at most once even
        // when it is reachable from several maps.
        Set connectors = new HashSet();
        // Iterates over a snapshot because cloneConnector adds entries to the maps while this loop
        // runs.
        for (final Object source : new ArrayList(this.getClassifierLinkMap().keySet())) {
            if (!(source instanceof UClassifier)) {
                continue;
            }
            final UClassifier original = (UClassifier) source;
            final Object linked = this.getClassifierLinkMap().get(original);
            if (!(linked instanceof UClassifier)) {
                continue;
            }
            final UClassifier copy = (UClassifier) linked;
            if (copy == original) {
                continue;
            }
            for (final Object es : copy.getOwnedConnectors()) {
                if (!(es instanceof UConnector)) {
                    continue;
                }
                final UConnector copied = (UConnector) es;
                if (connectors.add(copied) && !this.hasWellFormedCopy(copied)) {
                    this.cloneConnector(copied);
                }
            }
        }
        // Scan the connectors owned by the originals of the copied classifiers.
        for (final Object source : new ArrayList(this.getCopyMap().keySet())) {
            if (!(source instanceof UClassifier)) {
                continue;
            }
            final UClassifier original = (UClassifier) source;
            final Object linked = this.getCopyMap().get(original);
            if (!(linked instanceof UClassifier)) {
                continue;
            }
            final UClassifier copy = (UClassifier) linked;
            if (copy == original) {
                continue;
            }
            for (final Object es : original.getOwnedConnectors()) {
                if (!(es instanceof UConnector)) {
                    continue;
                }
                final UConnector copied = (UConnector) es;
                if (connectors.add(copied) && !this.hasWellFormedCopy(copied)) {
                    this.cloneConnector(copied);
                }
            }
        }
        // Also scan the connectors reachable through the ends of every copied
        // element.
        for (final Object source : new ArrayList(this.getCopyMap().keySet())) {
            if (!(source instanceof UConnectableElement)) {
                continue;
            }
            final UConnectableElement original = (UConnectableElement) source;
            final Object linked = this.getCopyMap().get(original);
            if (linked == original || !(linked instanceof UConnectableElement)) {
                continue;
            }
            for (final UConnectorEnd end : (List<UConnectorEnd>) original.getConnectorEnds()) {
                final UConnector copied = end.getAssociation();
                if (connectors.add(copied) && !this.hasWellFormedCopy(copied)) {
                    this.cloneConnector(copied);
                }
            }
        }
        // Runs even when nothing was cloned, so copies made elsewhere are also relinked and
        // cleaned up.
        this.finalizeConnectors();
    }

    /**
     * Relinks and registers every connector copy, then removes the incomplete
     * connectors and stale registrations and relinks the connector bases.
     */
    void finalizeConnectors() {
        // Copies are relinked and registered first so that the removal steps below judge them
        // after their roles and parts have been redirected. Otherwise repairable copies would be
        // deleted as dangling.
        for (final Object source : new ArrayList(this.getCopyMap().keySet())) {
            if (!(source instanceof UConnector)) {
                continue;
            }
            final UConnector original = (UConnector) source;
            final Object linked = this.getCopyMap().get(original);
            if (!(linked instanceof UConnector)) {
                continue;
            }
            final UConnector copied = (UConnector) linked;
            if (copied == original || !this.getEntityStore().contains(copied)) {
                continue;
            }
            this.relinkEndRoles(copied);
            this.registerConnector(copied);
        }
        // Orphan association ends are removed before the connector checks. isUsableElement already
        // treats such ends as unusable, and their map entries would otherwise still be returned as
        // copies.
        this.removeOrphanAssociationEnds();
        this.replaceStaleConnectors();
        this.removeDanglingConnectors();
        this.discardOrphanConnectors();
        this.pruneStaleConnectors();
        // Bases are relinked last, so only connector copies that survived the removals above get a
        // base.
        this.relinkBases();
    }

    /**
     * Detaches from every copied connectable element the connector ends whose
     * connector still needs to be relinked.
     */
    private void relinkConnectorEnds() {
        for (final Object source : new ArrayList(this.getCopyMap().keySet())) {
            if (!(source instanceof UConnectableElement)) {
                continue;
            }
            final UConnectableElement original = (UConnectableElement) source;
            final Object linked = this.getCopyMap().get(original);
            if (!(linked instanceof UConnectableElement)) {
                continue;
            }
            final UConnectableElement copied = (UConnectableElement) linked;
            if (copied == original || !this.getEntityStore().contains(copied)) {
                continue;
            }
            // Iterates over a snapshot because detachEnd removes ends from this list.
            for (final Object es : new ArrayList(copied.getConnectorEnds())) {
                if (!(es instanceof UConnectorEnd)) {
                    continue;
                }
                final UConnectorEnd end = (UConnectorEnd) es;
                if (!this.getEntityStore().contains(end)) {
                    continue;
                }
                final Object association = end.getAssociation();
                if (!(association instanceof UConnector)) {
                    continue;
                }
                final UConnector connector = (UConnector) association;
                if (this.needsRelink(connector)) {
                    this.detachEnd(copied, end);
                }
            }
        }
    }

    /**
     * Tells whether the connector is not a well-formed copy while the
     * connector itself or its owner has been copied.
     * 
     * @param connector
     *            the connector
     * @return {@code true} when the connector should be relinked
     */
    private boolean needsRelink(final UConnector connector) {
        // A well-formed copy never needs relinking. Otherwise a connector needs relinking when it
        // or its owner has a distinct copy.
        if (connector == null || this.isLinkedToCopy(connector)) {
            return false;
        }
        final Object mapped = this.getCopyMap().get(connector);
        if (mapped instanceof UConnector && mapped != connector) {
            return true;
        }
        final UClassifier owner = connector.getOwner();
        if (owner != null) {
            final Object ownerMapped = this.getCopyMap().get(owner);
            if (ownerMapped instanceof UClassifier && ownerMapped != owner) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the end from the copied element and from its part with port.
     * 
     * @param copied
     *            the connected element copy
     * @param end
     *            the end to sever
     */
    private void detachEnd(final UConnectableElement copied,
            final UConnectorEnd end) {
        // The end is cut from the role side and the part side only. It stays in its connector's
        // connections.
        copied.removeConnectorEnd(end);
        final UProperty part = end.getPartWithPort();
        if (part != null) {
            part.removePartWithPortInv(end);
        }
    }

    /**
     * Deletes the registered connectors of the link map that are not the copy
     * of a connector in the copy map and are not well-formed.
     */
    private void discardOrphanConnectors() {
        // Collected first and deleted afterwards, because deleteConnector changes the link map
        // being scanned.
        final Set orphans = new HashSet();
        for (final Object source : new ArrayList(this.getLinkMap().keySet())) {
            if (!(source instanceof UConnector)) {
                continue;
            }
            final UConnector copy = (UConnector) source;
            // Link map keys are copies. A key that no copy map entry points at and that is not
            // well-formed has nothing left to repair it.
            if (this.getEntityStore().contains(copy) && !this.hasMappedSource(copy)
                    && !this.isWellFormed(copy)) {
                orphans.add(copy);
            }
        }
        for (final UConnector copy : (Set<UConnector>) orphans) {
            this.deleteConnector(copy);
        }
    }

    /**
     * Tells whether the given connector is the copy of some connector.
     * 
     * @param connector
     *            the connector
     * @return {@code true} when the connector is registered as a copy
     */
    private boolean hasMappedSource(final UConnector connector) {
        // Linear scan over every copy map entry.
        for (final Object mapped : this.getCopyMap().keySet()) {
            if (mapped instanceof UConnector
                    && this.getCopyMap().get(mapped) == connector) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forgets the copy-map entries between connectors of which one is no
     * longer in the entity store.
     */
    private void pruneStaleConnectors() {
        for (final Object source : new ArrayList(this.getCopyMap().keySet())) {
            if (!(source instanceof UConnector)) {
                continue;
            }
            final UConnector key = (UConnector) source;
            final Object value = this.getCopyMap().get(key);
            if (!(value instanceof UConnector)) {
                continue;
            }
            final UConnector mapped = (UConnector) value;
            // Entries are kept only while both connectors are still in the store.
            if (this.getEntityStore().contains(key) && this.getEntityStore().contains(mapped)) {
                continue;
            }
            // Forgetting the key also drops every entry whose value is the key. The mapped
            // connector is forgotten only while it is still registered.
            this.forgetConnector(key);
            if (this.getEntityStore().contains(mapped)) {
                this.forgetConnector(mapped);
            }
        }
    }

    /**
     * Moves the connector presentations of the given diagrams to the copied
     * connectors.
     * 
     * @param diagrams
     *            the copied diagrams
     * @throws IllegalModelTypeException
     *             when a presentation cannot be moved
     */
    void retargetPresentations(final Collection diagrams)
            throws IllegalModelTypeException {
        for (final Object d : diagrams) {
            final UDiagram diagram = (UDiagram) d;
            // Null entries are skipped. Presentations whose model is not a connector, or that have
            // no usable copy, keep their model.
            if (diagram == null) {
                continue;
            }
            for (final Object p : this.collectPresentations(diagram)) {
                final IUPresentation presentation = (IUPresentation) p;
                if (!(presentation.getModel() instanceof UConnector)) {
                    continue;
                }
                final UConnector original = (UConnector) presentation.getModel();
                final UConnector target = this.findCounterpart(original);
                if (target == null || target == original) {
                    continue;
                }
                this.moveToConnector(presentation, target);
            }
        }
    }

    /**
     * Collects the presentations of a diagram including those nested inside
     * class, instance and package presentations.
     * 
     * @param diagram
     *            the diagram
     * @return the presentations
     */
    private List collectPresentations(final UDiagram diagram) {
        final List result = new ArrayList();
        this.collectPresentationsInto(diagram.getPresentations(), result);
        return result;
    }

    private void collectPresentationsInto(final List presentations,
            final List result) {
        for (final Object e : presentations) {
            if (!(e instanceof IUPresentation)) {
                continue;
            }
            final IUPresentation p = (IUPresentation) e;
            // Keeps the result free of duplicates when a presentation is reachable from more than
            // one parent.
            if (!result.contains(p)) {
                result.add(p);
            }
            if (p instanceof IClassifierPresentation) {
                this.collectPresentationsInto(
                        ((IClassifierPresentation) p)
                                .getAllSubSubElements(new ArrayList()),
                        result);
            } else if (p instanceof IInstancePresentation) {
                this.collectPresentationsInto(
                        ((IInstancePresentation) p)
                                .getAllSubSubElements(new ArrayList()),
                        result);
            } else if (p instanceof IPackagePresentation) {
                this.collectPresentationsInto(
                        ((IPackagePresentation) p).getAllSubSubElements(),
                        result);
            }
        }
    }

    /**
     * Moves the presentation from its current model to the given connector
     * copy.
     * 
     * @param presentation
     *            the presentation
     * @param counterpart
     *            the connector copy
     * @throws IllegalModelTypeException
     *             when the presentation cannot be moved
     */
    private void moveToConnector(final IUPresentation presentation,
            final UConnector counterpart) throws IllegalModelTypeException {
        if (presentation == null || counterpart == null) {
            return;
        }
        // The presentation is removed from its current model first, so it is never listed under
        // two models.
        final UModelElement current = presentation.getModel();
        if (current != null) {
            current.removePresentation(presentation);
        }
        // The target is registered before the presentation is attached to it.
        if (!this.getEntityStore().contains(counterpart)) {
            this.getEntityStore().add(counterpart);
        }
        counterpart.addPresentation(presentation);
        presentation.setModel(counterpart);
    }

    /**
     * Finds the copy of the given connector on which the presentations are to
     * be redirected.
     * 
     * @param connector
     *            the original connector
     * @return the copy, or {@code null} when no usable copy exists
     */
    UConnector findCounterpart(final UConnector connector) {
        // This lookup also relinks and registers the connector it finds, so it can add elements to
        // the entity store.
        if (connector == null) {
            return null;
        }
        // The connector is itself a copy.
        if (this.hasMappedSource(connector) && this.getOriginalMap().containsKey(connector)) {
            // A connector that is itself a copy is returned only when it is well-formed, or
            // becomes so after relinking. There is no fallback to the later lookups.
            if (!this.isWellFormed(connector)) {
                this.relinkEndRoles(connector);
                this.registerConnector(connector);
            }
            return this.isWellFormed(connector) ? connector : null;
        }
        // The registered copy of the connector.
        final Object mapped = this.getCopyMap().get(connector);
        // The registered copy is tried only while it is still in the store, and a repair is
        // attempted before giving up on it.
        if (mapped instanceof UConnector && mapped != connector
                && this.getEntityStore().contains((UConnector) mapped)) {
            final UConnector copy = (UConnector) mapped;
            if (!this.isWellFormed(copy)) {
                this.relinkEndRoles(copy);
                this.registerConnector(copy);
            }
            if (this.isWellFormed(copy)) {
                return copy;
            }
        }
        // A connector of the same name owned by the copy of the owner.
        final UConnector sameName = this.findSameNamedConnector(connector);
        // A same-named connector found here is returned without a well-formedness check, unlike
        // the other fallbacks.
        if (sameName != null) {
            return sameName;
        }
        // The copy of the connector the given one is linked to.
        final Object link = this.getLinkMap().get(connector);
        if (link instanceof UConnector
                && this.getCopyMap().get(link) instanceof UConnector
                && this.getCopyMap().get(link) != connector
                && this.isWellFormed((UConnector) this.getCopyMap().get(link))) {
            return (UConnector) this.getCopyMap().get(link);
        }
        // The copy of the original of the given connector.
        final Object original = this.getOriginalMap().get(connector);
        if (original instanceof UConnector
                && this.getCopyMap().get(original) instanceof UConnector
                && this.getCopyMap().get(original) != connector
                && this.isWellFormed((UConnector) this.getCopyMap().get(original))) {
            return (UConnector) this.getCopyMap().get(original);
        }
        return null;
    }

    /**
     * Finds a registered connector with the same name that is owned by the
     * copy of the given connector's owner.
     * 
     * @param connector
     *            the original connector
     * @return the connector, or {@code null} when none is found
     */
    private UConnector findSameNamedConnector(final UConnector connector) {
        if (connector == null) {
            return null;
        }
        final UClassifier owner = connector.getOwner();
        if (owner == null) {
            return null;
        }
        final Object mapped = this.getCopyMap().get(owner);
        if (!(mapped instanceof UClassifier) || mapped == owner) {
            return null;
        }
        final UClassifier copy = (UClassifier) mapped;
        final String name = connector.getNameString();
        // The first candidate with the same name that is still in the store wins.
        for (final Object es : copy.getOwnedConnectors()) {
            if (!(es instanceof UConnector)) {
                continue;
            }
            final UConnector candidate = (UConnector) es;
            if (candidate == connector) {
                continue;
            }
            if (name.equals(candidate.getNameString())
                    && this.getEntityStore().contains(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Tells whether the given connector is a registered copy of some
     * connector and is well-formed.
     * 
     * @param connector
     *            the connector
     * @return {@code true} when the connector is a well-formed copy
     */
    boolean isLinkedToCopy(final UConnector connector) {
        if (connector == null || !this.getEntityStore().contains(connector)) {
            return false;
        }
        // Stops at the first entry that maps to this connector and returns whether the connector
        // is well-formed.
        for (final Object mapped : this.getCopyMap().keySet()) {
            if (mapped instanceof UConnector
                    && this.getCopyMap().get(mapped) == connector) {
                return this.isWellFormed(connector);
            }
        }
        return false;
    }

    /**
     * Tells whether the connector has two registered ends, each with a
     * registered role and, if set, a registered part with port.
     * 
     * @param connector
     *            the connector
     * @return {@code true} when a connector is formed well
     */
    private boolean isWellFormed(final UConnector connector) {
        if (connector == null || !this.getEntityStore().contains(connector)) {
            return false;
        }
        final List ends = connector.getConnections();
        // Exactly two ends are required. A connector with one complete end is not well-formed, yet
        // isIncomplete still reports it as complete.
        if (ends.size() != 2) {
            return false;
        }
        for (final Object es : ends) {
            if (!(es instanceof UConnectorEnd)) {
                return false;
            }
            final UConnectorEnd end = (UConnectorEnd) es;
            if (!this.getEntityStore().contains(end)) {
                return false;
            }
            final UConnectableElement role = end.getRole();
            if (role == null || !this.getEntityStore().contains(role)) {
                return false;
            }
            final UProperty part = end.getPartWithPort();
            if (part != null && !this.getEntityStore().contains(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * False when the connector has no copy or its copy is not a connector.
     */
    private boolean hasWellFormedCopy(final UConnector connector) {
        final Object mapped = this.getCopyMap().get(connector);
        if (mapped instanceof UConnector) {
            return this.isWellFormed((UConnector) mapped);
        }
        return false;
    }

    /**
     * Creates a copy of the connector between the copies of its roles, owned
     * by the copy of its owner.
     * 
     * @param connector
     *            the original connector
     */
    private void cloneConnector(final UConnector connector) {
        // Only binary connectors are cloned. isWellFormed also demands exactly two ends.
        final List ends = connector.getConnections();
        if (ends.size() != 2) {
            return;
        }
        // Only clone when every role and part with port has a copy.
        if (!this.canCloneConnector(connector)) {
            return;
        }
        final UConnectorEnd firstEnd = (UConnectorEnd) ends.get(0);
        final UConnectorEnd secondEnd = (UConnectorEnd) ends.get(1);
        final UConnectableElement first = this.findCopyElement(firstEnd
                .getRole());
        final UConnectableElement second = this.findCopyElement(secondEnd
                .getRole());
        if (first == null || second == null) {
            return;
        }
        // Stale copies at the copied roles and parts are disposed of before the new connector is
        // created. The disposals stay in effect if the method returns early below.
        this.refreshElementAssociations(first, connector);
        this.refreshElementAssociations(second, connector);
        final UProperty firstProperty = this.getEndProperty(firstEnd);
        final UProperty secondProperty = this.getEndProperty(secondEnd);
        this.refreshPropertyAssociations(firstProperty, connector);
        this.refreshPropertyAssociations(secondProperty, connector);
        // A connector without an owner falls back to the namespace of its first end.
        UClassifier owner = connector.getOwner();
        if (owner == null) {
            owner = (UClassifier) firstEnd.getNamespace();
        }
        final UClassifier targetNamespace = (UClassifier) this.getCopyMap()
                .get(owner);
        // No clone is made when the owner has no copy or is mapped to itself. The connector would
        // otherwise be recreated in the original owner.
        if (targetNamespace == null || targetNamespace == owner) {
            return;
        }
        // Positions 0 and 1 match the roles passed to createConnector. An entry is null when that
        // end has no part with port.
        final List parts = new ArrayList();
        parts.add(firstProperty);
        parts.add(secondProperty);
        this.registerElement(first);
        this.registerElement(second);
        this.registerElement(firstProperty);
        this.registerElement(secondProperty);
        final SimpleConnector creator = new SimpleConnector(this
                .getEntityStore());
        final UConnector copy = creator.createConnector(targetNamespace,
                new UConnectableElement[] { first, second }, parts);
        creator.setName(connector.getNameString());
        final UAssociation base = this.cloneAssociation(connector.getBase());
        if (base != null) {
            creator.setBase(base);
        }
        // The pair is linked before the ends are copied so that lookups made through the maps
        // during the end copy already see the new connector.
        ElementCopier.copyElementDetails(copy, connector);
        this.linkConnectorPair(connector, copy);
        // Copy the end properties pairwise by index.
        for (int i = 0; i < copy.getConnections().size(); i++) {
            // Relies on createConnector creating the ends in the order of the roles given, so end
            // i of the copy corresponds to end i of the original.
            final UConnectorEnd sourceEnd = connector
                    .getConnection(i);
            final UConnectorEnd copyEnd = copy.getConnection(i);
            this.copyEndProperties(sourceEnd, copyEnd);
            // relinkEndRoles uses this end-to-end link to find a role when the copied end has
            // none.
            this.getLinkMap().put(copyEnd, sourceEnd);
        }
        // Redirects any role or part that the creator set to an unusable element, then registers
        // everything reachable from the copy.
        this.relinkEndRoles(copy);
        this.registerConnector(copy);
    }

    /**
     * Adds the connector, its ends, roles and parts with ports to the entity
     * store.
     * 
     * @param copy
     *            the connector
     */
    private void registerConnector(final UConnector copy) {
        if (copy != null && !this.getEntityStore().contains(copy)) {
            this.getEntityStore().add(copy);
        }
        if (copy == null) {
            return;
        }
        // Roles and parts with ports are registered along with the ends. Null roles and parts are
        // skipped by registerElement.
        for (final Object es : copy.getConnections()) {
            if (!(es instanceof UConnectorEnd)) {
                continue;
            }
            final UConnectorEnd end = (UConnectorEnd) es;
            this.registerElement(end);
            this.registerElement(end.getRole());
            this.registerElement(end.getPartWithPort());
        }
    }

    private void registerElement(final UModelElement element) {
        if (element != null && !this.getEntityStore().contains(element)) {
            this.getEntityStore().add(element);
        }
    }

    /**
     * Copies the properties of a connector end onto its copy and records the
     * pair.
     * 
     * @param sourceEnd
     *            the original end
     * @param copyEnd
     *            the clone
     */
    private void copyEndProperties(final UConnectorEnd sourceEnd,
            final UConnectorEnd copyEnd) {
        copyEnd.setAggregation(sourceEnd.getAggregation());
        copyEnd.setNameString(sourceEnd.getNameString());
        copyEnd.setMultiplicity(sourceEnd.getMultiplicity());
        copyEnd.setChangeable(sourceEnd.getChangeable());
        copyEnd.setNavigableType(sourceEnd.getNavigableType());
        copyEnd.setTargetScope(sourceEnd.getTargetScope());
        copyEnd.setInitialValue(sourceEnd.getInitialValue());
        copyEnd.setVisibility(sourceEnd.getVisibility());
        ElementCopier.copyElementDetails(copyEnd,
                sourceEnd);
        // The part with port is set to the copied part, never to the original one.
        final UProperty part = this.getEndProperty(sourceEnd);
        if (part != null) {
            new SimpleConnectorEnd(this.getEntityStore(), copyEnd)
                    .setPartWithPort(part);
        }
        // The original end maps to its copy and the copy maps back to the original end.
        this.getCopyMap().put(sourceEnd, copyEnd);
        this.getOriginalMap().put(copyEnd, sourceEnd);
    }

    /**
     * Tells whether every end of the connector has a copied role and, if it
     * has one, a copied part with port.
     * 
     * @param connector
     *            the connector
     * @return {@code true} when the connector can be cloned
     */
    private boolean canCloneConnector(final UConnector connector) {
        for (final Object es : connector.getConnections()) {
            if (!(es instanceof UConnectorEnd)) {
                return false;
            }
            final UConnectorEnd end = (UConnectorEnd) es;
            if (this.findCopyElement(end.getRole()) == null) {
                return false;
            }
            // An end whose part with port has no copy blocks the clone, even when its role has
            // one.
            if (end.getPartWithPort() != null
                    && this.getEndProperty(end) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Disposes of the connectors at the ends of the element that are stale
     * copies of the given connector.
     * 
     * @param element
     *            the copied connectable element
     * @param ignored
     *            the connector being cloned
     */
    private void refreshElementAssociations(final UConnectableElement element,
            final UConnector ignored) {
        if (element == null) {
            return;
        }
        // Collected first because disposing of a connector changes the element's connector ends.
        final Set removable = new HashSet();
        for (final Object es : new ArrayList(element.getConnectorEnds())) {
            if (!(es instanceof UConnectorEnd)) {
                continue;
            }
            final UConnector existing = ((UConnectorEnd) es)
                    .getAssociation();
            if (this.isRelinkable(existing, ignored)) {
                removable.add(existing);
            }
        }
        for (final UConnector connector : (Set<UConnector>) removable) {
            this.disposeConnector(connector);
        }
    }

    /**
     * Disposes of the connectors attached to the part with port that are
     * stale copies of the given connector.
     * 
     * @param property
     *            the copied part with a port
     * @param ignored
     *            the connector being cloned
     */
    private void refreshPropertyAssociations(final UProperty property,
            final UConnector ignored) {
        if (property == null) {
            return;
        }
        final Set removable = new HashSet();
        for (final Object es : new ArrayList(property.getPartWithPortInvs())) {
            if (!(es instanceof UConnectorEnd)) {
                continue;
            }
            final UConnector existing = ((UConnectorEnd) es)
                    .getAssociation();
            if (this.isRelinkable(existing, ignored)) {
                removable.add(existing);
            }
        }
        for (final UConnector connector : (Set<UConnector>) removable) {
            this.disposeConnector(connector);
        }
    }

    private boolean isRelinkable(final UConnector existing,
            final UConnector ignored) {
        if (existing == null || existing == ignored) {
            return false;
        }
        if (!this.getEntityStore().contains(existing)) {
            return false;
        }
        // Here existing is the mapped copy of ignored, so this is true exactly when existing
        // itself is not well-formed.
        if (this.getCopyMap().get(ignored) == existing) {
            return !this.hasWellFormedCopy(ignored);
        }
        // A connector linked back to the one being cloned is removable only while it has no
        // well-formed copy of its own.
        if (this.getLinkMap().containsKey(existing)
                && this.getLinkMap().get(existing) == ignored) {
            return !this.hasWellFormedCopy(existing);
        }
        return false;
    }

    /**
     * Disposes of a registered connector standing in the way of a clone.
     * 
     * <p>
     * A connector that is not well-formed, incomplete or attached to another
     * complete connector is deleted. Otherwise it is removed and forgotten,
     * unless it is a copy itself.
     * </p>
     * 
     * @param connector
     *            the connector standing in the way
     */
    private void disposeConnector(final UConnector connector) {
        if (connector == null || !this.getEntityStore().contains(connector)) {
            return;
        }
        // A connector that is not well-formed is always deleted. deleteConnector only keeps
        // well-formed copies, so here it is never kept.
        if (!this.isWellFormed(connector)) {
            this.deleteConnector(connector);
            return;
        }
        // Well-formed copies and the originals they map back to are left in place.
        if (this.isLinkedToCopy(connector) || this.hasMappedSource(connector)) {
            return;
        }
        if (this.isIncomplete(connector) || this.hasForeignEnd(connector)) {
            this.deleteConnector(connector);
            return;
        }
        // A connector that is complete and not a copy is removed through the SimpleUML API rather
        // than taken apart end by end.
        final SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(connector);
        if (simpleUml != null) {
            simpleUml.remove();
        }
        this.forgetConnector(connector);
    }

    /**
     * Tells whether a registered end of the connector belongs to another
     * registered connector that is complete.
     * 
     * @param connector
     *            the connector
     * @return {@code true} when such an end exists
     */
    private boolean hasForeignEnd(final UConnector connector) {
        // A connector that is itself a copy is never treated as having a foreign end.
        if (this.hasMappedSource(connector)) {
            return false;
        }
        for (final Object es : connector.getConnections()) {
            if (!(es instanceof UConnectorEnd)) {
                continue;
            }
            final UConnectorEnd end = (UConnectorEnd) es;
            if (!this.getEntityStore().contains(end)) {
                continue;
            }
            final UConnector association = end.getAssociation();
            if (association != null
                    && association != connector
                    && this.getEntityStore().contains(association)
                    && !this.isIncomplete(association)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detaches the connector from its ends, presentations, owner and base,
     * forgets it and removes it from the entity store. Well-formed copies are
     * kept.
     * 
     * @param connector
     *            the connector
     */
    private void deleteConnector(final UConnector connector) {
        if (connector == null || !this.getEntityStore().contains(connector)) {
            return;
        }
        // A registered, well-formed copy is never deleted, whatever the caller decided.
        if (this.isLinkedToCopy(connector)) {
            return;
        }
        // Iterates over a snapshot because removeConnection changes the list. Ends not in the
        // store are still cut from the connector, but their role and part links are left
        // unchanged.
        final List ends = new ArrayList(connector.getConnections());
        for (final Object es : ends) {
            if (!(es instanceof UConnectorEnd)) {
                continue;
            }
            final UConnectorEnd end = (UConnectorEnd) es;
            connector.removeConnection(end);
            if (!this.getEntityStore().contains(end)) {
                continue;
            }
            final UConnectableElement role = end.getRole();
            if (role != null) {
                role.removeConnectorEnd(end);
            }
            final UProperty part = end.getPartWithPort();
            if (part != null) {
                part.removePartWithPortInv(end);
            }
        }
        final List presentations = new ArrayList(connector.getPresentations());
        for (final Object e : presentations) {
            if (e instanceof IUPresentation) {
                connector.removePresentation((IUPresentation) e);
            }
        }
        final UClassifier owner = connector.getOwner();
        if (owner != null) {
            owner.removeOwnedConnector(connector);
        }
        final SimpleConnector connectorApi = new SimpleConnector(this
                .getEntityStore(), connector);
        connectorApi.setBase(null);
        // Map entries are dropped before the store removal so that no map still refers to the
        // removed connector.
        this.forgetConnector(connector);
        this.getEntityStore().remove(connector);
    }

    /**
     * Removes the map entries that refer to the given connector.
     * 
     * @param connector
     *            the connector
     */
    private void forgetConnector(final UConnector connector) {
        // Removes the connector as a key from all three maps, but as a value only from the link
        // map and the copy map.
        this.getCopyMap().remove(connector);
        this.getOriginalMap().remove(connector);
        this.getLinkMap().remove(connector);
        // Iterates over snapshots because entries are removed while scanning.
        for (final Object o : new ArrayList(this.getLinkMap().keySet())) {
            if (this.getLinkMap().get(o) == connector) {
                this.getLinkMap().remove(o);
            }
        }
        for (final Object o : new ArrayList(this.getCopyMap().keySet())) {
            if (this.getCopyMap().get(o) == connector) {
                this.getCopyMap().remove(o);
            }
        }
    }

    /**
     * Deletes the connector copies and the stored connectors registered as
     * copies that are not well-formed.
     */
    private void removeDanglingConnectors() {
        final List dangling = new ArrayList();
        for (final Object source : new ArrayList(this.getCopyMap().keySet())) {
            if (!(source instanceof UConnector)) {
                continue;
            }
            final UConnector original = (UConnector) source;
            final Object linked = this.getCopyMap().get(original);
            if (!(linked instanceof UConnector)) {
                continue;
            }
            final UConnector copied = (UConnector) linked;
            if (copied == original) {
                continue;
            }
            if (this.getEntityStore().contains(copied) && !this.isWellFormed(copied)) {
                dangling.add(copied);
            }
        }
        // Also check every connector in the entity store that is registered as a copy.
        final Iterator iterator = this.getEntityStore().entityIterator();
        while (iterator.hasNext()) {
            final Object e = iterator.next();
            if (!(e instanceof UConnector)) {
                continue;
            }
            final UConnector copied = (UConnector) e;
            if (this.getEntityStore().contains(copied)
                    && (this.getOriginalMap().containsKey(copied)
                            || this.getLinkMap().containsKey(copied))
                    && !this.isWellFormed(copied)
                    && !dangling.contains(copied)) {
                dangling.add(copied);
            }
        }
        // Deleting happens only after both scans finish, because deleteConnector removes from the
        // entity store and the maps being iterated above.
        for (final UConnector connector : (List<UConnector>) dangling) {
            this.deleteConnector(connector);
        }
    }

    /**
     * Disposes of the incomplete linked connectors whose link target has a
     * copy other than themselves.
     */
    private void replaceStaleConnectors() {
        // Only incomplete connectors whose link target already has a different copy are disposed
        // of. The copy that replaces them stays.
        for (final Object source : new ArrayList(this.getLinkMap().keySet())) {
            if (!(source instanceof UConnector)) {
                continue;
            }
            final UConnector original = (UConnector) source;
            if (!this.isIncomplete(original) || this.isLinkedToCopy(original)) {
                continue;
            }
            final Object linked = this.getLinkMap().get(original);
            if (linked instanceof UConnector
                    && this.getCopyMap().get(linked) instanceof UConnector
                    && this.getCopyMap().get(linked) != original) {
                this.disposeConnector(original);
            }
        }
    }

    /**
     * Tells whether the registered connector has no ends or an end, role or
     * part with port that is not registered.
     * 
     * @param connector
     *            the connector
     * @return {@code true} when the connector is incomplete
     */
    private boolean isIncomplete(final UConnector connector) {
        if (connector == null || !this.getEntityStore().contains(connector)) {
            return false;
        }
        final List ends = connector.getConnections();
        // A registered connector with no ends counts as incomplete. One with any number of
        // registered ends, roles and parts does not.
        if (ends.isEmpty()) {
            return true;
        }
        for (final Object es : ends) {
            if (!(es instanceof UConnectorEnd)) {
                return true;
            }
            final UConnectorEnd end = (UConnectorEnd) es;
            if (!this.getEntityStore().contains(end)) {
                return true;
            }
            final UConnectableElement role = end.getRole();
            if (role == null || !this.getEntityStore().contains(role)) {
                return true;
            }
            final UProperty part = end.getPartWithPort();
            if (part != null && !this.getEntityStore().contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the copy of the given connectable element.
     * 
     * @param element
     *            the original element
     * @return the copy, or {@code null} when not copied
     */
    UConnectableElement findCopyElement(final UConnectableElement element) {
        if (element == null) {
            return null;
        }
        // Prefer the copy registered for this exact element.
        Object linked = this.getCopyMap().get(element);
        // Identity mappings and unusable copies are skipped, so the element itself is never
        // returned as its own copy.
        if (linked instanceof UConnectableElement
                && linked != element
                && this.isUsableElement((UConnectableElement) linked)) {
            return (UConnectableElement) linked;
        }
        // Then look at the copy of the element's original.
        if (this.getOriginalMap().containsKey(element)) {
            final Object original = this.getOriginalMap().get(element);
            linked = this.getCopyMap().get(original);
            if (linked instanceof UConnectableElement
                    && linked != element
                    && this.isUsableElement((UConnectableElement) linked)) {
                return (UConnectableElement) linked;
            }
        }
        // Finally search the link map for an element linked to this one.
        for (final Object key : this.getLinkMap().keySet()) {
            // Linear search in reverse: link map keys are copies and values the elements they were
            // made from.
            if (this.getLinkMap().get(key) == element
                    && key instanceof UConnectableElement
                    && key != element
                    && this.isUsableElement((UConnectableElement) key)) {
                return (UConnectableElement) key;
            }
        }
        return null;
    }

    /**
     * Tells whether the element is registered and, for an association end,
     * still attached to an association or an owner.
     * 
     * @param element
     *            the element
     * @return {@code true} when the element can be used
     */
    private boolean isUsableElement(final UConnectableElement element) {
        if (!this.getEntityStore().contains(element)) {
            return false;
        }
        // An association end that has lost both its association and its owner counts as unusable
        // even while still registered.
        if (element instanceof UAssociationEnd) {
            final UAssociationEnd end = (UAssociationEnd) element;
            return end.getAssociation() != null || end.getOwner() != null;
        }
        return true;
    }

    /**
     * Returns the copied part with a port assigned to a connector end.
     * 
     * @param end
     *            the original connector end
     * @return the copied part with a port, or {@code null}
     */
    private UProperty getEndProperty(final UConnectorEnd end) {
        final UProperty part = end.getPartWithPort();
        if (part == null) {
            return null;
        }
        return this.findCopyProperty(part);
    }

    /**
     * Re-targets the roles and parts with ports of the connector's ends to
     * their copies.
     * 
     * @param copy
     *            the connector copy
     */
    private void relinkEndRoles(final UConnector copy) {
        if (copy == null || !this.getEntityStore().contains(copy)) {
            return;
        }
        for (final Object es : copy.getConnections()) {
            if (!(es instanceof UConnectorEnd)) {
                continue;
            }
            final UConnectorEnd end = (UConnectorEnd) es;
            final UConnectableElement role = end.getRole();
            // A role-less end takes the copy of the role of the original end recorded in the link
            // map by cloneConnector.
            if (role == null) {
                // Use the copy of the role of the linked original end.
                final Object original = this.getLinkMap().get(end);
                if (original instanceof UConnectorEnd) {
                    final UConnectorEnd sourceEnd = (UConnectorEnd) original;
                    final UConnectableElement localRole = this
                            .findCopyElement(sourceEnd.getRole());
                    if (localRole != null) {
                        new SimpleConnectorEnd(this.getEntityStore(), end)
                                .setRole(localRole);
                    }
                }
            } else if (!this.isUsableElement(role)) {
                // A copy's unusable role is first mapped back to its original, so the lookup finds
                // the current copy of that original rather than the same stale role.
                final Object lookup = this.getOriginalMap().containsKey(role) ? this.getOriginalMap().get(role)
                        : role;
                final UConnectableElement local = this
                        .findCopyElement((UConnectableElement) lookup);
                if (local != null && local != role) {
                    new SimpleConnectorEnd(this.getEntityStore(), end)
                            .setRole(local);
                }
            }
            final UProperty part = end.getPartWithPort();
            if (part != null && !this.isUsableElement(part)) {
                final Object lookup = this.getOriginalMap().containsKey(part) ? this.getOriginalMap().get(part)
                        : part;
                final UProperty local = this
                        .findCopyProperty((UProperty) lookup);
                if (local != null && local != part) {
                    new SimpleConnectorEnd(this.getEntityStore(), end)
                            .setPartWithPort(local);
                }
            }
        }
    }

    /**
     * Finds the copy of a part with a port.
     * 
     * @param property
     *            the original part with a port
     * @return the cloned part with a port, or {@code null}
     */
    private UProperty findCopyProperty(final UProperty property) {
        // Same three lookups as findCopyElement, in the same order.
        Object linked = this.getCopyMap().get(property);
        if (linked instanceof UProperty
                && linked != property
                && this.isUsableElement((UProperty) linked)) {
            return (UProperty) linked;
        }
        if (this.getOriginalMap().containsKey(property)) {
            final Object original = this.getOriginalMap().get(property);
            linked = this.getCopyMap().get(original);
            if (linked instanceof UProperty
                    && linked != property
                    && this.isUsableElement((UProperty) linked)) {
                return (UProperty) linked;
            }
        }
        for (final Object key : this.getLinkMap().keySet()) {
            if (this.getLinkMap().get(key) == property
                    && key instanceof UProperty
                    && key != property
                    && this.isUsableElement((UProperty) key)) {
                return (UProperty) key;
            }
        }
        return null;
    }

    /**
     * Removes the mapped association ends that have neither an association
     * nor an owner, and forgets their map entries.
     */
    private void removeOrphanAssociationEnds() {
        final List targets = new ArrayList();
        for (final Object source : new ArrayList(this.getLinkMap().keySet())) {
            if (!(source instanceof UAssociationEnd)) {
                continue;
            }
            final UAssociationEnd end = (UAssociationEnd) source;
            if (end.getAssociation() == null && end.getOwner() == null) {
                targets.add(end);
            }
        }
        for (final Object source : new ArrayList(this.getCopyMap().keySet())) {
            if (!(source instanceof UAssociationEnd)) {
                continue;
            }
            final UAssociationEnd end = (UAssociationEnd) source;
            // Entries that map an association end to itself are kept, so an end that was never
            // copied is not removed here.
            if (end.getAssociation() == null && end.getOwner() == null
                    && !targets.contains(end)
                    && this.getCopyMap().get(end) != end) {
                targets.add(end);
            }
        }
        for (final UAssociationEnd end : (List<UAssociationEnd>) targets) {
            if (this.getEntityStore().contains(end)) {
                final SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(end);
                if (simpleUml != null) {
                    simpleUml.remove();
                }
            }
            // Entries are dropped even for ends that are no longer in the store.
            this.getCopyMap().remove(end);
            this.getOriginalMap().remove(end);
            this.getLinkMap().remove(end);
        }
    }

    /**
     * Gives each connector copy the copy of its original's base association
     * and records the pair of bases.
     */
    private void relinkBases() {
        for (final Object o : new ArrayList(this.getCopyMap().keySet())) {
            if (!(o instanceof UConnector)) {
                continue;
            }
            final UConnector original = (UConnector) o;
            // Keys that appear in the original map are copies mapped back by linkConnectorPair,
            // not originals.
            if (this.getOriginalMap().containsKey(original)) {
                continue; // skip copies
            }
            final Object copied = this.getCopyMap().get(original);
            if (!(copied instanceof UConnector)) {
                continue;
            }
            final UConnector copy = (UConnector) copied;
            if (copy == original || !this.getEntityStore().contains(copy)) {
                continue;
            }
            final UAssociation base = original.getBase();
            if (base == null) {
                continue;
            }
            final UAssociation baseCopy = this.cloneAssociation(base);
            final UAssociation current = copy.getBase();
            // A base that differs from the cloned one is replaced. A base that has left the store
            // is cleared when there is no clone to put in its place.
            if (baseCopy != null && baseCopy != current) {
                new SimpleConnector(this.getEntityStore(), copy).setBase(baseCopy);
            } else if (current != null
                    && !this.getEntityStore().contains(current)) {
                new SimpleConnector(this.getEntityStore(), copy).setBase(null);
            }
            // Records the base pair so that later calls to cloneAssociation return this
            // association.
            final UAssociation newCurrent = copy.getBase();
            if (newCurrent != null && this.getEntityStore().contains(newCurrent)) {
                this.getCopyMap().put(base, newCurrent);
                this.getOriginalMap().put(newCurrent, base);
            }
        }
    }

    /**
     * Returns the copy of the association, creating a binary one between the
     * copies of its end types when no registered copy exists.
     * 
     * @param association
     *            the original association
     * @return the clone, or {@code null} when no clone can be made
     */
    UAssociation cloneAssociation(final UAssociation association) {
        if (association == null) {
            return null;
        }
        // A registered copy is reused only while it is still in the store.
        final Object existing = this.getCopyMap().get(association);
        if (existing instanceof UAssociation
                && existing != association
                && this.getEntityStore().contains((UAssociation) existing)) {
            return (UAssociation) existing;
        }
        // Drop a registration whose copy is not usable.
        if (this.getCopyMap().containsKey(association)) {
            final Object dead = this.getCopyMap().remove(association);
            if (dead instanceof UAssociation) {
                this.getOriginalMap().remove(dead);
            }
        }
        // Association classes and associations that are not binary are not cloned.
        if (association instanceof UAssociationClass) {
            return null;
        }
        final List ends = association.getConnections();
        if (ends.size() != 2) {
            return null;
        }
        final UClassifier[] classes = new UClassifier[2];
        for (int i = 0; i < 2; i++) {
            final UClassifier type = ((UAssociationEnd) ends.get(i)).getType();
            if (type == null) {
                return null;
            }
            // An end type without a copy is kept. For example, ends typed A (copied to A') and B
            // (not copied) give a new association A'–B.
            final UClassifier copied = (UClassifier) this.getCopyMap().get(type);
            classes[i] = copied != null ? copied : type;
        }
        final UPackage targetPackage = this.findTargetPackage(association);
        if (targetPackage == null) {
            return null;
        }
        final SimpleAssociation creator = new SimpleAssociation(this
                .getEntityStore());
        final UAssociation copy = creator.createAssociation(targetPackage,
                classes);
        copy.setNameString(association.getNameString());
        ElementCopier.copyElementDetails(copy, association);
        // Registered before the ends are copied, so copyAssociationEnd can already resolve the
        // association copy.
        this.getCopyMap().put(association, copy);
        this.getOriginalMap().put(copy, association);
        this.context.copyAssociationEnd((UAssociationEnd) ends.get(0), copy
                .getConnection(0));
        this.context.copyAssociationEnd((UAssociationEnd) ends.get(1), copy
                .getConnection(1));
        return copy;
    }

    /**
     * Copies the base associations of the connectors owned by the copied
     * classifiers.
     */
    private void registerConnectorBases() {
        final Set bases = new HashSet();
        for (final Object source : new ArrayList(this.getCopyMap().keySet())) {
            if (!(source instanceof UClassifier)) {
                continue;
            }
            final UClassifier classifier = (UClassifier) source;
            for (final Object es : classifier.getOwnedConnectors()) {
                if (!(es instanceof UConnector)) {
                    continue;
                }
                final UConnector connector = (UConnector) es;
                // Each base is cloned once even when several connectors share it.
                if (connector.getBase() != null && bases.add(connector.getBase())) {
                    this.cloneAssociation(connector.getBase());
                }
            }
        }
    }

    /**
     * Finds the package for a cloned association: the usable package of the
     * association, of its namespace or of an end type, or else the package of
     * the copy of an end type.
     * 
     * @param original
     *            the original association
     * @return the target package, or {@code null}
     */
    private UPackage findTargetPackage(final UAssociation original) {
        UPackage result = this.findUsablePackage(SimpleModelElement
                .getParentPackage(original));
        if (result != null) {
            return result;
        }
        if (original.getNamespace() instanceof UPackage) {
            result = this.findUsablePackage((UPackage) original.getNamespace());
            if (result != null) {
                return result;
            }
        }
        for (final Object es : original.getConnections()) {
            if (!(es instanceof UAssociationEnd)) {
                continue;
            }
            final UClassifier classifier = ((UAssociationEnd) es).getType();
            if (classifier == null) {
                continue;
            }
            result = this.findUsablePackage(SimpleModelElement
                    .getParentPackage(classifier));
            if (result != null) {
                return result;
            }
            // An end type's own package is tried before the package of its copy.
            final Object copied = this.getCopyMap().get(classifier);
            if (copied instanceof UClassifier) {
                final UPackage parent = SimpleModelElement
                        .getParentPackage((UClassifier) copied);
                if (parent != null && this.getEntityStore().contains(parent)) {
                    return parent;
                }
            }
        }
        return null;
    }

    /**
     * Returns the registered copy of the package, or the package itself when
     * it is registered.
     * 
     * @param pkg
     *            the original package
     * @return a usable package, or {@code null}
     */
    private UPackage findUsablePackage(final UPackage pkg) {
        if (pkg == null) {
            return null;
        }
        // The package's copy is preferred. The package itself is used only when it has no
        // registered copy.
        final Object copied = this.getCopyMap().get(pkg);
        if (copied instanceof UPackage && this.getEntityStore().contains((UPackage) copied)) {
            return (UPackage) copied;
        }
        if (this.getEntityStore().contains(pkg)) {
            return pkg;
        }
        return null;
    }

    /**
     * Both directions go into the copy map, so a connector pair shows up there as original to copy
     * and as copy to original. This is why relinkBases skips keys found in the original map. It is
     * also why a value search such as hasMappedSource matches the original of a pair as well as
     * its copy.
     */
    private void linkConnectorPair(final UConnector original, final UConnector copy) {
        this.getCopyMap().put(original, copy);
        this.getCopyMap().put(copy, original);
        this.getOriginalMap().put(copy, original);
        this.getLinkMap().put(copy, original);
    }

}
