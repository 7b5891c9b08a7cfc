/*
 * Builds the Orpheus hub from the runtime's active preset. Most buttons change state and then
 * rebuild every widget, so labels always match the current values. The selected tab, situation,
 * track kind and page are kept in fields, so they survive rebuilds, and changing any of the first
 * three returns the page to 0. Every tenth tick the screen refreshes the now-playing label and the
 * download button text in place, and rebuilds fully only when the download phase or the count of
 * available tracks changes. Settings edits go straight into the preset's objects, and the active
 * preset is saved on close or before the preset screen opens.
 */
package com.github.sellerex.orpheus.client;

import com.github.sellerex.orpheus.core.OrpheusRuntime;
import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackKind;
import com.github.sellerex.orpheus.core.preset.ContextSettings;
import com.github.sellerex.orpheus.core.preset.Preset;
import com.github.sellerex.orpheus.core.ui.DelayStep;
import com.github.sellerex.orpheus.core.ui.Pager;
import com.github.sellerex.orpheus.core.ui.TrackListing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The main Orpheus hub: a live header, two tabs, a situation selector and one body panel. {@link #onClose()}
 * saves the active preset and returns to the parent screen.
 */
public final class OrpheusScreen extends OrpheusBaseScreen {
    private static final int TOP = 6;
    /**
     * Tab bodies start here, below the now-playing line at TOP, the tabs at 30 and the situation
     * row at 54.
     */
    private static final int CONTENT_TOP = 82;
    /**
     * Space kept at the bottom of the songs tab for the page row and the Done button; the kind
     * button sits one STEP above it.
     */
    private static final int FOOTER_HEIGHT = 52;
    private static final int ROW_HEIGHT = 22;
    /**
     * Bounds for rows per songs page: the fitted count is raised to 3 on short windows and capped
     * at 12 on tall ones.
     */
    private static final int MIN_ROWS = 3;
    private static final int MAX_ROWS = 12;
    /**
     * The refresh in tick runs only on every 10th screen tick, because each refresh counts the
     * available tracks across the whole catalog.
     */
    private static final int REFRESH_TICKS = 10;

    private enum Tab {
        SETTINGS,
        SONGS
    }

    private final Screen parent;
    private Tab tab = Tab.SETTINGS;
    private MusicContext context = MusicContext.SURVIVAL;
    private TrackKind type = TrackKind.GAME;
    private int page;
    /**
     * Widgets kept so tick can change their text without a rebuild; each is null when the current
     * layout has none.
     */
    private Button nowPlaying;
    private Button downloadButton;
    private Button downloadStatus;
    /**
     * Download phase and available-track count from the last refresh; a change in either triggers
     * a full rebuild. seenAvailable starts at -1, so the first refresh only records the count.
     */
    private MusicDownload.Phase seenPhase = MusicDownload.phase();
    private int seenAvailable = -1;
    private int ticks;

    public OrpheusScreen(Screen parent) {
        super(text("orpheus.screen.title"));
        this.parent = parent;
    }

    @Override
    public void onClose() {
        // Edits on this screen go directly into the active preset, so it is saved before returning
        // to the parent.
        OrpheusClient.runtime().saveActive();
        OrpheusClient.show(parent);
    }

    @Override
    public void tick() {
        if (++ticks % REFRESH_TICKS != 0) {
            return;
        }
        OrpheusRuntime runtime = OrpheusClient.runtime();
        if (seenAvailable < 0) {
            // First refresh: the current count is recorded, so the comparison below does not
            // rebuild straight away.
            seenAvailable = (int) runtime.catalog().all().stream().filter(runtime::isAvailable).count();
        }
        // Labels that change are updated in place; the whole screen is rebuilt only when the download phase
        // or the number of available tracks changes.
        if (nowPlaying != null) {
            nowPlaying.setMessage(nowPlayingText(runtime));
        }
        int available = (int) runtime.catalog().all().stream().filter(runtime::isAvailable).count();
        if (seenPhase == MusicDownload.phase() && (seenAvailable < 0 || seenAvailable == available)) {
            if (downloadButton != null) {
                // downloadButton is null whenever the open layout shows no download row, and then
                // nothing is updated.
                downloadButton.setMessage(MusicDownload.buttonText(MusicDownload.missing(runtime).size()));
            }
        } else {
            // The new state is stored before the rebuild, so the next refresh compares against it.
            seenPhase = MusicDownload.phase();
            seenAvailable = available;
            rebuild();
        }
    }

    @Override
    protected void rebuild() {
        // The old widgets are removed, so the kept references are dropped too. Only
        // addDownloadControls sets them again, and only when it adds a download row, which stops
        // tick from updating detached buttons.
        clearWidgets();
        downloadButton = null;
        downloadStatus = null;
        OrpheusRuntime runtime = OrpheusClient.runtime();
        int left = left();
        nowPlaying = label(left, TOP, WIDTH, nowPlayingText(runtime), null);
        addTabs(left, 30);
        addSituationRow(left, 54);
        if (tab == Tab.SETTINGS) {
            addSettingsTab(runtime, left, CONTENT_TOP);
        } else {
            addSongsTab(runtime, left, CONTENT_TOP);
        }
        button(left, height - STEP - GAP, WIDTH, text("orpheus.screen.done"), null, this::onClose);
    }

    private Component nowPlayingText(OrpheusRuntime runtime) {
        return runtime.nowPlaying()
                .<Component>map(track -> text("orpheus.screen.now_playing", Texts.track(track)))
                .orElseGet(() -> text("orpheus.screen.nothing_playing"));
    }

    private void addTabs(int left, int y) {
        int half = 158;
        Button settings = button(left, y, half, text("orpheus.screen.tab.settings"),
                text("orpheus.screen.tab.settings.tooltip"), () -> switchTab(Tab.SETTINGS));
        // The open tab's button is disabled: this marks it as selected and stops it from
        // rebuilding into the same tab.
        settings.active = tab != Tab.SETTINGS;
        Button songs = button(left + half + GAP, y, half, text("orpheus.screen.tab.songs"),
                text("orpheus.screen.tab.songs.tooltip"), () -> switchTab(Tab.SONGS));
        songs.active = tab != Tab.SONGS;
    }

    private void switchTab(Tab target) {
        tab = target;
        page = 0;
        rebuild();
    }

    private void addSituationRow(int left, int y) {
        button(left, y, HEIGHT, Component.literal("<"), text("orpheus.screen.situation.previous"), () -> {
            // The page returns to 0 so that the new situation's list starts from its first page.
            context = context.previous();
            page = 0;
            rebuild();
        });
        label(left + HEIGHT + GAP, y, 272, text("orpheus.screen.situation", Texts.context(context)),
                text("orpheus.screen.situation.tooltip"));
        button(left + WIDTH - HEIGHT, y, HEIGHT, Component.literal(">"), text("orpheus.screen.situation.next"), () -> {
            context = context.next();
            page = 0;
            rebuild();
        });
    }

    private void addSettingsTab(OrpheusRuntime runtime, int left, int top) {
        Preset preset = runtime.active();
        // Enabled, preset name and toast apply to the whole preset; source, delays, repeat
        // avoidance and reset apply only to the selected situation.
        ContextSettings settings = preset.settings(context);
        int half = 158;
        int y = top;
        button(left, y, half, text("orpheus.screen.enabled", Texts.onOff(preset.enabled())),
                text("orpheus.screen.enabled.tooltip"), () -> {
                    preset.setEnabled(!preset.enabled());
                    rebuild();
                });
        button(left + half + GAP, y, half, text("orpheus.screen.preset", preset.name()),
                text("orpheus.screen.preset.tooltip"), () -> {
                    // The preset is saved first, so edits are stored before the preset screen can
                    // switch or replace the active preset.
                    runtime.saveActive();
                    OrpheusClient.show(new PresetScreen(this));
                });
        y += ROW_HEIGHT + 2;
        // The managed flag decides whether Orpheus or Minecraft plays this situation; the songs
        // tab checks the same flag.
        String sourceKey = settings.managed()
                ? "orpheus.screen.source.orpheus"
                : "orpheus.screen.source.minecraft";
        button(left, y, WIDTH, text(sourceKey, Texts.context(context)),
                text("orpheus.screen.source.tooltip"), () -> {
                    settings.setManaged(!settings.managed());
                    rebuild();
                });
        y += ROW_HEIGHT + 2;
        // Each delay is moved through DelayStep.step with a direction flag, false for one button
        // and true for the other.
        stepper(left, y, WIDTH, text("orpheus.screen.delay.min", Texts.duration(settings.minDelaySeconds())),
                text("orpheus.screen.delay.min.tooltip"),
                () -> settings.setMinDelaySeconds(DelayStep.step(settings.minDelaySeconds(), false)),
                () -> settings.setMinDelaySeconds(DelayStep.step(settings.minDelaySeconds(), true)));
        y += ROW_HEIGHT + 2;
        stepper(left, y, WIDTH, text("orpheus.screen.delay.max", Texts.duration(settings.maxDelaySeconds())),
                text("orpheus.screen.delay.max.tooltip"),
                () -> settings.setMaxDelaySeconds(DelayStep.step(settings.maxDelaySeconds(), false)),
                () -> settings.setMaxDelaySeconds(DelayStep.step(settings.maxDelaySeconds(), true)));
        y += ROW_HEIGHT + 2;
        // Repeat avoidance moves by one per click; any bound on it is left to setRepeatAvoidance.
        stepper(left, y, WIDTH, text("orpheus.screen.repeat", settings.repeatAvoidance()),
                text("orpheus.screen.repeat.tooltip"),
                () -> settings.setRepeatAvoidance(settings.repeatAvoidance() - 1),
                () -> settings.setRepeatAvoidance(settings.repeatAvoidance() + 1));
        y += ROW_HEIGHT + 2;
        button(left, y, half, text("orpheus.screen.toast", Texts.onOff(preset.nowPlayingToast())),
                text("orpheus.screen.toast.tooltip"), () -> {
                    preset.setNowPlayingToast(!preset.nowPlayingToast());
                    rebuild();
                });
        button(left + half + GAP, y, half, text("orpheus.screen.reset"),
                text("orpheus.screen.reset.tooltip"), () -> {
                    // resetTracks receives the situation and the catalog, and only this
                    // situation's settings are reset.
                    settings.resetTracks(context, runtime.catalog());
                    rebuild();
                });
    }

    private void addSongsTab(OrpheusRuntime runtime, int left, int top) {
        Preset preset = runtime.active();
        ContextSettings settings = preset.settings(context);
        if (!settings.managed()) {
            // Minecraft plays this situation: offer to hand it to Orpheus instead of listing songs.
            label(left, top, WIDTH, text("orpheus.screen.songs.minecraft", Texts.context(context)), null);
            button(left, top + ROW_HEIGHT + 2, WIDTH, text("orpheus.screen.songs.use_orpheus"),
                    null, () -> {
                        settings.setManaged(true);
                        rebuild();
                    });
            return;
        }
        // The list starts below any download or unused-track rows that were added.
        int listTop = addDownloadControls(runtime, left, top);
        List<Track> tracks = new ArrayList<>(TrackListing.sorted(runtime.catalog()));
        tracks.removeIf(track -> track.kind() != type);
        // Unavailable tracks go last; the sort is stable, so the listing order stays within each group.
        tracks.sort(Comparator.comparing(track -> !runtime.isAvailable(track)));
        // Rows fit the height between the list top and the footer, less one STEP for the kind
        // button, divided into 22-pixel rows and then bound to 3..12. For example, 160 free pixels
        // give 160 / 22 = 7 rows.
        int rows = Math.max(MIN_ROWS, Math.min(MAX_ROWS, (height - listTop - FOOTER_HEIGHT - STEP) / ROW_HEIGHT));
        // The page is re-fitted through Pager.clamp with the list size, since a kind change or a
        // resize can leave it past the end.
        page = Pager.clamp(page, tracks.size(), rows);
        int y = listTop;
        for (Track track : Pager.slice(tracks, page, rows)) {
            addSongRow(runtime, preset, settings, track, left, y);
            y += ROW_HEIGHT;
        }
        int pageCount = Pager.pageCount(tracks.size(), rows);
        int footer = height - FOOTER_HEIGHT;
        button(left, footer - STEP, WIDTH, text("orpheus.screen.type", text(type.translationKey())),
                text("orpheus.screen.type.tooltip"), () -> {
                    // Skips kinds that have no tracks in the catalog, so the listing does not land
                    // on an empty kind.
                    type = nextTypeWithSongs(runtime);
                    page = 0;
                    rebuild();
                });
        button(left, footer, HEIGHT, Component.literal("<"), null, () -> {
            page = Math.max(0, page - 1);
            rebuild();
        });
        label(left + HEIGHT + GAP, footer, 272,
                text("orpheus.screen.page", page + 1, pageCount), null);
        button(left + WIDTH - HEIGHT, footer, HEIGHT, Component.literal(">"), null, () -> {
            // Next is bounded by pageCount - 1 and previous by 0; the clamp above handles any
            // range that is left over.
            page = Math.min(pageCount - 1, page + 1);
            rebuild();
        });
    }

    /**
     * Walks the kinds in next() order, starting after the current one, and returns the first kind
     * that has any catalog track. If none of them has, the current kind stays selected, even if it
     * has no tracks itself.
     */
    private TrackKind nextTypeWithSongs(OrpheusRuntime runtime) {
        TrackKind next = type.next();
        while (next != type) {
            // Copied into an effectively final local so that the lambda below can capture it.
            TrackKind kind = next;
            if (runtime.catalog().all().stream().anyMatch(track -> track.kind() == kind)) {
                return next;
            }
            next = next.next();
        }
        return type;
    }

    /**
     * Adds the download button for missing tracks and its status line, if any. Returns the next free row.
     */
    private int addDownloadControls(OrpheusRuntime runtime, int left, int top) {
        if (type == TrackKind.UNUSED) {
            // Unused tracks are prepared separately.
            return addUnusedControls(runtime, left, top);
        }
        int missing = MusicDownload.missing(runtime).size();
        MusicDownload.Phase phase = MusicDownload.phase();
        // With nothing missing and the phase IDLE, no row is added and the list starts at top.
        if (missing == 0 && phase == MusicDownload.Phase.IDLE) {
            return top;
        }
        int y = top;
        downloadButton = button(left, y, WIDTH, MusicDownload.buttonText(missing), text("orpheus.download.button.tooltip"), () -> {
            MusicDownload.start(runtime);
            rebuild();
        });
        // The button can be clicked only while tracks are missing and no download is RUNNING, so
        // it cannot be started again during a run.
        downloadButton.active = missing > 0 && phase != MusicDownload.Phase.RUNNING;
        y += ROW_HEIGHT + 2;
        Component status = MusicDownload.status();
        // A null status adds no line and takes no space.
        if (status != null) {
            downloadStatus = label(left, y, WIDTH, status, null);
            y += ROW_HEIGHT + 2;
        }
        return y;
    }

    /**
     * Same layout as the download row: one button and an optional status line, returning the next
     * free y.
     */
    private int addUnusedControls(OrpheusRuntime runtime, int left, int top) {
        int y = top;
        button(left, y, WIDTH, text("orpheus.unused.button"), text("orpheus.unused.button.tooltip"), () -> {
            MusicDownload.prepareUnused(runtime);
            rebuild();
        });
        y += ROW_HEIGHT + 2;
        Component status = MusicDownload.unusedStatus();
        if (status != null) {
            label(left, y, WIDTH, status, null);
            y += ROW_HEIGHT + 2;
        }
        return y;
    }

    private void addSongRow(OrpheusRuntime runtime, Preset preset, ContextSettings settings, Track track, int left, int y) {
        boolean available = runtime.isAvailable(track);
        boolean included = settings.includes(track.id());
        boolean blocked = preset.isBlacklisted(track.id());
        int x = left;
        int titleWidth = 168;
        // [!] marks an unavailable track and takes priority over the inclusion check; [x] and [ ]
        // show whether this situation includes the track.
        String mark = !available ? "[!] " : (included ? "[x] " : "[ ] ");
        Component title = Component.literal(mark).append(Texts.track(track));
        Component titleTip = available
                ? text("orpheus.screen.song.toggle.tooltip", Texts.context(context))
                : missingTooltip(track);
        Button titleButton = button(x, y, titleWidth, title, titleTip, () -> {
            settings.toggle(track.id());
            rebuild();
        });
        // Only available tracks can be toggled; for the others the tooltip explains what is
        // missing.
        titleButton.active = available;
        x += titleWidth + GAP;
        int chanceWidth = 48;
        // The weight cycles upward and wraps to MIN_WEIGHT after MAX_WEIGHT. The button is active
        // only for included tracks.
        Button chance = button(x, y, chanceWidth, text("orpheus.screen.chance", settings.weight(track.id())),
                text("orpheus.screen.chance.tooltip"), () -> {
                    int next = settings.weight(track.id()) + 1;
                    settings.setWeight(track.id(), next > ContextSettings.MAX_WEIGHT ? ContextSettings.MIN_WEIGHT : next);
                    rebuild();
                });
        chance.active = included;
        x += chanceWidth + GAP;
        int blockWidth = 52;
        // The block list belongs to the preset, not to the situation, so blocking a track affects
        // every situation.
        button(x, y, blockWidth, text(blocked ? "orpheus.screen.unblock" : "orpheus.screen.block"),
                text(blocked ? "orpheus.screen.unblock.tooltip" : "orpheus.screen.block.tooltip"), () -> {
                    preset.toggleBlacklist(track.id());
                    rebuild();
                });
        x += blockWidth + GAP;
        // Play takes the width left over after the title (168), chance (48) and block (52) buttons
        // and three GAPs. It plays the track without a rebuild.
        Button play = button(x, y, WIDTH - (x - left), text("orpheus.screen.play"),
                text("orpheus.screen.play.tooltip"), () -> runtime.controller().playNow(track));
        play.active = available;
    }

    /**
     * Tooltip for a track that is not available; for an unused track it names the expected {@code .ogg} file.
     */
    private static Component missingTooltip(Track track) {
        if (track.kind() == TrackKind.UNUSED) {
            // Shows the last segment of filePath with .ogg added: music/game/calm gives calm.ogg.
            // A path without a slash is used whole, because lastIndexOf returns -1.
            String path = track.filePath();
            return text("orpheus.screen.song.unused.tooltip",
                    path.substring(path.lastIndexOf('/') + 1) + ".ogg");
        }
        return text("orpheus.screen.song.missing.tooltip");
    }
}
