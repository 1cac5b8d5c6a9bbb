/*
 * Keeps one DiagnosticInfo per class in a concurrent map, created lazily by reflection, so the
 * modules and the check share the same object.
 */
package games.my.mrgs.internal.integration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MRGSIntegrationCheck {
    private static final Map<Class<?>, DiagnosticInfo> infos = new ConcurrentHashMap<>();

    private MRGSIntegrationCheck() {
    }

    /**
     * Returns the one instance of the given type, made with its no-argument constructor on first
     * use.
     */
    public static <T extends DiagnosticInfo> T getDiagnosticInfo(Class<T> clazz) {
        // computeIfAbsent runs the factory at most once per class, so concurrent first calls get
        // the same instance; cast then checks the stored value's type.
        return clazz.cast(infos.computeIfAbsent(clazz, key -> {
            try {
                return clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A class without an accessible no-argument constructor throws here, and nothing
                // is stored for it.
                throw new IllegalArgumentException("Couldn't create " + clazz.getName(), e);
            }
        }));
    }
}
