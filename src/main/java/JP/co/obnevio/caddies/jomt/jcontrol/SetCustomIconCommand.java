/*
 * Takes the first selected holder's presentation, accepts it only if its exact class is on a fixed
 * list, and asks the profile for the custom-icon stereotypes valid for it. If any exist, a dialog
 * lets the user pick one. On approval, the chosen item's UUID becomes the presentation's icon ID,
 * and a ModIconCommand is run for that presentation alone. Selection, main frame and profile all
 * come from the global AppContext and the profile manager. No fields are kept between calls.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ActivityParameterNodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.RequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TestCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jview.CustomIconDialog;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * Lets the user choose a custom icon for the first selected element and applies it through
 * ModIconCommand.
 */
public class SetCustomIconCommand extends BaseCommand {

	/**
	 * The steps run in a fixed order: selection, target check, stereotype lookup, dialog, then the
	 * icon change. Any earlier step can end the command before the dialog is built.
	 */
	@Override
	public void execute() {
		try {
			// 選択されたプレゼンテーションを取得
			final IUPresentation presentation =
				getSelectedPresentation();
			// An empty selection, an item that is not a PresentationHolder, or an unsupported
			// class ends quietly.
			if (presentation == null || !isCustomIconTarget(presentation)) {
				return;
			}
			// This cast relies on every class accepted by isCustomIconTarget implementing
			// ILabelPresentation.
			final ILabelPresentation labeledPresentation =
				(ILabelPresentation) presentation;

			// ステレオタイプを取得
			List customIconStereos =
				getCustomIconStereotypes(labeledPresentation);
			// With no valid stereotype, the user is told and no dialog opens.
			if (customIconStereos == null
				|| customIconStereos.isEmpty()) {
				// This message takes the place of the dialog, so the user learns why no icon list
				// appeared.
				ErrorReporter
					.showMessage("app", "tell_no_custom_icon.message");
				return;
			}

			// ユーザーにアイコンを選択させる
			final ManagementView view =
				AppContext.applicationContext
					.getMainFrame();
			// The main frame is used as the dialog's owner. The presentation's current icon ID is
			// passed along with the stereotype list.
			final CustomIconDialog dialog =
				JomtWidgetFactory.getInstance().createCustomIconDialog(
					view,
					customIconStereos,
					labeledPresentation.getIconID());
			// The approval check below reads the dialog's state as soon as this call returns.
			dialog.setVisible(true);

			// アイコン変更
			try {
				// A dialog that was not approved leaves the icon ID and the model unchanged.
				if (dialog.isApproved()) {
					// アイコンをセットしてアイコン変更コマンドを実行
					labeledPresentation.setIconID(dialog
						.getSelectedItem()
						.getUuid());
					// The icon ID is already written to the presentation before this command is
					// built, so the command receives it already set.
					ModIconCommand cmd = new ModIconCommand();
					cmd.setArgument("selectCustomedIcon");
					// The array holds only this presentation, so nothing else that is selected is
					// changed.
					cmd.setPresentations(new IUPresentation[] { labeledPresentation });
					executeCommand(cmd);
				}
			} catch (Exception ex) {
				// Failures while setting the icon or running the command are reported here. They
				// do not reach the outer catch, so they are not reported twice.
				ErrorReporter.showException(ex);
			}
		} catch (Exception ex) {
			// Catches failures from the selection lookup, the profile lookup and building the
			// dialog, for example a null current diagram view.
			ErrorReporter.showException(ex);
		}
	}

	/**
	 * カスタムアイコンをセットすることが出来るプレゼンテーションであるかどうか。
	 * @return true : カスタムアイコンをセットすることが出来る
	 */
	private boolean isCustomIconTarget(IUPresentation presentation) {
		// Classes are compared exactly, so subclasses of the listed presentations are not
		// accepted.
		return presentation.getClass().equals(ClassifierPresentation.class)
			|| presentation.getClass().equals(UseCasePresentation.class) ||
			presentation
				.getClass()
				.equals(AssociationClassPresentation.class)
			|| presentation.getClass().equals(ArtifactPresentation.class)
			|| presentation.getClass().equals(ComponentPresentation.class)
			|| presentation.getClass().equals(NodePresentation.class)
			|| presentation
				.getClass()
				.equals(ObjectClassPresentation.class)
			|| presentation.getClass().equals(ObjectPresentation.class) ||
			presentation.getClass().equals(ClassifierRolePresentation.class)
			|| presentation.getClass().equals(ActionStatePresentation.class)
			|| presentation.getClass().equals(
				RequirementPresentation.class)
			|| presentation
				.getClass()
				.equals(TestCasePresentation.class)
			|| presentation
				.getClass()
				.equals(ObjectFlowStatePresentation.class)
			|| presentation
				.getClass()
				.equals(ActivityParameterNodePresentation.class)
			|| presentation
				.getClass()
				.equals(NodeInstancePresentation.class)
			|| presentation
				.getClass()
				.equals(ComponentInstancePresentation.class);
	}

	/**
	 * 指定されたプレゼンテーションに有効なカスタムアイコンのステレオタイプ定義を返す。
	 * @param presentation プレゼンテーション
	 * @return ステレオタイプのプロファイル定義一覧
	 */
	private List getCustomIconStereotypes(IJomtPresentation presentation) {
		// The definitions come from the "jude.profiles" profile only.
		return UMLProfileManager.instance()
			.getProfile("jude.profiles")
			.getValidCustomizedIconStereotypeDefinitions(presentation);
	}

	/**
	 * @return 選択されたプレゼンテーションを返す
	 */
	private IUPresentation getSelectedPresentation() {
		// Only the first selected element is considered. The others are ignored.
		Object[] presentations =
			AppContext.applicationContext.getCurrentDiagramView()
				.getSelectedHolders();
		// A null or empty selection returns null, which execute treats as nothing to do.
		if (presentations == null || presentations.length == 0) {
			return null;
		}
		// Only the first element is checked. If it is not a holder, the result is null even when
		// later elements are holders.
		if (!(presentations[0] instanceof PresentationHolder)) {
			return null;
		}
		PresentationHolder holder =
			(PresentationHolder) presentations[0];
		// A null presentation from the holder is handled by execute's null check.
		return holder.getPresentation();
	}
}
