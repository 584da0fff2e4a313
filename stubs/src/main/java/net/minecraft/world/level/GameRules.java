// Stand-in for Minecraft's GameRules: the server's boolean game rules.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    /** RULE_SENDCOMMANDFEEDBACK */
    public static final Key f_46144_ = new Key("sendCommandFeedback", true);
    private final Map<Key, Boolean> values = new HashMap<>();

    /** getBoolean */
    public boolean m_46207_(Key key) {
        return values.getOrDefault(key, key.defaultValue);
    }

    public void set(Key key, boolean value) {
        values.put(key, value);
    }

    /**
     * Keys hold only a name and boolean default, unlike Minecraft's typed, categorized keys.
     */
    public static final class Key {
        public final String name;
        private final boolean defaultValue;

        private Key(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }
    }
}
