/*
 * Checks that a game left at level 2 is kept in the record store as two records, level then score,
 * and how it continues at the next start. Hiding the game or quitting from the menu stores it, and
 * a level 1 game stores nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SaveTest extends InGame {

    void reachLevelTwo() {
        game.kills = 3;
        Phone.waitUntil(() -> game.level == 2 && !game.transitioning);
    }

    /** Another screen is made current, as when a call comes in. */
    void hide() {
        // Making another screen current is what brings up the game's exit prompt.
        Phone.display().setCurrent(new Form("call"));
        Phone.waitUntil(() -> game.exitPrompt);
    }

    /** # opens the menu, and EXIT there ends the game. */
    void quitFromTheMenu() {
        Phone.press(Canvas.KEY_POUND);
        Phone.choose(game.stateExit);
        Phone.waitUntil(() -> !game.running);
    }

    String saved() {
        SaveStore store = new SaveStore();
        store.openStore("AnnaBond");
        // Records come back in the order they were added, as the Vector's string form.
        String records = store.readRecords().toString();
        store.closeStore();
        return records;
    }

    @Test
    public void hidingTheGameStoresItAndStarResumes() {
        reachLevelTwo();
        hide();
        assertTrue(game.transitioning);
        assertEquals("[2, " + game.score + "]", saved());
        Phone.display().setCurrent(game);
        Phone.press(Canvas.KEY_STAR);
        assertFalse(game.exitPrompt || game.transitioning);
        int frame = game.frame;
        Phone.waitUntil(() -> game.frame > frame);
    }

    @Test
    public void poundAtThePromptQuits() {
        reachLevelTwo();
        hide();
        Phone.display().setCurrent(game);
        Phone.press(Canvas.KEY_POUND);
        assertFalse(game.running);
    }

    @Test
    public void aGameQuitFromLevelTwoContinuesAtTheNextStart() {
        reachLevelTwo();
        int score = game.score;
        quitFromTheMenu();
        game = Phone.restart();
        // After the restart the highlight is on row 2, and UP reaching row 1 shows that Continue
        // is offered.
        assertEquals(2, game.idx);
        Phone.action(Canvas.UP);
        assertEquals(1, game.idx);
        Phone.action(Canvas.FIRE);
        Phone.waitUntil(() -> game.state == game.stateGame && game.hero != null);
        assertEquals(2, game.level);
        // The stored score comes back as the health, and continuing empties the store until the
        // next quit writes it again.
        assertEquals(score, game.health);
        assertEquals("[]", saved());
        quitFromTheMenu();
        assertEquals("[2, " + score + "]", saved());
    }

    @Test
    public void levelOneStoresNothing() {
        hide();
        assertEquals("[]", saved());
        Phone.display().setCurrent(game);
        Phone.press(Canvas.KEY_POUND);
        game = Phone.restart();
        // The relaunched menu finds no saved records to offer.
        assertTrue(game.savedRecords.isEmpty());
    }
}
