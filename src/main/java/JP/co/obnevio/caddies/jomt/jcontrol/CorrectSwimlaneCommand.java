/*
 * For each diagram whose type is "Activity Diagram", partitions that have no presentation are
 * removed first. The swimlane presentations that remain are gathered only if their partition has a
 * super partition. They are then grouped by level along each of the two axes through
 * PartitionUtil, and neighbours in each level's list are linked as next and previous lanes.
 * Removal comes before gathering, so removed partitions' presentations are not part of the
 * linking.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * アクティビティ図のパーティションのリンクを補正するコマンド.
 */
public class CorrectSwimlaneCommand extends CorrectModelCommand {

    @Override
    protected void correct() throws IllegalModelTypeException {
        // Nothing is corrected when there is no project.
        if (project == null) {
            return;
        }
        JomtEntityStore doc = project.doc;
        SimpleUmlUtil.setEntityStore(doc);
        // ドキュメント上の図を走査
        for (Iterator it = doc.getEntities().iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof UDiagram) {
                correctSwimlaneDiagram((UDiagram) obj);
            }
        }
    }

    /**
     * プレゼンテーションを持たないパーティションを集める
     * @param diagram アクティビティ図
     */
    private List collectEmptyPartitions(UActivityDiagram diagram) {
    	List emptyPartitions = new ArrayList();
        List allSwimlanes = PartitionUtil.getAllSwimlanes(diagram);
        for (int i = 0; i < allSwimlanes.size(); i++) {
            UPartition partition = (UPartition) allSwimlanes.get(i);
            // パーティションにPresentationが一つも存在しない場合削除対象とする
            if (partition.getPresentations().size() == 0) {
            	emptyPartitions.add(partition);
            }
        }
    	return emptyPartitions;
    }
    private void removeEmptyPartitions(UActivityDiagram diagram) {
    	List pars = collectEmptyPartitions(diagram);
        for (int i = 0; i < pars.size(); i++) {
            UPartition partition = (UPartition) pars.get(i);
            // Removal goes through SimplePartition on the project's store.
            new SimplePartition(project.doc, partition).remove();
        }
    }
    private void correctSwimlaneDiagram(UDiagram diagram) {
        if (diagram.getDiagramType().equals("Activity Diagram")) {
            // アクティビティ図の取得・補正
        	removeEmptyPartitions((UActivityDiagramImp)diagram);
            List pss = diagram.getPresentations();
            List sps = new ArrayList();
            for (Iterator it = pss.iterator(); it.hasNext();) {
                Object obj = it.next();
                // スイムレーンのみを集める
                if (obj instanceof ISwimlanePresentation) {
                    ISwimlanePresentation ispsp = (ISwimlanePresentation) obj;
                    
                    // 親パーティションを持っていなかったら処理をスキップ
                    if (((UPartition)ispsp.getModel()).getSuperPartition() == null) {
                        continue;
                    }

                    sps.add(ispsp);
                }
            }
            ISwimlanePresentation ispss[] = (ISwimlanePresentation[]) sps
                    .toArray(new ISwimlanePresentation[sps.size()]);
            // 一方の軸のスイムレーンのつなぎ
            Map map = PartitionUtil.getLevelPartitionPsMap(ispss, true);
            linkSwimlanes(map);
            // もう一方の軸のスイムレーンのつなぎ
            Map map1 = PartitionUtil.getLevelPartitionPsMap(ispss, false);
            linkSwimlanes(map1);
        }
    }

    /**
     *
     * @param map レベルごとのスイムレーンのマップ
     * <br> 隣り合うスイムレーン同士を前後にリンクする
     */
    private void linkSwimlanes(Map map) {
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            Integer integer = (Integer) it.next();
            List list = (List) map.get(integer);
            // A list of n lanes gets n-1 link pairs. For example, [A,B,C] gives A.next=B,
            // B.prev=A, B.next=C and C.prev=B. Lists with zero or one lane get none, and the outer
            // ends are left as they were.
            for (int i = 0; i < list.size() - 1; i++) {
                ISwimlanePresentation ispsp1 = (ISwimlanePresentation) list
                        .get(i);
                ISwimlanePresentation ispsp2 = (ISwimlanePresentation) list
                        .get(i + 1);
                ispsp1.setNextLane(ispsp2);
                ispsp2.setPreviousLane(ispsp1);
            }
        }
    }

}
