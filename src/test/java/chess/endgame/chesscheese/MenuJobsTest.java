/*
 * Tests the menu's jobs by tapping the views it builds and waiting out the animations they start:
 * the walking logo knight, the turning Continue picture, the settings choosers whose picks must
 * show on a newly opened study screen, the study lists that set the stored study id, and End,
 * which releases the sounds and exits. The helpers open a chooser or a list and wait until its
 * panel has settled, because the panels move by animation and a tap that lands too early would
 * miss.
 */
package chess.endgame.chesscheese;

import static chess.endgame.chesscheese.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.board.Prefs;
import app.board.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The menu's jobs, tapped through the views the menu builds. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /** Whether the logo's knight goes on walking its tour. */
    static boolean knightWalks(ChessActivity menu) {
        // The knight's spot is sampled four times, 700 ms of app clock apart.
        View knight = menu.findViewById(R.id.logo_knight);
        Set<String> squares = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            Host.idle(700);
            squares.add(knight.getX() + "," + knight.getY());
        }
        // Only four different spots count as walking; a knight standing still, or coming back to a
        // spot it held, gives fewer.
        return squares.size() == 4;
    }

    /** Taps Settings, then the row of the settings panel, and waits for the row's chooser. */
    static void openChooser(ChessActivity menu, int row) {
        menu.findViewById(R.id.but_settings).performClick();
        // The row exists only once the settings panel is built, so the tap waits for it.
        waitUntil(() -> menu.findViewById(row) != null);
        menu.findViewById(row).performClick();
        // The chooser is ready when its scroll view exists, is attached and has faded fully in to
        // alpha 1.
        waitUntil(() -> menu.listScroll != null && menu.listScroll.getParent() != null && menu.listScroll.getAlpha() == 1f);
    }

    /** Taps a sample of the chooser and waits until the panel has closed. */
    static void choose(ChessActivity menu, int sample) {
        // Kept in a local so the wait checks the scroll view that was open at the tap.
        View scroll = menu.listScroll;
        menu.findViewById(sample).performClick();
        // Closed means the scroll view has left its parent and the settings panel's flip is back
        // at 0.
        waitUntil(() -> scroll.getParent() == null && menu.settingsLayout.getRotationX() == 0f);
    }

    @Test
    public void menuShowsItsButtonsAndTheWalkingLogo() {
        ChessActivity menu = Host.startMenu();
        assertFalse(menu.findViewById(R.id.but_continue).isClickable());
        assertTrue(menu.findViewById(R.id.but_start).isClickable());
        View knight = menu.findViewById(R.id.logo_knight);
        // The tour starts at the left edge.
        assertEquals(0f, knight.getX(), 0);
        // the tour's second square, index 5: row 1, column 2
        float third = menu.cellSize / 3;
        // Exact float equality holds because both sides come from the same third of a cell.
        waitUntil(() -> knight.getX() == 2 * third && knight.getY() == third);
        // After that step it must keep moving, to four different spots.
        assertTrue(knightWalks(menu));
    }

    @Test
    public void startOpensTheStoredStudy() {
        ChessActivity menu = Host.startMenu();
        menu.findViewById(R.id.but_start).performClick();
        // Start only asks for the study screen; the test builds it from that intent as the system
        // would.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        // Stored so that the next Host.endStudy stops this screen's timers.
        Host.play = play;
        TextView info = play.findViewById(R.id.info_study);
        // none stored: study 1_1
        assertTrue(info.getText().toString().endsWith("R.Reti, 1921 * * * 1/2-1/2\n"));
        // The board holds the study's start position, with White to move.
        assertEquals("7K/8/k1P5/7p/8/8/8/8 w - - 0 1", PlayActivity.board.getFen());
        View resume = menu.findViewById(R.id.but_continue);
        // With a study open, Continue turns clickable at full alpha, unlike on the fresh menu of
        // AppStartTest.
        assertTrue(resume.isClickable());
        assertEquals(1f, resume.getAlpha(), 0);
    }

    @Test
    public void continueTurnsItsPictureThenOpensTheStudy() {
        ChessActivity menu = Host.startMenu();
        Host.start(menu);
        menu.findViewById(R.id.but_continue).performClick();
        // These checks run straight after the tap, before any animation step: the buttons are
        // hidden and the picture's backing is the blue board colour.
        assertEquals(0f, menu.buttonFrame.getAlpha(), 0);
        assertEquals(menu.getColor(R.color.board_blue), ((ColorDrawable) menu.chefLayout.getBackground()).getColor());
        // No screen is asked for yet; it comes only after the picture's turn.
        assertNull(shadowOf(menu).peekNextStartedActivity());
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        // By the time the screen is asked for, the picture has made a full 360 degree turn about
        // its Y axis.
        assertEquals(360f, menu.animImage.getRotationY(), 0);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void pieceSetChoiceReachesTheStudy() {
        ChessActivity menu = Host.startMenu();
        openChooser(menu, R.id.font);
        // The content height is the cell size times 48, e.g. a 100 px cell gives 4800.
        assertEquals(16 * 3 * menu.cellSize, menu.listScroll.getChildAt(0).getLayoutParams().height);
        choose(menu, R.id.leipzig);
        // The stored set name ends in a slash, since it is joined straight to file names such as
        // wK.png.
        assertEquals("leipzig/", Prefs.getPref("data_chess_font"));
        PlayActivity play = Host.start(menu);
        // A white and a black piece are both checked, so the files for each colour come from the
        // chosen set.
        assertTrue(Host.shows(Host.piece(play, "h8"), "leipzig/wK.png"));
        assertTrue(Host.shows(Host.piece(play, "a6"), "leipzig/bK.png"));
    }

    @Test
    public void boardColourAndTextureReachTheStudy() {
        ChessActivity menu = Host.startMenu();
        openChooser(menu, R.id.board);
        choose(menu, R.id.board_olive);
        // A plain colour pick stores the text "data_color" under data_sq_color, and the square
        // then shows a ColorDrawable of that colour.
        assertEquals("data_color", Prefs.getPref("data_sq_color"));
        ImageView a1 = Host.start(menu).findViewById(R.id.a1);
        assertEquals(menu.getColor(R.color.board_olive), ((ColorDrawable) a1.getDrawable()).getColor());

        // A second pick on the same menu switches to a texture; a new study screen is opened to
        // see it, and the square then shows the bitmap.
        openChooser(menu, R.id.board);
        choose(menu, R.id.wood_e);
        assertEquals("board_structure/wood_e.png", Prefs.getPref("data_board_color"));
        ImageView textured = Host.start(menu).findViewById(R.id.a1);
        assertTrue(Host.shows(textured, "board_structure/wood_e.png"));
    }

    @Test
    public void moveBorderChoiceReachesTheStudy() {
        ChessActivity menu = Host.startMenu();
        openChooser(menu, R.id.border_move);
        choose(menu, R.id.border_red);
        assertEquals("borders/border_red.png", Prefs.getPref("data_border"));
        PlayActivity play = Host.start(menu);
        // The one pick reaches both the from and the to border.
        assertTrue(Host.shows(play.fromBorder, "borders/border_red.png"));
        assertTrue(Host.shows(play.toBorder, "borders/border_red.png"));
    }

    @Test
    public void backFromThePanelsBringsTheButtonsBack() {
        ChessActivity menu = Host.startMenu();
        menu.findViewById(R.id.but_settings).performClick();
        waitUntil(() -> menu.findViewById(R.id.back_settings) != null);
        // While a panel is open, the logo knight stands still.
        assertFalse(knightWalks(menu));
        menu.findViewById(R.id.back_settings).performClick();
        // Closed when the panel is detached and the button frame's flip is back at 0; after that
        // the knight walks again.
        waitUntil(() -> menu.settingsLayout.getParent() == null && menu.buttonFrame.getRotationX() == 0f);
        assertTrue(knightWalks(menu));

        // The same round trip through the study chooser's panel.
        menu.findViewById(R.id.but_select_study).performClick();
        waitUntil(() -> menu.findViewById(R.id.back_select) != null);
        menu.findViewById(R.id.back_select).performClick();
        waitUntil(() -> menu.selectLayout.getParent() == null && menu.buttonFrame.getRotationX() == 0f);
        assertTrue(knightWalks(menu));
    }

    /** Opens a study list of the chooser. */
    static ListView openList(ChessActivity menu, int button) {
        menu.findViewById(R.id.but_select_study).performClick();
        waitUntil(() -> menu.findViewById(button) != null);
        menu.findViewById(button).performClick();
        // The list is found by position, as the fourth child once the select panel has four.
        waitUntil(() -> menu.selectLayout.getChildCount() == 4);
        return (ListView) menu.selectLayout.getChildAt(3);
    }

    /** Opens a study list of the chooser and taps its list position. */
    static void pickFromList(ChessActivity menu, int button, int position) {
        ListView list = openList(menu, button);
        // The list itself stands in for the clicked row, and the position doubles as the row id.
        list.performItemClick(list, position, position);
        // Done when the list has left the panel and the time button is back at full height.
        waitUntil(() -> list.getParent() == null && menu.findViewById(R.id.but_time).getScaleY() == 1f);
    }

    @Test
    public void selectStudyByTime() {
        ChessActivity menu = Host.startMenu();
        // Another study is stored first, so the pick shows as a change to 1_1.
        Prefs.putPref("data_study_id", "anderssen_2");
        // Position 1 is the first entry, since position 0 is the header row.
        pickFromList(menu, R.id.but_time, 1);
        assertEquals("1_1", Prefs.getPref("data_study_id"));
        Host.start(menu);
        assertEquals("7K/8/k1P5/7p/8/8/8/8 w - - 0 1", PlayActivity.board.getFen());
        // Each of the study's four pieces got a square view.
        assertEquals(4, PlayActivity.squareViews.size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void studyListsShowTheirEntryAndTakeTapsOnAPhoneScreen() {
        // Both lists are checked, each on a fresh menu.
        for (int button : new int[]{R.id.but_time, R.id.but_author}) {
            ChessActivity menu = Host.startMenu();
            Prefs.putPref("data_study_id", "1_5");
            ListView list = openList(menu, button);
            // Three rows, header, entry and footer, and a list that has been laid out.
            waitUntil(() -> list.getChildCount() == 3 && list.getHeight() > 0);
            View entry = list.getChildAt(1);
            // The entry sits wholly inside the list's visible height.
            assertTrue(entry.getTop() >= 0 && entry.getBottom() <= list.getHeight());
            // the footer takes no tap, and the header's picks the first entry
            tap(list, list.getChildAt(2));
            assertEquals("1_5", Prefs.getPref("data_study_id"));
            tap(list, list.getChildAt(0));
            // The two lists order the studies differently, so their first entries differ.
            assertEquals(button == R.id.but_time ? "1_1" : "anderssen_1", Prefs.getPref("data_study_id"));
        }
    }

    /** Taps the list's row with a finger's touch events. */
    static void tap(ListView list, View row) {
        // The row's centre in the list's own coordinates, since getLeft and getTop are relative to
        // the list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the list sees a short tap and
        // neither a scroll nor a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling 500 ms of app clock lets the list run the click it posts after the up.
        Host.idle(500);
    }

    @Test
    public void selectStudyByAuthorAndFallBackPastTheFilesEnd() {
        ChessActivity menu = Host.startMenu();
        pickFromList(menu, R.id.but_author, 1);
        assertEquals("anderssen_1", Prefs.getPref("data_study_id"));
        Host.start(menu);
        assertEquals("r1bqk1nr/pppp1ppp/2n5/b7/2BpP3/2P2N2/P4PPP/RNBQK2R w KQkq - 0 7", PlayActivity.board.getFen());

        // With a stored id past the last study, Start falls back to anderssen_1, rewrites the
        // stored id and opens that study.
        Prefs.putPref("data_study_id", "anderssen_9");
        Host.start(menu);
        assertEquals("anderssen_1", Prefs.getPref("data_study_id"));
        assertTrue(PlayActivity.board.getFen().startsWith("r1bqk1nr/pppp1ppp/2n5/b7/"));
    }

    /**
     * SecurityManager is marked for removal in Java, so the removal warning is muted.
     */
    @Test
    @SuppressWarnings("removal")
    public void endReleasesTheSoundsAndExits() {
        ChessActivity menu = Host.startMenu();
        assertNotEquals(0, (int) ReflectionHelpers.getField(ChessActivity.sound.pool, "mState"));
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // A manager that allows every check but turns System.exit into a thrown SecurityException,
        // recording the exit code, so End cannot end the test process.
        System.setSecurityManager(new SecurityManager() {
            // Left empty, so installing this manager and every other check go through.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit trapped");
            }
        });
        try {
            menu.findViewById(R.id.but_end).performClick();
            // Reached only if the click returned without calling exit.
            throw new AssertionError("End did not exit");
        } catch (SecurityException trapped) {
            assertEquals(0, status[0]);
        } finally {
            // The earlier manager is put back whatever happened, so the trap does not outlive this
            // test.
            System.setSecurityManager(before);
        }
        // the sound pool was released before the exit (PlayerBase's state 0, released)
        assertEquals(0, (int) ReflectionHelpers.getField(ChessActivity.sound.pool, "mState"));
    }

    @Test
    public void backToTheMenuFromTheStudyScreen() {
        ChessActivity menu = Host.startMenu();
        Host.start(menu);
        menu.findViewById(R.id.but_continue).performClick();
        View picture = menu.animImage;
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        // Once the study screen has been asked for, the knight stops.
        assertFalse(knightWalks(menu));
        // Called by hand, as when the user returns from the study screen; it must detach the
        // turned picture and show the buttons again.
        menu.onRestart();
        assertNull(picture.getParent());
        assertEquals(1f, menu.buttonFrame.getAlpha(), 0);
        assertTrue(knightWalks(menu));
    }

    @Test
    public void prefsGiveEmptyForAMissingKey() {
        Host.startMenu();
        assertEquals("", Prefs.getPref("no_such_key"));
        // A written value reads back at once.
        Prefs.putPref("data_border", "borders/border_blue.png");
        assertEquals("borders/border_blue.png", Prefs.getPref("data_border"));
    }

    @Test
    public void eachSoundPlaysItsOwnSample() {
        Host.startMenu();
        SoundPlayer player = ChessActivity.sound;
        ShadowSoundPool pool = shadowOf(player.pool);
        // Every sound name is played once, in order.
        for (int i = 0; i < player.soundNames.length; i++) {
            player.play(player.soundNames[i]);
        }
        // Robolectric's shadow records every playback; only the last entries, one per name, are
        // checked, since the pool may have played others before.
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(pool, "playedSounds");
        for (int i = 0; i < player.soundNames.length; i++) {
            // Sample ids must run 1, 2, 3 in the order of soundNames, e.g. the third name plays id
            // 3, so each name plays its own loaded sample.
            assertEquals(i + 1, played.get(played.size() - player.soundNames.length + i).soundId);
        }
    }
}
