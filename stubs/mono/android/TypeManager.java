// Stand-in for mono.android.TypeManager of the Mono (Xamarin.Android) runtime.
package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps which Java peers had their managed counterpart activated, and as which managed type. The
 * managed side itself is the runtime's.
 */
public class TypeManager {

    private static final Map<Object, String> sActivated = Collections.synchronizedMap(new WeakHashMap<Object, String>());

    private TypeManager() {}

    /**
     * @param signature the managed constructor's parameter types ("" for the default constructor)
     */
    public static void Activate(String typeName, String signature, Object instance, Object[] parameters) {
        sActivated.put(instance, typeName);
    }

    /**
     * Test hook: the managed type instance was activated as, or null if it never was.
     */
    public static String getActivatedType(Object instance) {
        return sActivated.get(instance);
    }
}
