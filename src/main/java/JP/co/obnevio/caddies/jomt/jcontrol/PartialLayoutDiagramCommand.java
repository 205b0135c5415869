/*
 * Narrows the diagram auto-layout to the current selection, falling back to the superclass target
 * list when nothing is selected. checkLayoutPreconditions adds a rule that rejects partial layout
 * on an activity diagram that has partitions. newTargetList keeps the layoutable selected
 * presentations, then adds the related ports and partner interfaces.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 部分的自動レイアウトダイアグラムを処理するクラス。
 */
public class PartialLayoutDiagramCommand extends AutoLayoutDiagramCommand {

    /**
     * The superclass checks run first; the partition rule applies only when there are target
     * presentations, and an empty or null target list passes.
     */
    @Override
    protected boolean checkLayoutPreconditions() {
        if(!super.checkLayoutPreconditions()) {
            return false;
        }
        if(CollectionUtils.isEmpty(targetPresentations)) {
            return true;
        }

        UDiagram current = diagram;
        if(current instanceof UActivityDiagram
           && PartitionUtil.hasPartition((UActivityDiagram)current)) {
            showMessage("cannot_partial_auto_layout_with_partition.message");
            return false;
        }
        return true;
    }

    /**
     * レイアウト対象のプレゼンテーションを返す。
     * 選択されたプレゼンテーションがない場合はスーパークラスの結果を返す。
     *
     * @return 処理対象とするプレゼンテーションのリスト
     */
    @Override
    protected List newTargetList() {
        List selectedPresentations = Arrays.asList(view.getSelectedPresentations());

        if (CollectionUtils.isEmpty(selectedPresentations)) {
            return super.newTargetList();

        } else {
            List targetList = new ArrayList(selectedPresentations);

            // Non-layoutable entries are removed before ports and partners are added, so those
            // added entries are not passed through isLayoutable.
            List ignoreList = (List)targetList.stream()
                .filter(e -> !isLayoutable(e))
                .collect(Collectors.toList());

            targetList.removeAll(ignoreList);
            targetList.addAll(collectPortTargets(targetList));
            // Partners are collected from the list after the port additions, so interfaces brought
            // in as port targets are included.
            targetList.addAll(collectPartnerTargets(targetList));

            return targetList;
        }
    }

    /**
     * For each presentation, adds its port-type clients; for a selected port whose first server is
     * not in the list, adds that server and all of its clients. The HashSet removes duplicates, so
     * the returned order is unspecified.
     */
    private List collectPortTargets(List targetList) {
        if(CollectionUtils.isEmpty(targetList)) {
            return new ArrayList();
        }

        Set targets = new HashSet();

        for(Object selected : targetList) {
            if(!(selected instanceof IUPresentation)) {
                continue;
            }
            IUPresentation presen = (IUPresentation)selected;

            List clients =
                presen.getClients()
                    .stream()
                    .filter(e -> PresentationUtil.isPortTypePresentation(e))
                    .map(e -> (IUPresentation)e)
                    .collect(Collectors.toList());
            targets.addAll(clients);

            if(PresentationUtil.isPortTypePresentation(presen)) {
                if(!targetList.contains(presen.getServer(0))) {
                    IUPresentation parent = presen.getServer(0);
                    targets.add(parent);
                    targets.addAll(parent.getClients());
                }
            }
        }

        return new ArrayList(targets);
    }

    /**
     * An interface already listed as a partner of an earlier one is skipped, so only the partners of
     * the first of each partner group are returned, leaving out those already in the list.
     */
    private List collectPartnerTargets(List targetList) {
        List partners = new ArrayList();
        List result = new ArrayList();

        // Each element is cast to IUPresentation, and an interface to IClassifierPresentation.
        for (Object obj : targetList) {
            if (StereotypeUtil.isInterface(((IUPresentation) obj).getModel())
                && !((IClassifierPresentation) obj).getPartner().isEmpty()
                && !partners.contains(obj)) {

                for (Object partner : ((IClassifierPresentation) obj).getPartner()) {
                    if (!targetList.contains(partner) && !result.contains(partner)) {
                        result.add(partner);
                    }
                }
                partners.addAll(((IClassifierPresentation) obj).getPartner());
            }
        }

        return result;
    }
}
