package com.github.sellerex.orpheus.mixin;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Exposes the sound engine held by the sound manager.
@Mixin(SoundManager.class)
public interface SoundManagerAccess {

    @Accessor("soundEngine")
    SoundEngine orpheus$engine();
}
