/*
 * Base for diagram shapes that show a model element, holding that element, its diagram, the
 * presentations it depends on (servers), those that depend on it (clients) and a style map. Adding
 * a server makes this both its client and its Observer, so the server's notifications reach
 * update; remove removes all clients first and then drops these links. Most mutators call
 * setChanged, which records with EntityStore unless restoreState is running. Style lookups fall
 * back from the shape to its diagram, project and a system default.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.UUID;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ColorValue;

/**
 * プレゼンテーションの基底クラス。
 * 変更は setChanged() で EntityStore に記録されてから行われ、StateEditable の
 * storeState/restoreState で元に戻せます。
 */
public class UPresentation extends Observable implements IUPresentation {

	static final long serialVersionUID = 4915316263120311862L;

	private static final Logger logger = LoggerFactory.getLogger(UPresentation.class);

	/** 名前のフォント色のスタイルキー */
	public static final String FONT_COLOR = "font.color";

	/** サブ項目のフォント色のスタイルキー（要素別は "." + ID を付ける） */
	public static final String FONT_COLOR_SUBITEM = "font.color.subitem";

	/** スタイルの値 "auto"（上位の既定値を使う） */
	public static final String AUTO = "auto";

	/**
	 * A fresh id for every new instance; clone draws a new one as well, so a copy does not keep
	 * the original's id.
	 */
	protected String id = UUID.nextId();

	protected UModelElement model;

	protected UDiagram diagram;

	/**
	 * May hold null gaps left by addServer or setServer padding, and the same server can appear
	 * more than once because addServer does not check for it.
	 */
	protected List servers = new ArrayList();

	protected List clients = new ArrayList();

	protected Map styleMap = new HashMap();

	/**
	 * Set to false by remove, which makes each later remove a no-op; restoreState can set it back.
	 */
	private boolean valid = true;

	private boolean changedOnlyPresentation = false;

	private transient List observerList;

	/**
	 * Set only for the duration of restoreState; while it holds, setChanged marks the object
	 * without recording to EntityStore.
	 */
	private transient boolean restoring;

	public UPresentation() {
	}

	// ---- identity ----

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		setChanged();
		this.id = id;
	}

	@Override
	public UModelElement getModel() {
		return model;
	}

	@Override
	public void setModel(UModelElement model) {
		setChanged();
		this.model = model;
	}

	/**
	 * このプレゼンテーションが表せるモデルかどうか。基底では全て受け付けます。
	 */
	public boolean isValidModel(UModelElement elem) {
		return true;
	}

	@Override
	public UDiagram getDiagram() {
		return diagram;
	}

	@Override
	public void setDiagram(UDiagram diagram) {
		setChanged();
		this.diagram = diagram;
	}

	/**
	 * @return モデルの名前（モデルが無ければ空文字）
	 */
	public String getName() {
		if (model == null || model.getName() == null) {
			return "";
		}
		return model.getName().toString();
	}

	// ---- servers and clients ----

	@Override
	public List getServers() {
		return servers;
	}

	@Override
	public IUPresentation getServer(int index) {
		if (index < 0 || index >= servers.size()) {
			return null;
		}
		return (IUPresentation) servers.get(index);
	}

	@Override
	public int getServerNum() {
		return servers.size();
	}

	@Override
	public void addServer(IUPresentation server) {
		addServer(server, servers.size());
	}

	/**
	 * index が現在の数より大きい場合は空きを null で埋め、server が index 番目になるようにします。
	 */
	@Override
	public void addServer(IUPresentation server, int index) {
		// Padding example: with one server and index 3, nulls fill slots 1 and 2 and the server
		// lands at 3; a smaller index inserts and shifts later entries right.
		if (server == null) {
			return;
		}
		setChanged();
		while (servers.size() < index) {
			servers.add(null);
		}
		servers.add(index, server);
		// This becomes the server's client and Observer, so the server's notifications call update
		// here.
		server.addClient(this);
		server.addObserver(this);
	}

	/**
	 * 指定の位置のサーバを置き換えます（空きは null で埋めます）。
	 */
	protected void setServer(int index, IUPresentation server) {
		// Marked changed even when the slot already holds the same server and the method returns
		// early; slots up to index are padded with null first.
		setChanged();
		while (servers.size() <= index) {
			servers.add(null);
		}
		IUPresentation old = (IUPresentation) servers.get(index);
		if (old == server) {
			return;
		}
		servers.set(index, server);
		// The old server is unlinked only when no other slot still holds it, since the same server
		// may sit in several slots.
		if (old != null && !servers.contains(old)) {
			old.removeClient(this);
			old.deleteObserver(this);
		}
		if (server != null) {
			server.addClient(this);
			server.addObserver(this);
		}
	}

	@Override
	public void removeServer(IUPresentation server) {
		if (!servers.contains(server)) {
			return;
		}
		setChanged();
		// List.remove drops only the first occurrence, so the server keeps its client and observer
		// links while another copy remains.
		servers.remove(server);
		if (server != null && !servers.contains(server)) {
			server.removeClient(this);
			server.deleteObserver(this);
		}
	}

	@Override
	public List<IUPresentation> getClients() {
		return clients;
	}

	@Override
	public void addClient(IUPresentation client) {
		if (client == null || clients.contains(client)) {
			return;
		}
		setChanged();
		clients.add(client);
	}

	@Override
	public void removeClient(IUPresentation client) {
		if (!clients.contains(client)) {
			return;
		}
		setChanged();
		clients.remove(client);
	}

	@Override
	public void removeAllClients() {
		if (clients.isEmpty()) {
			return;
		}
		setChanged();
		clients.clear();
	}

	@Override
	public boolean hasClient() {
		return !clients.isEmpty();
	}

	/**
	 * rp への参照（サーバ・クライアント）を np に置き換えます。
	 */
	public void resetPReference(IUPresentation rp, IUPresentation np) {
		// Swaps by reference in both lists and records once even if nothing matches; observer
		// registrations and the lists held by rp and np stay as they are.
		setChanged();
		for (int i = 0; i < servers.size(); i++) {
			if (servers.get(i) == rp) {
				servers.set(i, np);
			}
		}
		for (int i = 0; i < clients.size(); i++) {
			if (clients.get(i) == rp) {
				clients.set(i, np);
			}
		}
	}

	/**
	 * 関係線の端として描くとき、こちらを終点側にすべきかどうか。基底では false。
	 */
	public boolean shouldBeTail() {
		return false;
	}

	// ---- lifecycle ----

	/**
	 * クライアント（自分に依存する図要素）を削除し、サーバ・モデル・図とのつながりを外します。
	 */
	@Override
	public void remove() {
		if (!valid) {
			return;
		}
		setChanged();
		// valid goes false before any client is touched, so a chain of removals that comes back to
		// this object returns at the first check.
		valid = false;
		// Clients are walked from an array copy because a UPresentation client, while removing
		// itself, calls removeClient on this and shrinks the list.
		Object[] cs = clients.toArray();
		for (int i = 0; i < cs.length; i++) {
			IUPresentation c = (IUPresentation) cs[i];
			if (c != null && c.isValid()) {
				c.remove();
			}
		}
		clients.clear();
		Object[] ss = servers.toArray();
		for (int i = 0; i < ss.length; i++) {
			IUPresentation s = (IUPresentation) ss[i];
			if (s != null) {
				s.removeClient(this);
				s.deleteObserver(this);
			}
		}
		servers.clear();
		model = null;
		diagram = null;
		// setChanged above left the changed mark on, so observers hear of the removal once, with a
		// null argument.
		notifyObservers(null);
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	/**
	 * 複製します。サーバ・クライアント・スタイルのリストは新しいリストになり、Observer は引き継ぎません。
	 */
	@Override
	public Object clone() {
		try {
			// model and diagram are shared with the original, and the copy is not added as a
			// client or observer of its servers.
			UPresentation copy = (UPresentation) super.clone();
			copy.id = UUID.nextId();
			copy.servers = new ArrayList(servers);
			copy.clients = new ArrayList(clients);
			copy.styleMap = new HashMap(styleMap);
			copy.observerList = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	@Override
	public void setDefaultColor() {
		// Only the name font colour and fill colour keys go; sub-item font colours stay.
		removeStyleMap("fill.color");
		removeStyleMap(FONT_COLOR);
	}

	/**
	 * 属性（スタイル）が等しいかどうか。サブクラスは自分の属性を比べてから super を呼びます。
	 */
	public boolean attributesEqual(UPresentation p) {
		if (p == null) {
			return false;
		}
		return styleMap.equals(p.styleMap);
	}

	/**
	 * 属性（スタイル）を p から写します。
	 */
	public void attributesCopy(UPresentation p) {
		setChanged();
		styleMap = new HashMap(p.styleMap);
	}

	public boolean isChangedOnlyPresentation() {
		return changedOnlyPresentation;
	}

	public void setChangedOnlyPresentation(boolean b) {
		setChanged();
		changedOnlyPresentation = b;
	}

	/**
	 * 状態の復元中は true。復元中は派生値の再計算をしないために使います。
	 */
	public boolean isSuppressUpdate() {
		return restoring;
	}

	// ---- observers ----
	// Observer は自分の observerList だけに持ちます。Observable の内部リストは clone で元と共有されるので使いません。

	@Override
	public synchronized void addObserver(Observer o) {
		List list = observers();
		if (o != null && !list.contains(o)) {
			list.add(o);
		}
	}

	@Override
	public synchronized void deleteObserver(Observer o) {
		observers().remove(o);
	}

	@Override
	public synchronized void deleteObservers() {
		observers().clear();
	}

	@Override
	public synchronized int countObservers() {
		return observers().size();
	}

	/**
	 * 変更ありの印があれば印を消し、observerList の Observer に、新しく登録されたものから順に知らせます (Observable と同じ順)。
	 */
	@Override
	public void notifyObservers(Object arg) {
		Object[] list;
		synchronized (this) {
			// Returns without calling anyone when nothing is marked changed; the snapshot and the
			// clearing happen under the lock, the calls outside it.
			if (!hasChanged()) {
				return;
			}
			list = observers().toArray();
			clearChanged();
		}
		// Newest first: with A registered before B, B.update runs, then A.update; an observer
		// added or removed during the calls does not change this round.
		for (int i = list.length - 1; i >= 0; i--) {
			((Observer) list[i]).update(this, arg);
		}
	}

	@Override
	public List getObservers() {
		return new ArrayList(observers());
	}

	private List observers() {
		if (observerList == null) {
			observerList = new ArrayList();
		}
		return observerList;
	}

	/**
	 * Observer の登録は保存されないので、読み込んだときにサーバの Observer に戻ります (addServer と同じ)。
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		for (Iterator it = servers.iterator(); it.hasNext();) {
			IUPresentation server = (IUPresentation) it.next();
			if (server != null) {
				server.addObserver(this);
			}
		}
	}

	/**
	 * 変更を EntityStore に記録してから、変更ありの印を付けます。
	 */
	@Override
	public void setChanged() {
		// Outside a restore the change is recorded before the mark is set; during restoreState
		// only the mark is set.
		if (!restoring) {
			EntityStore.recordChange(this);
		}
		super.setChanged();
	}

	/**
	 * サーバが変わったときに呼ばれます。基底では自分の変更の印だけを付けます。
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Calls Observable's setChanged directly, so a server's change marks this object without
		// recording it in EntityStore, and no notification is passed on from here.
		super.setChanged();
	}

	// ---- StateEditable ----

	@Override
	public void storeState(Hashtable state) {
		// Hashtable rejects null values, so a null id, model or diagram is left out; lists and the
		// map go in as copies, so later edits do not alter the saved state.
		if (id != null) {
			state.put("id", id);
		}
		if (model != null) {
			state.put("model", model);
		}
		if (diagram != null) {
			state.put("diagram", diagram);
		}
		state.put("servers", new ArrayList(servers));
		state.put("clients", new ArrayList(clients));
		state.put("styleMap", new HashMap(styleMap));
		state.put("valid", Boolean.valueOf(valid));
		state.put("changedOnlyPresentation", Boolean.valueOf(changedOnlyPresentation));
	}

	@Override
	public void restoreState(Hashtable state) {
		// The previous flag is saved and put back in finally, so a nested restore does not turn
		// recording back on early.
		boolean old = restoring;
		restoring = true;
		try {
			setChanged();
			id = (String) state.get("id");
			model = (UModelElement) state.get("model");
			diagram = (UDiagram) state.get("diagram");
			Object v;
			// Missing list, map or flag keys leave the current value; values are copied, so the
			// same state table can be restored again.
			if ((v = state.get("servers")) != null) {
				servers = new ArrayList((List) v);
			}
			if ((v = state.get("clients")) != null) {
				clients = new ArrayList((List) v);
			}
			if ((v = state.get("styleMap")) != null) {
				styleMap = new HashMap((Map) v);
			}
			if ((v = state.get("valid")) != null) {
				valid = ((Boolean) v).booleanValue();
			}
			if ((v = state.get("changedOnlyPresentation")) != null) {
				changedOnlyPresentation = ((Boolean) v).booleanValue();
			}
		} finally {
			restoring = old;
		}
	}

	/**
	 * 状態を復元中かどうか（サブクラスの restoreState が setChanged を呼んでも記録しないため）。
	 */
	protected boolean isRestoring() {
		return restoring;
	}

	// ---- validation ----

	/**
	 * 図・モデル・サーバが store にあり、相互参照が正しいかを調べ、問題をログに出します。
	 */
	public void validate(JomtEntityStore store) {
		if (model != null && !store.contains(model)) {
			entityErrorMsg(this, "model");
		}
		if (model != null && !isValidModel(model)) {
			errorMsg(this, "invalid model " + model);
		}
		if (diagram != null && !store.contains(diagram)) {
			entityErrorMsg(this, "diagram");
		}
		validateServers(store);
	}

	/**
	 * サーバが store にあり、サーバのクライアントに自分が入っているかを調べます。
	 */
	protected void validateServers(JomtEntityStore store) {
		for (Iterator it = servers.iterator(); it.hasNext();) {
			IUPresentation s = (IUPresentation) it.next();
			if (s == null) {
				continue;
			}
			if (!store.contains(s)) {
				entityErrorMsg(this, "server");
			}
			// The reverse link: a server must list this among its clients.
			if (!s.getClients().contains(this)) {
				inverseErrorMsg(this, "server");
			}
		}
	}

	protected void errorMsg(Object o, String msg) {
		logger.warn("{}: {}", o, msg);
	}

	protected void nullErrorMsg(Object o, String name) {
		errorMsg(o, name + " is null");
	}

	protected void entityErrorMsg(Object o, String name) {
		errorMsg(o, name + " is not in the entity store");
	}

	protected void inverseErrorMsg(Object o, String name) {
		errorMsg(o, name + " does not refer back");
	}

	protected void sizeErrorMsg(Collection c, String msg) {
		errorMsg(c, msg + " (size " + (c == null ? 0 : c.size()) + ")");
	}

	// ---- styles ----

	@Override
	public Map getStyleMap() {
		return styleMap;
	}

	@Override
	public String getStyleMapFromKey(String key) {
		return (String) styleMap.get(key);
	}

	@Override
	public void addStyleMap(String styleKey, String styleValue) {
		setChanged();
		if (styleValue == null) {
			styleMap.remove(styleKey);
		} else {
			styleMap.put(styleKey, styleValue);
		}
	}

	@Override
	public void removeStyleMap(String styleKey) {
		if (!styleMap.containsKey(styleKey)) {
			return;
		}
		setChanged();
		styleMap.remove(styleKey);
	}

	@Override
	public void clearStyleMap() {
		setChanged();
		styleMap.clear();
	}

	/**
	 * 基底ではフォント色と塗り色だけを受け付けます。
	 */
	@Override
	public boolean isSupportedStyleKey(String key) {
		return FONT_COLOR.equals(key) || "fill.color".equals(key)
				|| (key != null && key.startsWith(FONT_COLOR_SUBITEM));
	}

	/**
	 * 要素レベル → 図レベル → プロジェクトレベル → システムの順に値を探します。
	 * 要素の値が無いか "auto" のとき上位を見ます。
	 */
	@Override
	public String getValueStringWithAuto(String styleType) {
		// Example: the element value is auto, there is no diagram and the project value is set, so
		// the first two steps fall through and the project value is returned; if every level is
		// missing or auto, the system default is used.
		String v = getStyleMapFromKey(styleType);
		if (v != null && !AUTO.equals(v)) {
			return v;
		}
		v = getDefaultStyleFromDiagram(styleType);
		if (v != null && !AUTO.equals(v)) {
			return v;
		}
		v = getDefaultStyleFromProject(getProject(), styleType);
		if (v != null && !AUTO.equals(v)) {
			return v;
		}
		return getDefaultStyleFromSystem(styleType);
	}

	/**
	 * 図が属するプロジェクト（最上位のモデル）を返します。
	 */
	@Override
	public UModel getProject() {
		// Starts at the diagram, or at the model when there is no diagram, and climbs namespaces
		// keeping the last UModel seen, so a model nested in another model yields the outer one.
		UModelElement e = diagram != null ? diagram : model;
		UModel top = null;
		while (e != null) {
			if (e instanceof UModel) {
				top = (UModel) e;
			}
			e = e.getNamespace();
		}
		return top;
	}

	@Override
	public String getStyleKeyForDiagram(String styleType) {
		return styleType;
	}

	@Override
	public String getStyleKeyForProject(String styleType) {
		return styleType;
	}

	@Override
	public String getDefaultStyleFromDiagram(String styleType) {
		if (diagram == null) {
			return null;
		}
		return diagram.getStyleMapFromKey(getStyleKeyForDiagram(styleType));
	}

	@Override
	public String getDefaultStyleFromProject(UModel project, String styleType) {
		if (project == null) {
			return null;
		}
		return project.getStyleMapFromKey(getStyleKeyForProject(styleType));
	}

	/**
	 * システムの既定値。基底では持ちません。
	 */
	@Override
	public String getDefaultStyleFromSystem(String styleKey) {
		return null;
	}

	@Override
	public void setStyles(Map styleMap) {
		setChanged();
		this.styleMap = new HashMap(styleMap);
	}

	// ---- font colors ----

	@Override
	public void setNameFontColor(ColorValue color) {
		addStyleMap(FONT_COLOR, color == null ? null : color.toConfigValue());
	}

	@Override
	public void setSubItemFontColor(ColorValue color) {
		setChanged();
		// Walks a copy of the key set, since removing from styleMap while iterating its own keys
		// would throw; per-element keys (prefix plus a dot) go, and the general key is then set or
		// removed.
		for (Iterator it = new ArrayList(styleMap.keySet()).iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.startsWith(FONT_COLOR_SUBITEM + ".")) {
				styleMap.remove(key);
			}
		}
		addStyleMap(FONT_COLOR_SUBITEM, color == null ? null : color.toConfigValue());
	}

	@Override
	public void setSubItemFontColor(UElement element, ColorValue color) {
		// The key is the sub-item key, a dot and the element id; a null colour removes just this
		// element's entry.
		addStyleMap(FONT_COLOR_SUBITEM + "." + element.getId(),
				color == null ? null : color.toConfigValue());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]";
	}
}
