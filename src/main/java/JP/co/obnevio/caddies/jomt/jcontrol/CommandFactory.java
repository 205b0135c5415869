/*
 * Turns an action string into a command instance by reflection. createCommand splits off the
 * argument, and findCommandClass resolves the name and stores the result in CommandRegistry, null
 * included. loadCommandClass tries the context class loader and then this class's loader. Unknown
 * names, abstract classes, non-commands and construction failures give null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.lang.reflect.Modifier;
import java.util.List;

/**
 * "Name%arg" の形のアクション文字列からコマンドを生成するクラス。<br>
 * Name は {@link CommandRegistry} に登録されたパッケージ (既定は jcontrol) の
 * "&lt;Name&gt;Command" クラス、またはパッケージ付きのクラス名 ("Command" は省略可) です。
 */
public class CommandFactory {

    /** 既定のコマンドパッケージ */
    public static final String DEFAULT_PACKAGE = "JP.co.obnevio.caddies.jomt.jcontrol";

    private static final String SUFFIX = "Command";

    private CommandFactory() {
    }

    /**
     * アクション文字列からコマンドを生成します。
     *
     * @param spec "Name%arg" または "Name"
     * @return 生成したコマンド。名前が不明な場合は null
     */
    public static BaseCommand createCommand(String spec) {
        if (spec == null) {
            return null;
        }
        String name = spec.trim();
        String arg = null;
        // Only the first '%' splits: "Open%a%b" gives name "Open" and argument "a%b", and "Open%"
        // passes an empty argument.
        int index = name.indexOf('%');
        if (index >= 0) {
            arg = name.substring(index + 1);
            name = name.substring(0, index);
        }
        if (name.length() == 0) {
            return null;
        }
        Class cls = findCommandClass(name);
        if (cls == null) {
            return null;
        }
        BaseCommand command;
        try {
            // Needs a no-argument constructor; any reflective failure returns null instead of
            // throwing.
            command = (BaseCommand) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
        // Stores the name before '%', not the expanded class name.
        command.name = name;
        if (arg != null) {
            command.setArgument(arg);
        }
        return command;
    }

    /**
     * コマンド名からコマンドクラスを探します。
     *
     * @param name コマンド名
     * @return コマンドクラス。見つからない場合は null
     */
    static Class findCommandClass(String name) {
        CommandRegistry registry = CommandRegistry.getInstance();
        if (registry.isResolved(name)) {
            return registry.getResolvedClass(name);
        }
        Class found = null;
        // "a.b.Open" tries "a.b.OpenCommand" and then "a.b.Open"; a simple name tries each
        // registered package in order, with and then without the suffix, and stops at the first
        // hit.
        if (name.indexOf('.') >= 0) {
            found = loadCommandClass(name.endsWith(SUFFIX) ? name : name + SUFFIX);
            if (found == null) {
                found = loadCommandClass(name);
            }
        } else {
            List packages = registry.getPackages();
            for (int i = 0; i < packages.size() && found == null; i++) {
                String pkg = (String) packages.get(i);
                found = loadCommandClass(pkg + "." + name + SUFFIX);
                if (found == null) {
                    found = loadCommandClass(pkg + "." + name);
                }
            }
        }
        // Keyed by the raw name.
        registry.putResolvedClass(name, found);
        return found;
    }

    private static Class loadCommandClass(String className) {
        Class cls = null;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            if (loader != null) {
                // Loads without initializing the class just to test it.
                cls = Class.forName(className, false, loader);
            }
        } catch (ClassNotFoundException | LinkageError e) {
            cls = null;
        }
        if (cls == null) {
            try {
                cls = Class.forName(className, false, CommandFactory.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                return null;
            }
        }
        // Only concrete BaseCommand subclasses pass, since createCommand instantiates and casts
        // the result.
        if (!BaseCommand.class.isAssignableFrom(cls)
                || Modifier.isAbstract(cls.getModifiers())) {
            return null;
        }
        return cls;
    }
}
