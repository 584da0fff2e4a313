// Stand-in for Minecraft's BuiltInRegistries: the block registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    /** BLOCK */
    public static final Registry<Block> f_256975_ = new Registry<>();

    static {
        // Only five blocks are registered, unlike vanilla's full block registry.
        f_256975_.register(new ResourceLocation("air"), Blocks.AIR);
        f_256975_.register(new ResourceLocation("stone"), Blocks.STONE);
        f_256975_.register(new ResourceLocation("chest"), Blocks.CHEST);
        f_256975_.register(new ResourceLocation("water"), Blocks.f_49990_);
        f_256975_.register(new ResourceLocation("lava"), Blocks.f_49991_);
    }

    private BuiltInRegistries() {}
}
