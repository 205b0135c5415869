/*
 * Shows a modal dialog in which the user types or browses to a referenced model file and chooses
 * whether the path is kept absolute or relative to the project directory passed as modelpath. Both
 * constructors store that directory and call initLayout, which builds the path panel (text field,
 * browse button, radio pair, base-directory label) and the OK/Cancel panel. The radio and browse
 * actions rewrite the text between the two forms through ReferModelUtil. confirm resolves the text
 * to an absolute file and checks that it exists, is readable and has a project extension, and it
 * closes the dialog only when all of these pass. The static absolutePathDefault is shared by every
 * instance, so the last radio choice becomes the preselection of the next dialog. getResult
 * returns the path left by confirm, or null after cancel.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.Platform;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.FileExtensionFilter;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import javax.swing.JFileChooser;

/**
 * 参照ファイル追加ダイアログ
 */
@SuppressWarnings("serial")
public class AddFileDialog extends BaseDialog implements ActionListener {

	/** ファイルパステキストフィールド */
	private JTextField pathField;

	/** ブラウザボタン */
	private JButton browseButton;

	/** 相対パスラジオボタン */
	private JRadioButton relativeRadio;

	/** 絶対パスラジオボタン */
	private JRadioButton absoluteRadio;

	/**
	 * true：絶対パスモード, false：相対パスモード
	 */
	private static boolean absolutePathDefault = true;

	/**
	 * 選択用ファイル
	 */
	private File selectedFile;

	/**
	 * 結果パス
	 */
	private String resultPath;

	/**
	 * 親ファイル
	 */
	private String baseDirectory;

	/**
	 * 相対パス表示ラベル
	 */
	private JLabel relativeDirLabel;

	/**
	 * ファイル追加ダイアログコンストラクタ
	 *
	 * @param owner Owner
	 * @param path 追加時のパス
	 * @param modelpath プロジェクトパス
	 */
	public AddFileDialog(JDialog owner, final String path,
			final String modelpath) {
		super(owner, true);
		// baseDirectory must be set before initLayout, because isRelativePathForced and
		// updateRelativeDirLabel read it while the panels are built.
		this.baseDirectory = modelpath;
		initLayout(owner, path);
	}

	/**
	 * ファイル追加ダイアログコンストラクタ
	 *
	 * @param owner Owner
	 * @param path 追加時のパス
	 * @param modelpath プロジェクトパス
	 */
	public AddFileDialog(final JFrame owner, final String path,
			final String modelpath) {
		super(owner, true);
		this.baseDirectory = modelpath;
		initLayout(owner, path);
	}

	/**
	 * コンストラクタから共通でコールされる初期化処理
	 *
	 * @param owner Owner
	 * @param path 追加時のパス
	 */
	private void initLayout(final Component owner, final String path) {
		// ローカル変数にダイアログ表示時のデフォルトを保存しておく
		// パス文字列の種別判定にはstaticを書き換える（テキストフィールドにパスが定義されている場合のみ）
		// その後、ラジオボタンの選択状態を元に戻す
		final boolean tmpAbsolutePathDefault = absolutePathDefault;
		// A non-empty initial path overrides the shared default only while the radios are built: a
		// path that isAbsoluteFilePath accepts preselects Absolute, and any other preselects
		// Relative.
		if (path != null && !path.equals("")) {
			absolutePathDefault = ReferModelUtil.isAbsoluteFilePath(path);
		}
		Container c = getContentPane();
		c.add(createPathPanel(path), BorderLayout.NORTH);
		c.add(createButtonPanel(), BorderLayout.SOUTH);

		setTitle(translate("ui.add_file_dialog.title"));
		pack();
		setLocationRelativeTo(owner);

		// Restoring the saved value means neither the path-based guess nor the true set in
		// createPathPanel outlives construction; only the radio handlers change the default seen
		// by later dialogs.
		absolutePathDefault = tmpAbsolutePathDefault;
	}

	/**
	 * ダイアログのメインパネルを構築します
	 *
	 * @param path 追加時のパス
	 * @return ダイアログのメインパネル
	 */
	private JPanel createPathPanel(final String path) {
		final JLabel label1 = new JLabel(translate("ui.add_file_dialog.text.file_location.label"));
		final JLabel label2 = new JLabel(translate("ui.add_file_dialog.text.path_type.label"));
		// Two rows, so the two labels line up with the path row and the radio row of centerPanel.
		final JPanel labelPanel = new JPanel(new GridLayout(2, 0));
		labelPanel.add(label1);
		labelPanel.add(label2);

		pathField = new JTextField(40);
		pathField.setText(path);
		// Enter in the text field fires the same "OK" command as the OK button, which is why
		// keyPressed ignores Enter coming from this field.
		pathField.setActionCommand("OK");
		pathField.addActionListener(this);
		pathField.addMouseListener(new TextFieldMouseListener());

		browseButton = new JButton(JomtUtilities2.getIcon("open.png"));
		browseButton.setName("open");
		browseButton.setMargin(new Insets(0, 0, 0, 0));
		browseButton.setActionCommand("SHOW");
		browseButton.addActionListener(this);

		final JPanel pathBrowserPanel = new JPanel(new BorderLayout());
		pathBrowserPanel.add(pathField, BorderLayout.CENTER);
		pathBrowserPanel.add(browseButton, BorderLayout.EAST);

		// The constructor flags preselect exactly one radio from the shared default, and the
		// ButtonGroup below keeps the two mutually exclusive.
		absoluteRadio = new JRadioButton(translate("ui.add_file_dialog.button.absolute.label"), absolutePathDefault);
		absoluteRadio.setActionCommand("Absolute");
		absoluteRadio.addActionListener(this);

		relativeRadio = new JRadioButton(translate("ui.add_file_dialog.button.relative.label"), !absolutePathDefault);
		relativeRadio.setActionCommand("Relative");
		relativeRadio.addActionListener(this);

		// 未保存のプロジェクトでは相対パスを選択できないようにし、絶対パスを選択する
		if (isRelativePathForced()) {
			relativeRadio.setEnabled(false);
			absolutePathDefault = true;
			absoluteRadio.setSelected(absolutePathDefault);
		}

		final ButtonGroup group = new ButtonGroup();
		group.add(absoluteRadio);
		group.add(relativeRadio);

		final JPanel radioPanel = new JPanel(new GridLayout(0, 2));
		radioPanel.add(absoluteRadio);
		radioPanel.add(relativeRadio);

		final JPanel centerPanel = new JPanel(new GridLayout(2, 0));
		centerPanel.add(pathBrowserPanel);
		centerPanel.add(radioPanel);

		final JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(labelPanel, BorderLayout.WEST);
		topPanel.add(centerPanel, BorderLayout.CENTER);

		relativeDirLabel = new JLabel();
		// Called only after relativeDirLabel exists; updateRelativeDirLabel does nothing while the
		// label is null.
		updateRelativeDirLabel();

		final JPanel p = new JPanel(new BorderLayout());
		p.add(topPanel, BorderLayout.CENTER);
		p.add(relativeDirLabel, BorderLayout.SOUTH);
		return p;
	}

	/**
	 * 相対パスを選択不可にするか判定します。
	 *
	 * @return 相対パスを選択不可にする場合trueを返します。
	 */
	private boolean isRelativePathForced() {
		// Returns true only when all three hold: no base directory was given (null or empty), the
		// preference readonly_merge.relative_path_type.selected is "0", and the current project's
		// document path is "no_title". Every other case returns false and leaves Relative enabled.
		if (baseDirectory == null || baseDirectory.isEmpty()) {
			final String relativeFlg = AppContext.preferences.getString("readonly_merge.relative_path_type.selected");
			if (relativeFlg.equals("0")) {
				final Project p = AppContext.projectManager.getCurrentProject();
				if (p != null && p.doc != null && "no_title".equals(p.doc.getFilePath())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * ダイアログのボタンパネルを構築します
	 *
	 * @return ダイアログのボタンパネル
	 */
	private JPanel createButtonPanel() {
		final JButton okButton = new JButton(translate("projectview.button.ok.label"));
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);

		final JButton cancelButton = new JButton(translate("projectview.button.cancel.label"));
		cancelButton.setActionCommand("CANCEL");
		cancelButton.addActionListener(this);

		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// On Mac, Cancel comes before OK; on other platforms OK comes first.
		if (Platform.isMac()) {
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
		} else {
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
		}

		final JPanel p = new JPanel(new BorderLayout());
		p.add(new JSeparator(), BorderLayout.NORTH);
		p.add(buttonPanel, BorderLayout.SOUTH);
		return p;
	}

	/**
	 * アクションコマンド処理
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(final ActionEvent ev) {
		// Commands come from the OK button and pathField (both "OK"), the Cancel button, the
		// browse button ("SHOW") and the two radios.
		if ("OK".equals(ev.getActionCommand())) {
			confirm();
		} else if ("CANCEL".equals(ev.getActionCommand())) {
			cancel();

		} else if ("SHOW".equals(ev.getActionCommand())) {
			// ブラウザ表示処理
			if (Platform.isMac()) {
				final Frame owner = AppContext.applicationContext.getMainFrame().getFrame();
				// Mac uses the native AWT FileDialog; show() blocks until the user closes it.
				final FileDialog dialog = new FileDialog(owner);
				// モード：開く
				dialog.setMode(FileDialog.LOAD);
				// フィルター
				final FileExtensionFilter filter = new FileExtensionFilter();
				filter.setProjectFiles(true);

				dialog.setFilenameFilter(filter);
				// ファイルを選択するダイアログの表示
				dialog.setDirectory(AppContext.getCurrentDirectory());
				dialog.show();

				String libfile = dialog.getFile();
				// getFile returns null when the user cancels, and the field is then left
				// unchanged.
				if (libfile == null) {
					return;
				}
				// The chosen directory and file name are joined by plain concatenation and passed
				// through normalizeToNFC before becoming selectedFile.
				libfile = dialog.getDirectory() + libfile;
				libfile = JomtUtilities.normalizeToNFC(libfile);
				selectedFile = new File(libfile);
			} else {
				// selectedFile becomes null unless the chooser is approved, and the return below
				// then leaves the field as it was.
				JFileChooser chooser = FileChooserFactory.atMacro(AppContext.getCurrentDirectory()); selectedFile = chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
				if (selectedFile == null) {
					return;
				}
			}
			String path = selectedFile.getAbsolutePath();
			// A browsed file always starts as an absolute path. It is converted against
			// baseDirectory only when Relative is selected, so the text matches the radio.
			if (relativeRadio.isSelected()) {
				path = ReferModelUtil.convertAbsoluteToRelative(this.baseDirectory, path);
			}
			pathField.setText(path);
		} else if ("Absolute".equals(ev.getActionCommand())) {
			// 絶対パスラジオボタン
			absolutePathDefault = true;
			// Empty text and text that is already absolute are left alone; otherwise resolvePath
			// makes the relative text absolute against baseDirectory.
			if (!getPathText().equals("") && !ReferModelUtil.isAbsoluteFilePath(getPathText())) {
				pathField.setText(resolvePath(getPathText()));
			}
		} else if ("Relative".equals(ev.getActionCommand())) {
			// 相対パスラジオボタン
			absolutePathDefault = false;
			// Mirrors the Absolute branch: only non-empty absolute text is rewritten relative to
			// baseDirectory.
			if (!getPathText().equals("") && ReferModelUtil.isAbsoluteFilePath(getPathText())) {
				pathField.setText(ReferModelUtil.convertAbsoluteToRelative(this.baseDirectory, getPathText()));
			}
		}
	}

	/**
	 * キャンセル処理
	 */
	private void cancel() {
		// null is the cancel marker that getResult reports.
		resultPath = null;
		dispose();
	}

	/**
	 * 了解処理
	 */
	private void confirm() {
		// 入力パスをチェック
		resultPath = pathField.getText().trim();
		// パス文字列をOS共通の形式に変換する
		resultPath = JomtUtilities.convertForAllOsString(resultPath);
		// Empty input closes the dialog at once with an empty string as the result, which differs
		// from cancel's null.
		if (resultPath.isEmpty()) {
			dispose();
			return;
		}
		// The checks run on the resolved absolute path, but the stored result keeps the text as
		// typed, relative or absolute, after OS-common conversion.
		final String tempPath = resolvePath(resultPath);
		// ファイルが存在するか検査
		final File f = new File(tempPath);
		// On either error the dialog stays open and resultPath still holds the rejected text until
		// a later confirm or cancel; in batch mode no message is shown.
		if (!(f.exists() && f.isFile() && f.canRead())) {
			// 入力されたパスのファイルが存在しない場合
			if (!AppContext.isBatchMode()) {
				ErrorReporter.showMessage(getOwner(),
						"app", "tell_refer_file_not_exist_choose_again.message");
			}
		} else if (!hasValidExtension(resultPath)) {
			// 拡張子が不正な場合
			if (!AppContext.isBatchMode()) {
				ErrorReporter.showMessage(getOwner(),
						"app", "tell_incorrect_file_extension.message");
			}
		} else {
			// 正常
			dispose();
		}
	}

	/**
	 * ファイルパスの拡張子が正しいかを判定します。
	 *
	 * @param filePath ファイルパス
	 * @return 正しい拡張子を持っていればtrueを､そうでないならfalseを返します｡
	 */
	private boolean hasValidExtension(final String filePath) {
		if (filePath == null || filePath.isEmpty()) {
			return false;
		}
		// Lowercasing makes the suffix test case-insensitive against the three Project extension
		// constants. confirm passes the typed text here, not the resolved path.
		final String tempPath = filePath.toLowerCase();
		return (tempPath.endsWith(Project.FILE_EXTENTION)
				|| tempPath.endsWith(Project.FILE_EXTENTION_ASTA)
				|| tempPath.endsWith(Project.FILE_EXTENTION_JUTH));
	}

	/**
	 * 与えられたパスを参照ファイルの絶対パスに変換します。
	 *
	 * @param path 変換元パス
	 * @return 変換後の絶対パス
	 */
	private String resolvePath(final String path) {
		// Absolute input only goes through File.getAbsolutePath and OS-common conversion; relative
		// input is joined to baseDirectory by ReferModelUtil.
		if (ReferModelUtil.isAbsoluteFilePath(path)) {
			// 絶対パスの場合
			return JomtUtilities.convertForAllOsString(
					new File(path).getAbsolutePath());
		}
		// 相対パスの場合
		return ReferModelUtil.convertRelativeToAbsolute(this.baseDirectory, path);
	}

	/**
	 * 相対パスラベルの更新をします｡
	 */
	private void updateRelativeDirLabel() {
		if (relativeDirLabel == null) {
			return;
		}
		// The label shows the detailed directory that ReferModelUtil derives from baseDirectory,
		// framed by a titled black line border.
		final String relativeDirText = JomtUtilities.convertForAllOsString(
				ReferModelUtil.getDetailedRelativeDirForOwner(baseDirectory));
		relativeDirLabel.setText(relativeDirText);
		final TitledBorder border = BorderFactory.createTitledBorder(
				new CompoundBorder(new LineBorder(Color.black), null), translate("ui.add_file_dialog.text.relative_directory.label"));
		relativeDirLabel.setBorder(border);
	}

	/**
	 * 現在入力されているテキストを取得します
	 *
	 * @return テキストフィールドの文字列
	 */
	private String getPathText() {
		return pathField.getText();
	}

	/**
	 * 選択された結果のパスを返します
	 *
	 * @return 選択された結果のパス
	 */
	public String getResult() {
		return resultPath;
	}

	/**
	 * 翻訳処理
	 *
	 * @param key キー
	 * @return 翻訳結果
	 */
	protected static String translate(final String key) {
		String value = SystemSettings.getMessageResource().getString(key);
		// A missing resource entry falls back to the key itself, so the UI shows the raw key
		// instead of null.
		if (value == null) {
			value = key;
		}
		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void keyPressed(final KeyEvent ev) {
		if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
			// テキストフィールドでのEnterはアクションリスナー側で処理される
			if (ev.getSource() == pathField) {
				return;
			}
			// Enter from any other component confirms and Escape cancels, matching the two
			// buttons.
			confirm();
		} else if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
			cancel();
		}
	}

}
