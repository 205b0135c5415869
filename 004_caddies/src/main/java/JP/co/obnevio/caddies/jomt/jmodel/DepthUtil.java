/*
 * Reorders diagram presentations by depth, where a smaller depth value puts an element in front.
 * setDepthAsForeground collects the diagram's presentations through getAllPresentations and
 * removes the targets from them. It then compares the smallest remaining depth from getMinDepth
 * with the largest target depth from getMaxDepth, and shifts the targets forward by the
 * difference. The other minimum helpers scan a list the same way but leave out notes or text
 * elements.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DepthUtil {
    
    /**
     * 指定したﾌﾟﾚｾﾞﾝﾃｰｼｮﾝを他のﾌﾟﾚｾﾞﾝﾃｰｼｮﾝより前面になるようdepthを設定する
     * @param diagram 対象のﾀﾞｲｱｸﾞﾗﾑ
     * @param targets 前面にしたいﾌﾟﾚｾﾞﾝﾃｰｼｮﾝ
     */
    public static void setDepthAsForeground(UDiagram diagram,IUPresentation[] targets){
        
        List excepts = Arrays.asList(targets);
        List l = getAllPresentations(diagram);
        // Targets are removed so that the minimum covers only the elements they must move in front
        // of.
        l.removeAll(excepts);
        int minBase = DepthUtil.getMinDepth(l);
        int maxDepth = DepthUtil.getMaxDepth(excepts);
        // Example: a remaining minimum of 5 and a target maximum of 8 give an offset of 4, so a
        // target at 8 moves to 4 and one at 6 moves to 2, both below 5.
        int offset = maxDepth - minBase + 1;
        
        // A zero or negative offset means every target is already in front, so no depth changes;
        // each target must be an IJomtPresentation or the cast below fails.
        if(offset > 0){
            for(int i=0;i<targets.length;i++){
                IJomtPresentation pre = (IJomtPresentation)targets[i];
                pre.setSimpleDepth(pre.getDepth() - offset);
                pre.notifyObservers();
            }
        }
    }
    
    /**
     * Entries that are not IJomtPresentation and depths equal to Integer.MIN_VALUE are ignored; if
     * nothing qualifies, the starting value is returned.
     */
    public static int getMinDepth(Collection cells){
        int depth = Integer.MAX_VALUE - 10;
        for(Iterator i = cells.iterator();i.hasNext();){
            Object content = i.next();
            if(!(content instanceof IJomtPresentation))continue;
            IJomtPresentation pre = (IJomtPresentation)content;
            if(pre.getDepth() == Integer.MIN_VALUE)continue;
            depth = Math.min(depth,pre.getDepth());
        }
        return depth;
    }
    
    /**
     * Returns Integer.MIN_VALUE when the list holds no IJomtPresentation.
     */
    public static int getMaxDepth(List cells){
        int depth = Integer.MIN_VALUE;
        for(int i=0;i<cells.size();i++){
            Object content = cells.get(i);
            if(!(content instanceof IJomtPresentation))continue;
            IJomtPresentation pre = (IJomtPresentation)content;
            depth = Math.max(depth,pre.getDepth());
        }
        return depth;
    }
    
    /**
     * Notes and note anchors are left out; returns Integer.MAX_VALUE if nothing qualifies.
     */
    public static int getMinDepthExceptNote(List cells){
        int depth = Integer.MAX_VALUE;
        for(int i=0;i<cells.size();i++){
            Object content = cells.get(i);
            if(!(content instanceof IJomtPresentation))continue;
            if(content instanceof INotePresentation 
                || content instanceof INoteAnchorPresentation)continue;
            IJomtPresentation pre = (IJomtPresentation)content;
            depth = Math.min(depth,pre.getDepth());
        }
        return depth;
    }
    
    public static int getMinDepthExceptText(List cells){
        int depth = Integer.MAX_VALUE;
        for(int i=0;i<cells.size();i++){
            Object content = cells.get(i);
            if(!(content instanceof IJomtPresentation))continue;
            if(content instanceof ITextPresentation)continue;
            IJomtPresentation pre = (IJomtPresentation)content;
            depth = Math.min(depth,pre.getDepth());
        }
        return depth;
    }
    
    /**
     * Top swimlanes that are not dimensions and all header cells are left out, so they never take
     * part in the depth comparison.
     */
    private static List getAllPresentations(UDiagram diagram){
        List list = new ArrayList();
        for(Iterator i=diagram.getPresentations().iterator();i.hasNext();){
            Object pre = i.next();
            if(pre instanceof ISwimlanePresentation){
                ISwimlanePresentation swimlane = (ISwimlanePresentation)pre;
                if((swimlane).isTop() && !swimlane.isDimension())
                    continue;
            } else if(pre instanceof IHeaderCellPresentation){
                continue;
            }
            list.add(pre);
        }
        return list;
    }
}
