/*
 * Opens the settings dialog for a requirement table and writes the changed style values back to
 * the table. The table comes from setTable or, failing that, from getTable, which subclasses
 * override to pick it from another place. A transaction opened before the dialog is shown is
 * committed only when the dialog returns 1; any other result aborts it. Each setting is compared
 * with the table's current style map and only differing keys are recorded and written. A change to
 * any of the five content keys also rebuilds the table rows. The table is then opened through
 * OpenRequirementTableEditorCommand before commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.RequirementTableSettingDialog;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.table.ModelElementTableUtilities;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.table.simpleTable.SimpleUModelElementTable;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.SwingFrameFacade;

/**
 * 要求テーブルの編集処理クラスです。
 * このクラスは要求テーブルダイアログを開く処理です。
 */
public class EditRequirementTableCommand extends BaseCommand {
    
    /*
     * 要求テーブル。
     */
    private UModelElementTable table;

    /**
     * 要求テーブルを設定します。
     * @param table 要求テーブル
     */
    public void setTable(
            final UModelElementTable table) {
        // A table set here takes precedence over getTable in execute.
        this.table = table;
    }
    
    /**
     * 要求テーブルダイアログを開きます。
     */
    @Override
    public void execute() {
        // With no project document there is nothing to edit, so the command stops before touching
        // the table.
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        if (store == null) {
            return;
        }
        if (table == null) {
            // The looked-up table is kept in the field, so later calls on the same command reuse
            // it without asking getTable again.
            table = getTable();
            if (table == null) {
                return;
            }
        }
        Frame frame = ((SwingFrameFacade) AppContext.applicationContext.getMainFrame().getComponent())
                .getFrame();
        try {
            // The transaction starts before the dialog opens, so every path after this point must
            // commit or abort it.
            store.beginTransaction();
            
            // The dialog works on a copy of the style map, so settings chosen in it reach the
            // table only through the writes below.
            RequirementTableSettingDialog dialog = new RequirementTableSettingDialog(frame, new HashMap(table.getStyleMap()));
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true);
            
            // Only a result of 1 applies the settings; any other result aborts the open
            // transaction.
            if (dialog.getResult() == 1) {
                Map map = dialog.getSettings();
                
                String order = (String) map.get("table.order");
                // Boolean.valueOf yields false for a missing or non-"true" value, so an absent key
                // reads as false.
                boolean isIncludeSubpackage = Boolean.valueOf(
                        (String) map.get("table.parent.visibility")).booleanValue();
                boolean isAllhierarchy = Boolean.valueOf(
                        (String) map.get("table.subpackage.requirements.visibility")).booleanValue();
                boolean isRange = Boolean.valueOf(
                        (String) map.get("table.all.hierarchy")).booleanValue();
                boolean isMultiHierarchy = Boolean.valueOf(
                        (String) map.get("table.hierarchy.range")).booleanValue();
                // Integer.valueOf throws on a missing or non-numeric level; the exception reaches
                // the generic catch, which aborts and reports it.
                int hierarchyLevel = Integer.valueOf(
                        (String) map.get("table.hierarchy.value")).intValue();
            			boolean isNumberingIdVisibility = Boolean.valueOf(
            					(String)map.get("table.id.visibility")).booleanValue();
                boolean isNameVisibility = Boolean.valueOf(
                        (String) map.get("table.name.visibility")).booleanValue();
                boolean isTextVisibility = Boolean.valueOf(
                        (String) map.get("table.text.visibility")).booleanValue();
                
                // The stored values are read back with the same keys and conversions, so each pair
                // below compares like with like.
                Map baseMap = table.getStyleMap();
                String baseOrder = (String) baseMap.get("table.order");
                boolean isBaseIncludeSubpackage = Boolean
                        .valueOf(
                        		(String)baseMap.get("table.parent.visibility"))
                        .booleanValue();
                boolean isBaseAllhierarchy = Boolean
                        .valueOf(
                        		(String)baseMap
                                        .get("table.subpackage.requirements.visibility"))
                        .booleanValue();
                boolean isBaseRange = Boolean
                        .valueOf(
                        		(String)baseMap
                                        .get("table.all.hierarchy"))
                        .booleanValue();
                boolean isBaseMultiHierarchy = Boolean.valueOf(
                		(String)baseMap.get("table.hierarchy.range"))
                        .booleanValue();
                int baseHiererchyLevel = Integer
                        .valueOf(
                        		(String)baseMap.get("table.hierarchy.value"))
                        .intValue();
                boolean isBaseNumberingIdVisibility = Boolean
                        .valueOf(
                        		(String)baseMap.get("table.id.visibility"))
                        .booleanValue();
                boolean isBaseNameVisibility = Boolean.valueOf(
                		(String)baseMap.get("table.name.visibility"))
                        .booleanValue();
                boolean isBaseTextVisibility = Boolean.valueOf(
                       (String) baseMap.get("table.text.visibility"))
                        .booleanValue();
                

                // 順序の変更ではテーブルの行を再作成しない
                if (!order.equals(baseOrder)) {
                    // Each key changes through the same two steps: the table is recorded in the
                    // store before the style value is set, and only when the new value differs.
                    EntityStore.recordChange(table);
                    StyleSupport.setValueWithSetChanged(
                            table, "table.order", order);
                }
                
                // 構成要素の変更を行う
                boolean isChange = false;
                if (isIncludeSubpackage != isBaseIncludeSubpackage) {
                    isChange = true;
                    
                    EntityStore.recordChange(table);
                    StyleSupport.setValueWithSetChanged(
                            table, 
                            "table.parent.visibility",
                            String.valueOf(isIncludeSubpackage));
                }
                if (isAllhierarchy != isBaseAllhierarchy) {
                    isChange = true;
                    
                    EntityStore.recordChange(table);
                    StyleSupport.setValueWithSetChanged(
                            table, 
                            "table.subpackage.requirements.visibility",
                            String.valueOf(isAllhierarchy));
                }
                if (isRange != isBaseRange) {
                    isChange = true;
                    
                    EntityStore.recordChange(table);
                    StyleSupport.setValueWithSetChanged(
                            table, 
                            "table.all.hierarchy",
                            String.valueOf(isRange));
                }
                if (isMultiHierarchy != isBaseMultiHierarchy) {
                    isChange = true;
                    
                    EntityStore.recordChange(table);
                    StyleSupport.setValueWithSetChanged(
                            table, 
                            "table.hierarchy.range",
                            String.valueOf(isMultiHierarchy));
                }
                // For example, a level moving from 3 to 2 marks a change, stores "2" and, when the
                // table.all.hierarchy flag is false, rebuilds rows with createRowPresentations at
                // level 2.
                if (hierarchyLevel != baseHiererchyLevel) {
                    isChange = true;
                    
                    EntityStore.recordChange(table);
                    StyleSupport.setValueWithSetChanged(
                            table, 
                            "table.hierarchy.value",
                            String.valueOf(hierarchyLevel));
                }
                
                // 構成要素の表示・非表示を変更する
                if(isNumberingIdVisibility != isBaseNumberingIdVisibility) {
                	EntityStore.recordChange(table);
					StyleSupport.setValueWithSetChanged(table,
							"table.id.visibility", String
									.valueOf(isNumberingIdVisibility));
                }
                if (isNameVisibility != isBaseNameVisibility) {
                    EntityStore.recordChange(table);
                    StyleSupport.setValueWithSetChanged(
                            table,
                            "table.name.visibility",
                            String.valueOf(isNameVisibility));
                }
                if (isTextVisibility != isBaseTextVisibility) {
                    EntityStore.recordChange(table);
                    StyleSupport.setValueWithSetChanged(
                            table, 
                            "table.text.visibility",
                            String.valueOf(isTextVisibility));
                }
                
                if (isChange) {
                    // The existing row presentations are removed before new ones are created, so
                    // rows are replaced rather than appended.
                    SimpleUModelElementTable simpleTable = (SimpleUModelElementTable) SimpleUmlUtil.getSimpleUml(table);
                    simpleTable.removeAllPresentation();
                    List list = new ArrayList();
                    // isRange holds the table.all.hierarchy setting; when true, rows come from all
                    // children of the table's namespace with no level limit, and when false
                    // hierarchyLevel bounds them. The table.hierarchy.range value is only stored
                    // and compared, not passed here.
                    if (isRange) {
                    	list = ModelElementTableUtilities.createAllChildrenRowPresentations(
                    			store,
                    			table.getNamespace(),
                    			isIncludeSubpackage,
                    			isAllhierarchy);
                    } else {
                    	list = ModelElementTableUtilities.createRowPresentations(
                    			store, 
                    			table.getNamespace(),
                    			isIncludeSubpackage, 
                    			isAllhierarchy,
                    			hierarchyLevel);
                    }
                    new SimpleUModelElementTable(store, table).addTableRowPresentation(table,list);
                }
                // The editor is opened before commit, so it runs inside the same transaction as
                // the style changes.
                OpenRequirementTableEditorCommand command = new OpenRequirementTableEditorCommand();
                command.setTable(table);
                command.execute();
                store.commitTransaction();
            }
            else {
                store.abortTransaction();
            }
        }
        catch (BadTransactionException bte) {
            // A transaction failure is reported before the abort; for other exceptions the abort
            // runs first and the report follows.
            ErrorReporter.showException(bte);
            store.abortTransaction();
        }
        catch (Exception e) {
            store.abortTransaction();
            ErrorReporter.showException(e);
        }
        
    }
    
    /**
     * 処理対象の要素テーブルを返します。このメソッドは派生クラスで
     * オーバライドできます。
     * @return 処理対象の要素テーブル
     */
    protected UModelElementTable getTable() {
        // Returns the current view's diagram only when the view is a TableEditor.
        // Otherwise it returns null, and execute returns.
        EditableElement view = AppContext.applicationContext.getCurrentEditor();
        // The instanceof test already excludes null, so any view other than a TableEditor gives
        // null.
        if (view != null && view instanceof TableEditor) {
            TableEditor tpview = (TableEditor) view;
            return tpview.getTable();
        }
        return null;
    }
    
}
