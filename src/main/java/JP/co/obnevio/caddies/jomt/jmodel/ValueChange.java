/*
 * Records one property change as its name, old value and new value, and renders it as readable
 * text. The property name is localized once, at construction, through the system settings string
 * table.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

/**
 * プロパティの変更を表現する、クラスです。
 *
 */
public class ValueChange {

    // プロパティ名。
    private String name;
    // 変更前の値。
    private Object oldValue;
    // 変更後の値。
    private Object newValue;
    // ローカライズされた、プロパティ名。
    private String localName;


    /**
     * インスタンスを構築します。
     *
     * @param name プロパティ名
     * @param oldValue 変更前の値
     * @param newValue 変更後の値
     */
    public ValueChange(
            String name,
            Object oldValue,
            Object newValue) {

        this.name = name;
        this.oldValue = oldValue;
        this.newValue = newValue;
        // The name is localized once here, so later settings changes do not alter this instance.
        this.localName = localize(name);
    }

    /**
     * この変更を文字列化します。
     *
     * @return 変更をあらわす文字列
     */
    @Override
    public String toString() {

        String o = null;
        String n = null;
        if (oldValue == null) {
            o = "";
        } else {
            o = oldValue.toString();
        }
        if (newValue == null) {
            n = "";
        } else {
            n = newValue.toString();
        }

        String format = "[%s] : %s -> %s";
        // If either value spans lines, each part goes on its own line. Example: "[Name] : a -> b"
        // becomes "[Name] :\na\n->\nb".
        if (o.contains("\n") || n.contains("\n")) {
            format = "[%s] :\n%s\n->\n%s";
        }
        return String.format(
                format,
                localName,
                valueOrNone(o),
                valueOrNone(n));
    }

    ///////////////////////////////////////////////////////////////////////
    // private
    ///////////////////////////////////////////////////////////////////////

    // 値がない場合(null, "") は(none) に置き換えます。
    private String valueOrNone(String value) {

        // Example: a value cleared from "x" renders as "[Name] : x -> (none)".
        if (value == null || value.isEmpty()) {
            return "(none)";
        }
        return value;
    }

    // プロパティ名をローカライズします。
    private static String localize(String name) {

        String localName = SystemSettings.getInstance().getString(name);
        // A name with no entry in the settings table is shown unchanged.
        if (localName == null) {
            localName = name;
        }
        return localName;
    }

}
