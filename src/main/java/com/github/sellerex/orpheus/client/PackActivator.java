package com.github.sellerex.orpheus.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Gets a resource pack folder into the resources of the running game: the selection and the reload as one step.
 */
public final class PackActivator {
    private PackActivator() {
    }

    /**
     * Selects the pack {@code file/<folderName>} at the top of the pack list and reloads the resources. If the
     * pack is not found or is already selected, the resources are only reloaded.
     */
    public static void enableAndReload(Minecraft minecraft, String folderName) {
        PackRepository repository = minecraft.getResourcePackRepository();
        repository.reload();
        String id = "file/" + folderName;
        if (!repository.getAvailableIds().contains(id)) {
            OrpheusClient.LOGGER.warn("Resource pack {} was not found, only reloading the resources", id);
            minecraft.reloadResourcePacks();
            return;
        }
        List<String> selected = new ArrayList<>(repository.getSelectedIds());
        if (selected.contains(id)) {
            minecraft.reloadResourcePacks();
            return;
        }
        selected.add(0, id);
        repository.setSelected(selected);
        minecraft.options.updateResourcePacks(repository);
    }
}
