package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.io.Serializable;
import java.util.List;
import java.util.Observer;

import javax.swing.undo.StateEditable;

import unnamed.ColorValue;

/**
 * 図上でモデル要素を表すプレゼンテーションのインターフェース。
 * サーバ（自分が依存する図要素）とクライアント（自分に依存する図要素）を持ち、
 * サーバの変更を Observer として受け取ります。
 */
public interface IUPresentation extends IStyleMapOwner, Observer, Cloneable, StateEditable,
		IExObservable, Serializable {

	/** @return ID */
	String getId();

	/** @param id ID */
	void setId(String id);

	/** @return 表しているモデル要素 */
	UModelElement getModel();

	/** @param model 表すモデル要素 */
	void setModel(UModelElement model);

	/** @return 所属する図 */
	UDiagram getDiagram();

	/** @param diagram 所属する図 */
	void setDiagram(UDiagram diagram);

	/** @return サーバの一覧 */
	List getServers();

	/** @return index 番目のサーバ（無ければ null） */
	IUPresentation getServer(int index);

	/** @return サーバの数 */
	int getServerNum();

	/** サーバを末尾に加え、相手のクライアントに自分を加えます。 */
	void addServer(IUPresentation server);

	/** サーバを index の位置に加えます。 */
	void addServer(IUPresentation server, int index);

	/** サーバを外し、相手のクライアントから自分を外します。 */
	void removeServer(IUPresentation server);

	/** @return クライアントの一覧 */
	List<IUPresentation> getClients();

	/** クライアントを加えます（重複は加えません）。 */
	void addClient(IUPresentation client);

	/** クライアントを外します。 */
	void removeClient(IUPresentation client);

	/** クライアントを全て外します。 */
	void removeAllClients();

	/** @return クライアントを持つなら true */
	boolean hasClient();

	/** 図から削除します。モデル・図・サーバとのつながりを外し、クライアントも削除します。 */
	void remove();

	/** @return 削除されていなければ true */
	boolean isValid();

	/** @return 複製 */
	Object clone();

	/** 既定の色を設定します。 */
	void setDefaultColor();

	/** @return 登録されている Observer の一覧 */
	List getObservers();

	void addObserver(Observer o);

	void deleteObserver(Observer o);

	void notifyObservers();

	void notifyObservers(Object arg);

	/** 変更を記録し、変更ありの印を付けます。 */
	void setChanged();

	/** 名前のフォント色を設定します。 */
	void setNameFontColor(ColorValue color);

	/** サブ項目全てのフォント色を設定します。 */
	void setSubItemFontColor(ColorValue color);

	/** 指定したサブ項目のフォント色を設定します。 */
	void setSubItemFontColor(UElement element, ColorValue color);
}
