// Stand-in for Minecraft's TagKey: a named tag of registry entries.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceLocation location;

    public TagKey(ResourceLocation location) {
        this.location = location;
    }
}
