/*
 * Creates a timing diagram from the project. Parents are limited to classifiers, behavioral
 * features and packages, and the model is the default parent. createDiagram builds the diagram
 * through SimpleTimingDiagram and applies the timing and message preferences to it. buildDiagram
 * then adds lifelines, followed by a preference-driven run of time units with periodic numeric
 * labels. The default name is a label plus the project's timing diagram counter, which is
 * incremented on each use.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTimingDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import com.google.common.base.Enums;

import javax.swing.SwingUtilities;

/**
 * 新しいタイミング図をプロジェクトに追加するコマンド
 *
 *
 */
public class CreateTimingDiagramFromPrjCommand extends CreateDiagramFromPrjCommand {
	/**
	 * コンストラクタ
	 *
	 */
	public CreateTimingDiagramFromPrjCommand() {

	}

	/**
	 * 追加先としてタイミング図を追加できるかチェック
	 *
	 * 追加先がクラス/オペレーション/パッケージの場合に可能とする。
	 *
	 * @param model 追加先となるモデル
	 * @return 図の生成可能判定を返す
  //              true:生成可能
  //              false:生成不可能
	 */
	@Override
  protected boolean canAddTo(Object model) {

		// The base class checks run first; any rejection there stands.
		if (!super.canAddTo(model)){
			return false;
	  }

		// Only classifiers, behavioral features and packages can hold a timing diagram.
		if (	!(model instanceof UClassifier)
				&& !(model instanceof UBehavioralFeature)
				&& !(model instanceof UPackage)){
			return false;
		}

		return true;
	}

	/**
	 * 生成時のデフォルト親モデルを返します。
	 *
	 * @return 親モデル
	 */
	@Override
  protected UModelElement getDefaultParent() {
		return ModelUtil.getModel();
	}

	/**
	 * タイミング図生成
	 * @param aProject プロジェクト
	 * @param aParent 親モデル
	 * @return プリファレンスの設定を含む タイミング 図
	 */
	@Override
  protected UDiagram createDiagram(EntityStore aProject,UModelElement aParent) {
		SimpleTimingDiagram sd = new SimpleTimingDiagram(aProject);
		UDiagram result = sd.createDiagram(aParent);
    sd.setDiagramType("Timing Diagram");

		// Time unit creation reads unit width, unit visibility and increment from the diagram, so
		// these settings must be in place before createTimeUnits runs.
		applyTimingSettings(result);

		return result;
	}

	/**
	 * タイミング図を生成し、その内容を作成する。
	 */
	@Override
  protected void buildDiagram() throws IllegalModelTypeException {

		// Lifelines and time units are added after the base build.
		super.buildDiagram();
       // タイミング図を新規作成する時、ライフラインとタイムユニットも自動的に生成する
       createLifelines();
       // Time units must come after lifelines, because CreateTimeUnitCommand only adds state lines
       // for roles that already have lifeline presentations.
       createTimeUnits();
	}

	private void createLifelines() {
		CreateLifelineCommand cmd = new CreateLifelineCommand();
		cmd.setTimingDiagram(getTimingDiagram());
		cmd.setNotifyOnComplete(false);
		executeCommand(cmd);
	}

	private void createTimeUnits() {
		// One command instance is reused for every unit. It targets this diagram explicitly, so it
		// does not fall back to the current view.
		CreateTimeUnitCommand creatCmd = new CreateTimeUnitCommand();
		creatCmd.setTimingDiagram(getTimingDiagram());
		creatCmd.setNotifyOnComplete(false);

		int unitCount = AppContext.preferences.getInt("uml.timing_diagram.time_unit_count");
		int labelCount = AppContext.preferences.getInt("uml.timing_diagram.time_unit_set_label_for_every");
		double startValue = AppContext.preferences.getDouble("uml.timing_diagram.time_unit_start_value");

		// The loop runs unitCount times; a count of zero or less creates no units.
		for (int i = 0; i < unitCount; i++) {
			String name = null;
			// Labels go on unit 0 and every labelCount-th unit after it; a labelCount of zero or
			// less leaves all units unlabelled. For example, a labelCount of 5 labels units 0, 5
			// and 10.
			if (labelCount > 0 && i % labelCount == 0) {
				// For example, a start of 0 and an increment of 0.5 give 2.5 at i=5, labelled
				// "2.5", and 2.0 at i=4, labelled "2".
				double value = startValue + getTimingDiagram().getIncrement() * i;
				// Whole values are printed without decimals. Other values use String.format with
				// one decimal place in the default locale.
				if ((int) value == value) {
					name = String.valueOf((int) (value));
				} else {
					name = String.format("%.1f", value);
				}
			}
			// Setting null here also clears the label left on the reused command by the previous
			// iteration.
			creatCmd.setName(name);
			executeCommand(creatCmd);
		}
	}

	/**
	 * 図の生成後の処理
	 */
	@Override
	protected void postExecute() {
		super.postExecute();
		// Editing is stopped only when a UI exists and the call is on the Swing event thread.
		if (!AppContext.isHeadless() && SwingUtilities.isEventDispatchThread()) {
			DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
			if (view != null) {
				view.stopEditing();
			}
		}
	}

	/**
	 * 環境設定で定義されたプロパティをタイミング図に適用する。
	 * @param diagram 生成されたタイミング図
	 */
	protected void applyTimingSettings(UDiagram diagram) {
		// Diagrams that are not timing diagrams are left unchanged.
		if(!(diagram instanceof UTimingDiagram)) {
			return;
		}

		UTimingDiagram timingDiagram = (UTimingDiagram) diagram;

		// The label frequency preference is stored on the diagram as a style value.
		StyleSupport.setValueWithSetChanged(
          timingDiagram,
          "timing_diagram.set_label_for_every_time_unit.count",
          AppContext.preferences.getString("uml.timing_diagram.time_unit_set_label_for_every"));
		{
			// A preference value that names no DurationCompactPattern constant falls back to
			// SingleLine.
			timingDiagram.setDurationCompactPattern(Enums.getIfPresent(
					UTimingDiagram.DurationCompactPattern.class,
          AppContext.preferences.getString(
						"uml.timing_diagram.compact_view.duration_pattern.selected"))
						.or(UTimingDiagram.DurationCompactPattern.SingleLine));
		}
		timingDiagram.setUnit(AppContext.preferences.getString("uml.timing_diagram.time_unit_unit"));
		timingDiagram.setUnitVisible(AppContext.preferences.getBoolean("uml.timing_diagram.time_unit_unit_visible"));
		timingDiagram.setUnitWidth(AppContext.preferences.getInt("uml.timing_diagram.time_unit_width"));
		timingDiagram.setIncrement(AppContext.preferences.getDouble("uml.timing_diagram.time_unit_increment"));

		// These message visibility flags are read back by CreateTimingMessageCommand for each new
		// message on this diagram.
		timingDiagram.setMessageParamVisible(AppContext.preferences.getBoolean("uml.message_timing.method_param_visibility"));
		timingDiagram.setMessageParamTypeVisible(AppContext.preferences.getBoolean("uml.message_timing.method_param_type_visibility"));
		timingDiagram.setMessageParamDirectionKindVisible(AppContext.preferences.getBoolean("uml.message_timing.method_param_direction_visibility"));
		timingDiagram.setMessageReturnValueVariableVisible(AppContext.preferences.getBoolean("uml.message_timing.method_return_variable_visibility"));
		timingDiagram.setMessageReturnValueVisible(AppContext.preferences.getBoolean("uml.message_timing.method_return_type_visibility"));
	}

	/**
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.CreateDiagramFromPrjCommand#getDiagramName()
	 */
	@Override
  protected String getDiagramName() {
		// A specified name wins, and in that case the project counter is not touched.
		if(getSpecifiedName()!=null){
			return getSpecifiedName();
		}

		// The counter is post-incremented; for example, a counter of 3 yields label+"3" and leaves
		// the counter at 4.
		return (SystemSettings
				.getInstance()
				.getString("uml.timing_diagram.label"))
				+ AppContext.projectManager.getCurrentProject().timingDiagramNum++;
	}

	/**
	 * @return Returns the timingDiagram.
	 */
	public UTimingDiagram getTimingDiagram() {
		return (UTimingDiagram) super.getDiagram();
	}

	/**
	 * Diagram を返します。
	 * @return Diagram
	 */
	@Override
  public UDiagram getDiagram() {
		// This delegates to getTimingDiagram, which calls super.getDiagram explicitly, so the
		// override does not recurse.
		return getTimingDiagram();
	}

}
