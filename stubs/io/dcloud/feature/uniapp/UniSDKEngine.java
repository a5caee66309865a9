// Stand-in for the uni-app host: the module registry. The host creates a registered module by its
// JS name; there is no JS engine here.
package io.dcloud.feature.uniapp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UniSDKEngine {
    private static final Map<String, Class<?>> MODULES = new ConcurrentHashMap<>();

    public static void registerUniModule(String name, Class<?> moduleClass) {
        MODULES.put(name, moduleClass);
    }

    public static Class<?> getModuleClass(String name) {
        return MODULES.get(name);
    }
}
