// Stand-in for Minecraft's Registry: values by identifier and identifiers by value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class Registry<T> {

    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();

    public T register(Identifier id, T value) {
        // A duplicate id overwrites here; Minecraft throws.
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** The identifier of a registered value, or {@code null}. */
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }
}
