/*
 * Finds which referred models across a chain of projects must be refreshed, then hands them to the
 * inherited update. collectItems first loads every reachable project file breadth first. For each
 * owner it records every reference as an entry, a canonical target path and an outdated flag, then
 * marks references repeatedly until nothing changes. execute passes the chosen entries to
 * setReferItems before the inherited update runs, or reports completion at once when none are
 * chosen.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.jomt.jview.ReferedModelEntry;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 参照の連鎖をたどり、連鎖の中のすべてのプロジェクトの参照モデルを参照先ファイルから更新するコマンド。
 * 起点は開いているプロジェクト、または setProjectPaths で与えたプロジェクトファイル。
 * 強制でなければ、記録したタイムスタンプと参照先の今のタイムスタンプが違う参照と、更新される
 * プロジェクトを参照する参照だけを更新する。開いていないプロジェクトは更新後に保存する。
 */
public class UpdateReferenceChainCommand extends UpdateReferedModelsCommand {

    /**
     * When set, every collected reference is chosen, whatever its timestamps.
     */
    private boolean force;

    /**
     * Kept here as well as in the parent because addReferences compares timestamps before the
     * parent's execute runs.
     */
    private boolean builtinTime;

    private String[] projectPaths;

    /**
     * @param force true ならタイムスタンプにかかわらずすべての参照を更新する
     */
    public void setForce(boolean force) {
        this.force = force;
    }

    /**
     * @param paths 起点のプロジェクトファイル。null なら開いているプロジェクト
     */
    public void setProjectPaths(String[] paths) {
        this.projectPaths = paths;
    }

    @Override
    public void setUseBuiltinTime(boolean b) {
        super.setUseBuiltinTime(b);
        builtinTime = b;
    }

    @Override
    public void execute() {
        setReferItems(collectItems());
        // With nothing to update, the parent's execute is skipped and the progress monitor goes
        // straight to 100 with the done message.
        if (referItems.isEmpty()) {
            updateNeeded = false;
            progressMonitor.setProgress(100);
            progressMonitor.addMessage(resourceBundle.getString("ui.progress.done.label"));
            return;
        }
        super.execute();
    }

    /**
     * 連鎖の中の参照を集め、更新するものだけを返す。
     */
    private List collectItems() {
        // owner key ("" = the open project) -> references of that project, as [entry, target key]
        Map refs = new LinkedHashMap();
        List pending = new ArrayList();
        // Canonical path of the open project, so that a reference back to it is not loaded again
        // from disk.
        String self = null;
        if (projectPaths == null) {
            Project project = AppContext.projectManager.getCurrentProject();
            if (project != null && project.doc != null) {
                self = canonical(project.doc.getFilePath());
                // The open project is keyed by the empty string, and its own file path is the base
                // for resolving relative reference paths.
                addReferences(refs, pending, "", project.doc.getFilePath(), ModelUtil.getModel(project.doc));
            }
        } else {
            for (int i = 0; i < projectPaths.length; i++) {
                pending.add(canonical(projectPaths[i]));
            }
        }
        while (!pending.isEmpty()) {
            String key = (String) pending.remove(0);
            // A file reached twice, through different references or relative paths, is read only
            // once because keys are canonical.
            if (refs.containsKey(key) || key.equals(self)) {
                continue;
            }
            try {
                Project project = ProjectLoader.load(new File(key), true);
                addReferences(refs, pending, key, key, ModelUtil.getModel(project.doc));
            } catch (Exception e) {
                // A file that cannot be read refers to nothing here; its own referrers report it.
                refs.put(key, new ArrayList());
            }
        }
        // A project is updated when one of its references is out of date, or refers to a project
        // that is updated, so changes travel up the chain.
        Set dirty = new HashSet();
        List result = new ArrayList();
        // Each pass can only add entries, so the loop stops after a pass that adds none. Example:
        // A refers to B, and B's reference to C is outdated; B's reference is taken and B becomes
        // dirty, then A's reference to B is taken in the same pass or the next.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Iterator it = refs.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                for (Iterator ri = ((List) e.getValue()).iterator(); ri.hasNext();) {
                    Object[] ref = (Object[]) ri.next();
                    // ref holds the entry, the canonical target key and the outdated flag, as
                    // built in addReferences.
                    if (result.contains(ref[0]) || !(force || ref[2] == Boolean.TRUE || dirty.contains(ref[1]))) {
                        continue;
                    }
                    result.add(ref[0]);
                    // The owner key is marked dirty, so references whose target equals that key
                    // are taken too.
                    dirty.add(e.getKey());
                    changed = true;
                }
            }
        }
        return result;
    }

    /**
     * プロジェクトの参照を記録し、参照先を調べる対象に加える。
     */
    private void addReferences(Map refs, List pending, String key, String ownerPath, UModel model) {
        List list = new ArrayList();
        refs.put(key, list);
        int count = model == null ? 0 : ReferModelUtil.getReferFileNumber(model);
        for (int i = 0; i < count; i++) {
            UTaggedValue tv = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.path." + i);
            // Slots whose tagged value has no body are skipped, so list positions need not match
            // i.
            if (tv == null || tv.getValue() == null || tv.getValue().getBody() == null) {
                continue;
            }
            String refPath = tv.getValue().getBody();
            String target = canonical(ReferModelUtil.resolveRefPathToAbsolute(refPath, ownerPath));
            String merged = ReferModelUtil.getMergedTimeFromModel(model, i);
            // Outdated when the target's current timestamp, as a string, differs from the merged
            // time recorded in the model for slot i.
            boolean outdated = !String.valueOf(ReferModelUtil.getProjectTimeStampValue(target, builtinTime))
                    .equals(merged);
            // The entry's owner is null for the open project, and the owner's canonical path
            // otherwise.
            list.add(new Object[] { new ReferedModelEntry(refPath, key.isEmpty() ? null : key, i), target,
                    Boolean.valueOf(outdated) });
            if (new File(target).isFile()) {
                pending.add(target);
            }
        }
    }

    private static String canonical(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            // Falls back to the absolute path when canonicalisation fails, so a key is still
            // produced.
            return new File(path).getAbsolutePath();
        }
    }
}
