/*
 * Works out which associations may serve as the type of a connector, based on the property types
 * at its two ends. getTypeItems reads the two roles and returns nothing when either is tagged with
 * an unknown type. When both ends share one classifier, it collects associations that join that
 * type to itself; otherwise it intersects the associations of the two types. Helpers walk each
 * classifier's association ends to build these lists.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Connectorユーティリティクラス。
 *
 *
 */
public class ConnectorUtil {

    /**
     * 指定されたコネクタの構条件を満たすAssociationを
     * 配列で戻す
     * @return List of Association
     */
    public static List getTypeItems(UConnector connector){
        List result = new ArrayList(0);

        List conections = connector.getConnections();
        // A non-empty connection list is assumed to hold at least two connector ends; a single end
        // would make get(1) fail.
        if(!conections.isEmpty()){
            UConnectableElement roleA = ((UConnectorEnd)conections.get(0)).getRole();
            UConnectableElement roleB = ((UConnectorEnd)conections.get(1)).getRole();

            if(isUndefinedClass(roleA) ||isUndefinedClass(roleB)) return result;

            UClassifier typeA = getRoleBaseType(roleA);
            UClassifier typeB = getRoleBaseType(roleB);

            // Identical non-null types take the self-association path, while differing types need
            // both to be non-null; a null type on either end leaves the result empty. Example:
            // ends typed Order and Customer, with Order in A1 and A2 and Customer in A2 and A3,
            // yield [A2].
            if( isSameBaseType(typeA,typeB)){
                result = getTypesOfRole(typeA);
            }else if( isValidRoleBaseType(typeA)&&isValidRoleBaseType(typeB)){
                result = getTypesOfRoles(typeA,typeB);
            }

        }
        return result;
    }

    /**
     * 指定されたクラスがundefined属性を持っているか
     * @param role
     */
    public static boolean isUndefinedClass(UConnectableElement role){

        boolean result = false;
        List tags = role.getTaggedValue();
        Iterator eachTag = tags.iterator();
        while(eachTag.hasNext()){
            UTaggedValue tag = (UTaggedValue)eachTag.next();
            String name = tag.getTag().getName();
            String value = tag.getValue().getBody();
            // Tag name and body must match exactly; the first matching tag ends the scan, and a
            // role with no tags is treated as defined.
            if("jude.is_type_unknown".equals(name)){
                if ("true".equals(value)){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 指定されたRoleのBaseTypeを戻す
     * @param role
     * @return UClassifier
     */
    private static UClassifier getRoleBaseType(UConnectableElement role){
        UClassifier result = null;
        // Only UProperty roles carry a type; any other connectable element yields null, which the
        // callers treat as invalid.
        if(role instanceof UProperty){
            result = ((UProperty)role).getType();
        }
        return result;
    }

    /**
     * 指定された2つのBaseTypeが同一か
     * @param a
     * @param b
     * @return boolean
     */
    private static boolean isSameBaseType(UClassifier a,UClassifier b){
        boolean result = false;
        if(isValidRoleBaseType(a) && isValidRoleBaseType(b)){
            // Classifiers are compared by identity, not by equals.
            if(a == b) result = true;
        }
        return result;
    }

    /**
     * 渡されたクラスの有効性規定
     * @param base
     * @return true/false
     */
    private static boolean isValidRoleBaseType(UClassifier base){
        boolean result = true;
        if(base == null){
            result = false;
        }
        return result;
    }

    /**
     * 渡されたクラスに関連する関連端のうち、
     * 同じ型で同じAssociationに属する別の関連端を持つもののAssociationを戻す
     *
     * @param base
     * @return array of Association
     */
    private static List getTypesOfRole(UClassifier base){
        List result = new ArrayList(0);
        List end = getAllRelatedEnds(base);
        // Every ordered pair of distinct ends is tested, so an association qualifies when two of
        // its ends share a type, as in one that links a classifier to itself; the contains check
        // keeps each association only once.
        for(int i = 0; i < end.size(); i++){
            for(int j = 0; j < end.size(); j++){
                if(end.get(i) != end.get(j)){
                    if(((UAssociationEnd)end.get(i)).getType() == ((UAssociationEnd)end.get(j)).getType()){
                        if(((UAssociationEnd)end.get(i)).getAssociation() == ((UAssociationEnd)end.get(j)).getAssociation()){
                            UAssociation assoc = ((UAssociationEnd)end.get(i)).getAssociation();
                            if(!result.contains(assoc)) result.add(assoc);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Role間のコネクタでBaseTypeを割り出した場合に必要
     * @param a
     * @param b
     * @return array of Association
     */
    private static List getTypesOfRoles(UClassifier a,UClassifier b){
        List result = new ArrayList(0);
        List AAssocs = getBaseTypeAssoications(a);
        List BAssocs = getBaseTypeAssoications(b);
        Iterator it = BAssocs.iterator();
        while(it.hasNext()){
            Object bind = it.next();
            // Result order follows B's list, and an association listed twice there is added twice.
            if(AAssocs.contains(bind)) result.add(bind);
        }
        return result;
    }

    /**
     * 各Classifierに指定されている全てのAssociationを戻す。
     * @param base
     * @return array of Association
     */
    private static List getBaseTypeAssoications(UClassifier base){
        List result = new ArrayList(0);
        List assocs = base.getAssociationEnds();

        int size = assocs.size();
        for(int i = 0 ; i < size; i++){
            // One entry is added per association end, so an association with two ends on this
            // classifier appears twice.
            UAssociation assoc = ((UAssociationEnd)assocs.get(i)).getAssociation();
            result.add(assoc);
        }
        return result;
    }

    /**
     * 各Classifierに指定されている全てのAssociationEndを戻す。
     * @param base
     * @return array of AssociationEnd
     */
    private static List getAllRelatedEnds(UClassifier base){
        List result = new ArrayList(0);
        List ends = base.getAssociationEnds();
        Iterator it = ends.iterator();
        while(it.hasNext()){
            UAssociationEnd end = (UAssociationEnd)it.next();
            UAssociation assoc = end.getAssociation();
            // Collects every end of each association the classifier takes part in, including ends
            // on other classifiers, and adds each end only once.
            Iterator ie = assoc.getConnections().iterator();
            while(ie.hasNext()){
                UAssociationEnd rend = (UAssociationEnd)ie.next();
                if(!result.contains(rend)){
                    result.add(rend);
                }
            }
        }
        return result;

    }

}
