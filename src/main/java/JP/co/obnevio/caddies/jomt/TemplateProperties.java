/*
 * Supplies primitive-type template lists for several languages from its own properties, falling
 * back to the system message resources for keys it lacks. A shared instance is created when the
 * class loads, and its constructor initializes SystemSettings first. Each template is the value of
 * "<name>.items" split into a string array. For C++ and IDL, underscores inside each item are then
 * turned into spaces.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.golf.util.StringArrayUtil;
import JP.co.obnevio.caddies.golf.util.GolfProperties;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

public class TemplateProperties extends GolfProperties {

    private Resources resources;

    private static TemplateProperties instance = new TemplateProperties();

    public TemplateProperties()
    {
        SystemSettings.initialize();
        resources = SystemSettings.getMessageResource();
    }

    public static TemplateProperties getInstance()
    {
        return instance;
    }

    public String lookup(String key)
    {
        String val = getString(key);
        return val != null ? val : resources.getString(key);
    }

    public String getValue(String key)
    {
        return lookup(key);
    }

    /**
     * key の値。これらのプロパティに無ければメッセージのリソースの値 (既定値)。
     */
    public String getStringWithDefault(String key)
    {
        return lookup(key);
    }

    public String[] getItemArray(String key)
    {
        String val = getValue(key);
        // A key with no value in either source yields an empty array rather than null.
        return val != null ? StringArrayUtil.split(val) : new String[0];
    }

    public String[] getTemplateItems(String name)
    {
        return getItemArray(name + ".items");
    }

    public String[] getEmptyTemplate()
    {
        return getTemplateItems("primitive_template.empty");
    }

    public String[] getJavaTemplate()
    {
        return getTemplateItems("primitive_template.java");
    }

    public String[] getCSharpTemplate()
    {
        return getTemplateItems("primitive_template.c_sharp");
    }

    public String[] getCppTemplate()
    {
        return splitUnderscores(getTemplateItems("primitive_template.c_plus"));
    }

    public String[] getIdlTemplate()
    {
        return splitUnderscores(getTemplateItems("primitive_template.idl"));
    }

    private String[] splitUnderscores(String[] array) {
        String tmp[] = new String[array.length];
        for(int i = 0; i < array.length; i++) {
            String s = array[i];
            int j = s.indexOf("_");
            boolean replaced = false;
            // Underscores are replaced one at a time until none remain, so "unsigned_long_long"
            // becomes "unsigned long long". An item exactly equal to "wchar_t" stops the loop
            // before any change.
            for(; j != -1; j = s.indexOf("_")) {
                if(s.equals("wchar_t")) {
                    break;
                }
                replaced = true;
                tmp[i] = s.substring(0, j) + " " + s.substring(j + 1, s.length());
                s = tmp[i];
            }

            // Items without underscores, and "wchar_t", are copied unchanged.
            if(!replaced) {
                tmp[i] = array[i];
            }
        }

        return tmp;
    }
}
