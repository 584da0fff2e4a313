// Stand-in for Minecraft's EntityType: the water mobs, with their spawn category.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {
    /** COD */
    public static final EntityType<Entity> f_20556_ = new EntityType<>(MobCategory.WATER_AMBIENT);
    /** SALMON */
    public static final EntityType<Entity> f_20519_ = new EntityType<>(MobCategory.WATER_AMBIENT);
    /** PUFFERFISH */
    public static final EntityType<Entity> f_20516_ = new EntityType<>(MobCategory.WATER_AMBIENT);
    /** TROPICAL_FISH */
    public static final EntityType<Entity> f_20489_ = new EntityType<>(MobCategory.WATER_AMBIENT);
    /** SQUID */
    public static final EntityType<Entity> f_20480_ = new EntityType<>(MobCategory.WATER_CREATURE);
    /** DOLPHIN */
    public static final EntityType<Entity> f_20559_ = new EntityType<>(MobCategory.WATER_CREATURE);
    /**
     * Only the spawn category is kept; Minecraft's EntityType also holds a factory, size and more.
     */
    private final MobCategory category;

    private EntityType(MobCategory category) {
        this.category = category;
    }

    /** getCategory */
    public MobCategory m_20674_() {
        return category;
    }
}
