/*
 * Base for commands that write one style key to a set of style-map owners. Subclasses supply the
 * key, the default, the valid values and the already-set test; setArgument keeps the given value
 * only when it is valid, and the default otherwise. execute takes the given owners or the current
 * diagram selection, keeps those that support the key and do not yet hold the value, and writes
 * getValue() to each. It then runs beforeApply, commits, and runs afterApply. Begin, commit and
 * abort all depend on the inherited useTransaction flag.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * プロパティ値変更Command基底クラス<br> <br>
 *
 */
public abstract class SetStyleValueCommand extends BaseCommand {
    /**
     * プロパティ変更結果を反映させるPresentation.
     */
    protected IStyleMapOwner []owners = null;

    /**
     * 適用するstyle値.
     */
    protected String styleValue = null;

    /**
     * 適用する値をstyleValueにセットします。<BR>
     * 有効な値でない場合はデフォルト値をセットします。
     * @param _argumentString 適用するstyle値.
     */
    public void setArgument(String _argumentString) {
        // Invalid input never reaches styleValue: for example, a subclass that accepts only two
        // words turns any other string, or null, into defaultValue().
        if (this.isValidValue(_argumentString)) {
             styleValue = _argumentString;
        } else {
            styleValue = this.defaultValue();
        }
    }

    /**
     * デフォルト値を返します。<br>
     * 
     * @return デフォルト値
     */
    protected abstract String defaultValue();

    /**
     * _value が有効な値かどうかを判定します。
     * @param _value 値.
     * @return 有効な値の場合にtrue、そうでない場合にfalse
     */
    public abstract boolean isValidValue(String _value);

    /*
     * 当Commandで用いないPresentationをフィルタし、残りのPresentationにstyle値を適用します。<BR>
     * Presentationが指定されていない場合は、アクティブなダイアグラムの選択要素を対象とします。
     */
    public void execute() {
        
        EntityStore entityStore = AppContext.projectManager.getCurrentProject().doc;
        try {
            
            DiagramView diagramView = null;
            // diagramView stays null when owners were set through setOwners, so beforeApply and
            // afterApply then receive null.
            if (this.owners == null) {
                diagramView = AppContext.applicationContext.getCurrentDiagramView();
                if (diagramView != null) {
                    // The selected presentations are stored in owners, so the same instance keeps
                    // these targets on later runs.
                    this.owners = diagramView.getSelectedPresentations();
                }
            }
            if (this.owners == null || this.owners.length == 0) {
                return;
            }
            
            // Filtering happens before any transaction is opened, so a selection where nothing
            // needs changing returns without touching the store.
            List filtered = this.filterOwners(this.owners);
            if (filtered.isEmpty()) {
                return;
            }
            
            try {
                if (useTransaction) {
                    entityStore.beginTransaction();
                }

                for (Iterator itr = filtered.iterator(); itr.hasNext();) {
                    IStyleMapOwner owner = (IStyleMapOwner) itr.next();
                    // Each owner gets the same key and getValue(); a subclass may override
                    // getValue to derive what is written from styleValue.
                    this.applyStyle(owner, this.getStyleKey(), this.getValue());
                }
                // beforeApply runs inside the transaction, after all owners are written, so its
                // changes commit together with them. afterApply runs after the commit and is
                // skipped if anything before it throws.
                this.beforeApply(diagramView, filtered);

                if (useTransaction) {
                    entityStore.commitTransaction();
                }
                this.afterApply(diagramView, filtered);

            } catch (BadTransactionException bte) {
                ErrorReporter.showException(bte);
                if (useTransaction) {
                    entityStore.abortTransaction();
                }
            } catch (Exception e) {
                if (useTransaction) {
                    entityStore.abortTransaction();
                }
                // Other failures are rethrown after the abort, so the outer handler reports them
                // once.
                throw e;
            } 
        } catch (Exception exception) {
            ErrorReporter.showException(exception);
        }
    }
    /**
     * 値の取得
     * @return 値
     */
    protected String getValue() {
        // デフォルトの実装
        return this.styleValue;
    }

    /**
     * Keeps the applicable owners in array order; the already-set test receives styleValue as the
     * candidate value.
     */
    private List filterOwners(IStyleMapOwner []ownerArray) {
        List filtered = new ArrayList();
        String key = this.getStyleKey();

        for (int i = 0; i < ownerArray.length; i++) {
            IStyleMapOwner owner = ownerArray[i];
            if (this.isApplicable(owner, key) && !this.isAlreadySet(owner, key, this.styleValue)) {
                filtered.add(owner);
            }
        }
        return filtered;
    }

    /**
     * owner がプロパティに対して有効な存在かどうかを判定します。<br>
     * 
     * @param _owner オーナー
     * @param _key キー
     * @return 有効な存在である場合、true
     */
    public boolean isApplicable(IStyleMapOwner _owner, String _key) {
        // By default the owner decides through isSupportedStyleKey; subclasses can narrow this,
        // for example by type.
        return _owner.isSupportedStyleKey(_key);
    }

    /**
     * 該当する値が既にセットされているかを判定します
     * 
     * @param _owner オーナー
     * @param _key キー
     * @param _value 値
     * @return 値がすでにセットされている場合、true
     */
    protected abstract boolean isAlreadySet(IStyleMapOwner _owner, String _key, String _value);

    /**
     * _owner のスタイルを適用します
     * 
     * @param _owner オーナー
     * @param _key キー
     * @param _value 値
     */
    protected void applyStyle(IStyleMapOwner _owner, String _key, String _value) {
        // Subclasses can override this to write the value another way while keeping the loop in
        // execute.
        StyleSupport.setValueWithSetChanged(_owner, _key, _value);
    }

    /**
     * プロパティキーの取得<br>
     * 
     * @return プロパティキー
     */
    protected abstract String getStyleKey();

    /**
     * スタイル適用後、トランザクション確定前の処理を実行します<br>
     * 
     * @param _view ダイアグラムビュー
     * @param _filtered フィルタ済みのオーナー
     */
    protected void beforeApply(DiagramView _view, List _filtered) {
        // デフォルトの実装は何もしない。
    }

    /**
     * トランザクション確定後の処理を実行します<br>
     * 
     * @param _view ダイアグラムビュー
     * @param _filtered フィルタ済みのオーナー
     */
    protected void afterApply(DiagramView _view, List _filtered) {
        // デフォルトの実装は何もしない。
    }

    /**
     * 所有者を設定します
     * @param _own 所有者
     */
    public void setOwners(IStyleMapOwner _own[]) {
        // The array is stored as given; a non-null array makes execute skip the selection lookup.
        this.owners = _own;
    }

}
