/*
 * Holds the presentations copied from a diagram and a flag saying whether they can be pasted with
 * their model. Changes go out on two channels. PropertyChangeListeners receive named property
 * events, and firePropertyChange also stores the isEntity value. ChangeListeners are told by
 * notifyChanged that the content changed.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 図からコピーしたプレゼンテーションを貼り付けまで持つクリップボード。
 * isEntity は、コピーした内容がまだモデルと合っていて、モデルごと貼り付けられるかどうか。
 */
public class ClipboardHandler {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    private final List changeListeners = new ArrayList();

    private IUPresentation[] presentations = new IUPresentation[0];

    private boolean entity = false;

    /**
     * @return コピーしたプレゼンテーション。空なら長さ 0
     */
    public IUPresentation[] getPresentations() {
        // Returns a copy, so callers cannot replace entries in the held array.
        return presentations.clone();
    }

    /**
     * @return コピーした内容をモデルごと貼り付けられるなら true
     */
    public boolean isEntity() {
        return entity;
    }

    /**
     * プロパティを変え、変わったことをリスナーに知らせます。"isEntity" なら isEntity の値を newValue にします。
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        // Only the isEntity name changes state, and other names are just forwarded. The value is
        // stored before the event fires, so listeners already read the new value;
        // PropertyChangeSupport sends no event when oldValue equals newValue, but the field is
        // still set.
        if ("isEntity".equals(propertyName)) {
            entity = newValue;
        }
        support.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(l);
    }

    /**
     * 内容が変わったことを変更リスナー (貼り付けのメニューなど) に知らせます。
     */
    public void notifyChanged() {
        ChangeEvent event = new ChangeEvent(this);
        // Iterates over a copy, so a listener can add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (Iterator it = new ArrayList(changeListeners).iterator(); it.hasNext();) {
            ((ChangeListener) it.next()).stateChanged(event);
        }
    }
}
