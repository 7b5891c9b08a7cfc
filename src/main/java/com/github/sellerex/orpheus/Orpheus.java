package com.github.sellerex.orpheus;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Forge mod entrypoint.
 *
 * <p>On the client, hands off to {@link ForgeClient} to register the key mappings.</p>
 */
@Mod(Orpheus.MOD_ID)
public class Orpheus {

    public static final String MOD_ID = "orpheus";

    public Orpheus() {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ForgeClient.register();
        }
    }
}
