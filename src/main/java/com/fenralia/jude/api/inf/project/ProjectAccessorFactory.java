package com.fenralia.jude.api.inf.project;

/**
 * ProjectAccessor の実装を得るファクトリ。実装クラスは名前で読み込むので、
 * このパッケージは実装に依存しない。
 */
public class ProjectAccessorFactory {

    private static final String IMPLEMENTATION =
            "com.fenralia.jude.api.imp.project.ProjectAccessorImp";

    private static ProjectAccessor accessor;

    private ProjectAccessorFactory() {
    }

    /**
     * 実装クラスを初めての呼び出しで読み込んで作り、以後は同じインスタンスを返す。
     *
     * @return ProjectAccessor の唯一のインスタンス
     * @throws ClassNotFoundException 実装クラスが読み込めないとき
     */
    public static synchronized ProjectAccessor getProjectAccessor() throws ClassNotFoundException {
        if (accessor == null) {
            Class c = Class.forName(IMPLEMENTATION, true, ProjectAccessor.class.getClassLoader());
            try {
                accessor = (ProjectAccessor) c.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new ClassNotFoundException(IMPLEMENTATION, e);
            }
        }
        return accessor;
    }
}
