package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * 要求テーブルの Excel ファイルから読んだ一行 (要求 ID、要求名、要求文) です。
 * 列やセルがなければ空文字列を持ちます。
 */
class RequirementRow {

    private final String id;

    private final String name;

    private final String text;

    /**
     * @param id 要求 ID
     * @param name 要求名
     * @param text 要求文
     */
    RequirementRow(String id, String name, String text) {
        this.id = id;
        this.name = name;
        this.text = text;
    }

    /**
     * @return 要求 ID
     */
    String getId() {
        return id;
    }

    /**
     * @return 要求名
     */
    String getName() {
        return name;
    }

    /**
     * @return 要求文
     */
    String getText() {
        return text;
    }
}
