/*
 * Hooks Orpheus key setup into Forge's key-mapping registration. register adds a listener, and
 * when that event fires, the client is configured with Forge's config directory before each of its
 * key mappings is registered.
 */
package com.github.sellerex.orpheus;

import com.github.sellerex.orpheus.client.OrpheusClient;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Client-side bootstrap: registers the Orpheus key mappings with Forge.
 */
public final class ForgeClient {

    private ForgeClient() {}

    /**
     * Only takes effect if called before Forge posts the key-mapping event.
     */
    static void register() {
        RegisterKeyMappingsEvent.BUS.addListener(ForgeClient::onRegisterKeys);
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        OrpheusClient.configure(FMLPaths.CONFIGDIR.get());
        for (KeyMapping mapping : OrpheusClient.keys().all()) {
            event.register(mapping);
        }
    }
}
