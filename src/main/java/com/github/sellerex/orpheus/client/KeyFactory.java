package com.github.sellerex.orpheus.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Constructor;

import net.minecraft.client.KeyMapping;

/**
 * Creates the key mappings for whichever {@link KeyMapping} constructor and key code layer the
 * running game offers. Both constructor variants are looked up via reflection so the same jar
 * works against either.
 */
public final class KeyFactory {

  /** True when key codes are SDL scancodes rather than GLFW key codes. */
  private static final boolean SDL = isSdl();

  private KeyFactory() {}

  public static KeyMapping.Category registerCategory() {
    return KeyMapping.Category.register(OrpheusClient.id("main"));
  }

  public static KeyBindings create(KeyMapping.Category category) {
    // Default keys as GLFW key codes and as SDL scancodes.
    return new KeyBindings(
        key("menu", 79, 0x12, category), // O
        key("previous", 91, 0x2F, category), // [
        key("skip", 93, 0x30, category), // ]
        key("pause", 92, 0x31, category), // \
        key("blacklist", 39, 0x34, category)); // '
  }

  /** Detected by the presence of the {@code KEYBOARD} input type. */
  private static boolean isSdl() {
    // Constant names are compared as strings so this runs whether or not a KEYBOARD constant
    // exists in the running game's enum.
    for (InputConstants.Type type : InputConstants.Type.class.getEnumConstants()) {
      if (type.name().equals("KEYBOARD")) {
        return true;
      }
    }
    return false;
  }

  private static KeyMapping key(
      String name, int glfw, int sdl, KeyMapping.Category category) {
    String translationKey = "key.orpheus." + name;
    // SDL is fixed once at class load, so every mapping in one run uses the same code layer.
    int code = SDL ? sdl : glfw;
    try {
      // (String, int, Category)
      Constructor<KeyMapping> old =
          findConstructor(String.class, int.class, KeyMapping.Category.class);
      // If both constructors exist, this one wins and no input type is passed.
      if (old != null) {
        return old.newInstance(translationKey, code, category);
      }
      // (String, InputConstants.Type, int, Category)
      Constructor<KeyMapping> intermediate =
          findConstructor(String.class, InputConstants.Type.class, int.class, KeyMapping.Category.class);
      if (intermediate != null) {
        return intermediate.newInstance(translationKey, keyboardType(), code, category);
      }
    } catch (ReflectiveOperationException exception) {
      throw new IllegalStateException("Could not create the key mapping " + translationKey, exception);
    }
    throw new IllegalStateException(
        "This Minecraft version has no supported KeyMapping constructor");
  }

  private static Constructor<KeyMapping> findConstructor(Class<?>... parameters) {
    try {
      // Only public constructors are found; a missing one yields null, which the caller treats as
      // "try the next variant".
      return KeyMapping.class.getConstructor(parameters);
    } catch (NoSuchMethodException none) {
      return null;
    }
  }

  private static InputConstants.Type keyboardType() {
    // Must match the name isSdl looks for, or SDL setups would end in the exception below.
    String name = SDL ? "KEYBOARD" : "KEYSYM";
    for (InputConstants.Type type : InputConstants.Type.class.getEnumConstants()) {
      if (type.name().equals(name)) {
        return type;
      }
    }
    throw new IllegalStateException("InputConstants.Type has no " + name);
  }
}
