/*
 * Sets a font as the project-wide default, then shifts the contents of activity diagrams when the
 * new font is wider. initialize gathers the sorted presentations of every diagram in the store as
 * targets. shouldApply declines when the chosen font equals the one already stored for the
 * project. onBeforeApply records each diagram's current font in diagramFonts, and
 * adjustActivityPartitions, run from onApplied, reads that record as the old font, so the record
 * has to be taken before the project font changes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.FontFactory;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 *
 * プロジェクトにフォント情報を設定するコントローラクラスです。
 *
 */
public class SetProjectFontCommand extends SetFontCommand {

    /** ダイアグラムのフォントキャッシュ */
    protected Map diagramFonts = new HashMap();

    /**
     * フォント設定対象の図要素の配列を生成します。
     */
    @Override
    protected void initialize() {

        // フォント設定対象の図を取得
        List diagramData = ModelUtil.getDiagrams(entityStore);

        // フォント設定対象の図の図要素を取得
        List list = new ArrayList();
        // Presentations from all diagrams go into one list, so targets covers the whole project
        // rather than one view.
        diagramData.stream().forEach(diagramObj -> {
            list.addAll(((UDiagram) diagramObj).getPresentations());
        });

        // ソートを行う。
        list.sort(new PresentationComparator(this));

        // UPresentation型の配列へ変換
        targets = (UPresentation[]) list.toArray(new UPresentation[list.size()]);
    }

    /**
     * スタイルマップの所有者を返します。
     *
     * @return スタイルマップの所有者
     */
    @Override
    protected IStyleMapOwner getStyleOwner() {

        // Styles are owned at the level of the model root, not per diagram.
        return ModelUtil.getModel();
    }

    /**
     * 余白を返します。
     *
     * @return 余白
     */
    protected int getMargin() {

        return 40;
    }

    /**
     * フォントを設定するか否かの判断を行います。
     *
     * @return フォント設定の有無
     */
    @Override
    protected boolean shouldApply() {

        // プロジェクトに設定されているフォント情報を取得
        JFont projectFont = FontUtils.getStoreJFont(entityStore);

        // 設定済みのフォントと同じ場合は処理を中断する
        if (font.equals(projectFont)) {
            // An unchanged font signals that nothing needs applying.
            return false;
        }

        return true;
    }

    /**
     * フォントをプロジェクトに設定します。
     */
    @Override
    protected void applyFontToTargets() {

        // プロジェクトのルートパッケージを取得
        UModel projRoot = ModelUtil.getModel(entityStore);

        // プロジェクトスコープのスタイルマップを作成
        SimpleModel styleModel = new SimpleModel(entityStore, projRoot);

        // フォント情報をプロジェクトスコープのスタイルマップに設定
        styleModel.addStyleMap("font.name", font.getFontName());
        styleModel.addStyleMap("font.style", font.getFontStyle());
        // The size is stored as text, so 12 becomes "12"; the three .auto keys below store each
        // flag as "true" or "false".
        styleModel.addStyleMap("font.size", String.valueOf(font.getFontSize()));

        // 自動設定の有無を設定
        styleModel.addStyleMap("font.name.auto", String.valueOf(fontNameAuto));
        styleModel.addStyleMap("font.style.auto", String.valueOf(fontStyleAuto));
        styleModel.addStyleMap("font.size.auto", String.valueOf(fontSizeAuto));

        // プロジェクトにフォントを保持させる
        AppContext.projectManager.getCurrentProject().projectFont = FontFactory.toFont(font);

        // After the style map entries and the project's AWT font are written, the JFont is also
        // recorded as the project default on the model root.
        StyleSupport.setJFontAsProjectDefault(projRoot, font);
    }

    /**
     * 図のフォント情報をキャッシュします。
     */
    @Override
    protected void onBeforeApply() {

        // ダイアグラムのフォント情報をキャッシュしておく
        cacheDiagramFonts();
    }

    /**
     * 図のフォント情報をキャッシュします。
     */
    private void cacheDiagramFonts() {

        // Every diagram is cached, not only activity diagrams, although only activity diagrams are
        // read back in adjustActivityPartitions.
        List diagrams = ModelUtil.getDiagrams(entityStore);
        diagrams.stream().forEach(diagramObj -> {
            JFont font = (JFont) diagramFonts.put(diagramObj, StyleSupport.getJFontWithAuto((UDiagram) diagramObj));
        });
    }

    /**
     * フォントの初期値として、プロジェクトのフォントを取得します。
     *
     * @return フォント設定の初期値
     */
    @Override
    protected JFont getInitialFont() {

        // The dialog starts from the font stored in the project, the same value shouldApply
        // compares against.
        return FontUtils.getStoreJFont(entityStore);
    }

    /**
     * フォント設定ダイアログのタイトルを取得します。
     *
     * @return ダイアログのタイトル
     */
    @Override
    protected String getDialogTitle() {

        return SystemSettings.getInstance().getString("ui.font.default.project");
    }

    /**
     * フォントを再設定した図がアクティビティ図の場合にレーンの再調整を行います。
     */
    @Override
    protected void onApplied() {

        // The superclass's onApplied runs first, then the partition adjustment.
        super.onApplied();

        // アクティビティレーンの調整を行う
        adjustActivityPartitions();
    }

    /**
     * アクティビティレーンの調整を行います。
     */
    protected void adjustActivityPartitions() {

        // アクティビティ図の一覧を取得
        List partitionParents = (List) ModelUtil.getDiagrams(entityStore).stream().filter(
                diagramObj -> diagramObj instanceof UActivityDiagram
        ).map(diagramObj -> (UActivityDiagram) diagramObj).collect(Collectors.toList());
        if (partitionParents.isEmpty()) {
            // アクティビティ図が存在しない場合なにもしない
            return;
        }

        for (Iterator ite = partitionParents.iterator(); ite.hasNext();) {

            UActivityDiagram activityDiagramParent = (UActivityDiagram) ite.next();
            // ダイアグラムのフォントのインスタンスを取得
            JFont diagramOldFont = (JFont) diagramFonts.get(activityDiagramParent);
            double plusSize = 0.0;
            // 変更前と変更後のフォントを変換して比較する
            double oldLetterWidth =
                    FontUtils.measureWidthDiff(FontFactory.toFont(diagramOldFont),
                            FontFactory.toFont(font), "m");
            // The width of "m" is measured in the old font against the new font; a result of zero
            // or less leaves this diagram untouched, so only a positive difference moves anything.
            if (oldLetterWidth <= 0) {
                continue;
            }
            int verticalMax =
                    activityDiagramParent.getVerticalMaxLevel();
            int verticalAdjustLane = verticalMax + 1;
            int horizontalMax =
                    activityDiagramParent.getHorizontalMaxLevel();
            int horizontalAdjustLane = horizontalMax + 1;
            // The shift grows with the nesting depth: with a horizontal max level of 2 and a
            // difference of 1.5, wp = (2 + 1) * 1.5 = 4.5; hp is derived the same way from the
            // vertical max level.
            double wp = horizontalAdjustLane * oldLetterWidth;
            double hp = verticalAdjustLane * oldLetterWidth;
            // wp is passed with true and hp with false, and afterwards the partitions that have no
            // children are resized.
            PartitionUtil.moveContentsAndOtherPresentation(
                    activityDiagramParent, wp, true);
            PartitionUtil.moveContentsAndOtherPresentation(
                    activityDiagramParent, hp, false);
            PartitionUtil.resizeAllPartitionPsHavingNoChild(activityDiagramParent);
        }
    }
}
