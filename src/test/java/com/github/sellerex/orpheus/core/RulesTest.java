/*
 * Unit checks that need no game: Pager's page count, clamping and slicing; DelayStep's steps up
 * and down; the mapping from vanilla music event paths to situations; and TrackCatalog reading its
 * JSON with defaults and aliases.
 */
package com.github.sellerex.orpheus.core;

import static com.github.sellerex.orpheus.core.model.MusicContext.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackCatalog;
import com.github.sellerex.orpheus.core.model.TrackKind;
import com.github.sellerex.orpheus.core.ui.DelayStep;
import com.github.sellerex.orpheus.core.ui.Pager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Small rules the screens and the game hooks rest on. */
class RulesTest {

    @Test
    void pagerKeepsThePageInsideThePagesThereAre() {
        // pageCount(6, 5) is (6 + 4) / 5 = 2, and pageCount(0, 5) is max(1, 0) = 1.
        assertEquals(List.of(1, 1, 2), List.of(Pager.pageCount(0, 5), Pager.pageCount(5, 5), Pager.pageCount(6, 5)));
        // clamp(9, 6, 5) is min(9, 1) = 1, and clamp(-1, 6, 5) is raised to 0.
        assertEquals(List.of(0, 1, 0), List.of(Pager.clamp(3, 0, 5), Pager.clamp(9, 6, 5), Pager.clamp(-1, 6, 5)));
        List<Integer> list = List.of(0, 1, 2, 3, 4, 5, 6);
        assertEquals(List.of(0, 1, 2, 3, 4), Pager.slice(list, 0, 5));
        assertEquals(List.of(5, 6), Pager.slice(list, 1, 5));
        // An empty list clamps to page 0 and slices subList(0, 0).
        assertEquals(List.of(), Pager.slice(List.of(), 0, 5));
    }

    @Test
    void delayStepsAreFiveSecondsBelowAMinuteAndWholeMinutesAbove() {
        // seconds, one step up, one step down
        int[][] cases = {{0, 5, 0}, {1, 5, 0}, {3, 5, 0}, {7, 10, 5}, {55, 60, 50}, {60, 120, 55}, {61, 120, 60},
            {90, 120, 60}, {120, 180, 60}, {3600, 3600, 3540}};
        for (int[] c : cases) {
            assertEquals(c[1], DelayStep.step(c[0], true), "up from " + c[0]);
            assertEquals(c[2], DelayStep.step(c[0], false), "down from " + c[0]);
        }
    }

    @Test
    void vanillaMusicEventsMapToTheirSituations() {
        // Sub-paths such as music.overworld.forest and music.nether.basalt_deltas map to their
        // broader situation, and music.dragon maps to BOSS.
        Map.of("music.menu", MAIN_MENU, "music.game", SURVIVAL, "music.overworld.forest", SURVIVAL,
                "music.creative", CREATIVE, "music.under_water", UNDERWATER, "music.nether.basalt_deltas", NETHER,
                "music.end", END, "music.dragon", BOSS, "music.credits", CREDITS)
                .forEach((path, context) -> assertEquals(Optional.of(context), MusicContext.fromEvent("minecraft", path), path));
        // Another namespace, a music disc path and a null path all give no situation.
        assertEquals(Optional.empty(), MusicContext.fromEvent("othermod", "music.menu"));
        assertEquals(Optional.empty(), MusicContext.fromEvent("minecraft", "music_disc.cat"));
        assertEquals(Optional.empty(), MusicContext.fromEvent("minecraft", null));
    }

    @Test
    void catalogReadsTracksWithDefaultsAndResolvesAliases() throws IOException {
        String json = """
                {"tracks": [{"id": "music/new", "event": "music.game", "title": "New", "aliases": ["music/old"],
                  "contexts": ["SURVIVAL", "NO_SUCH_CONTEXT"]}]}""";
        TrackCatalog catalog = TrackCatalog.read(new ByteArrayInputStream(json.getBytes(UTF_8)));
        // Unknown context names are dropped, and the missing fields default to an empty string,
        // the id again and kind GAME.
        assertEquals(new Track("music/new", "music.game", "New", "", "music/new", TrackKind.GAME, Set.of(SURVIVAL),
                List.of("music/old")), catalog.find("music/old").orElseThrow());
        // Looking up the old alias returns the new track, and canonicalId maps the alias to the
        // new id.
        assertEquals("music/new", catalog.canonicalId("music/old"));
    }
}
