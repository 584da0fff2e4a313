// Stand-in for Minecraft's Fluid: a fluid type with its tags.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    final Set<TagKey<Fluid>> tags;

    @SafeVarargs
    public Fluid(TagKey<Fluid>... tags) {
        this.tags = Set.of(tags);
    }
}
