package com.github.sellerex.orpheus.mixin;

import com.github.sellerex.orpheus.client.OrpheusHooks;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SoundManager.class)
public abstract class SoundManagerStopMixin {

    // Runs before vanilla's stop(); while Orpheus manages audio, stops everything but music and cancels the rest.
    @Inject(method = "stop()V", at = @At("HEAD"), cancellable = true, require = 0)
    private void orpheus$stopEverythingButMusic(CallbackInfo ci) {

        // Record the call whether or not Orpheus is managing audio.
        OrpheusHooks.noteStop(OrpheusHooks.isManaging());
        if (!OrpheusHooks.isManaging()) {
            // Not managing: let vanilla stop everything.
            return;
        }
        SoundManager self = (SoundManager) (Object) this;
        // Stop every source except MUSIC.
        for (SoundSource source : SoundSource.values()) {
            if (source == SoundSource.MUSIC) {
                continue;
            }
            self.stop(null, source);
        }
        // Skip vanilla's full stop so music keeps playing.
        ci.cancel();
    }
}
