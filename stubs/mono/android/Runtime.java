// Stand-in for mono.android.Runtime of the Mono (Xamarin.Android) runtime.
package mono.android;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per Java peer class, the managed type it was registered for and its __md_methods entries.
 * As the real runtime's RegisterNatives does, each entry must name a native method of the class with
 * the entry's JNI signature, or registration fails with NoSuchMethodError. The native callbacks
 * themselves stay the runtime's.
 */
public class Runtime {

    private static final Map<Class<?>, String> sManagedTypes = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<String>> sMethods = new ConcurrentHashMap<>();

    private Runtime() {}

    /**
     * @param methods entries "native name:JNI signature:handler getter[:invoker type, assembly]", each
     *                ending in a newline
     */
    public static void register(String managedType, Class<?> javaClass, String methods) {
        List<String> entries = new ArrayList<>();
        for (String entry : methods.split("\n")) {
            if (entry.isEmpty())
                continue;

            String[] parts = entry.split(":");
            if (!hasNativeMethod(javaClass, parts[0], parts[1]))
                throw new NoSuchMethodError(javaClass.getName() + "." + parts[0] + parts[1]);

            entries.add(entry);
        }

        sManagedTypes.put(javaClass, managedType);
        sMethods.put(javaClass, Collections.unmodifiableList(entries));
    }

    /**
     * Test hook: the managed type javaClass was registered for, or null if it never registered.
     */
    public static String getRegisteredType(Class<?> javaClass) {
        return sManagedTypes.get(javaClass);
    }

    /**
     * Test hook: the __md_methods entries javaClass registered, or null if it never registered.
     */
    public static List<String> getRegisteredMethods(Class<?> javaClass) {
        return sMethods.get(javaClass);
    }

    private static boolean hasNativeMethod(Class<?> javaClass, String name, String signature) {
        for (Method method : javaClass.getDeclaredMethods()) {
            if (Modifier.isNative(method.getModifiers()) && method.getName().equals(name)
                    && MethodType.methodType(method.getReturnType(), method.getParameterTypes())
                                 .toMethodDescriptorString().equals(signature))
                return true;
        }

        return false;
    }
}
