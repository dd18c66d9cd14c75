import org.junit.After;
import org.junit.Before;

/** Each test begins on a new phone, in a new game started from the menu. */
abstract class InGame {

    GameScreen game;

    @Before
    public void start() {
        game = Phone.start();
        Phone.startGame();
    }

    @After
    public void quit() {
        Phone.quit();
    }
}
