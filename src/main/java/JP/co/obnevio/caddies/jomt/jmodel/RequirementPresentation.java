/*
 * Presentation of a requirement node that adds a block showing the requirement's id and text.
 * Three flags control the block and its two lines. The height methods derive the default size from
 * these flags, and the setters mark the change and resize. storeState, restoreState,
 * attributesCopy and attributesEqual carry the same three flags alongside the superclass state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RequirementPresentation extends ClassifierPresentation implements
		IRequirementPresentation {

	private static final long serialVersionUID = 1263947610206418300L;

	/**
	 * Requirement TextIDBlock 領域　Visibility
	 */
	protected boolean requirementTextIDBlockVisibility = true;

	/**
	 * Require Text Visibility.
	 */
	protected boolean requirementTextVisibility = true;

	/**
	 * Require ID Visibility.
	 */
	protected boolean requirementIdVisibility = true;

	/**
	 * TextIDBlock 領域のオフセット. <br>
	 * (Text、IDの両者に対するオフセット)
	 */
	public static final double REQUIREMENT_TEXT_ID_BLOCK_OFFSET = 30.0;

	/**
	 * Titleの文字列
	 */
	public static final String text_title = "text = ";

	/**
	 * Titleの文字列
	 */
	public static final String id_title = "Id = ";

	/**
	 * 更新
	 */
	@Override
	public void update(java.util.Observable o, Object arg) {
		// Invalid presentations ignore updates. Valid ones pass through super.update with a null
		// argument, then hand the original argument to their observers.
		if (isValid()) {
			super.update(o, null);
			notifyObservers(arg);
		}
	}

	/**
	 * デフォルトの幅を返す
	 */
	@Override
	public double getDefaultWidth() {
		// A valid custom icon sets the width on its own. Otherwise the width is the wider of label
		// and stereotypes plus 10 on each side, so an 80-wide label and 100-wide stereotypes give
		// 120.
		double defaultWidth = Math.max(FontUtils.measureWidth(getNameFont (), getLabel()), 0);
		if (notationType == NOTATION_CUSTOMIZED_ICON) {
			if (isValidCustomIcon()) {
				return getCustomIconWidth();
			}
		}
		if (getStereotypeVisibility()) {
			defaultWidth = Math.max(getStereotypesWidth(), defaultWidth);
		}
		return 10.0 + defaultWidth + 10.0;
	}

	@Override
	public double getDefaultHeight() {
		double labelHeight = getLabelHeight();
		if (notationType == NOTATION_CUSTOMIZED_ICON) {
			if (isValidCustomIcon()) {
				return getCustomIconHeight() + labelHeight;
			}
		}
		double defaultHeight = 0;
		if (getStereotypeVisibility()) {
			defaultHeight = getStereotypesHeight();
		}
		// Example with stereotypes hidden, label 15, id 12 and text 24: 4 + 0 + 15 + 4 + (4 + 12 +
		// 24 + 4) = 67. With the block hidden, all four block terms are 0, giving 23, unless
		// getMinHeight is larger.
		defaultHeight =
			4.0
				+ defaultHeight
				+ labelHeight
				+ 4.0
				+ (getTextIDBlockTopOFFSET()
					+ getRequirementIdHeight()
					+ getRequirementTextHeight()
					+ getTextIDBlockButtomOFFSET());
		return Math.max(defaultHeight, getMinHeight());
	}

	/**
	 * スクロール領域としてバウンドレクトを返す
	 * @return Rectangle
	 */
	@Override
	public Rectangle2d getTextScrollRect() {
		return getBoundsRect();
	}

	/**
	 * TextIDBlockのToｐマージンを取得する
	 */
	public double getTextIDBlockTopOFFSET() {
		// The margins and both line heights drop to 0 when the block is hidden, so the block then
		// adds no height.
		if (!requirementTextIDBlockVisibility) {
			return 0;
		}
		return 4.0;
	}

	/**
	 * TextIDBlockのButtomマージンを取得する
	 */
	public double getTextIDBlockButtomOFFSET() {
		if (!requirementTextIDBlockVisibility) {
			return 0;
		}
		return 4.0;
	}

	/**
	 * リクワイヤメントＩＤの表示Heightを算出する
	 */
	public double getRequirementIdHeight() {
		// Zero when either the block or the id line is hidden. Otherwise it is the height of the
		// id text wrapped at getRequirementIdWrapWidht.
		String requirementId = ModelKindUtil.getRequirementId(getModel());
		double advance = 0;
		if (requirementTextIDBlockVisibility) {
			if (requirementIdVisibility) {
				advance =
					FontUtils.measureWrappedHeight (
						getFont(),
						id_title + requirementId,
						getRequirementIdWrapWidht(),
						00);
			}
		}
		return advance;
	}

	public double getRequirementIdWrapWidht() {
		// Leaves the same 10 on each side that getDefaultWidth adds around the label.
		return getWidth() - 20.0;
	}

	/**
	 * リクワイヤメントＴＥＸＴの表示Heightを算出する
	 */
	public double getRequirementTextHeight() {
		String requirementText = ModelKindUtil.getRequirementText(getModel());
		double advance = 0;
		if (requirementTextIDBlockVisibility) {
			if (requirementTextVisibility) {
				advance =
					FontUtils.measureWrappedHeight (
						getFont(),
						text_title + requirementText,
						getRequirementTextWrapWidht(),
						0.
						);
			}
		}
		return advance;
	}

	public double getRequirementTextWrapWidht() {
		return getWidth() - 20.0;
	}

	/**
	 * 復元
	 * @param p プロパティを入れたクラス
	 */
	@Override
	public void restoreState(Hashtable p) {
		// Keys missing from p leave the current flags unchanged. The superclass state is restored
		// last.
		setChanged();

		Object obj = null;

		obj = p.get("requirementTextIDBlockVisibility");
		if (obj != null) {
			requirementTextIDBlockVisibility =
				((Boolean) obj).booleanValue();
		}

		obj = p.get("requirementTextVisibility");
		if (obj != null) {
			requirementTextVisibility = ((Boolean) obj).booleanValue();
		}

		obj = p.get("requirementIdVisibility");
		if (obj != null) {
			requirementIdVisibility = ((Boolean) obj).booleanValue();
		}

		super.restoreState(p);
	}

	/**
	 * 保存
	 * @param p プロパティを入れるクラス
	 */
	@Override
	public void storeState(Hashtable p) {
		// The flags are stored as boxed Booleans, matching the casts in restoreState.
		p.put(
			"requirementTextIDBlockVisibility",
			requirementTextIDBlockVisibility);
		p.put("requirementTextVisibility", requirementTextVisibility);
		p.put("requirementIdVisibility", requirementIdVisibility);
		super.storeState(p);
	}

	/**
	 * リクワイヤメントＴＥＸＴとリクワイヤメントＩＤを囲むコンパートメンﾄの見えが決まる
	 * @return boolean
	 */
	@Override
	public boolean isRequirementTextIDBlockVisible() {
		return requirementTextIDBlockVisibility;
	}

	/**
	 * リクワイヤメントＴＥＸＴとリクワイヤメントＩＤを囲むコンパートメンﾄのVisibilityを設定
	 * @param show boolean
	 */
	@Override
	public void setRequirementTextIDBlockVisibility(boolean show) {
		// Only an actual change marks the presentation changed and resizes it; setting the current
		// value does nothing. The two setters below follow the same rule.
		if (requirementTextIDBlockVisibility != show) {
			setChanged();
			requirementTextIDBlockVisibility = show;
			resize();
		}
	}

	/**
	 * リクワイヤメントＴＥＸＴの見えが決まる
	 * @return boolean
	 */
	@Override
	public boolean isRequirementTextVisible() {
		return requirementTextVisibility;
	}

	/**
	 * リクワイヤメントＴＥＸＴのVisibilityを設定
	 * @param show boolean
	 */
	@Override
	public void setRequirementTextVisibility(boolean show) {
		if (requirementTextVisibility != show) {
			setChanged();
			requirementTextVisibility = show;
			resize();
		}
	}

	/**
	 * リクワイヤメントＩＤの見えが決まる
	 * @return boolean
	 */
	@Override
	public boolean isRequirementIdVisible() {
		return requirementIdVisibility;
	}

	/**
	 * リクワイヤメントＩＤのVisibilityを設定
	 * @param show boolean
	 */
	@Override
	public void setRequirementIdVisibility(boolean show) {
		if (requirementIdVisibility != show) {
			setChanged();
			requirementIdVisibility = show;
			resize();
		}
	}

	@Override
	public List getFontColorSubItems() {
		// Collects the text and id tagged values in that order, skipping any the model lacks. The
		// list is empty when neither exists.
		List subItems = new ArrayList();
		UTaggedValue tv2;
		tv2 = model.getTaggedValue("jude.require.text");
		if (tv2 != null) {
			subItems.add(tv2);
		}
		tv2 = model.getTaggedValue("jude.require.id");
		if (tv2 != null) {
			subItems.add(tv2);
		}
		return subItems;
	}

	/**
	 * タグ属性のコピー
	 * @param source コピー元となるプレゼンテーション
	 */
	@Override
	public void attributesCopy(UPresentation source) {
		super.attributesCopy(source);
		// A source of another type copies only the superclass attributes.
		if (!(source instanceof RequirementPresentation)) {
			return;
		}

		requirementTextIDBlockVisibility =
			((RequirementPresentation) source)
				.requirementTextIDBlockVisibility;

		requirementTextVisibility =
			((RequirementPresentation) source).requirementTextVisibility;

		requirementIdVisibility =
			((RequirementPresentation) source).requirementIdVisibility;

	}

	/**
	 * タグ属性が等しい場合、true を返す
	 * @param presentation 比較するPesentation
	 */
	@Override
	public boolean attributesEqual(UPresentation presentation) {
		// The three flags are compared before the superclass attributes.
		if (!(presentation instanceof RequirementPresentation)) {
			return false;
		}
		RequirementPresentation pre = (RequirementPresentation) presentation;
		if (requirementTextIDBlockVisibility
				!= pre.requirementTextIDBlockVisibility) {
			return false;
		}
		if (requirementTextVisibility
				!= pre.requirementTextVisibility) {
			return false;
		}
		if (requirementIdVisibility != pre.requirementIdVisibility) {
			return false;
		}
		return super.attributesEqual(pre);
	}


	@Override
	public double getMinAlignSizeUpHeight() {
		// A valid custom icon allows 35 in both directions; otherwise the minimum height applies.
		if (notationType == NOTATION_CUSTOMIZED_ICON) {
			if (isValidCustomIcon()) {
				return 35d;
			}
		}
		return getMinHeight();
	}

	@Override
	public double getMinAlignSizeDownHeight() {
		if (notationType == NOTATION_CUSTOMIZED_ICON) {
			if (isValidCustomIcon()) {
				return 35d;
			}
		}
		return getMinHeight();
	}

	@Override
	public boolean isLegalParent(IJomtPresentation element) {
		// Only package presentations may contain a requirement.
		if (!(element instanceof IPackagePresentation)) {
			return false;
		}
		return true;
	}
}
