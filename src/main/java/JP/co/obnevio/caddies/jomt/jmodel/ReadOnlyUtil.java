/*
 * Marks model elements read-only based on the reference-model tagged values of the project's
 * model, and clears read-only flags in bulk. applyToStore reads a comma-separated id list from a
 * tagged value for each reference-file index. It looks each id up in a table built from the
 * current project's store, then marks that element and, for classifiers, its features and
 * stereotypes. Whether an element may be set or cleared is decided by a class named in the system
 * settings, which is loaded and called by reflection each time. A failure there counts as not
 * allowed.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.ReadOnlyCapable;
import JP.co.obnevio.caddies.golf.util.StringArrayUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReadOnly設定変更のためのユーティリティクラスです。
 */
public class ReadOnlyUtil {
   /**
    * Logging object.
    */
   static private final Logger logger = LoggerFactory.getLogger(ReadOnlyUtil.class);

   /**
    * プロジェクトのデータの文書ノードにReadOnly属性を設定する
    */
   static public void applyToCurrentDoc() {
      // Takes the doc store of the current project from AppContext, so a current project must
      // exist.
      applyToStore(AppContext.projectManager.getCurrentProject().doc);
   }

   /**
    * 指定ストアに含まれるモデル要素にReadOnly属性を設定する
    * @param store ストア
    */
   static public void applyToStore(EntityStore store) {
      // Does nothing for a null store or for one whose read-only support is disabled.
      if (store == null || !store.isReadOnlyEnabled()) return;

      //　文書ノードにReadOnly属性が設定されている場合に動作
      UModel model = ModelUtil.getModel(store);
      // A store with no model also ends here without changes.
      if (model == null) return;
      // IDから要素を引くための表を作成する
      Hashtable hashtable  = getIdElementMap();
      UTaggedValue tag = null;
      // There is one tagged value per reference-file index, keyed jude.ref_prj.models plus the
      // index, running from 0 up to ReferModelUtil.getReferFileNumber() minus one. A missing tag
      // or a null body skips that index.
      for (int i = 0; i < ReferModelUtil.getReferFileNumber(); i++) {
         tag = model.getTaggedValue( "jude.ref_prj.models." + String.valueOf(i));
         if (tag == null) continue;
         String i_value = tag.getValue().getBody();
         String[] ids = null;

         if (i_value == null) continue;
         // StringArrayUtil.split breaks the body on commas into element ids.
         ids = StringArrayUtil.split(i_value, ",");

         logger.debug("Reference model num = "+ ids.length);

         for (int cnt = 0; cnt < ids.length; cnt++) {
            // Ids missing from the table are ignored. This includes package ids, which
            // getIdElementMap leaves out.
            ReadOnlyCapable me = (ReadOnlyCapable) hashtable.get(ids[cnt]);
            if (me != null) {
               // The configured class can refuse an element, in which case neither the element nor
               // its members change.
               if (!isReadOnlySettable(store, me)) continue;

               me.setReadOnly(true);
               // メンバーもReadOnlyにする
               List buf = getReadOnlyMembers(me);
               // Members are marked without a check of their own.
               for (Iterator ite = buf.iterator(); ite.hasNext();) {
                  ReadOnlyCapable element = (ReadOnlyCapable) ite.next();
                  element.setReadOnly(true);
               }
               logger.debug("ReadOnly - " + me);
            }
         }
      }
   }

   /**
    * Loads the class named by the property "jude.read_only_merge_util" and creates a new instance
    * on every call. It then invokes canSetReadOnly(EntityStore, ReadOnlyCapable). The result is read
    * as a boolean through its string form, so only "true" (in any case) allows the change.
    */
   static private boolean isReadOnlySettable(EntityStore me, ReadOnlyCapable me2) {

      // When any of the caught reflective steps fails, r stays null, the error is logged and the
      // method answers false.
      Object r = null;
      try {
         Class c = Class.forName(SystemSettings.getInstance().getString("jude.read_only_merge_util"));
         Method m = c.getMethod("canSetReadOnly", new Class[] { EntityStore.class, ReadOnlyCapable.class });
         r = m.invoke(c.newInstance(), new Object[] { me, me2 });
      } catch (InstantiationException e) {
         logger.error("error has occurred.", e);
      } catch (IllegalArgumentException e) {
         logger.error("error has occurred.", e);
      } catch (IllegalAccessException e) {
         logger.error("error has occurred.", e);
      } catch (InvocationTargetException e) {
         logger.error("error has occurred.", e);
      } catch (ClassNotFoundException e) {
         logger.error("error has occurred.", e);
      } catch (SecurityException e) {
         logger.error("error has occurred.", e);
      } catch (NoSuchMethodException e) {
         logger.error("error has occurred.", e);
      }
      return r != null && Boolean.valueOf(r.toString()).booleanValue();
   }

   /**
    * Only classifiers have members here: their structural and behavioral features plus their
    * stereotypes. Any other element gives an empty list, so only the element itself is marked.
    */
   static private List getReadOnlyMembers(ReadOnlyCapable me) {

      List buf = new ArrayList();

      if (me instanceof UClassifier) {
         UClassifier ucl = (UClassifier) me;
         buf.addAll(ucl.getStructuralFeatures());
         buf.addAll(ucl.getBehavioralFeatures());
         buf.addAll(ucl.getStereotypes()); // ステレオタイプも対象とする
      }
      return buf;
   }

   /**
    * Maps each id to its entity from the current project's store root, keeping only read-only
    * capable entities that are not packages. When an id appears twice, the later entity wins.
    * Hashtable rejects null keys, so each kept entity needs a non-null id.
    */
   static private Hashtable getIdElementMap() {
      Hashtable result = new Hashtable();
      JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
      for (Iterator it = store.getRoot().entityIterator(); it.hasNext();) {
         Object obj = it.next();
         if (!( obj instanceof ReadOnlyCapable) || obj instanceof UPackage)continue;
         if (obj instanceof UElement)
            result.put( ((UElement) obj).getId(), obj);
         else if (obj instanceof IUPresentation) {
            result.put( ( (IUPresentation) obj).getId(), obj);
         }
      }
      return result;
   }

   /**
    * Same reflective lookup as isReadOnlySettable, but it invokes the one-argument method
    * canCleartReadOnly(ReadOnlyCapable).
    */
   static private boolean canClearReadOnly(ReadOnlyCapable me) {
      Object r = null;
      try {
         Class c = Class.forName(SystemSettings.getInstance().getString("jude.read_only_merge_util"));
         Method m = c.getMethod("canCleartReadOnly", new Class[] { ReadOnlyCapable.class });

         r = m.invoke(c.newInstance(), new Object[] { me });

      } catch (InstantiationException e) {
         logger.error("error has occurred.", e);
      } catch (IllegalArgumentException e) {
         logger.error("error has occurred.", e);
      } catch (IllegalAccessException e) {
         logger.error("error has occurred.", e);
      } catch (InvocationTargetException e) {
         logger.error("error has occurred.", e);
      } catch (ClassNotFoundException e) {
         logger.error("error has occurred.", e);
      } catch (SecurityException e) {
         logger.error("error has occurred.", e);
      } catch (NoSuchMethodException e) {
         logger.error("error has occurred.", e);
      }
      // Any caught failure leaves r null, so the element keeps its read-only flag.
      return r != null && Boolean.valueOf(r.toString()).booleanValue();
   }
   /**
    * Walks every entity of the current project's store and clears the flag on each read-only
    * capable one that the configured class allows, returning the cleared elements. The list is
    * empty when the store is null or read-only support is off.
    */
   static public List clearReadOnlyModels(){
      List buf = new ArrayList();
      JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
      if(store == null || !store.isReadOnlyEnabled()) return buf;
      buf = new ArrayList();
      Object obj;
      for (Iterator ite = store.getEntities().iterator(); ite.hasNext();) {
         obj = ite.next();

         if(obj instanceof ReadOnlyCapable) {
            ReadOnlyCapable me = (ReadOnlyCapable)obj;
            if(canClearReadOnly(me)){

                me.setReadOnly(false);
                buf.add(me);

            }
         }

      }
      return buf;
   }

}
