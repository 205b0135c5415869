package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * すべてのコマンドの基底クラス。<br>
 * メニュー、ボタン、エディタのモードから "Name%arg" の形で名前を指定されて生成され、
 * {@link #perform()} で実行されます。
 */
public abstract class BaseCommand {

    /** 状態: 成功 */
    public static final int SUCCEEDED = 0;

    /** 状態: 失敗 */
    public static final int FAILED = 1;

    /** 状態: キャンセル */
    public static final int CANCELED = 2;

    /** "Name%arg" の '%' の後ろの文字列 */
    protected String argument;

    /** コマンド名 */
    protected String name;

    /** 自分でトランザクションを開始するかどうか。呼び出し側のトランザクション内で動くときは false */
    protected boolean useTransaction = true;

    /** コマンドを起動したイベント */
    protected ActionEvent event;

    /** 実行結果 (0: 成功, 1: 失敗, 2: キャンセル) */
    protected int status = SUCCEEDED;

    /** ダイアログなどで利用者に問い合わせてよいか */
    protected boolean interactive = true;

    /** 成功した後に画面に変更を知らせる (描き直させる) か */
    private boolean notifyOnComplete = false;

    /** 実行後に続けて実行するコマンド名 */
    private List events = new ArrayList();

    /**
     * コマンドの処理を行います。
     */
    public abstract void execute();

    /**
     * コマンドを実行します。{@link #execute()} を実行し、成功した場合は
     * {@link #addEvent(String)} で登録されたイベントの名前のコマンドを続けて実行します
     * (名前に当たるコマンドが無いイベントは飛ばします)。
     */
    public void perform() {
        status = SUCCEEDED;
        execute();
        if (status == SUCCEEDED) {
            if (notifyOnComplete && AppContext.diagramUpdater != null) {
                AppContext.diagramUpdater.refreshView(true);
            }
            fireEvents();
        }
    }

    private void fireEvents() {
        List names = new ArrayList(events);
        events.clear();
        for (int i = 0; i < names.size(); i++) {
            String spec = (String) names.get(i);
            BaseCommand cmd = CommandFactory.createCommand(spec);
            if (cmd == null) {
                continue;
            }
            cmd.event = new CommandEvent(this, ActionEvent.ACTION_PERFORMED, spec, cmd, 0);
            try {
                cmd.perform();
            } catch (RuntimeException e) {
                // 続きのコマンドの失敗はこのコマンドの結果を変えない
                ErrorReporter.showException(e);
            }
        }
    }

    /**
     * 引数を設定します。
     *
     * @param argument "Name%arg" の arg 部分
     */
    public void setArgument(String argument) {
        this.argument = argument;
    }

    /**
     * 引数を返します。
     *
     * @return 引数
     */
    public String getArgument() {
        return argument;
    }

    /**
     * コマンド名を返します。
     *
     * @return コマンド名
     */
    public String getName() {
        return name;
    }

    /**
     * コマンド名を設定します。
     *
     * @param name コマンド名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 自分でトランザクションを開始するかどうかを設定します。
     *
     * @param useTransaction 呼び出し側のトランザクション内で実行する場合は false
     */
    public void setUseTransaction(boolean useTransaction) {
        this.useTransaction = useTransaction;
    }

    /**
     * 自分でトランザクションを開始するかどうかを返します。
     *
     * @return 開始する場合 true
     */
    public boolean isUseTransaction() {
        return useTransaction;
    }

    /**
     * 実行結果を設定します。
     *
     * @param status 0: 成功, 1: 失敗, 2: キャンセル
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 実行結果を返します。
     *
     * @return 0: 成功, 1: 失敗, 2: キャンセル
     */
    public int getStatus() {
        return status;
    }

    /**
     * 成功したかどうかを返します。
     *
     * @return 実行結果が 0 の場合 true
     */
    public boolean isSucceeded() {
        return status == SUCCEEDED;
    }

    /**
     * 利用者への問い合わせを行うかどうかを設定します。
     *
     * @param interactive 問い合わせる場合 true
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * 成功した後に画面に変更を知らせるかどうかを設定します (既定は知らせない)。
     *
     * @param notifyOnComplete 知らせる場合 true
     */
    public void setNotifyOnComplete(boolean notifyOnComplete) {
        this.notifyOnComplete = notifyOnComplete;
    }

    /**
     * 利用者への問い合わせを行うかどうかを返します。
     *
     * @return 問い合わせる場合 true
     */
    public boolean isInteractive() {
        return interactive;
    }

    /**
     * コマンドを起動したイベントを設定します。
     *
     * @param event イベント
     */
    public void setEvent(ActionEvent event) {
        this.event = event;
    }

    /**
     * コマンドを起動したイベントを返します。
     *
     * @return イベント
     */
    public ActionEvent getEvent() {
        return event;
    }

    /**
     * サブコマンドを実行します。呼び出し側のトランザクション内で実行する場合は、
     * 事前にサブコマンドの setUseTransaction(false) を呼びます。
     *
     * @param command サブコマンド
     */
    protected void executeCommand(BaseCommand command) {
        if (command.event == null) {
            command.event = event;
        }
        command.perform();
    }

    /**
     * サブコマンドを実行します。
     *
     * @param command サブコマンド
     * @param modifiers イベントの修飾キー
     */
    protected void executeCommand(BaseCommand command, int modifiers) {
        command.event = new CommandEvent(this, ActionEvent.ACTION_PERFORMED, command.getName(),
                command, modifiers);
        executeCommand(command);
    }

    /**
     * "Name%arg" で指定されたコマンドを生成して実行します。
     *
     * @param spec コマンド名と引数
     * @return 実行したコマンド。名前が不明な場合は null
     */
    protected BaseCommand executeCommand(String spec) {
        BaseCommand command = CommandFactory.createCommand(spec);
        if (command != null) {
            command.event = new CommandEvent(this, ActionEvent.ACTION_PERFORMED, spec, command, 0);
            command.perform();
        }
        return command;
    }

    /**
     * このコマンドの実行後に続けて実行するコマンドを登録します。
     *
     * @param spec コマンド名 (例 "ModelUpdate")
     */
    public void addEvent(String spec) {
        events.add(spec);
    }

    /**
     * 実行後に続けて実行するコマンド名の一覧を返します。
     *
     * @return コマンド名のリスト
     */
    public List getEvents() {
        return Collections.unmodifiableList(events);
    }

    /**
     * マウスの現在位置を、開いている図のキャンバスの座標 (呼び出し側が図の座標に直すビュー座標) で返します。
     * 表示中のキャンバスが無い場合はコマンドを起動したイベントのコンポーネントの座標、それも無い場合は
     * 画面座標、マウス位置が取れない場合は null を返します。
     *
     * @return マウス位置
     */
    public Point getMousePoint() {
        PointerInfo info;
        try {
            info = MouseInfo.getPointerInfo();
        } catch (HeadlessException e) {
            return null;
        }
        if (info == null) {
            return null;
        }
        Point p = info.getLocation();
        DiagramView view = AppContext.applicationContext != null
                ? AppContext.applicationContext.getCurrentDiagramView() : null;
        Component c = view != null ? view.getCanvas() : null;
        if ((c == null || !c.isShowing()) && event != null && event.getSource() instanceof Component) {
            c = (Component) event.getSource();
        }
        if (c != null && c.isShowing()) {
            SwingUtilities.convertPointFromScreen(p, c);
        }
        return p;
    }
}
