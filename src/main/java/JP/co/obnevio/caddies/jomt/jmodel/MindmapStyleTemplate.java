package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.TemplateProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * マインドマップのスタイルのテンプレート。
 * <p>
 * 組み込みのテンプレートは設定 mindmap_style.templates に id を空白区切りで並べ、その順に番号
 * (0 から) で選びます。テンプレートの項目の値は キー.項目名 (キーは mindmap_style.id_template) に、
 * 項目の並びは mindmap_style.built_in.template.items に書きます。
 */
public class MindmapStyleTemplate {

    private final String id;

    private MindmapStyleTemplate(String id) {
        this.id = id;
    }

    /**
     * 組み込みのテンプレートを設定の順に返します。
     *
     * @return MindmapStyleTemplate のリスト
     */
    public static List getAllTemplates() {
        List templates = new ArrayList();
        String[] ids = TemplateProperties.getInstance().getItemArray("mindmap_style.templates");
        for (int i = 0; i < ids.length; i++) {
            templates.add(new MindmapStyleTemplate(ids[i]));
        }
        return templates;
    }

    /**
     * テンプレートの設定キー (mindmap_style.id_template) を返します。
     *
     * @return 設定キー
     */
    public String getKey() {
        return "mindmap_style." + id + "_template";
    }
}
