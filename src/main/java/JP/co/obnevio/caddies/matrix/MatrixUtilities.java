/*
 * Builds matrix diagram header and value cells into an EntityStore, and works out the values of
 * cells that follow from model relations. getHeaders collects row or column headers from the
 * diagram in order, and getAutoCellValue uses positions in those lists. That value comes either
 * from countRelations, using the relation kind in the diagram style, or for total headers (which
 * have no model) from a count of non-empty cells. getElements supplies the sorted model elements
 * that the headers are made from.
 */
package JP.co.obnevio.caddies.matrix;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.HeaderCellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IHeaderCellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ValueCellPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * マトリクス図の見出し・セルを作り、セルの値をモデルの関係から求めるユーティリティ。<br>
 * 行の見出しの要素から列の見出しの要素への関係 (図のスタイル {@link #RELATION_KIND_KEY} の種類) が
 * あるセルは自動セルで、値はその関係の数になる。合計の見出し (モデル要素を持たない見出し) の
 * セルも自動セルで、値はその行 (列) の空でないセルの数になる。
 */
public class MatrixUtilities {

    /** 図のスタイルで、セルの値を決める関係の種類のキー */
    public static final String RELATION_KIND_KEY = "matrix.relation_kind";

    /** 図のスタイルで、行の要素の種類のキー */
    public static final String ROW_KIND_KEY = "matrix.row_kind";

    /** 図のスタイルで、列の要素の種類のキー */
    public static final String COLUMN_KIND_KEY = "matrix.column_kind";

    /** 依存 (行の要素がクライアント、列の要素がサプライヤ) */
    public static final String DEPENDENCY = "Dependency";

    /** 汎化 (行の要素が子、列の要素が親) */
    public static final String GENERALIZATION = "Generalization";

    /** 関連 (行と列の要素を結ぶ関連。向きは問わない) */
    public static final String ASSOCIATION = "Association";

    /** 関係の種類 */
    public static final String[] RELATION_KINDS = {DEPENDENCY, GENERALIZATION, ASSOCIATION};

    /** 要素の種類 */
    public static final String[] ELEMENT_KINDS = {"Class", "UseCase", "Component", "Package"};

    /**
     * Only static methods are provided, so instances are never created.
     */
    private MatrixUtilities() {
    }

    /**
     * 要素ごとの見出しを作ってストアに加える。total なら最後に合計の見出しを加える。
     *
     * @param es ストア
     * @param parent 見出しの親の見出し。無ければ null
     * @param elements 見出しにするモデル要素
     * @param total 合計の見出しを加えるなら true
     * @return 作った見出し (要素の順、合計は最後)
     */
    public static List setTotalPresentation(EntityStore es, IHeaderCellPresentation parent,
            List elements, boolean total) {
        // Headers follow the order of the input elements; with elements [A, B] and total true, the
        // result is A, B, then a total header with no model, which getAutoCellValue later treats
        // as a total.
        List headers = new ArrayList();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            UModelElement element = (UModelElement) it.next();
            HeaderCellPresentation header = createHeader(es, parent);
            header.setModel(element);
            header.setLabel(element.getNameString());
            headers.add(header);
        }
        if (total) {
            HeaderCellPresentation header = createHeader(es, parent);
            String label = SystemSettings.getInstance().getString("uml.crud_diagram.total.label");
            // Falls back to "Total" when the setting has no value.
            header.setLabel(label != null ? label : "Total");
            headers.add(header);
        }
        return headers;
    }

    /**
     * The header is added to the store before any parent is set; with a null parent it is left
     * without one.
     */
    private static HeaderCellPresentation createHeader(EntityStore es, IHeaderCellPresentation parent) {
        HeaderCellPresentation header = new HeaderCellPresentation();
        es.add(header);
        if (parent != null) {
            header.setParent(parent);
        }
        return header;
    }

    /**
     * 行と列の見出しのすべての組に値のセルを作ってストアに加える。
     *
     * @return セル。行 i, 列 j のセルが i * 列数 + j 番目
     */
    public static IUPresentation[] createValueCellPresentationsInDemo(EntityStore es,
            IUPresentation[] rows, IUPresentation[] columns) {
        // Creates rows.length * columns.length fresh cells, for example 12 for 3 rows and 4
        // columns, and none if either array is empty. Cells get no label or model here.
        IUPresentation[] cells = new IUPresentation[rows.length * columns.length];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new ValueCellPresentation();
            es.add(cells[i]);
        }
        return cells;
    }

    /**
     * 行 row, 列 col のセルが自動セル (値をモデルから求めるので編集できないセル) か。
     */
    public static boolean isAutoCell(UMatrixDiagram diagram, int row, int col) {
        // Computes the full value just to test it for null, so a total cell scans every cell it
        // counts.
        return getAutoCellValue(diagram, row, col) != null;
    }

    /**
     * 自動セルの値。合計のセルなら空でないセルの数、関係のあるセルなら関係の数。
     *
     * @return 値。自動セルでなければ null
     */
    public static String getAutoCellValue(UMatrixDiagram diagram, int row, int col) {
        // Headers are collected again from the diagram on each call, so row and col are positions
        // in the current presentation order.
        List rows = getHeaders(diagram, false);
        List columns = getHeaders(diagram, true);
        // An index out of range is treated as an ordinary, non-auto cell.
        if (row < 0 || col < 0 || row >= rows.size() || col >= columns.size()) {
            return null;
        }
        UModelElement rowElement = ((IUPresentation) rows.get(row)).getModel();
        UModelElement columnElement = ((IUPresentation) columns.get(col)).getModel();
        // With both models present this is a relation cell: a count of zero gives null, so a cell
        // with no relation stays editable.
        if (rowElement != null && columnElement != null) {
            int count = countRelations(rowElement, columnElement, getRelationKind(diagram));
            return count > 0 ? String.valueOf(count) : null;
        }
        // At least one header here is a total. A total always returns a number, even "0", so total
        // cells are always auto.
        int filled = 0;
        for (int i = 0; i < rows.size(); i++) {
            // Because && binds tighter than ||, this skips other rows when the row is a real
            // element, and always skips total rows. For example, with rows A, B, Total and columns
            // X, Y, Total, if A-X holds 2 relations and B-Y has the label "ok", then (A, Total)
            // counts 1 and (Total, Total) counts 2.
            if (rowElement != null && i != row || ((IUPresentation) rows.get(i)).getModel() == null) {
                continue;
            }
            for (int j = 0; j < columns.size(); j++) {
                if (columnElement != null && j != col
                        || ((IUPresentation) columns.get(j)).getModel() == null) {
                    continue;
                }
                if (getCellValue(diagram, rows, columns, i, j).length() > 0) {
                    filled++;
                }
            }
        }
        return String.valueOf(filled);
    }

    /** 合計でないセルの値: 関係があればその数、無ければセルに書かれた値。 */
    private static String getCellValue(UMatrixDiagram diagram, List rows, List columns, int row, int col) {
        // Only reached with headers that have models, so countRelations gets non-null elements
        // here.
        int count = countRelations(((IUPresentation) rows.get(row)).getModel(),
                ((IUPresentation) columns.get(col)).getModel(), getRelationKind(diagram));
        // A relation count takes precedence over any label typed into the cell.
        if (count > 0) {
            return String.valueOf(count);
        }
        IUPresentation cell = diagram.getShowValueCell(row, col);
        if (cell instanceof ICellPresentation && ((ICellPresentation) cell).getLabel() != null) {
            // The label is trimmed, so a label of only spaces counts as empty and is not added to
            // totals.
            return ((ICellPresentation) cell).getLabel().trim();
        }
        return "";
    }

    /**
     * 図の関係の種類。設定が無ければ依存。
     */
    public static String getRelationKind(UMatrixDiagram diagram) {
        String kind = diagram.getStyleMapFromKey(RELATION_KIND_KEY);
        // Any kind other than the three constants makes countRelations return 0.
        return kind != null ? kind : DEPENDENCY;
    }

    /**
     * 図の行 (column が false) または列 (true) の見出し。図に置かれた順。
     */
    public static List getHeaders(UMatrixDiagram diagram, boolean column) {
        List headers = new ArrayList();
        for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
            Object p = it.next();
            // Keeps presentations whose column flag matches, in the order the diagram's
            // presentations iterate.
            if (p instanceof IHeaderCellPresentation
                    && ((IHeaderCellPresentation) p).isColumnHeader() == column) {
                headers.add(p);
            }
        }
        return headers;
    }

    /**
     * from から to への kind の関係の数。
     *
     * @param kind {@link #RELATION_KINDS} のどれか
     */
    public static int countRelations(UModelElement from, UModelElement to, String kind) {
        int count = 0;
        if (DEPENDENCY.equals(kind)) {
            for (Iterator it = from.getClientDependencys().iterator(); it.hasNext();) {
                // Each client dependency whose supplier collection contains to adds one; two such
                // dependencies from A to B give 2.
                if (((UDependency) it.next()).getSupplier().contains(to)) {
                    count++;
                }
            }
        } else if (GENERALIZATION.equals(kind) && from instanceof UGeneralizableElement) {
            for (Iterator it = ((UGeneralizableElement) from).getGeneralizations().iterator(); it.hasNext();) {
                // Supertypes are compared by identity. A from that is not a UGeneralizableElement
                // counts 0.
                if (((UGeneralization) it.next()).getSupertype() == to) {
                    count++;
                }
            }
        } else if (ASSOCIATION.equals(kind) && from instanceof UClassifier) {
            for (Iterator it = ((UClassifier) from).getAssociationEnds().iterator(); it.hasNext();) {
                UAssociationEnd end = (UAssociationEnd) it.next();
                // Ends that have no association are skipped.
                if (end.getAssociation() == null) {
                    continue;
                }
                for (Iterator ends = end.getAssociation().getConnections().iterator(); ends.hasNext();) {
                    UAssociationEnd other = (UAssociationEnd) ends.next();
                    if (other != end && other.getType() == to) {
                        count++;
                        // Each end of from adds at most one, even if its association has several
                        // other ends typed to.
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * ストアにある kind の種類のモデル要素を名前の順に返す。
     *
     * @param kind {@link #ELEMENT_KINDS} のどれか
     */
    public static List getElements(EntityStore store, String kind) {
        List elements = new ArrayList();
        for (Iterator it = store.entityIterator(); it.hasNext();) {
            Object entity = it.next();
            // Only elements with a namespace are kept, so elements without an owner never become
            // headers.
            if (entity instanceof UModelElement && ((UModelElement) entity).getNamespace() != null
                    && isKind(entity, kind)) {
                elements.add(entity);
            }
        }
        // Names go through String.valueOf, so a null name sorts as the text "null" rather than
        // failing.
        Collections.sort(elements, (a, b) -> String.valueOf(((UModelElement) a).getNameString())
                .compareTo(String.valueOf(((UModelElement) b).getNameString())));
        return elements;
    }

    private static boolean isKind(Object element, String kind) {
        // A null kind throws NullPointerException, because switching on a null String does that.
        // An unknown kind matches nothing.
        switch (kind) {
        case "Class":
            return element instanceof UClass;
        case "UseCase":
            return element instanceof UUseCase;
        case "Component":
            return element instanceof UComponent;
        case "Package":
            // Models are packages too, but they are excluded here.
            return element instanceof UPackage && !(element instanceof UModel);
        default:
            return false;
        }
    }
}
