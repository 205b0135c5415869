/*
 * Creates an association between the types at the two ends of the selected connector, then selects
 * it and opens its property view. execute checks canCreateAssociation, then runs
 * createAssociation2 and ensureWellFormed between begin and commit on the current project's store.
 * On any failure it aborts the transaction and clears the association field, so
 * openAssociationPropertyView returns without doing anything. createAssociation2 finds the
 * connector in the current selection of the presentation factory and reads the role types of its
 * first two ends. It then sets navigability and aggregation on each end of the association.
 * getPresentationFactory and canCreateAssociation are protected hooks that a subclass can
 * override.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

import unnamed.PeerHost;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.PresentationPeer;

/**
 * 結合子の両端の型を結ぶ関連を作成するコマンド。
 *
 */
public class CreateNewTypeForConnectorCommand
        extends BaseCommand {

    /** 作成された関連。 */
    protected UAssociation association;

    /**
     * A values go to association connection 0 and B values to connection 1. Nothing shown here
     * changes these values after they are set.
     */
    private String navigableNameA = "unspecified navigable";
    private String navigableNameB = "unspecified navigable";
    private UAggregationKind aggregationA = UAggregationKind.NONE;
    private UAggregationKind aggregationB = UAggregationKind.NONE;

    /**
     * 添付された結合子から関連を作成する。
     *
     */
    @Override
    public void execute() {
        // This is read outside the try, so a null current project makes execute throw rather than
        // report through ErrorReporter.
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;

        try {
            // Returning here also skips the property view, because the return leaves execute
            // entirely.
            if (!canCreateAssociation()) {
                return;
            }
            try {
                try {
                    store.beginTransaction();
                    association = createAssociation2(store);
                    if (association != null) {
                        // Well-formedness is checked inside the transaction, so a
                        // UMLSemanticsException it throws is rolled back together with the new
                        // association.
                        association.ensureWellFormed();
                    }
                    store.commitTransaction();
                } catch (BadTransactionException ex) {
                    ErrorReporter.showException(ex);
                    // After the abort the association field is reset to null, so the property view
                    // step at the end does nothing.
                    store.abortTransaction();
                    association = null;
                } catch (UMLSemanticsException ex) {
                    // Semantic errors are shown as a plain message under the uml category, not as
                    // a stack trace.
                    ErrorReporter.showError("uml",
                            ex.getMessage());
                    store.abortTransaction();
                    association = null;
                } catch (Exception ex) {
                    store.abortTransaction();
                    association = null;
                    // Any other exception is rethrown after rollback, and the outer catch reports
                    // it.
                    throw ex;
                }
            } finally {
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
        // This runs on both success and failure; a null association makes it return at once.
        openAssociationPropertyView();
    }

    /**
     * 直前に作成された関連を選択し、そのプロパティビューを開く。
     *
     */
    protected void openAssociationPropertyView() {
        if (association == null) {
            return;
        }
        PeerHost factory = (PeerHost) getPresentationFactory();
        // The selection is cleared before the association is added, so the association is the only
        // selected element.
        factory.clearSelection();
        factory.addSelection(association);
        OpenNewAssociationPropertyViewCommand c_
                = new OpenNewAssociationPropertyViewCommand();
        c_.setAssociation(association);
        executeCommand(c_);
    }

    /**
     * 必要なPresentationFactoryを返す。既定ではアクティブな図のものを返す。
     *
     * @return PresentationFactory
     */
    protected PresentationPeer getPresentationFactory() {
        // The default creates a new PeerHost around the current diagram view on every call. As a
        // result, getConnector and openAssociationPropertyView each work with their own wrapper.
        return new PeerHost(AppContext.applicationContext.getCurrentDiagramView());
    }

    /**
     * 関連づけ可能な場合はtrueを返す。既定ではtrueを返す。
     *
     * @return boolean
     */
    protected boolean canCreateAssociation() {
        return true;
    }

    private UConnector getConnector() {
        // This cast expects the selected model to be a UConnector; any other selection throws
        // ClassCastException, which execute catches and shows.
        return (UConnector) ((PeerHost) getPresentationFactory())
                .getSelectedModel();
    }

    /**
     * Only connections 0 and 1 are read, and each role must be a UProperty. With fewer than two
     * connections, get throws, and execute rolls back.
     */
    private UClassifier[] getConnectorClassifiers(UConnector connector) {
        UClassifier[] classifiers = new UClassifier[2];
        List connections = connector.getConnections();

        // 結合子端
        UConnectorEnd connectionA
                = (UConnectorEnd) connections.get(0);
        UConnectorEnd connectionB
                = (UConnectorEnd) connections.get(1);

        // 分類子を取り出す
        UProperty roleA
                = (UProperty) connectionA
                .getRole();
        UProperty roleB
                = (UProperty) connectionB
                .getRole();
        UClassifier classifierA = roleA.getType();
        UClassifier classifierB = roleB.getType();

        // The array order fixes which classifier becomes end 0 (the A settings) and which becomes
        // end 1 (the B settings).
        classifiers[0] = classifierA;
        classifiers[1] = classifierB;
        return classifiers;

    }

    protected UAssociation createAssociation2(EntityStore store) {
        UClassifier[] classifiers = getConnectorClassifiers(getConnector());
        UAssociation association
                = new SimpleAssociation(store).createAssociation(
                        classifiers);

        // navigableの作成
        // local1
        SimpleAssociationEnd assoEndLocal1
                = new SimpleAssociationEnd(store,
                        association.getConnection(0));
        // Connection 0 of the association receives the A navigability and aggregation.
        assoEndLocal1.setNavigableType(navigableNameA);
        assoEndLocal1.setAggregation(aggregationA);
        // local2
        SimpleAssociationEnd assoEndLocal2
                = new SimpleAssociationEnd(store,
                        association.getConnection(1));
        // Connection 1 of the association receives the B navigability and aggregation.
        assoEndLocal2.setNavigableType(navigableNameB);
        assoEndLocal2.setAggregation(aggregationB);

        return association;
    }
}
