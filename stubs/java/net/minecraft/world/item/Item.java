// Stand-in for Minecraft's Item: an item type, known by its registry identifier.
package net.minecraft.world.item;

public final class Item {
}
