/*
 * Keeps each started server in a static map keyed by its URL, and all its state in this process's
 * memory: `start` registers a server only for a local host, and `at` throws a RemoteException for
 * a URL with none. `login` compares the user name and the password, decoded with ByteStringCodec
 * as UTF-8, against `members`, then hands out keys "session-1", "session-2" and so on, which every
 * session-keyed call checks before it acts. Each project maps item paths to items, and locks are
 * copied both when stored and when returned. Removing a member or an entry also strips its id from
 * entries and project items, and `backup` appends a snapshot of every project's items.
 */
package JP.co.obnevio.caddies.jomt.server;

import JP.co.obnevio.caddies.golf.util.ByteStringCodec;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.Lock;
import unnamed.GroupDeletedException;
import unnamed.LockType;
import unnamed.LockableItem;
import unnamed.MemberRef;
import unnamed.NoSuchMemberException;
import unnamed.NoSuchProjectException;
import unnamed.PackageNode;
import unnamed.SameProjectException;
import unnamed.ServerEntry;
import unnamed.ServerMember;

/**
 * Stand-in for the collaboration (team) server that a {@link ServerConnection} reaches at its URL,
 * and for the network between them. A server started for a URL of this machine keeps its members,
 * entries (roles, the groups of the administration window), projects with their lockable items and locks,
 * sessions and backups in the memory
 * of this process; no network. A URL with no server started answers like a refused connection.
 */
public class CollaborationServer {

    private static final Map servers = new HashMap();

    private static final LockType[] LOCK_TYPES = {new LockType(1, "Read Lock"), new LockType(2, "Full Lock")};

    /** id -> {userName, password} */
    private final Map members = new LinkedHashMap();

    /** name -> member ids */
    private final Map entries = new LinkedHashMap();

    /** project -> (path -> Item) */
    private final Map projects = new LinkedHashMap();

    /** session key -> userName */
    private final Map sessions = new HashMap();

    private final List backups = new ArrayList();

    private int sessionCount = 0;

    private static final class Item {
        String name;
        String path;
        Lock lock;
        String[] memberIds;
    }

    /**
     * Starts an empty server at a URL whose host is this machine, replacing one started there before.
     */
    public static synchronized CollaborationServer start(String url) throws UnknownHostException {
        String host = URI.create(url).getHost();
        if (!"localhost".equals(host) && !InetAddress.getLocalHost().getHostName().equals(host)) {
            throw new IllegalArgumentException("not this machine: " + url);
        }
        CollaborationServer server = new CollaborationServer();
        servers.put(url, server);
        return server;
    }

    static synchronized CollaborationServer at(String url) throws RemoteException {
        CollaborationServer server = (CollaborationServer) servers.get(url);
        if (server == null) {
            throw new RemoteException("Connection refused: " + url);
        }
        return server;
    }

    /** Restarts the server: every open session ends. */
    public synchronized void restart() {
        sessions.clear();
    }

    public synchronized void addMember(String id, String userName, String password) {
        members.put(id, new String[] {userName, password});
    }

    public synchronized void addEntry(String name, String[] memberIds) {
        entries.put(name, memberIds);
    }

    /** Adds a project; its own item has the project's name as name and path. */
    public synchronized void addProject(String name, String[] memberIds) {
        Map items = new LinkedHashMap();
        projects.put(name, items);
        putItem(items, name, name, memberIds);
    }

    /** Adds a package item of a project, named after the last segment of its path. */
    public synchronized void addPackage(String project, String path) {
        putItem((Map) projects.get(project), path.substring(path.lastIndexOf(':') + 1), path, new String[0]);
    }

    /** @return the backups taken, oldest first: each maps a project name to its items at that time */
    public synchronized List getBackups() {
        return backups;
    }

    private static void putItem(Map items, String name, String path, String[] memberIds) {
        Item item = new Item();
        item.name = name;
        item.path = path;
        item.memberIds = memberIds;
        items.put(path, item);
    }

    synchronized String login(String userName, String password) throws RemoteException {
        checkPassword(userName, password);
        String key = "session-" + (++sessionCount);
        sessions.put(key, userName);
        return key;
    }

    synchronized void logout(String sessionKey) {
        sessions.remove(sessionKey);
    }

    synchronized PackageNode[] getProjects(String userName, String password) throws RemoteException {
        checkPassword(userName, password);
        PackageNode[] nodes = new PackageNode[projects.size()];
        int i = 0;
        for (Iterator it = projects.keySet().iterator(); it.hasNext();) {
            String name = (String) it.next();
            nodes[i++] = new PackageNode(name, name);
        }
        return nodes;
    }

    synchronized ServerEntry[] getServerEntries() {
        List list = new ArrayList();
        for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            list.add(new ServerEntry((String) e.getKey(), (String[]) e.getValue()));
        }
        return (ServerEntry[]) list.toArray(new ServerEntry[list.size()]);
    }

    synchronized LockableItem[] getItems(String project) throws NoSuchProjectException {
        return toItems(findProject(project));
    }

    private static LockableItem[] toItems(Map items) {
        LockableItem[] result = new LockableItem[items.size()];
        int i = 0;
        for (Iterator it = items.values().iterator(); it.hasNext();) {
            Item item = (Item) it.next();
            MemberRef[] refs = new MemberRef[item.memberIds.length];
            for (int j = 0; j < refs.length; j++) {
                refs[j] = new MemberRef(item.memberIds[j]);
            }
            result[i++] = new LockableItem(item.name, item.path, copy(item.lock), refs);
        }
        return result;
    }

    synchronized ServerMember getMember(String id) throws NoSuchMemberException {
        String[] member = (String[]) members.get(id);
        if (member == null) {
            throw new NoSuchMemberException(id);
        }
        return new ServerMember(member[0]);
    }

    synchronized LockType[] getLockTypes(String sessionKey) throws RemoteException {
        checkSession(sessionKey);
        return LOCK_TYPES;
    }

    synchronized void setLocks(String sessionKey, String project, String[] paths, Lock[] locks)
            throws NoSuchProjectException, RemoteException {
        checkSession(sessionKey);
        Map items = findProject(project);
        for (int i = 0; i < paths.length; i++) {
            Item item = (Item) items.get(paths[i]);
            if (item != null) {
                item.lock = copy(locks[i]);
            }
        }
    }

    synchronized void backup(String sessionKey) throws RemoteException {
        checkSession(sessionKey);
        Map copy = new LinkedHashMap();
        for (Iterator it = projects.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            copy.put(e.getKey(), toItems((Map) e.getValue()));
        }
        backups.add(copy);
    }

    synchronized String[] getProjectNames(String sessionKey) throws RemoteException {
        checkSession(sessionKey);
        return (String[]) projects.keySet().toArray(new String[projects.size()]);
    }

    synchronized ServerMember[] getMembers(String sessionKey) throws RemoteException {
        checkSession(sessionKey);
        List list = new ArrayList();
        for (Iterator it = members.values().iterator(); it.hasNext();) {
            list.add(new ServerMember(((String[]) it.next())[0]));
        }
        return (ServerMember[]) list.toArray(new ServerMember[list.size()]);
    }

    /** Removes a member; the entries and project items lose its id too. */
    synchronized void removeMember(String sessionKey, String userName) throws NoSuchMemberException, RemoteException {
        checkSession(sessionKey);
        String id = findMemberId(userName);
        members.remove(id);
        for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            e.setValue(without((String[]) e.getValue(), id));
        }
        for (Iterator it = projects.values().iterator(); it.hasNext();) {
            for (Iterator items = ((Map) it.next()).values().iterator(); items.hasNext();) {
                Item item = (Item) items.next();
                item.memberIds = without(item.memberIds, id);
            }
        }
    }

    /** Removes an entry; the project items lose it as a member too. */
    synchronized void removeEntry(String sessionKey, String name) throws GroupDeletedException, RemoteException {
        checkSession(sessionKey);
        if (entries.remove(name) == null) {
            throw new GroupDeletedException(name);
        }
        for (Iterator it = projects.values().iterator(); it.hasNext();) {
            for (Iterator items = ((Map) it.next()).values().iterator(); items.hasNext();) {
                Item item = (Item) items.next();
                item.memberIds = without(item.memberIds, name);
            }
        }
    }

    /** Adds a project with the member of that user name and a package item for each path. */
    synchronized void addProject(String sessionKey, String name, String userName, String[] packagePaths)
            throws SameProjectException, NoSuchMemberException, RemoteException {
        checkSession(sessionKey);
        if (projects.containsKey(name)) {
            throw new SameProjectException(name);
        }
        addProject(name, new String[] {findMemberId(userName)});
        for (int i = 0; i < packagePaths.length; i++) {
            addPackage(name, packagePaths[i]);
        }
    }

    private String findMemberId(String userName) throws NoSuchMemberException {
        for (Iterator it = members.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (((String[]) e.getValue())[0].equals(userName)) {
                return (String) e.getKey();
            }
        }
        throw new NoSuchMemberException(userName);
    }

    private static String[] without(String[] ids, String id) {
        List list = new ArrayList(java.util.Arrays.asList(ids));
        list.remove(id);
        return (String[]) list.toArray(new String[list.size()]);
    }

    private Map findProject(String project) throws NoSuchProjectException {
        Map items = (Map) projects.get(project);
        if (items == null) {
            throw new NoSuchProjectException(project);
        }
        return items;
    }

    private void checkPassword(String userName, String password) throws RemoteException {
        for (Iterator it = members.values().iterator(); it.hasNext();) {
            String[] member = (String[]) it.next();
            if (member[0].equals(userName) && password != null
                    && member[1].equals(new String(ByteStringCodec.decode(password), StandardCharsets.UTF_8))) {
                return;
            }
        }
        throw new RemoteException("Server LOGIN_FAILED");
    }

    private void checkSession(String sessionKey) throws RemoteException {
        if (sessionKey == null || !sessions.containsKey(sessionKey)) {
            throw new RemoteException("Server NO_SESSION");
        }
    }

    private static Lock copy(Lock lock) {
        if (lock == null) {
            return null;
        }
        Lock copy = new Lock();
        copy.setType(lock.getType());
        copy.setUser(lock.getUser());
        return copy;
    }
}
