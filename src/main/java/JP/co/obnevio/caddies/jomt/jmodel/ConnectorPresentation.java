/*
 * Draws a connector as a specialised association presentation whose two servers are the port or
 * part presentations at its ends. Depth placement and the label follow the ends and the
 * connector's base association. Constraint and stereotype lookups use that base association first
 * and fall back to the inherited association behaviour when there is none. validateServers
 * requires both ends to resolve to one shared container.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * コネクタのプレゼンテーションクラス。
 *
 */
public class ConnectorPresentation extends AssociationPresentation
											 implements IConnectorPresentation {


	private static final long serialVersionUID = -6491890739052897289L;


	/**
	 * プレゼンテーションの階層を設定する。
	 *
	 * @param depth 階層
	 */
	public void setDepth(int depth) {

		// Marks the presentation changed before the depth is altered, whichever branch runs.
		setChanged();

		// The argument is used only when the current depth is 0 and there are no servers;
		// otherwise the connector goes two below the minimum depth. Example: own depth 10 with end
		// depths 6 and 8 gives a minimum of 6 and a new depth of 4. With no servers and a current
		// depth of 5, the result is 3 whatever value is passed.
		if (getRolesMinDepth() != 0
				|| !getServers().isEmpty()) {
			// 端点を含む最小の階層より手前に置く
			super.setDepth(getRolesMinDepth() - 2);
		}else{
			// 指定された階層をそのまま設定する
			super.setDepth(depth);
		}
	}

	private int getRolesMinDepth() {

		// When servers exist, at least two are assumed and both must be ILabelPresentation;
		// getServer(1) on a single-server list would fail.
		if (!getServers().isEmpty()){
		ILabelPresentation aPort = (ILabelPresentation)getServer(0);
		ILabelPresentation bPort = (ILabelPresentation)getServer(1);
		return Math.min(getDepth(),
						Math.min(aPort.getDepth(),
								 bPort.getDepth()));
		}

		return getDepth();

	}

	/**
	 * このモデルのラベルを取得する。
	 *
	 * @return ラベル
	 */
	public String getLabel() {
		String label = getNamePresentation().getLabel();
		UConnector connModel = (UConnector)getModel();
		if (connModel != null) {
			UAssociation assoc = connModel.getBase();
			if (assoc != null) {
				// Example: name label "c1" with base association "Link" gives "c1:Link"; an empty
				// association name leaves just "c1".
				if(!"".equals(assoc.getNameString())) {
					label += ":" + assoc.getNameString();
				}
			}
		}
		return label;
	}

	/**
	 * このプレゼンテーションのサーバーの妥当性をチェックする。
	 * ConnectorPresentationであるための条件
	 * 1 サーバーが２つある　
	 * 2 サーバーがIPortPresentation or IPartPresentation である
	 * 3 サーバーのコンテナが同一である
	 */
	protected void validateServers(JomtEntityStore store) {
		List servers = getServers();
		// １．サーバーの組み合わせが正しい
		// nullチェック
		if(servers==null){
			nullErrorMsg(this, "servers is null");
		}

		// サイズチェック
		if(servers.size()!=2){
			sizeErrorMsg(servers,"connector servers");
		}

		super.validateServers(store);

		// Collects the container each end resolves to. A part contributes its own container, and a
		// port contributes the container of the part it sits on, or the classifier it sits on
		// directly, so two ends inside one classifier leave exactly one entry.
		Set set = new HashSet();
		// サーバーの親が同一かチェック
		Iterator it = servers.iterator();
		while(it.hasNext()){
			IJomtPresentation server = (IJomtPresentation)it.next();

			if(server instanceof IPartPresentation){ //IPartPresentationの場合
				IClassifierPresentation container = (IClassifierPresentation) server.getContainer();
				set.add(container);//サーバーのコンテナをセットに追加
			}else if(server instanceof IPortPresentation){ //サーバーがIPortPresentationの場合
				// A port must have exactly one server of its own, namely the part or classifier
				// that owns it.
				if(server.getServerNum() != 1){
					sizeErrorMsg(server.getServers(),"connector's server-port's server");
				}
				IUPresentation serversServer = server.getServer(0);
				if (serversServer instanceof IPartPresentation) {
					IClassifierPresentation container = (IClassifierPresentation) ((IPartPresentation)serversServer).getContainer();
					set.add(container);
				} else if (serversServer instanceof IClassifierPresentation) {
					set.add(serversServer);
				}
			} else {
				errorMsg(this,"connectorPresentation's server is invalid");
			}
		}

		if (set.size() != 1) {
			errorMsg(this, "ConnectorPresentation's servers not in same container");
		}
	}

	/**
	 * このプレゼンテーションの可視性を設定する。
	 *
	 * @param visible 可視
	 */
	public void setVisibility(boolean visible) {
		setChanged();
		visibility = visible;
	}

	/**
	 * 端点１のAssociationEndを取得する
	 */
	public UAssociationEnd getAssociationEndA() {
		return getAssociationEndFromConnectorEnd(0);
	}

	public UAssociationEnd getAssociationEndB() {
		return getAssociationEndFromConnectorEnd(1);
	}

	private UAssociationEnd getAssociationEndFromConnectorEnd(int aEndNum){

		// Only ends 0 and 1 exist; any other index returns null without touching the model.
		if(aEndNum != 0 && aEndNum != 1)
			return null;

		UAssociationEnd assocEnd = null;

		UConnector conn = (UConnector)getModel() ;
		if(conn != null){
			UConnectorEnd connEnd = conn.getConnection(aEndNum);
			// The connector end is returned as an association end; a null model yields null.
			assocEnd = connEnd;
		}
		return assocEnd;
	}

	// ==============================================
	// 制約関連メソッド
	// ==============================================

	/**
	 * モデルの制約を取得する。
	 * <br>コネクタの場合は、コネクタを構成するAssociationとしての制約を扱う。
	 *
	 * @param index インデックス
	 * @return 制約
	 */
	public UConstraint getConstraintModel(int index) {
		// 制約は、関連から取るのでインデックスも関連でのもの
		if (model != null) {
			UConnector conn = (UConnector)model;
			// The index counts into the base association's constraint list; with no base, or an
			// index outside 0 to size-1, the superclass lookup is used.
			if (conn.getBase() != null &&
				conn.getBase().getConstraints().size() > index &&
				index >= 0) {
				return (UConstraint)conn.getBase().getConstraints().get(index);
			}
		}
		return super.getConstraintModel(index);
	}

	/**
	 * モデルの制約のリストを取得する。
	 *
	 * @return 制約のリスト
	 */
	public List getConstraintModels() {
		if (model != null) {
			UConnector conn = (UConnector)model;
			if (conn.getBase() != null) {
				return conn.getBase().getConstraints();
			}
		}
		return super.getConstraintModels();
	}

	// ==============================================
	// ステレオタイプ関連メソッド
	// ==============================================

	/**
	 * ステレオタイプモデルを取得する。
	 *
	 * @param index インデックス
	 * @return ステレオタイプ
	 */
	public UStereotype getStereotypeModel(int index) {

		// ステレオタイプは、関連から取るのでインデックスも関連でのもの
		if (model != null) {
			UConnector conn = (UConnector)model;
			// Same index rule as getConstraintModel, applied to the base association's
			// stereotypes.
			if (conn.getBase() != null &&
				conn.getBase().getStereotypes().size() > index &&
				index >= 0) {
				return (UStereotype)conn.getBase().getStereotypes().get(index);
			}
		}
		return super.getStereotypeModel(index);
	}
	
	/**
	 * コネクタの可視性をあわせて設定
	 * @param visibility
	 */
	public void setConnectorVisibility(boolean visibility){
		// The name presentation may be absent, so it is updated only when present; the remaining
		// parts are always set.
		if(getNamePresentation() != null){
			getNamePresentation().setVisibility(visibility);
		}
		setVisibility(visibility);
		setMultiplicityVisibility(visibility);
		setRoleNameVisibility(visibility);
		setConstraintVisibility(visibility);
		setStereotypeVisibility(visibility);
	}
	
	/**
	 * Return Visible stereotypes of underlying base association
	 */
	public List getVisibleStereotypes(){
		UConnector connector = (UConnector)model;
		List visibleStereotypes = null;
		// With a base association, every entry of its stereotype list is returned; the superclass
		// result is used only when there is no connector model or no base.
		if ( connector != null && connector.getBase() != null ){
			visibleStereotypes = connector.getBase().getStereotypes();
		} else {
			visibleStereotypes = super.getVisibleStereotypes();
		}
		return visibleStereotypes;
	}
}
