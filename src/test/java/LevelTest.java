/*
 * Drives a game from level 1 through level 4 by setting its kill count, and checks what each level
 * starts with and how losing all health ends the game.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LevelTest extends InGame {

    @Test
    public void threeKillsCompleteEachLevelAndLevelFourEndsInTheMenu() throws InterruptedException {
        // Starting ammo indexed by level - 1: level 2 expects ammo[1] = 30, and level 3 expects
        // 60.
        int[] ammo = {30, 30, 60, 60};
        for (int level = 2; level <= 4; level++) {
            int next = level;
            game.kills = 3;
            Phone.waitUntil(() -> game.level == next && !game.transitioning);
            assertEquals(0, game.kills);
            assertEquals(ammo[level - 1], game.ammo);
            assertEquals(level % 2 == 0, game.enemy3 != null);
        }
        game.kills = 3;
        Phone.waitUntil(() -> game.state == game.stateMenu);
        assertNull(game.hero);
        assertEquals(4, game.level);
        // Once level 4 is done, the frame count must stay the same for 1.5 s.
        int frame = game.frame;
        Thread.sleep(1500);
        assertEquals("the game's timer stopped", frame, game.frame);
    }

    @Test
    public void noHealthEndsTheGameInTheMenuWithoutContinue() {
        game.health = 0;
        Phone.waitUntil(() -> game.state == game.stateMenu);
        // With no game left to continue, the menu's highlight starts on row 2.
        assertEquals(2, game.idx);
        assertTrue(game.transitioning);
        assertNull(game.hero);
        Phone.choose(2);
        assertEquals(200, game.health);
        assertEquals(1, game.level);
        assertFalse(game.transitioning);
    }
}
