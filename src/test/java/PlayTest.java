/*
 * Checks play in level 1 of a new game: what the level builds, walking and lane changes, aiming,
 * shooting the chaser, damage from bad1, pausing with * and leaving to the menu with #. Held keys
 * go through the emulator's keypad, while single presses call keyPressed directly.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PlayTest extends InGame {

    @Test
    public void startBuildsLevelOne() {
        assertEquals(1, game.level);
        assertEquals(200, game.health);
        assertEquals(30, game.ammo);
        assertNotNull(game.sprt_bg1);
        assertNotNull(game.sprt_bg2);
        assertNotNull(game.bad1);
        assertNotNull(game.bad2);
        assertNotNull(game.gun);
        assertFalse(game.chaser1.isVisible());
        assertNull(game.enemy3);
        // The music player must be started, and a growing frame count shows that the game loop
        // runs.
        assertEquals(Player.STARTED, game.pl.getState());
        int frame = game.frame;
        Phone.waitUntil(() -> game.frame > frame);
    }

    @Test
    public void heldArrowsWalkAndUpDownChangeLanesWithinZeroToTwo() throws Exception {
        Phone.hold(Canvas.RIGHT, 300);
        int x = game.hero.getX();
        assertTrue(x > 0);
        Phone.hold(Canvas.LEFT, 100);
        assertTrue(game.hero.getX() < x);
        // The hero starts in lane 1, and lanes stop at 0 and 2: UPs give 0, 0 and DOWNs give 1, 2,
        // 2, with the hero's bottom edge on that lane's laneY each time.
        int[] up = {0, 0};
        for (int i = 0; i < up.length; i++) {
            Phone.action(Canvas.UP);
            assertEquals(up[i], game.heroLane);
        }
        int[] down = {1, 2, 2};
        for (int i = 0; i < down.length; i++) {
            Phone.action(Canvas.DOWN);
            assertEquals(down[i], game.heroLane);
            assertEquals(game.laneY[down[i]] - game.hero.getHeight(), game.hero.getY());
        }
    }

    @Test
    public void aimingMovesTheCrosshairAndTurnsTheHero() throws Exception {
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(game.aiming);
        assertEquals(1, game.gun.getFrame());
        Phone.action(Canvas.UP);
        // UP while aiming leaves the lane at 1, and holding RIGHT moves the crosshair while the
        // hero stays at x 0.
        assertEquals(1, game.heroLane);
        int x = game.gun.getX();
        Phone.hold(Canvas.RIGHT, 200);
        assertTrue(game.gun.getX() > x);
        assertEquals(0, game.hero.getX());
        // A one-second UP takes the crosshair above the hero's top and sets dir to 1.
        Phone.hold(Canvas.UP, 1000);
        assertTrue(game.gun.getY() < game.hero.getY());
        assertEquals(1, game.dir);
        Phone.action(Canvas.FIRE);
        assertFalse(game.aiming);
        assertEquals(0, game.gun.getFrame());
    }

    @Test
    public void hitsOnTheChaserCostItAmmoAndALaneAndThreeMakeAKill() {
        Phone.waitUntil(() -> game.chaser1.isVisible());
        Phone.action(Canvas.FIRE);
        // This press, right after FIRE, must leave the ammo at 30.
        Phone.press(Canvas.KEY_NUM0);
        assertEquals(30, game.ammo);
        int[] lanes = {1, 0, 1};
        // Each hit puts the crosshair 8 px right of and 7 px below the chaser's corner. Ammo goes
        // 20 then 10, and the chaser moves from lane 0 to 1, 1 to 0 or 2 to 1. The third hit makes
        // a kill, which resets ammo to 30 and hides the chaser.
        for (int ammo = 20; ammo >= 0; ammo -= 10) {
            int lane = lane(game.chaser1.getY());
            game.gun.setPosition(game.chaser1.getX() + 8, game.chaser1.getY() + 7);
            Phone.press(Canvas.KEY_NUM0);
            if (ammo > 0) {
                assertEquals(ammo, game.ammo);
                assertEquals(lanes[lane], lane(game.chaser1.getY()));
            }
        }
        assertEquals(1, game.kills);
        assertEquals(30, game.ammo);
        assertFalse(game.chaser1.isVisible());
    }

    /**
     * Returns the lane whose laneY less bad2's height equals y, or -1 if none does.
     */
    int lane(int y) {
        for (int i = 0; i < 3; i++) {
            if (y == game.laneY[i] - game.bad2.getHeight()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aTouchByBad1CostsFiveHealthOnce() throws Exception {
        Phone.press(Canvas.KEY_STAR);
        int health = game.health;
        game.bad1.setPosition(game.hero.getX(), game.hero.getY());
        Phone.press(Canvas.KEY_STAR);
        Phone.waitUntil(() -> game.health < health);
        // After a further 200 ms, health must still be exactly 5 lower.
        Thread.sleep(200);
        assertEquals(health - 5, game.health);
    }

    @Test
    public void starPausesAndResumes() {
        Phone.press(Canvas.KEY_STAR);
        assertTrue(game.paused && game.transitioning);
        // Pausing takes the started player back to PREFETCHED, and resuming starts it again.
        assertEquals(Player.PREFETCHED, game.pl.getState());
        Phone.press(Canvas.KEY_STAR);
        assertFalse(game.paused || game.transitioning);
        assertEquals(Player.STARTED, game.pl.getState());
    }

    @Test
    public void poundOpensTheMenuWithContinueWhichResumesTheSameGame() {
        // DOWN moves the hero to lane 2, so Continue can be checked to keep that lane and the same
        // hero object.
        Phone.action(Canvas.DOWN);
        Object hero = game.hero;
        Phone.press(Canvas.KEY_POUND);
        assertEquals(game.stateMenu, game.state);
        Phone.choose(1);
        Phone.waitUntil(() -> game.state == game.stateGame && !game.transitioning);
        assertSame(hero, game.hero);
        assertEquals(2, game.heroLane);
        int frame = game.frame;
        Phone.waitUntil(() -> game.frame > frame);
    }
}
