/*
 * Runs a three-lane side-scrolling shooter on a MIDP GameCanvas. A background thread (run) first
 * steps through the logo, title and splash screens to the menu, then in stateGame draws, moves and
 * updates the level on every pass. A java.util.Timer task raises the shared frame counter once a
 * second, and most timed behaviour keys off that counter. keyPressed drives menu choices, pause,
 * lane changes, aiming and shooting, while paint serves repaints and starts or resumes a level
 * after CONTINUE. The flags transitioning, paused and exitPrompt are set by the key handler,
 * updateGame and hideNotify, and they suspend or redirect the loop. Level and score go to a record
 * store when the app is hidden mid-game or exits past level 1, and they are read back once at
 * start-up to offer CONTINUE.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Three threads work on the fields below: the loop started by startGameThread, the Timer thread
 * running gameTask, and the platform event thread that calls keyPressed, paint and hideNotify.
 */
public class GameScreen extends GameCanvas implements Runnable {

    /**
     * The values 1 to 6 follow the order of options, with CONTINUE as 1 and EXIT as 6. run visits
     * 8, 11, 9 and 10 in that order at start-up (logo, logo1, splash, menu).
     */
    public final int stateLevelStart = 1;
    public final int stateGame = 2;
    public final int stateHelp = 4;
    public final int stateSound = 3;
    public final int stateAbout = 5;
    public final int stateExit = 6;
    public final int stateLogo = 8;
    public final int stateLogo1 = 11;
    public final int stateSplash = 9;
    public final int stateMenu = 10;
    EMidlet midlet;
    Thread thread;
    public Vector savedRecords;
    /**
     * transitioning is set while a game is paused, left for the menu, ending or being rebuilt.
     * While it is true, run skips its state handling, paint skips stateGame, drawScene paints the
     * bare background image instead of the layer manager, and the menu offers CONTINUE.
     */
    boolean ready, transitioning = false, menu;
    /**
     * exitPrompt is raised by hideNotify; it makes run draw the exit prompt and keyPressed treat
     * star and pound as its answers. aiming switches the arrow keys from moving the hero to moving
     * the gun crosshair.
     */
    boolean soundOn, paused, exitPrompt, aiming;
    boolean enemy3Arrived, moveRight;
    boolean pairRunning, hit, imageSwapped;
    boolean running = true;
    private Image volumeOnImage = null;
    private Image volumeOffImage = null;
    /**
     * frame is advanced once per second by gameTask, not by the loop, so every frame % n test in
     * drawGame holds for a whole second of passes. top is a tenth of the canvas height and anchors
     * the menu rows.
     */
    int top, frame = 0, level = 1;
    /**
     * heroLane indexes laneY, from 0 at the top to 2 at the bottom. idx is the highlighted menu
     * row, 1 to 6, and row 1 can only be reached while CONTINUE is shown. ammo is the chaser's
     * remaining strength: each hit lowers it by 10 and the bar above the chaser shows it.
     * pairPasses counts trips of bad1 and bad2 across the screen.
     */
    int curLane, nextLane, heroLane, pairPasses, ammo, idx = 1;
    /**
     * Volume step, kept within 0 to 5 by keyPressed and sent to the player as vol * 20, so 5 gives
     * level 100.
     */
    private int vol = 5;
    /**
     * cframe picks the chaser's image set and its shot direction, and sframe alternates the hero
     * and chaser between frames 0 and 1. dir records which hero image is loaded, so moveByKeyState
     * reloads only on a change. health starts at 200 and score copies it at the end of a level.
     */
    int cframe, sframe, dir, health, score;
    Random r;
    Player pl;
    VolumeControl vc;
    String[] options = {"CONTINUE", "START", "SOUND", "HELP", "ABOUT", "EXIT"};
    int menuItemGap;
    /**
     * Counts loop passes in stateGame; drawGame folds it back to 0 once it passes 10.
     */
    int ticks;
    int state;
    Image bg1, bg2, levelImage, lifeImage, heroImage, enemyImage, carImage, warningImage, chaserImage, gunpoint, bulletImage;
    public Sprite sprt_bg1, sprt_bg2, hero, bad1, bad2, chaser1, explosion, gun, chaserShot, enemy3;
    public LayerManager lm;
    Timer gameTimer;
    TimerTask gameTask;
    /**
     * Lane baselines in pixels, top to bottom. A sprite stands on a lane by taking the baseline
     * minus its own height as its y.
     */
    int[] laneY = {106, 128, 150};
    /**
     * Upper limit for the gun crosshair and for a shot fired upward.
     */
    public static int groundY = 96;
    SaveStore st;
    /**
     * Chaser defeats in the current level; updateGame ends the level at 3.
     */
    int kills;

    public GameScreen(EMidlet m) {
        // false keeps key events reaching keyPressed, while the loop also polls getKeyStates.
        super(false);
        this.midlet = m;
        soundOn = true;
        savedRecords = new Vector();

        setFullScreenMode(true);
        st = new SaveStore();

        ready = true;

        menu = true;
        state = stateLogo;
        top = getHeight() / 10;
        menuItemGap = 15;
        health = 200;

        r = new Random();

        // Images load before the thread starts. The loop begins in stateLogo, which only sleeps
        // and moves on, so no sprite is used until a level is built.
        loadImages();
        startGameThread();
        // The saved level and score are copied into savedRecords and the store is then deleted, so
        // from here on the resume point exists only in memory.
        st.openStore("AnnaBond");
        savedRecords = st.readRecords();
        st.closeStore();
        st.deleteStore("AnnaBond");
        // transitioning is still false at this point, so idx always starts at 2 (START).
        if (!transitioning || savedRecords.size() == 0) {
            idx = 2;
        }

        try {
            // The MIDI track loops without end (loop count -1) and starts at vol * 20 = 100. A
            // failure is only printed, and later code tests pl for null before it uses it.
            pl = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/bgsound.mid"), "audio/midi");
            pl.realize();
            pl.setLoopCount(-1);
            vc = (VolumeControl) pl.getControl("VolumeControl");
            vc.setLevel(vol * 20);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A failure stops loading at the failing image, leaving that image and every later one null;
     * the exception is only printed.
     */
    public void loadImages() {
        try {
            bg1 = Image.createImage("/bg.png");
            bg2 = Image.createImage("/bg1.png");
            levelImage = Image.createImage("/level.png");
            lifeImage = Image.createImage("/life.png");
            heroImage = Image.createImage("/hero0.png");
            enemyImage = Image.createImage("/enemy1.png");
            carImage = Image.createImage("/car1.png");
            warningImage = Image.createImage("/left.png");
            gunpoint = Image.createImage("/gunpoint.png");
            bulletImage = Image.createImage("/bullet.png");
            volumeOnImage = Image.createImage("/vol1.png");
            volumeOffImage = Image.createImage("/vol0.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds every sprite for the current level, resets the per-level counters and restarts the
     * music. Each caller runs releaseSprites first. enemy3 and explosion are created only on
     * levels 2 and 4 and stay null on the others, which is what the enemy3 != null checks
     * throughout depend on.
     */
    private void initLevel() {
        try {
            moveRight = false;
            pairRunning = false;
            aiming = false;
            imageSwapped = false;
            hit = false;
            enemy3Arrived = false;
            paused = false;
            exitPrompt = false;
            curLane = 0;
            kills = 0;
            nextLane = 0;
            pairPasses = 0;
            ticks = 0;
            heroLane = 1;
            cframe = 0;
            sframe = 0;
            frame = 0;
            // Levels 1 and 2 give the chaser 30 strength and levels 3 and 4 give 60; at 10 per hit
            // that is 3 or 6 hits per chaser.
            if (level <= 2) {
                ammo = 30;
            } else {
                ammo = 60;
            }
            if (!transitioning || savedRecords.size() == 0) {
                idx = 2;
            }
            lm = new LayerManager();
            // Even levels use bg1 and odd levels bg2; drawScene applies the same rule when it
            // paints the bare background.
            if (level % 2 == 0) {
                sprt_bg1 = new Sprite(bg1);
                sprt_bg2 = new Sprite(bg1);
            } else {
                sprt_bg1 = new Sprite(bg2);
                sprt_bg2 = new Sprite(bg2);
            }
            // The two copies sit one screen width apart, and drawGame scrolls and wraps them
            // together.
            sprt_bg1.setPosition(0, 0);
            sprt_bg2.setPosition(getWidth(), 0);

            // Each sprite sheet holds four frames side by side, hence width / 4. The hero starts
            // at the left edge on the middle lane.
            hero = new Sprite(heroImage, heroImage.getWidth() / 4, heroImage.getHeight());
            hero.setPosition(0, laneY[heroLane] - hero.getHeight());

            // bad1 and bad2 wait two screen widths to the right and move only during a pair run
            // set up by drawGame.
            bad1 = new Sprite(enemyImage, enemyImage.getWidth() / 4, enemyImage.getHeight());
            bad1.setPosition(getWidth() * 2, laneY[0] - bad1.getHeight());
            bad2 = new Sprite(enemyImage, enemyImage.getWidth() / 4, enemyImage.getHeight());
            bad2.setPosition(getWidth() * 2, laneY[0] - bad2.getHeight());
            if (level == 2 || level == 4) {
                enemy3 = new Sprite(carImage, carImage.getWidth() / 4, carImage.getHeight());
                enemy3.setPosition(getWidth() * 2, laneY[0] - bad2.getHeight());
            }
            if (enemy3 != null) {
                System.out.println("the enemy2" + enemy3.getX());
            }
            // Levels 1 and 2 take the chaser from the frame image family and levels 3 and 4 from
            // the car1 family, the same two families drawGame picks from when it swaps cframe.
            try {
                if (level < 3) {
                    chaserImage = Image.createImage("/frame1.png");
                } else {
                    chaserImage = Image.createImage("/car11.png");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            chaser1 = new Sprite(chaserImage, chaserImage.getWidth() / 4, chaserImage.getHeight());
            // Math.abs(r.nextInt() % 3) gives a lane index from 0 to 2. The chaser waits hidden
            // just off the left edge until drawGame reveals it. Its y uses bad2's height, so it
            // stands level with the lane enemies.
            chaser1.setPosition(-chaser1.getWidth(), laneY[Math.abs(r.nextInt() % 3)] - bad2.getHeight());
            chaser1.setVisible(false);
            // The crosshair sheet has two frames: 0 when idle and 1 while aiming.
            gun = new Sprite(gunpoint, gunpoint.getWidth() / 2, gunpoint.getHeight());
            gun.setPosition(getWidth() / 2, getHeight() / 2);
            // chaserShot starts on the chaser and moves only while the chaser is visible.
            chaserShot = new Sprite(bulletImage);
            chaserShot.setPosition(chaser1.getX(), chaser1.getY());
            // explosion starts at enemy3 and later falls from its centre; it reuses the bullet
            // image turned by TRANS_MIRROR_ROT90.
            if (level == 2 || level == 4) {
                explosion = new Sprite(bulletImage);
                explosion.setPosition(enemy3.getX(), enemy3.getY());
                explosion.setTransform(Sprite.TRANS_MIRROR_ROT90);
            }
            // Only the two backgrounds go into the layer manager. drawScene paints every other
            // sprite itself so it can order the hero and chaser by y.
            lm.append(sprt_bg1);
            lm.append(sprt_bg2);
            if (soundOn) {
                if (pl != null) {
                    pl.start();
                }
            }
            // Clearing transitioning lets run resume game passes now that the level is built.
            transitioning = false;

        } catch (MediaException e) {
            soundOn = false;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Serves repaint requests. stateLevelStart is reached only by choosing CONTINUE (idx 1) and is
     * handled here, not in run. It loads any saved level and health, starts the one-second timer
     * and either keeps the paused sprites or builds a new level, then switches to stateGame.
     */
    public void paint(Graphics g) {
        switch (state) {
            case stateLevelStart:
                try {
                    paused = false;
                    if (savedRecords.size() > 0) {
                        // Element 0 is the level and element 1 is parsed into health and score.
                        // The saving code writes score there, and updateGame sets score = health
                        // when a level is completed. A non-numeric record throws before state
                        // changes, so the screen stays in stateLevelStart.
                        level = Integer.parseInt(savedRecords.elementAt(0).toString());
                        health = Integer.parseInt(savedRecords.elementAt(1).toString());
                        score = health;
                        System.out.println("the value of level" + level);
                    }

                    st.deleteStore("AnnaBond");
                    state = stateGame;
                    gameTimer = new Timer();
                    // gameTask runs on the Timer thread once a second and advances frame. It moves
                    // enemy3 left one pixel per tick until enemy3 is fully on screen and at or
                    // left of the hero. Then it flags enemy3 as arrived and steps its frames until
                    // frame 3.
                    gameTask = new TimerTask() {
                        public final void run() {
                            frame++;
                            if (enemy3 != null && enemy3.getX() < getWidth() - enemy3.getWidth() && enemy3.getX() <= hero.getX()) {
                                enemy3Arrived = true;
                            } else {
                                if (enemy3 != null) {
                                    enemy3.move(-1, 0);
                                }
                            }
                            if (enemy3 != null && enemy3.isVisible() && enemy3Arrived && enemy3.getFrame() != 3) {
                                enemy3.nextFrame();
                            }
                        }
                    };
                    gameTimer.schedule(gameTask, 0, 1000);

                    if (pl != null) {
                        if (soundOn) {
                            pl.start();
                        }
                    }

                    // When resuming a paused game the existing sprites are kept and the game loop
                    // draws them again. Otherwise the level is rebuilt from scratch.
                    if (transitioning) {
                        transitioning = false;
                    } else {
                        releaseSprites();
                        initLevel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // When the platform repaints during play, this case runs a full draw and update pass
            // of its own, on top of the passes run makes.
            case stateGame:
                if (!transitioning) {
                    drawScene(g);
                    drawGame(g);
                    updateGame();
                }
                break;
            case stateSound:
                drawSound(g);
                break;
            case stateHelp:
                drawHelp(g);
                break;
            case stateAbout:
                drawAbout(g);
                break;
            // Choosing EXIT reaches this case on the next paint and shuts the MIDlet down.
            case stateExit:
                exitGame();
                break;
            case stateLogo:
                drawLogo(g);
                break;
            case stateSplash:
                drawSplash(g);
                break;
            case stateMenu:
                drawMenu(g);
                break;
            case stateLogo1:
                drawTitle(g);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the results of a pass: level completion after three chaser defeats, contact damage
     * from each enemy and projectile, and game over. It sleeps on the calling thread for the 2 s
     * result screens, so the loop stalls while they show.
     */
    private void updateGame() {
        try {
            // bad1 is parked past the right edge after every run, so the hit latch clears once per
            // pair run and the pair can cost at most 5 health per run.
            if (bad1.getX() > getWidth()) {
                hit = false;
            }

            if (kills >= 3) {
                System.out.println("Level increased ");
                if (soundOn) {
                    if (pl != null) {
                        pl.stop();
                    }
                }


                // Levels 1 to 3 move on to the next level after a 2 s notice. The timer keeps
                // running, and initLevel restarts the music stopped above when sound is on.
                if (level < 4) {
                    transitioning = true;
                    drawScene(getGraphics());
                    getGraphics().drawImage(Image.createImage("/levelcomp.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    flushGraphics();
                    Thread.sleep(2000);
                    releaseSprites();
                    score = health;
                    level++;
                    initLevel();
                    state = stateGame;
                } else {
                    // After level 4 the game ends: the timer stops, and releaseSprites drops the
                    // sprites and empties savedRecords. transitioning is false on this path, so
                    // the menu opens without CONTINUE.
                    drawScene(getGraphics());
                    getGraphics().drawImage(Image.createImage("/gamecom.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    flushGraphics();
                    Thread.sleep(2000);
                    gameTimer.cancel();

                    releaseSprites();
                    state = stateMenu;
                    repaint();
                }
            }

            // Contact counts only when the sprites overlap pixel by pixel and share the same top
            // y; with the lane formulas that means the same lane for sprites of equal height.
            // Sprite.collidesWith ignores invisible sprites, so a hidden enemy never deals damage.
            if (((hero.collidesWith(bad1, true) && hero.getY() == bad1.getY())
                    || (hero.collidesWith(bad2, true) && hero.getY() == bad2.getY())) && !hit) {
                hit = true;
                health -= 5;
            }

            // Touching the chaser costs 1 health on every pass of contact and pushes the hero 2 px
            // away from it, unless the push would cross a screen edge.
            if (hero.collidesWith(chaser1, true) && hero.getY() == chaser1.getY()) {

                health--;
                if (hero.getX() > chaser1.getX() && hero.getX() < getWidth() - hero.getWidth()) {
                    hero.move(2, 0);
                } else if (hero.getX() < chaser1.getX() && hero.getX() > 0) {
                    hero.move(-2, 0);
                }
                // The chaser then turns away from the hero: it heads left when it is left of the
                // hero and right otherwise.
                if (chaser1.getX() < hero.getX()) {
                    moveRight = false;
                } else {
                    moveRight = true;
                }

            }
            if (enemy3 != null) {
                // Contact with enemy3 works like contact with the chaser, except that enemy3 is
                // not turned.
                if (hero.collidesWith(enemy3, true) && hero.getY() == enemy3.getY()) {
                    health--;
                    if (hero.getX() > enemy3.getX() && hero.getX() < getWidth() - hero.getWidth()) {
                        hero.move(2, 0);
                    } else if (hero.getX() < enemy3.getX() && hero.getX() > 0) {
                        hero.move(-2, 0);
                    }
                }
            }
            if (chaserShot.collidesWith(hero, true)) {

                health--;
                // On a hit, chaserShot restarts from the centre of the chaser.
                chaserShot.setPosition((chaser1.getX() + (chaser1.getWidth() / 2)), chaser1.getY() + (chaser1.getHeight() / 2));
            }
            if (enemy3 != null) {
                // explosion deals damage in the same way and restarts from enemy3's centre.
                if (explosion.collidesWith(hero, true)) {
                    health--;
                    explosion.setPosition((enemy3.getX() + (enemy3.getWidth() / 2)), enemy3.getY() + (enemy3.getHeight() / 2));
                }
            }
            // Game over runs only once, because transitioning is set here and stays set. health is
            // left at 0 or below, so drawMenu and the menu keys hide CONTINUE until START resets
            // health to 200.
            if (health <= 0) {
                if (!transitioning) {
                    try {
                        Graphics g = getGraphics();

                        transitioning = true;
                        if (soundOn) {
                            if (pl != null) {
                                pl.stop();
                            }
                        }

                        drawScene(g);
                        g.drawImage(Image.createImage("/gameover.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        flushGraphics();

                        Thread.sleep(2000);
                        gameTimer.cancel();
                        releaseSprites();

                        // idx 2 puts the highlight on START, the first row of the short menu.
                        idx = 2;
                        state = stateMenu;
                        repaint();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every sprite reference and also empties savedRecords, so the loaded resume point is
     * gone once a level is rebuilt or a game ends.
     */
    private void releaseSprites() {
        sprt_bg1 = null;
        sprt_bg2 = null;
        hero = null;
        bad1 = null;
        bad2 = null;
        enemy3 = null;
        chaser1 = null;
        gun = null;
        chaserShot = null;
        explosion = null;
        if (savedRecords != null) {
            savedRecords.removeAllElements();
        }

    }

    /**
     * The platform calls this when the canvas leaves the screen. During play it halts the timer
     * and music, saves level and score (level 1 is never saved) and raises exitPrompt.
     */
    protected void hideNotify() {
        try {
            if (state == stateGame) {
                transitioning = true;
                gameTimer.cancel();
                if (pl != null) {
                    if (soundOn) {
                        pl.stop();
                    }
                }
                if (level > 1) {
                    st.openStore("AnnaBond");
                    st.addRecord(String.valueOf(level));
                    st.addRecord(String.valueOf(score));
                    st.closeStore();
                }

                // show the exit confirmation when the game comes back
                exitPrompt = true;
            }
        } catch (MediaException e) {
            soundOn = false;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only this first screen clears the canvas; drawTitle and drawSplash draw their images over
     * whatever is already there.
     */
    private void drawLogo(Graphics graph) {
        try {
            graph.setColor(255, 255, 255);
            graph.fillRect(0, 0, getWidth(), getHeight());
            graph.drawImage(Image.createImage("/logo.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void drawTitle(Graphics graph) {
        try {
            graph.drawImage(Image.createImage("/logo1.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawSplash(Graphics graph) {
        try {
            System.out.println("draw Splash");
            graph.drawImage(Image.createImage("/splash.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the menu rows right-aligned to the screen edge. The CONTINUE row appears only when a
     * game is paused or was loaded and health is above 0. The highlight image for idx is image
     * number idx + 5, so 6 to 11.
     */
    private void drawMenu(Graphics g) {
        try {
            g.drawImage(Image.createImage("/menubg.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0, 0, 0);
            if ((transitioning || (savedRecords.size() > 0)) && health > 0) {
                for (int x = 0; x < options.length; x++) {

                    // Row x sits at top + 15 * x + 45. On a 320 px tall screen top is 32, so row 2
                    // (START) is at y 107.
                    g.drawImage(Image.createImage("/menu/img" + x + ".png"), getWidth(), top + (menuItemGap * x) + 45, Graphics.RIGHT | Graphics.TOP);

                    g.drawImage(Image.createImage("/menu/img" + (idx + 5) + ".png"), getWidth(), top - menuItemGap + (menuItemGap * idx) + 45, Graphics.RIGHT | Graphics.TOP);
                }
            } else {
                for (int x = 1; x < options.length; x++) {
                    g.drawImage(Image.createImage("/menu/img" + x + ".png"), getWidth(), top + (menuItemGap * x) + 45, Graphics.RIGHT | Graphics.TOP);

                    g.drawImage(Image.createImage("/menu/img" + (idx + 5) + ".png"), getWidth(), top - menuItemGap + (menuItemGap * idx) + 45, Graphics.RIGHT | Graphics.TOP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This trailing repaint keeps the menu redrawing itself, and it is also how paint picks up
        // a state chosen in keyPressed.
        repaint();
    }

    private void drawHelp(Graphics graph) {
        try {
            graph.drawImage(Image.createImage("/help.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With sound on, the on bar is drawn over the off bar through a clip that starts 25 px left of
     * centre and is vol * 10 px wide. At vol 3 it shows the left 30 px, and at vol 5 all 50. With
     * sound off only the grey background is drawn.
     */
    private void drawSound(Graphics graph) {
        try {
            graph.setColor(0xaaaaaa);
            graph.fillRect(0, 0, getWidth(), getHeight());
            if (soundOn) {
                Image i = Image.createImage("/sound.png");
                graph.drawImage(i, (getWidth() - i.getWidth()) / 2, 0, 0);
                graph.drawImage(volumeOffImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                // clip the "on" bar to the current volume level
                graph.setClip(getWidth() / 2 - 25, getHeight() / 2 - 15, (vol * 10), 40);
                graph.drawImage(volumeOnImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawAbout(Graphics graph) {
        try {
            graph.drawImage(Image.createImage("/about.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves level and score when past level 1, stops run's loop and ends the MIDlet. It is reached
     * from the EXIT state in paint and from pound at the exit prompt.
     */
    private void exitGame() {
        try {
            if (level > 1) {
                st.openStore("AnnaBond");
                st.addRecord(String.valueOf(level));
                st.addRecord(String.valueOf(score));
                st.closeStore();
            }

            releaseSprites();
            running = false;
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves everything for one pass: the chaser's image, lane and heading, the lane-enemy pair,
     * enemy3 and its drop, the scrolling background and the chaser's shot. It then draws the
     * health and strength bars, which sit outside the try, so they still appear if a movement step
     * throws.
     */
    private void drawGame(Graphics graph) {
        int laneJump = 0;
        try {
            // frame stays the same value for many loop passes, so imageSwapped latches one image
            // swap per multiple of 5. Example: swap at frame 5, latch cleared at 6 (6 % 3 == 0),
            // next swap at 10. Frame 15 swaps without the latch being cleared at 9 first, because
            // 9 also clears it.
            if ((frame % 5) == 0 && !imageSwapped) {
                imageSwapped = true;
                cframe++;
                // In the left half, cframe cycles 0 to 2; in the right half, 1 to 3. cframe also
                // picks chaserShot's direction further down (0 right, 1 up, 2 down, 3 left).
                if (chaser1.getX() < getWidth() / 2) {
                    if (cframe > 2) {
                        cframe = 0;
                    }
                } else if (chaser1.getX() > getWidth() / 2) {
                    if (cframe > 3) {
                        cframe = 1;
                    }
                }
                Image img1;
                if (level < 3) {
                    img1 = Image.createImage("/frame" + cframe + ".png");
                } else {
                    img1 = Image.createImage("/car1" + cframe + ".png");
                }
                chaser1.setImage(img1, img1.getWidth() / 4, img1.getHeight());
                System.out.println("changed frames");
            }
            if ((frame % 3) == 0 && !((frame % 5) == 0)) {
                imageSwapped = false;
            }
            // While the chaser is hidden, a multiple of 5 starts a bad1/bad2 run (pairRunning) and
            // reseeds r from the clock.
            if ((frame % 5) == 0 && !pairRunning && !chaser1.isVisible()) {
                pairRunning = true;
                r.setSeed(System.currentTimeMillis());
            } else {
                // Outside the pass that starts a pair run, ticks is kept within 0 to 10 for the
                // tests below: 11 folds back to 0.
                if (ticks > 10) {
                    ticks = 0;
                }
                // A revealed chaser enters from the left one pixel per pass until its x reaches 0,
                // where the patrol logic below takes over.
                if (chaser1.isVisible()) {
                    if (chaser1.getX() < 0) {
                        chaser1.move(1, 0);
                    }
                }
                // On every pass of a multiple-of-5 second with the chaser on screen, the chaser is
                // turned rightward. A lane-jump roll happens only when ticks is 0 and the chaser
                // was heading left.
                if ((frame % 5) == 0) {
                    if (chaser1.getX() >= 0) {
                        if (ticks == 0 && !moveRight) {
                            // laneJump is local and reset to 0 each call. A roll of 1 therefore
                            // only takes effect in the pass in which it was made.
                            laneJump = Math.abs(r.nextInt() % 2);
                            System.out.println("the position is x " + laneJump);
                        }
                        moveRight = true;
                    }
                }
                // At the right edge (x at least the width minus its own width, and at least 10)
                // the chaser turns left, with a roll on even ticks if it was heading right. This
                // test runs after the one above, so at the edge the left turn wins.
                if ((frame % 5) == 0) {
                    if (chaser1.getX() >= getWidth() - chaser1.getWidth() && chaser1.getX() >= 10) {
                        if (moveRight && ticks % 2 == 0) {
                            laneJump = Math.abs(r.nextInt() % 2);
                            System.out.println("the position is y " + laneJump);
                        }
                        moveRight = false;
                    }
                }
                // A laneJump of 1 moves the chaser to a random lane instead of stepping it and
                // turns it left; a laneJump of 0 moves it one pixel.
                if (moveRight && chaser1.getX() < getWidth() - chaser1.getWidth() && chaser1.getX() >= 0) {
                    if (laneJump == 0) {
                        chaser1.move(1, 0);
                    } else if (laneJump == 1) {
                        r.setSeed(System.currentTimeMillis());
                        chaser1.setPosition(chaser1.getX(), laneY[Math.abs(r.nextInt() % 3)] - bad2.getHeight());
                        moveRight = false;
                    } else {
                        chaser1.move(1, 0);
                    }
                }

                // This block runs after the rightward one in the same pass, so a chaser just
                // turned left there also takes a leftward step here, or a second lane jump if
                // laneJump is 1.
                if (!moveRight && chaser1.getX() >= 0) {
                    if (laneJump == 0) {
                        chaser1.move(-1, 0);
                    } else if (laneJump == 1) {
                        r.setSeed(System.currentTimeMillis());
                        chaser1.setPosition(chaser1.getX(), laneY[Math.abs(r.nextInt() % 3)] - bad2.getHeight());
                        moveRight = false;
                    } else {
                        chaser1.move(-1, 0);
                    }
                }
            }
            // Each background wraps to the right edge once it has scrolled a full screen off to
            // the left; on a 240 px screen, x -242 becomes 240.
            if (sprt_bg1.getX() < -getWidth()) {
                sprt_bg1.setPosition(getWidth(), sprt_bg1.getY());
            }
            if (sprt_bg2.getX() < -getWidth()) {
                sprt_bg2.setPosition(getWidth(), sprt_bg2.getY());
            }

            // ticks changes on every pass, so this fires on the passes where ticks is 0, 5 or 10,
            // and the hero and chaser walk through frames 0, 1, 0, 1.
            if ((ticks % 5) == 0) {
                if (sframe > 1) {
                    sframe = 0;
                }
                hero.setFrame(sframe);
                chaser1.setFrame(sframe);
                sframe++;
            }

            // During a pair run, enemy3 is held off screen and its drop hidden. A warning arrow is
            // drawn at the right edge on both lanes the pair uses, and the pair slides left 2 px
            // per pass.
            if (pairRunning) {
                if (enemy3 != null && enemy3.isVisible()) {
                    enemy3.setPosition(getWidth() * 2, laneY[0] - bad2.getHeight());
                    enemy3.setFrame(0);
                    explosion.setVisible(false);
                }
                graph.drawImage(warningImage, getWidth() - warningImage.getWidth(), laneY[curLane] - warningImage.getWidth(), 0);
                graph.drawImage(warningImage, getWidth() - warningImage.getWidth(), laneY[nextLane] - warningImage.getWidth(), 0);
                bad1.move(-2, 0);
                bad2.move(-2, 0);
            } else if (chaser1.isVisible()) {
                if (enemy3 != null && enemy3.isVisible()
                        && (enemy3.getX() > hero.getX() || enemy3.getX() > getWidth() - enemy3.getWidth())
                        && enemy3.getFrame() == 0) {
                    enemy3.move(-1, 0);
                    explosion.setPosition(enemy3.getX() + enemy3.getWidth() / 2, enemy3.getY() + enemy3.getHeight() / 2);
                } else if (enemy3 != null && enemy3.isVisible() && (enemy3.getFrame() == 3)) {
                    enemy3.move(-1, 0);
                    explosion.move(0, 1);
                }
            }
            // With the chaser hidden, an on-screen enemy3 moves left 3 px per pass while its drop
            // falls.
            if (enemy3 != null) {
                if (enemy3 != null && chaser1.isVisible() == false && enemy3.isVisible()) {
                    if (enemy3.getX() < getWidth() - enemy3.getWidth()) {
                        enemy3.move(-3, 0);
                        explosion.move(0, 1);
                    }
                }
            }
            // pairPasses counts passes of the bad1/bad2 pair. The chaser appears once pairPasses
            // exceeds 2 * level; on level 1 that is the third pass.
            if (bad1.getX() < -bad1.getWidth()) {
                pairPasses++;
                if (pairPasses > 2 * level) {
                    chaser1.setVisible(true);
                    if (enemy3 != null) {
                        enemy3.setVisible(true);
                        explosion.setVisible(true);
                    }
                    pairPasses = 0;
                }
                // The next run puts bad1 on curLane and bad2 on the lane below, wrapping from the
                // bottom lane to the top: 0 to 1, 1 to 2, 2 to 0. A run starts only at a
                // multiple-of-5 second while the chaser is hidden, so the pair stays parked while
                // the chaser is out.
                curLane = Math.abs(r.nextInt() % 3);
                switch (curLane) {
                    case 0:
                        nextLane = curLane + 1;
                        break;
                    case 1:
                        nextLane = curLane + 1;
                        break;
                    case 2:
                        nextLane = 0;
                        break;

                }
                bad1.setPosition(getWidth() * 2, laneY[curLane] - bad1.getHeight());
                bad2.setPosition(getWidth() * 2, laneY[nextLane] - bad2.getHeight());
                pairRunning = false;
            }
            if (enemy3 != null) {
                // enemy3 is sent back off the right edge once it passes the left edge while the
                // chaser is out, and its frame and enemy3Arrived are reset.
                if (enemy3 != null && (enemy3.getX() < -bad1.getWidth()) && chaser1.isVisible()) {
                    enemy3.setPosition(getWidth() * 2, laneY[0] - bad2.getHeight());
                    enemy3.setFrame(0);
                    enemy3Arrived = false;
                }
            }
            // The backgrounds scroll 2 px per pass. run adds no delay between passes, so on-screen
            // speed depends on how fast the device completes a pass.
            sprt_bg1.move(-2, 0);
            sprt_bg2.move(-2, 0);
            // The shot flies in the direction cframe selects. When it passes its bound (right
            // edge, groundY, bottom edge or left edge) it returns to the chaser's centre, and the
            // chaser shows frame 2.
            if (chaser1.isVisible()) {
                switch (cframe) {
                    case 0:
                        chaserShot.move(2, 0);
                        if (chaserShot.getX() > getWidth()) {
                            chaserShot.setPosition(chaser1.getX() + chaser1.getWidth() / 2, chaser1.getY() + chaser1.getHeight() / 2);
                            chaser1.setFrame(2);
                        }
                        break;
                    case 1:
                        chaserShot.move(0, -1);
                        if (chaserShot.getY() < groundY) {
                            chaserShot.setPosition(chaser1.getX() + chaser1.getWidth() / 2, chaser1.getY() + chaser1.getHeight() / 2);
                            chaser1.setFrame(2);
                        }
                        break;
                    case 2:
                        if (chaserShot.getY() > getHeight()) {
                            chaserShot.setPosition(chaser1.getX() + chaser1.getWidth() / 2, chaser1.getY() + chaser1.getHeight() / 2);
                            chaser1.setFrame(2);
                        }
                        chaserShot.move(0, 1);
                        break;
                    case 3:
                        chaserShot.move(-2, 0);
                        if (chaserShot.getX() < 0) {
                            chaserShot.setPosition(chaser1.getX() + chaser1.getWidth() / 2, chaser1.getY() + chaser1.getHeight() / 2);
                            chaser1.setFrame(2);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The health bar is a 66 px white strip under the level image with a red bar of health / 3
        // over it, so full health of 200 fills 66 px and 99 fills 33.
        graph.setColor(255, 255, 255);
        graph.fillRect(0, levelImage.getHeight(), 66, 5);//health
        graph.setColor(0xff0000);
        // Below 20 health the bar turns green on even seconds, so it blinks once a second.
        if (health < 20 && frame % 2 == 0) {
            graph.setColor(0x00ff00);
        }
        graph.fillRect(0, levelImage.getHeight(), (health / 3), 5);
        if (chaser1.isVisible()) {
            graph.setColor(255, 255, 255);
            // Ammo is drawn red at ammo / 2 px above the chaser over a white bar of the full
            // ammo; for example, 30 ammo gives 15 px.
            graph.fillRect(chaser1.getX(), chaser1.getY() - 5, (level <= 2 ? 30 : 60) / 2, 4);
            graph.setColor(0xff0000);
            graph.fillRect(chaser1.getX(), chaser1.getY() - 5, (ammo / 2), 4);
        }
        // The lane enemies advance one frame per pass and wrap through their four frames.
        bad1.nextFrame();
        bad2.nextFrame();
    }

    /**
     * Paints the play field onto the given graphics: the background, the life and level badges,
     * then each sprite in order.
     */
    public void drawScene(Graphics graph) {
        graph.setColor(255, 255, 255);

        if (!transitioning) {
            lm.paint(graph, 0, 0);
        } else {
            if (level % 2 == 0) {
                graph.drawImage(bg1, 0, 0, 0);
            } else {
                graph.drawImage(bg2, 0, 0, 0);
            }
        }
        graph.drawImage(lifeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graph.drawImage(levelImage, getWidth() - levelImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        // The level number is drawn just under the level badge at the right of the screen.
        graph.drawString("" + level, getWidth() - levelImage.getWidth() + levelImage.getWidth() / 2, levelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        // The sprite with the smaller y is drawn first, so the one on the lower lane overlaps the
        // other.
        if (hero.getY() < chaser1.getY()) {
            hero.paint(graph);
            chaser1.paint(graph);
        } else {
            chaser1.paint(graph);
            hero.paint(graph);
        }
        // explosion exists exactly when enemy3 does: initLevel creates both only on levels 2 and
        // 4, and releaseSprites clears both.
        if (enemy3 != null) {
            explosion.paint(graph);
            enemy3.paint(graph);
        }
        bad1.paint(graph);
        bad2.paint(graph);
        gun.paint(graph);
    }

    /**
     * Handles each key press on the event thread. The first part deals with keys that change the
     * game's flow: answering the exit prompt, pausing and resuming with star, and pound, which
     * sends any screen to the menu and pauses a running game. The switch then handles keys for
     * whatever state is current after that.
     */
    protected void keyPressed(int key) {
        int act = getGameAction(key);
        try {
            if (exitPrompt) {
                // exit confirmation: star resumes, pound quits
                if (key == KEY_STAR && state == stateGame) {
                    st.deleteStore("AnnaBond");
                    if (pl != null) {
                        if (soundOn) {
                            pl.start();
                        }
                    }

                    // This is the same once-a-second task that paint starts; schedule's second
                    // argument delays its first run by frame milliseconds.
                    gameTimer = new Timer();
                    gameTask = new TimerTask() {
                        public final void run() {
                            frame++;
                            if (enemy3 != null && enemy3.getX() < getWidth() - enemy3.getWidth() && enemy3.getX() <= hero.getX()) {
                                enemy3Arrived = true;
                            } else {
                                if (enemy3 != null) {
                                    enemy3.move(-1, 0);
                                }
                            }
                            if (enemy3 != null && enemy3.isVisible() && enemy3Arrived && enemy3.getFrame() != 3) {
                                enemy3.nextFrame();
                            }
                        }
                    };
                    gameTimer.schedule(gameTask, frame, 1000);
                    transitioning = false;
                    exitPrompt = false;
                    paused = false;
                }
                if (key == KEY_POUND) {
                    if (soundOn) {
                        if (pl != null) {
                            pl.stop();
                        }
                    }
                    exitGame();
                }
            } else if (!transitioning && !paused && key == KEY_STAR && state == stateGame) {
                gameTimer.cancel();
                if (soundOn) {
                    if (pl != null) {
                        pl.stop();
                    }
                }
                paused = true;
                transitioning = true;

                drawScene(getGraphics());
                flushGraphics();
            } else if (paused && key == KEY_STAR && state == stateGame) {
                gameTimer = new Timer();
                gameTask = new TimerTask() {
                    public final void run() {
                        frame++;
                        if (enemy3 != null && enemy3.getX() < getWidth() - enemy3.getWidth() && enemy3.getX() <= hero.getX()) {
                            enemy3Arrived = true;
                        } else {
                            if (enemy3 != null) {
                                enemy3.move(-1, 0);
                            }
                        }
                        if (enemy3 != null && enemy3.isVisible() && enemy3Arrived && enemy3.getFrame() != 3) {
                            enemy3.nextFrame();
                        }
                    }
                };
                gameTimer.schedule(gameTask, frame, 1000);
                if (soundOn) {
                    if (pl != null) {
                        pl.start();
                    }
                }
                transitioning = false;
                paused = false;
            } else if (key == KEY_POUND) {
                if (state == stateGame) {
                    gameTimer.cancel();
                    if (soundOn) {
                        if (pl != null) {
                            pl.stop();
                        }
                    }
                    paused = true;
                    transitioning = true;
                }
                state = stateMenu;
                repaint();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        switch (state) {
            case stateGame:
                // UP and DOWN move the hero one lane, clamped to lanes 0 to 2, and place it on
                // that lane's baseline.
                if (act == UP) {
                    // Lane changes are blocked while aiming, because the arrow keys then move the
                    // gun instead.
                    if (!aiming) {
                        if (heroLane > 0) {
                            heroLane--;
                        }
                        hero.setPosition(hero.getX(), laneY[heroLane] - hero.getHeight());
                    }
                }

                if (act == DOWN) {
                    if (!aiming) {
                        if (heroLane < 2) {
                            heroLane++;
                        }
                        hero.setPosition(hero.getX(), laneY[heroLane] - hero.getHeight());
                    }
                }
                // Fire or 5 toggles aiming, and the crosshair frame shows which mode is on.
                if (act == FIRE || key == KEY_NUM5) {
                    System.out.println("fire");
                    if (!aiming) {
                        aiming = true;
                        gun.setFrame(1);
                    } else if (aiming) {
                        gun.setFrame(0);
                        aiming = false;
                    }
                } else {
                    // 0 shoots at the crosshair whether or not aiming is on. The hero shows frame
                    // 2, and a pixel overlap with the chaser costs it 10 strength.
                    if (key == KEY_NUM0) {
                        hero.setFrame(2);
                        if (gun.collidesWith(chaser1, true)) {
                            ammo -= 10;
                            // A hit knocks the chaser to another lane (the top and bottom lanes go
                            // to the middle, the middle goes to the top) and reverses its heading.
                            if (chaser1.getY() == laneY[0] - bad2.getHeight()) {
                                chaser1.setPosition(chaser1.getX(), laneY[1] - bad2.getHeight());
                            } else if (chaser1.getY() == laneY[1] - bad2.getHeight()) {
                                chaser1.setPosition(chaser1.getX(), laneY[0] - bad2.getHeight());
                            } else if (chaser1.getY() == laneY[2] - bad2.getHeight()) {
                                chaser1.setPosition(chaser1.getX(), laneY[1] - bad2.getHeight());
                            }

                            if (moveRight) {
                                moveRight = false;
                            } else {
                                moveRight = true;
                            }
                            // When strength runs out the chaser is beaten. The crosshair recentres
                            // and the hero image returns to hero0. The chaser hides 150 px further
                            // off the left edge on a random lane, taking its shot with it.
                            // Strength refills for the level and kills rises; three kills end the
                            // level in updateGame.
                            if (ammo <= 0) {
                                try {
                                    gun.setPosition(getWidth() / 2, getHeight() / 2);
                                    Image img1 = Image.createImage("/hero0.png");
                                    hero.setImage(img1, img1.getWidth() / 4, img1.getHeight());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                chaser1.setVisible(false);
                                chaser1.setPosition(-chaser1.getWidth() - 150, laneY[Math.abs(r.nextInt() % 3)] - bad2.getHeight());
                                chaserShot.setPosition(chaser1.getX() + chaser1.getWidth() / 2, chaser1.getY() + chaser1.getHeight() / 2);

                                if (level <= 2) {
                                    ammo = 30;
                                } else {
                                    ammo = 60;
                                }
                                kills++;
                            }
                        }

                        if (enemy3 != null) {
                            // enemy3 can be shot only on frame 3. A hit parks it off the right
                            // edge on frame 0 and hides it and its drop until the chaser is next
                            // revealed.
                            if (gun.collidesWith(enemy3, true) && enemy3.getFrame() == 3) {

                                enemy3.setPosition(getWidth() * 2, laneY[0] - bad2.getHeight());
                                enemy3.setFrame(0);
                                enemy3.setVisible(false);
                                explosion.setPosition(enemy3.getX() + enemy3.getWidth() / 2, enemy3.getY() + enemy3.getHeight() / 2);

                                explosion.setVisible(false);
                                System.out.println("the getx is " + enemy3.getX());
                            }
                        }

                    }
                }
                break;
            case stateSound:
                // Fire, 5 or pound leave the sound screen. The volume keys step vol by one within
                // 0 to 5, and only while sound is on.
                if (act == FIRE || key == KEY_NUM5 || key == KEY_POUND) {
                    state = stateMenu;
                    repaint();
                }
                if (act == LEFT || key == 4) {
                    if (soundOn) {
                        if (vol > 0) {
                            vol--;
                            vc.setLevel(vol * 20);
                        }
                    }
                    state = stateSound;
                    repaint();
                } else if (act == RIGHT || key == 32) {
                    if (soundOn) {
                        if (vol < 5) {
                            vol++;
                            vc.setLevel(vol * 20);
                        }
                    }
                    state = stateSound;
                    repaint();
                }
                break;
            case stateAbout:
                if (act == FIRE || key == KEY_NUM5 || key == KEY_POUND) {
                    state = stateMenu;
                    repaint();
                }
                break;
            case stateHelp:
                if (act == FIRE || key == KEY_NUM5 || key == KEY_POUND) {
                    state = stateMenu;
                    repaint();
                }
                break;

            // DOWN and UP wrap the highlight: rows 1 to 6 with CONTINUE shown, otherwise 2 to 6.
            // For example, DOWN from 6 goes to 1 or 2, and UP from 2 in the short menu goes to 6.
            case stateMenu:
                if (act == DOWN) {
                    if ((transitioning || (savedRecords.size() > 0)) && health > 0) {
                        if (idx > 5) {
                            idx = 1;
                        } else {
                            idx++;
                        }
                    } else {
                        if (idx > 5) {
                            idx = 2;
                        } else {
                            idx++;
                        }
                    }
                }
                if (act == UP) {
                    idx--;
                    if ((transitioning || (savedRecords.size() > 0)) && health > 0) {
                        if (idx < 1) {
                            idx = 6;
                        }
                    } else {
                        if (idx < 2) {
                            idx = 6;
                        }
                    }
                }

                // Choosing any row deletes the stored resume point; the copy in savedRecords stays
                // until releaseSprites clears it.
                if (act == FIRE || key == KEY_NUM5) {
                    st.deleteStore("AnnaBond");

                    // the selected menu index is also the next state
                    if (idx == 2) {
                        // START resets health and level, starts a new timer and builds level 1
                        // before state becomes stateGame.
                        paused = false;
                        health = 200;
                        level = 1;
                        releaseSprites();
                        startTimer();
                        try {
                            if (pl != null) {
                                if (soundOn) {
                                    pl.stop();
                                    pl.start();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        initLevel();
                    }
                    state = idx;
                }
                break;
        }
    }

    /**
     * Starts the same one-second frame task used by paint and keyPressed, with no initial delay.
     * Each call creates a new Timer and leaves any earlier one untouched.
     */
    public void startTimer() {
        System.out.println("timer start");
        gameTimer = new Timer();
        gameTask = new TimerTask() {
            public final void run() {
                frame++;
                if (enemy3 != null && enemy3.getX() < getWidth() - enemy3.getWidth() && enemy3.getX() <= hero.getX()) {
                    enemy3Arrived = true;
                } else {
                    if (enemy3 != null) {
                        enemy3.move(-1, 0);
                    }
                }
                if (enemy3 != null && enemy3.isVisible() && enemy3Arrived && enemy3.getFrame() != 3) {
                    enemy3.nextFrame();
                }
            }
        };
        gameTimer.schedule(gameTask, 0, 1000);
    }

    /**
     * Starts run on a new thread; only the constructor calls this.
     */
    public void startGameThread() {
        thread = new Thread(this);
        thread.start();
    }

    public void sleepMillis(int value) {
        try {
            Thread.sleep(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The game loop. While transitioning is false it advances the intro chain one second per step,
     * or in stateGame polls keys and draws, moves and updates one pass. The exit-prompt and pause
     * overlays are drawn afterwards even while transitioning is set. The loop ends when exitGame
     * clears running.
     */
    public void run() {
        while (running) {
            Graphics g = getGraphics();
            try {
                if (!transitioning) {
                    switch (state) {
                        case stateGame:
                            ticks++;
                            pollKeyStates();
                            // Checked again because keyPressed, on the event thread, can set
                            // transitioning after the outer test.
                            if (!transitioning) {
                                drawScene(g);
                                drawGame(g);
                                updateGame();
                            }
                            flushGraphics();
                            break;
                        case stateSplash:
                            Thread.sleep(1000);
                            state = stateMenu;
                            repaint();
                            break;
                        case stateLogo:
                            Thread.sleep(1000);
                            state = stateLogo1;
                            repaint();
                            break;
                        case stateLogo1:
                            Thread.sleep(1000);
                            state = stateSplash;
                            repaint();
                            break;
                    }
                }
                // Until star or pound answers it, the prompt repaints the field and the exit, no
                // and yes images on every pass.
                if (exitPrompt) {
                    drawScene(g);
                    Image i = Image.createImage("/exit.png");
                    g.drawImage(i, (getWidth() - i.getWidth()) / 2, getHeight() / 2, 0);
                    Image no = Image.createImage("/no.png");
                    Image yes = Image.createImage("/yes.png");
                    g.drawImage(no, 0, getHeight() - no.getHeight(), 0);
                    g.drawImage(yes, getWidth() - yes.getWidth(), getHeight() - yes.getHeight(), 0);
                    flushGraphics();
                } else if (state == stateGame && paused) {
                    Image i = Image.createImage("/gamepaused.png");
                    g.drawImage(i, (getWidth() - i.getWidth()) / 2, getHeight() / 2, 0);
                    flushGraphics();
                }

                // A zero sleep adds no pause between passes.
                sleepMillis(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void pollKeyStates() {
        moveByKeyState(getKeyStates());
    }

    /**
     * Applies held keys once per pass, one direction at a time in the order left, right, up, down.
     * Without aiming, left and right walk the hero 1 px within the screen. While aiming, all four
     * keys move the crosshair 1 px, and its top stays at groundY minus its height or below. The
     * hero image is reloaded to face the crosshair when it crosses to the hero's other side; the
     * up and down images are chosen only in the right half of the screen.
     */
    private void moveByKeyState(int keyState) {
        try {
            if ((keyState & LEFT_PRESSED) != 0) {
                if (!aiming && hero.getX() > 0) {
                    hero.move(-1, 0);
                } else if (aiming && gun.getX() > 0) {
                    gun.move(-1, 0);
                    if (dir != 3 && gun.getX() < hero.getX()) {
                        System.out.println("Hero img changed");
                        dir = 3;
                        Image img1 = Image.createImage("/hero" + dir + ".png");
                        hero.setImage(img1, img1.getWidth() / 4, img1.getHeight());
                    }
                }
            } else if ((keyState & RIGHT_PRESSED) != 0) {
                if (!aiming && hero.getX() < getWidth() - hero.getWidth()) {
                    hero.move(1, 0);
                } else if (aiming && gun.getX() < getWidth() - gun.getWidth()) {
                    gun.move(1, 0);
                    if (dir != 0 && gun.getX() > hero.getX()) {
                        dir = 0;
                        Image img2 = Image.createImage("/hero" + dir + ".png");
                        hero.setImage(img2, img2.getWidth() / 4, img2.getHeight());
                    }
                }
            } else if ((keyState & UP_PRESSED) != 0) {
                if (aiming && gun.getY() > (groundY - gun.getHeight())) {
                    gun.move(0, -1);
                    if (dir != 1 && gun.getY() < hero.getY() && gun.getX() > getWidth() / 2) {
                        dir = 1;
                        Image img3 = Image.createImage("/hero" + dir + ".png");
                        hero.setImage(img3, img3.getWidth() / 4, img3.getHeight());
                    }
                }
            } else if ((keyState & DOWN_PRESSED) != 0) {
                if (aiming && gun.getY() < getHeight() - gun.getHeight()) {
                    gun.move(0, 1);
                    if (dir != 2 && gun.getY() > hero.getY() && gun.getX() > getWidth() / 2) {
                        dir = 2;
                        Image img4 = Image.createImage("/hero" + dir + ".png");
                        hero.setImage(img4, img4.getWidth() / 4, img4.getHeight());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
