/*
 * Removes referred models from the current project. areAllReferencesValid first requires each
 * relative path in referPaths to convert to an already registered absolute path. mergeOneReference
 * then handles one reference at a time: it collects the element ids of that referred model,
 * resolves them in the current project and keeps only deletable model elements. It deletes those
 * through a nested DeleteFromModelCommand that opens no transaction of its own.
 * updateReferedPathInfo then removes that reference's tags and renumbers the rest. postOperation
 * runs the base post-processing and then hands a pending row selection to the management dialog.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.jomt.jview.ReferedModelManagementDialog;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 絶対パスが設定されているモデルを参照モデルから削除する．
 */
public class DeleteReferedModelsCommand extends UpdateReferedModelsCommand {

    /** 削除の後にダイアログで選ぶ行 */
    private int[] selectionAfterDelete;

    /**
     * 削除の後に参照モデル管理ダイアログ (setDialog) で選ぶ行を設定する。
     */
    public void setSelectionAfterDelete(int[] indices) {
        // Stored as given and applied only in postOperation; when it is left null, the dialog's
        // selection is not touched.
        selectionAfterDelete = indices;
    }

    @Override
    public void postOperation() {
        super.postOperation();
        // The pending indices are passed only when the target view is the referred-model
        // management dialog; any other view ignores them.
        if (targetView instanceof ReferedModelManagementDialog && selectionAfterDelete != null) {
            ((ReferedModelManagementDialog) targetView).setPendingSelectionIndices(selectionAfterDelete);
        }
    }

    /**
     * {@inheritDoc}<br/>
     * 
     * 与えられた相対パスがすべて参照モデルのパスとして登録されているかを判定基準とする．
     */
    @Override
    protected boolean areAllReferencesValid() {
        // Every relative path must resolve to an absolute path that is already registered,
        // compared as an exact string. One miss fails the whole check. An empty
        // referPaths array passes.
        String[] paths = ReferModelUtil.getAllReferedAbsoluteFilePaths();
        for (int i = 0; i < referPaths.length; i++) {
            String referedAbsolutePath = ReferModelUtil.convertRelativeToAbsolute(referPaths[i]);
            //対象のファイルが見つからない場合は，失敗
            if (!Arrays.asList(paths).contains(referedAbsolutePath)) {
                if (!AppContext.isDevelopmentMode()) {
                }
                return false;
            }
        }
        return true;
    }

    @Override
    protected void mergeOneReference(JomtEntityStore store, String referedPath, int refIndex, int index)
            throws ClassNotFoundException, IOException, CancelException, NonCompatibleException {
        Resources bundle = SystemSettings.getMessageResource();
        progressMonitor.addMessage(bundle.getString("ui.progress.start_to_delete.label")
                + referedPath + "\"\n");

        // Ids of the referred model are resolved against the current project's entities and
        // filtered through isDeletable; an id with no matching model element contributes nothing.
        Collection targetElements = collectReferencedModelIds(referedPath);
        Set allTargetElements = getDeletableElements(targetElements);

        // When nothing remains deletable, no delete command runs, but the path tags are still
        // removed below, so the reference itself disappears either way.
        if (!allTargetElements.isEmpty()) {
            // The referred models are read-only in this project: they lose the mark to be removed.
            for (Iterator i = allTargetElements.iterator(); i.hasNext();) {
                ((UModelElement) i.next()).setReadOnly(false);
            }
            DeleteFromModelCommand delCmd = new DeleteFromModelCommand();
            delCmd.setTargetElements(allTargetElements);
            delCmd.setConfirmBeforeDelete(false);
            // Non-useTransaction: the delete command does not begin or commit a transaction of its
            // own and runs inside whatever the caller holds.
            delCmd.setUseTransaction(false);
            executeCommand(delCmd);
        }

        // updateReferedPathInfo looks up the tag number from referedPath, so it must run while
        // that path is still registered under its current number.
        updateReferedPathInfo(referedPath, "");
        progressMonitor.setProgress(progressMonitor.getProgress() + index);
    }

    /**
     * 参照モデルの情報を削除する.<br/>
     * 削除したものより後ろに残っているパス情報のタグ番号を詰め直し，
     * 参照モデルの数を1つ減らす(最後の1つならば数のタグも削除する)．
     * @param referedPath パス
     * @param absolutePath 絶対パス
     */
    protected void updateReferedPathInfo(String referedPath,
            String absolutePath) {
        UModel model = ModelUtil.getModel();
        SimpleModelElement sModel = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(model);
        // deleteIndex is the tag number of the reference being removed; its path, timestamp and
        // models tags are dropped before the renumbering loop, so that loop only meets surviving
        // references.
        int deleteIndex = ReferModelUtil.getReferedFilePathIndex(referedPath);

        //とりあえず消される予定のタグたちを消す
        sModel.removeTaggedValue("jude.ref_prj.path." + deleteIndex);
        sModel.removeTaggedValue("jude.ref_prj.timestamp." + deleteIndex);
        sModel.removeTaggedValue("jude.ref_prj.models." + deleteIndex);
        
        // The renumbering takes absCount as the count before this removal, as the final branch
        // also does. Example: with a count of 3 and deleteIndex 1, path tags 0 and 2 survive. Tag
        // 0 keeps its number, tag 2 and its timestamp and models tags become 1, and the count
        // becomes 2.
        int absCount = ReferModelUtil.getReferFileNumber();
        int validIndex = 0;
        //残っている参照はPATHタグの有無で判断し，タグ番号を詰め直す
        for (int i = 0; i < absCount; i++) {
              UTaggedValue extPath = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.path." + i);
              // A reference survives only if it still has a path tag; a timestamp or models tag
              // with no path tag at the same number is left under its old name.
              if (extPath!= null ) {
                  //タグ名の変更
                  extPath.setTag(new UName("jude.ref_prj.path." + validIndex));
                  
                  
                  UTaggedValue timestump = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.timestamp." + i);
                  if (timestump!= null ) {
                      //タグ名の変更
                      timestump.setTag(new UName("jude.ref_prj.timestamp." + validIndex));
                  }
                  UTaggedValue models = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.models." + i);
                  if (models!= null ) {
                      //タグ名の変更
                      models.setTag(new UName("jude.ref_prj.models." + validIndex));
                  }
                
                  // validIndex never exceeds i, so every rename targets a number that has already
                  // been vacated, and no two surviving tags share a name during the loop.
                  validIndex++;
              }
        }
        
        // With a prior count of 1 no reference is left, so the count tag itself is removed;
        // otherwise it is rewritten as the decimal text of absCount - 1.
        if ( absCount ==1) {
            //タグを削除
            sModel.removeTaggedValue("jude.ref_prj.num");
        } else {
            //タグの値を更新
            sModel.setTaggedValue("jude.ref_prj.num", String
                    .valueOf(absCount - 1));
        }
    }

    /**
     * 削除してはいけない要素は対象外とし，残ったものを渡す．
     * 
     * @param elements 参照モデル要素のID
     * @return 削除可能な参照モデル要素
     */
    private Set getDeletableElements(Collection elements) {

        // Ids are looked up in the current project's store through an id-to-entity map built from
        // all of its entities.
        EntityStore thisStore = AppContext.projectManager.getCurrentProject().doc;

        Map id2UElements = ModelUtil.createIdMap(thisStore
                .getEntities());

        Set allTargetElements = new HashSet();
        for (Iterator i = elements.iterator(); i.hasNext();) {
            // Ids missing from the map, or mapped to something that is not a UModelElement, are
            // skipped; the HashSet collapses duplicate ids onto one element.
            Object refTargetElement = id2UElements.get(i.next());
            if (refTargetElement instanceof UModelElement) {
                if (isDeletable((UModelElement) refTargetElement)) {
                    allTargetElements.add(refTargetElement);
                }
            }
        }

        return allTargetElements;
    }

    /**
     * 削除してはいけない要素がある場合は，ここに定義する．<br/>
     * true : 削除可能.<br/>
     * false: 削除不可能．
     * @param UMLElement 判定する要素
     * @return 削除可能ならばtrue
     */
    protected boolean isDeletable(UModelElement UMLElement) {
        // Only ER classifiers whose name is a built-in ER data type are protected; every other
        // element, non-classifiers included, is deletable. Being protected, this can be overridden
        // to protect more.
        if (UMLElement instanceof UClassifier) {
            if (ModelKindUtil.isERElement((UClassifier) UMLElement)) {
                if (ERUtilities.isBuiltInDataType(((UClassifier) UMLElement)
                        .getNameString())) {
                    return false;
                }
            }
        }
        return true;
    }

}
