// Stand-in for Forge's FMLJavaModLoadingContext: the mod bus of the mod being constructed, and the loading itself.
package net.minecraftforge.fml.javafmlmod;

import java.util.HashSet;
import java.util.Set;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final Set<String> loaded = new HashSet<>();
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus = new EventBus();

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /** Constructs the mod class once per JVM with its own mod bus, then posts RegisterCapabilitiesEvent on it. */
    public static void load(String modClass) throws ReflectiveOperationException {
        if (!loaded.add(modClass)) return;
        current = new FMLJavaModLoadingContext();
        Class.forName(modClass).getConstructor().newInstance();
        current.modEventBus.post(new RegisterCapabilitiesEvent());
    }
}
