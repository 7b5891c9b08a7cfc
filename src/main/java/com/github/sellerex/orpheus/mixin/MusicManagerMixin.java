package com.github.sellerex.orpheus.mixin;

import com.github.sellerex.orpheus.client.OrpheusHooks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.MusicManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MusicManager.class)
public abstract class MusicManagerMixin {

    // Orpheus ticks first; while the music is Orpheus's, vanilla's own music is stopped and its tick skipped.
    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void orpheus$tick(CallbackInfo ci) {
        if (OrpheusHooks.tick(Minecraft.getInstance())) {
            ((MusicManager) (Object) this).stopPlaying();
            ci.cancel();
        }
    }
}
