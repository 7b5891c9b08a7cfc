/*
 * Lists the runtime's preset names in pages. Each row can switch to its preset or delete it, and
 * the outcome is shown in the status line at the top. The name field and the two create buttons
 * make a new preset, either copied from the active one or built from defaults. Every action sets
 * status and rebuilds the screen, and the page and the typed name are kept in fields so they
 * survive rebuilds. Closing only returns to the parent and does not save anything.
 */
package com.github.sellerex.orpheus.client;

import com.github.sellerex.orpheus.core.OrpheusRuntime;
import com.github.sellerex.orpheus.core.preset.PresetStore;
import com.github.sellerex.orpheus.core.ui.Pager;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Preset management: switching, deleting, and creating a named preset as a copy of the active one or from
 * defaults. {@code Back} returns to the parent screen.
 */
public final class PresetScreen extends OrpheusBaseScreen {
    private static final int ROW_HEIGHT = 22;
    private static final int HEADER_HEIGHT = 34;
    /**
     * Bottom space for three rows, one STEP apart: the page row, the name field with the create
     * buttons, and Back.
     */
    private static final int FOOTER_HEIGHT = 84;
    private static final int MIN_ROWS = 3;
    private static final int MAX_ROWS = 10;
    private static final int DELETE_WIDTH = 70;
    private static final int CREATE_WIDTH = 80;
    private final Screen parent;
    private EditBox nameBox;
    /**
     * The typed name is kept outside the EditBox, because the box is recreated on every rebuild;
     * the responder copies each edit here.
     */
    private String nameText = "";
    private Component status = text("orpheus.presets.hint");
    private int page;

    public PresetScreen(Screen parent) {
        super(text("orpheus.presets.title"));
        this.parent = parent;
    }

    @Override
    public void onClose() {
        OrpheusClient.show(parent);
    }

    @Override
    protected void rebuild() {
        clearWidgets();
        OrpheusRuntime runtime = OrpheusClient.runtime();
        int left = left();
        label(left, 8, WIDTH, status, null);
        List<String> names = runtime.presetNames();
        // Rows fit between the header and the footer: a 240-pixel screen gives (240 - 34 - 84) /
        // 22 = 5 rows, while 480 gives 16, capped to 10.
        int rows = Math.max(MIN_ROWS, Math.min(MAX_ROWS, (height - HEADER_HEIGHT - FOOTER_HEIGHT) / ROW_HEIGHT));
        // Re-fitted on each rebuild, since a delete can shrink the list below the current page.
        page = Pager.clamp(page, names.size(), rows);
        int y = HEADER_HEIGHT;
        for (String name : Pager.slice(names, page, rows)) {
            // Delete is disabled while only one preset exists, so this screen can never delete the
            // last one.
            addPresetRow(runtime, name, left, y, names.size() > 1);
            y += ROW_HEIGHT;
        }
        int pageCount = Pager.pageCount(names.size(), rows);
        int footer = height - FOOTER_HEIGHT + GAP;
        button(left, footer, HEIGHT, Component.literal("<"), null, () -> {
            page = Math.max(0, page - 1);
            rebuild();
        });
        label(left + HEIGHT + GAP, footer, 272,
                text("orpheus.screen.page", page + 1, pageCount), null);
        button(left + WIDTH - HEIGHT, footer, HEIGHT, Component.literal(">"), null, () -> {
            page = Math.min(pageCount - 1, page + 1);
            rebuild();
        });
        footer += STEP;
        int fieldWidth = 152;
        nameBox = new EditBox(font, left, footer, fieldWidth, HEIGHT, text("orpheus.presets.name"));
        nameBox.setMaxLength(PresetStore.MAX_NAME_LENGTH);
        nameBox.setValue(nameText);
        nameBox.setResponder(value -> nameText = value);
        addRenderableWidget(nameBox);
        button(left + fieldWidth + GAP, footer, CREATE_WIDTH, text("orpheus.presets.copy"),
                text("orpheus.presets.copy.tooltip"), () -> create(runtime, true));
        button(left + fieldWidth + CREATE_WIDTH + 8, footer, CREATE_WIDTH,
                text("orpheus.presets.blank"), text("orpheus.presets.blank.tooltip"), () -> create(runtime, false));
        footer += STEP;
        button(left, footer, WIDTH, text("orpheus.presets.back"), null, this::onClose);
    }

    private void addPresetRow(OrpheusRuntime runtime, String name, int left, int y, boolean canDelete) {
        // The name comparison ignores case, and the active preset is marked with a leading *.
        boolean active = name.equalsIgnoreCase(runtime.active().name());
        int nameWidth = 246;
        button(left, y, nameWidth, Component.literal((active ? "* " : "") + name),
                text("orpheus.presets.switch.tooltip"), () -> {
                    // switchTo and deletePreset report success as a boolean, which picks the
                    // status message.
                    status = runtime.switchTo(name)
                            ? text("orpheus.presets.switched", name)
                            : text("orpheus.presets.switch_failed", name);
                    rebuild();
                });
        Button delete = button(left + nameWidth + GAP, y, DELETE_WIDTH,
                text("orpheus.presets.delete"), text("orpheus.presets.delete.tooltip"), () -> {
                    status = runtime.deletePreset(name)
                            ? text("orpheus.presets.deleted", name)
                            : text("orpheus.presets.delete_failed", name);
                    rebuild();
                });
        delete.active = canDelete;
    }

    private void create(OrpheusRuntime runtime, boolean copy) {
        boolean created = copy ? runtime.createFromActive(nameText) : runtime.createDefault(nameText);
        if (created) {
            // On success, the status shows the name of the preset that is active afterwards and
            // the field is cleared; on failure the typed name stays so it can be corrected.
            status = text("orpheus.presets.created", runtime.active().name());
            nameText = "";
        } else {
            status = text("orpheus.presets.invalid_name");
        }
        rebuild();
    }
}
