// Stand-in for Forge's CapabilityManager: the capability of a type, found from a token with typetools.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.jodah.typetools.TypeResolver;

public final class CapabilityManager {
    private static final Map<Class<?>, Capability<?>> capabilities = new HashMap<>();

    private CapabilityManager() {}

    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return get(TypeResolver.resolveRawArgument(CapabilityToken.class, token.getClass()));
    }

    @SuppressWarnings("unchecked")
    static <T> Capability<T> get(Class<?> type) {
        return (Capability<T>) capabilities.computeIfAbsent(type, key -> new Capability<>());
    }
}
