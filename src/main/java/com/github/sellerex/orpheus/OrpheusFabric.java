package com.github.sellerex.orpheus;

import com.github.sellerex.orpheus.client.OrpheusClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;

/**
 * Fabric entry point: passes the loader's configuration directory to {@link OrpheusClient} and
 * registers the key mappings; everything else is shared through {@link OrpheusClient}.
 */
public final class OrpheusFabric implements ClientModInitializer {

  @Override
  public void onInitializeClient() {
    OrpheusClient.configure(FabricLoader.getInstance().getConfigDir());

    for (KeyMapping key : OrpheusClient.keys().all()) {
      KeyMappingHelper.registerKeyMapping(key);
    }
  }
}
