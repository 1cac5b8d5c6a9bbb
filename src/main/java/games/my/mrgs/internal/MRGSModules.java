/*
 * Lists optional modules by display name and fully qualified class name. start loads each class by
 * name, so a module the app doesn't include is skipped.
 */
package games.my.mrgs.internal;

/**
 * The modules the start looks for, each by the class that implements it.
 */
public enum MRGSModules {
    X3MADS("MRGSX3MAds", "games.my.mrgs.x3mads.internal.MRGSX3MAdsModule");

    private final String moduleName;
    private final String className;

    MRGSModules(String moduleName, String className) {
        this.moduleName = moduleName;
        this.className = className;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getClassName() {
        return className;
    }
}
