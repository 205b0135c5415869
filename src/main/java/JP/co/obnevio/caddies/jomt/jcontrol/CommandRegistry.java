/*
 * Holds one process-wide registry of commands, the packages searched for command classes by name,
 * and a cache of name-to-class lookups. Every instance method is synchronized on that single
 * object. Adding a new package clears the cache, so names that failed before are searched again.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登録されたコマンドを管理するクラス。<br>
 */
public class CommandRegistry {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CommandRegistry instance = new CommandRegistry();

    private List commands;

    /** コマンドクラスを探すパッケージ (登録順) */
    private List packages;

    /** 名前から解決したコマンドクラス (見つからなかった名前は null) */
    private Map resolved;

    private CommandRegistry() {
        commands = new ArrayList();
        packages = new ArrayList();
        // The default package is always first in the search order.
        packages.add(CommandFactory.DEFAULT_PACKAGE);
        resolved = new HashMap();
    }

    /**
     * コマンドを登録します。
     *
     * @param command BaseCommand
     */
    public synchronized void register(BaseCommand command) {
        commands.add(command);
    }

    /**
     * 登録されたコマンド一覧をリストで返します。
     *
     * @return List 登録されたコマンド一覧(BaseCommand のリスト)
     */
    public synchronized List getCommands() {
        // The unmodifiable view stays backed by the live list, so later registrations show up
        // through it.
        return Collections.unmodifiableList(commands);
    }

    /**
     * 名前で生成するコマンドを探すパッケージを登録します。
     *
     * @param packageName パッケージ名
     */
    public synchronized void registerPackage(String packageName) {
        // A duplicate package is ignored, and the cache is cleared only when the list actually
        // grows.
        if (!packages.contains(packageName)) {
            packages.add(packageName);
            resolved.clear();
        }
    }

    /**
     * 登録されたパッケージ一覧を返します。
     *
     * @return パッケージ名のリスト
     */
    public synchronized List getPackages() {
        // Returns a copy, so callers cannot change the search order.
        return new ArrayList(packages);
    }

    /**
     * 名前から解決したコマンドクラスを忘れ、次の生成で探し直すようにします。
     */
    public synchronized void refresh() {
        resolved.clear();
    }

    /**
     * containsKey tells a cached miss (stored as null) apart from a name never looked up, which
     * getResolvedClass alone cannot do.
     */
    synchronized boolean isResolved(String name) {
        return resolved.containsKey(name);
    }

    synchronized Class getResolvedClass(String name) {
        return (Class) resolved.get(name);
    }

    synchronized void putResolvedClass(String name, Class cls) {
        resolved.put(name, cls);
    }

    /**
     * インスタンスを取得します。<br>
     *
     * @return CommandRegistry インスタンス
     */
    public synchronized static CommandRegistry getInstance() {
        return instance;
    }

}
