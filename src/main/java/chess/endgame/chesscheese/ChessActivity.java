/*
 * Runs the portrait main menu and lets the player pick a board look before opening PlayActivity.
 * onCreate wires the menu buttons, sizes everything from cellSize (one-eighth of the screen width
 * less a margin) and starts a small knight logo hopping round a 3x3 board. Every tap lands in
 * onClick, which either saves a look sample through Prefs or runs a menu action. Panels swap by
 * tilting the current one edge-on with rotationX(90) and building the next in its end action; back
 * buttons reverse this. The static animating flag is shared by onClick, onRestart and animateLogo
 * and decides whether the logo loop goes on.
 */
package chess.endgame.chesscheese;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;


import app.board.Prefs;
import app.board.SoundPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class ChessActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One player shared by every handler here; but_end releases its pool just before the process
     * exits.
     */
    @SuppressLint("StaticFieldLeak")
    public static SoundPlayer sound;

    /**
     * Set in onCreate to the private "playsettings" store, so it is null until an instance has
     * been created.
     */
    public static SharedPreferences prefs;

    /**
     * Parallel to boardColorNames: index k of each names the same colour, which onClick and
     * showBoardPanel rely on when they look up by indexOf.
     */
    public static Integer[] boardColors = {R.color.board_green, R.color.board_blue, R.color.board_brown,
            R.color.board_gray, R.color.board_olive, R.color.board_silver};

    /**
     * Names, not R.id constants, because onCreate resolves each one with getIdentifier when it
     * attaches the click listener.
     */
    public final String[] buttonIds = {"but_start", "but_continue", "but_select_study",
            "but_settings", "but_end"};

    /**
     * Each name becomes the id of one row in showSettings, so taps on those rows reach the
     * R.id.font, R.id.board and R.id.border_move cases in onClick.
     */
    public final String[] settingIds = {"font", "board", "border_move"};
    /**
     * Six white pieces then six black; the sample panels put indexes 0 to 5 on the top row and 6
     * to 11 below.
     */
    public String[] pieceNames = {"wK", "wQ", "wR", "wB", "wN", "wP",
            "bK", "bQ", "bR", "bB", "bN", "bP"};

    /**
     * Each name is both an asset folder of piece images and a view id for its sample row; onClick
     * stores the picked one as "name/".
     */
    public String[] fontNames = {"adventurer", "alpha", "berlin", "cases", "cheq", "chess24",
            "condal", "dilena", "kingdom", "leipzig", "magnetic_simple",  "merida", "metro", "symbol", "uscf", "wikipedia"};

    public String[] boardColorNames = {"board_green", "board_blue", "board_brown",
            "board_gray", "board_olive", "board_silver"};
    /**
     * Texture file names under board_structure; a tapped sample stores its full asset path.
     */
    public String[] structureNames = {"board_freeze", "granite_blue", "granite_dark",
            "wood_a", "wood_b", "wood_c", "wood_d", "wood_e", "wood_f", "wood_g", "wood_h"};


    /**
     * Border file names under borders; each is also the view id of its sample row.
     */
    public String[] borderNames = {"border_yellow", "border_green", "border_blue", "border_brown",
            "border_red", "border_dark"};

    public ConstraintLayout chefLayout;
    public FrameLayout buttonFrame;

    public ImageView animImage;
    /**
     * Side of one board square in pixels, worked out in onCreate; every panel size and position is
     * a multiple of it.
     */
    public int cellSize;

    /**
     * Read by animateLogo's end action: once false, the knight finishes its current hop and stops.
     */
    public static boolean animating = false;
    /**
     * Indexes into positions, giving the order of the knight's hops.
     */
    public Integer[] logoOrder;
    /**
     * Top-left corners of the nine logo squares, stored row by row, so index = row*3 + col.
     */
    public ArrayList<float[]> positions = new ArrayList<>();
    /**
     * Starts at 1 because the knight already stands on the square logoOrder[0] points to.
     */
    public Integer logoIndex = 1;

    /**
     * Holds only the newest sample panel from initScrollView; dismissView removes whichever panel
     * this field holds when it runs.
     */
    public ScrollView listScroll;
    public RelativeLayout logoBox;
    public RelativeLayout selectLayout;
    public RelativeLayout settingsLayout;

    /**
     * Sample rows have no constant ids, so each name list is resolved through getIdentifier and
     * compared with the tapped view before the switch on fixed ids runs. A match saves its choice
     * and returns, so a sample tap never reaches the switch.
     */
    @Override
    public void onClick(View v) {

        sound.play("ok");

        // a tapped sample saves its setting and fades out
        for (String id : boardColorNames) {

            int resId = getResources().getIdentifier(id, "id", getPackageName());
            if(resId != v.getId())
                continue;

            // "data_color" marks plain-colour mode; the colour itself is stored as its resource id
            // in decimal text.
            Prefs.putPref("data_sq_color", "data_color");
            Prefs.putPref("data_board_color", boardColors[Arrays.asList(boardColorNames).indexOf(id)] + "");
            dismissView(v);
            return;
        }

        for (String id : structureNames) {

            int resId = getResources().getIdentifier(id, "id", getPackageName());
            if(resId != v.getId())
                continue;

            // "data_draw" marks texture mode, so data_board_color then holds an asset path, not a
            // resource id.
            Prefs.putPref("data_sq_color", "data_draw");
            Prefs.putPref("data_board_color", "board_structure/" + id + ".png");
            dismissView(v);
            return;
        }

        for (String id : fontNames) {
            int resId = getResources().getIdentifier(id, "id", getPackageName());
            if(resId != v.getId())
                continue;

            // The trailing slash lets a piece file name be appended straight on, as in "merida/" +
            // "wK.png".
            Prefs.putPref("data_chess_font", id + "/");

            dismissView(v);
            return;
        }

        for (String id : borderNames) {
            int resId = getResources().getIdentifier(id, "id", getPackageName());
            if(resId != v.getId())
                continue;

            Prefs.putPref("data_border", "borders/" + id + ".png");
            dismissView(v);
            return;
        }

        switch (v.getId()){
            case R.id.but_start:
                // Start greys itself out and enables Continue, which onCreate left disabled; from
                // then on the menu offers Continue in its place.
                v.setAlpha(.2f);
                v.setClickable(false);
                Button resume = findViewById(getResources().getIdentifier("but_continue", "id", getPackageName()));
                resume.setAlpha(1f);
                resume.setClickable(true);
                animating = false;
                // Stops the logo loop, then blocks the UI thread for 200 ms before opening the
                // game screen; a failed start is swallowed.
                SystemClock.sleep(200);

                Intent intent = new Intent(this, PlayActivity.class);
                try{
                    startActivity(intent);
                } catch(Exception ignored){}
                break;

            case R.id.but_end:
                // Waits half a second so the "ok" sound can play before the pool is released and
                // the process ends.
                SystemClock.sleep(500);
                sound.pool.release();
                System.exit(0);
                break;

            case R.id.but_continue:
                // Covers the hidden buttons with a blue background and a banner three cells down,
                // then spins the banner and opens the game when the spin ends.
                animating = false;
                SystemClock.sleep(200);
                ImageView image1 = new ImageView(this);
                animImage = image1;
                animImage.setY(cellSize*3);
                buttonFrame.setAlpha(0);

                chefLayout.setBackgroundResource(R.color.board_blue);

                SystemClock.sleep(500);
                chefLayout.addView(image1);

                // Banner is as wide as the board (8 cells plus the 16 px margin that onCreate
                // subtracted) and three cells tall.
                image1.getLayoutParams().width = cellSize*8 + 16;
                image1.getLayoutParams().height = cellSize*3;

                Drawable chef = loadDrawable("img/menu_fonc.png");

                image1.setImageDrawable(chef);

                // ViewCompat.animate hands back the same animator for a view, so this end action
                // fires when the spin started below finishes.
                ViewCompat.animate(image1)
                        .withEndAction(() -> {
                            Intent intent1 = new Intent(this, PlayActivity.class);
                            try{
                                startActivity(intent1);
                            } catch(Exception ignored){}
                        });

                ViewPropertyAnimatorCompat animator = ViewCompat.animate(image1);
                // The 4000 ms set here applies to the rotationY started on the underlying view
                // animator, so the game opens after four seconds.
                animator.setDuration(4000);

                // spin the image around its vertical axis
                View target = animator.mView.get();
                if (target != null)
                    target.animate().rotationY(360f);

                break;

            case R.id.but_settings:
                // Tilts the button frame edge-on over one second; only then does showSettings
                // build the panel, so the two never show at once.
                animating = false;

                ViewCompat.animate(buttonFrame)
                        .withEndAction(this::showSettings);

                ViewCompat.animate(buttonFrame)
                        .setDuration(1000)
                        .rotationX(90f);
                break;

            case R.id.back_settings:

                // hidePanel tilts the panel away and turns the buttons back; the logo loop
                // restarts because opening a panel had stopped it.
                hidePanel(settingsLayout);

                animating = true;
                animateLogo();
                break;

            case R.id.back_select:

                hidePanel(selectLayout);

                animating = true;
                animateLogo();
                break;

            case R.id.font:

                // Each settings row tilts the settings panel edge-on, then builds its sample list;
                // dismissView turns the panel back once a sample is chosen.
                ViewCompat.animate(settingsLayout)
                        .withEndAction(this::showFontPanel);

                ViewCompat.animate(settingsLayout)
                        .setDuration(1000)
                        .rotationX(90f);

                break;

            case R.id.board:
                ViewCompat.animate(settingsLayout)
                        .withEndAction(this::showBoardPanel);

                ViewCompat.animate(settingsLayout)
                        .setDuration(1000)
                        .rotationX(90f);

                break;

            case R.id.border_move:
                ViewCompat.animate(settingsLayout)
                        .withEndAction(this::showBorderPanel);

                ViewCompat.animate(settingsLayout)
                        .setDuration(1000)
                        .rotationX(90f);

                break;
            case R.id.but_select_study:
                // Same tilt-then-build step as Settings, leading to the study chooser.
                animating = false;

                ViewCompat.animate(buttonFrame)
                        .withEndAction(this::showSelectMenu);

                ViewCompat.animate(buttonFrame)
                        .setDuration(1000)
                        .rotationX(90f);
                break;

            case R.id.but_time:
                // Both choices run the same list code; only the string array differs, and the
                // click handler uses it to decide how to build the study id.
                showStudyList(R.array.study_time);
                break;

            case R.id.but_author:
                showStudyList(R.array.study_author);
                break;

        }

    }

    /**
     * Creates the menu and must run first: it sets cellSize, prefs, sound, positions and
     * logoOrder, which every later handler uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Drawable menu = loadDrawable("img/menu_fona.png");

        ActionBar actionBar = getSupportActionBar();
        // This throws at once if actionBar is null, before the call below uses it.
        Objects.requireNonNull(actionBar);

        actionBar.setBackgroundDrawable(menu);

        // Continue starts disabled and greyed; the Start case is what enables it.
        for (String id : buttonIds) {
            Button b = findViewById(getResources().getIdentifier(id, "id", getPackageName()));
            b.setOnClickListener(this);

            if(id.equals("but_continue")){
                b.setClickable(false);
                b.setAlpha(.2f);
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The 16 px leaves room for a margin; with a 1080 px wide screen, cellSize = (1080 - 16) /
        // 8 = 133.
        cellSize = (width - 16) / 8;
        buttonFrame = findViewById(R.id.frame_buttons);
        prefs = getSharedPreferences("playsettings", Activity.MODE_PRIVATE);
        sound = new SoundPlayer(this);

        // Any failure here skips the rest of the logo and background setup, but animateLogo still
        // runs below and catches its own errors.
        try{

            String[] logoDrawables = {"leipzig/bN.png", "img/cheese.png"};
            String[] ids = {"logo_knight", "logo_cheese"};

            // The logo is one cell square split into a 3x3 grid; with cellSize 133 each square is
            // 44 px, 132 px in all.
            int size2 =  cellSize/3;
            // A closed knight tour of the eight outer squares: 0 → 5 is (0,0) to (1,2), then
            // (2,0), (0,1), (2,2), (1,0), (0,2), (2,1) and back to (0,0). Every hop is a knight
            // move, and the centre square, 4, is never visited.
            logoOrder = new Integer[] {0, 5, 6, 1, 8, 3, 2, 7};

            // Set before the loop starts so the first hop's end action chains on to the next.
            animating = true;

            logoBox = new RelativeLayout(this);

            logoBox.setId(getResources().getIdentifier("logobox", "id", getPackageName()));
            logoBox.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));

            logoBox.setX(0);
            logoBox.setY(0);

            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++){

                    ImageView image = new ImageView(this);

                    image.setLayoutParams(new LinearLayout.LayoutParams(size2, size2));

                    // Squares whose row and column share parity are light, giving a chequer with a
                    // light top-left corner.
                    if (((col % 2) == 0 && (row % 2) == 0) || ((col % 2) == 1 && (row % 2) == 1))
                        image.setImageResource(R.color.sqWhite);

                    else
                        image.setImageResource(R.color.sqBlack);

                    image.setX(size2 * col);
                    image.setY(size2 * row);

                    // Read back at once after setX/setY; before layout the view's left is zero, so
                    // getX/getY return the offsets just set.
                    float[] point = new float[2];
                    point[0] = image.getX();
                    point[1] = image.getY();

                    positions.add(point);

                    logoBox.addView(image);

                }
            }

            // Knight goes on square 0 at (0,0) and the cheese on (size2, size2), the centre square
            // the tour never visits.
            for (int i = 0; i < 2; i++) {

                ImageView imageView  = new ImageView(this);

                imageView.setId(getResources().getIdentifier(ids[i], "id", getPackageName()));

                imageView.setX(size2*i);
                imageView.setY(size2*i);

                // Added before its size is set because the view only gets layout params once a
                // parent gives it defaults.
                logoBox.addView(imageView);

                imageView.getLayoutParams().width = size2;
                imageView.getLayoutParams().height = size2;

                imageView.setImageDrawable(loadDrawable(logoDrawables[i]));

            }

            chefLayout = findViewById(R.id.chef_layout);

            Drawable fon2 = loadDrawable("img/chef_fon3.png");
            chefLayout.setBackground(fon2);

            // Laid over the activity's layout in the top-left corner, where the knight loop
            // animates it.
            addContentView(logoBox, logoBox.getLayoutParams());

        } catch(Exception ignored){}

        animateLogo();
    }

    /**
     * Builds the settings panel, six cells by ten, with three tappable sample rows and a back
     * button, and fades it in over one second.
     */
    @SuppressLint("ResourceAsColor")
    public void showSettings(){

        settingsLayout = new RelativeLayout(this);

        settingsLayout.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*10));
        settingsLayout.setBackgroundResource(R.color.colorAccent);

        settingsLayout.setX(cellSize + 8);
        settingsLayout.setY(cellSize);

        int j = 0;

        // Rows step down three cells and right one cell each: j = 0 at (0, 1), j = 1 at (1, 4), j
        // = 2 at (2, 7) in cells.
        for (String id : settingIds){

            RelativeLayout layout = new RelativeLayout(this);
            layout.setId(getResources().getIdentifier(id, "id", getPackageName()));

            layout.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*2));

            layout.setX(cellSize*j);
            layout.setY((j*3 + 1)*cellSize);

            j++;

            for (int i = 0; i < 12; i++) {

                ImageView image = new ImageView(this);
                image.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));

                // Top row (i 0 to 5) is light on even i, bottom row (6 to 11) on odd i, so the
                // colours alternate across and down.
                if (((i % 2) == 0 && i < 6) || ((i % 2) == 1 && i > 5))
                    image.setImageResource(R.color.sqWhite);

                else
                    image.setImageResource(R.color.sqBlack);

                image.setX(cellSize*(i%6));
                if(i > 5) image.setY(cellSize);
                layout.addView(image);

            }

            switch (id){

                case "font":

                    // Lays the "alpha" piece set over the chequer as a sample, white pieces on top
                    // and black below.
                    for (int i = 0; i < 12; i++) {

                        ImageView image = new ImageView(this);

                        image.setX(cellSize*(i%6));
                        if(i > 5) image.setY(cellSize);

                        layout.addView(image);

                        image.getLayoutParams().width = cellSize;
                        image.getLayoutParams().height = cellSize;

                        image.setImageDrawable(loadDrawable("alpha/" + pieceNames[i] + ".png"));

                    }

                    break;

                case "board":

                    // Shrinks the row to four cells wide, so only part of the twelve-square
                    // chequer is laid out.
                    layout.setLayoutParams(new LinearLayout.LayoutParams(cellSize*4, cellSize*2));

                    break;

                case "border_move":

                    // A 2x2 row with one border image on each diagonal square, (0,0) and (1,1).
                    layout.setLayoutParams(new LinearLayout.LayoutParams(cellSize*2, cellSize*2));

                    for (int i = 0; i < 2; i++) {

                        ImageView image = new ImageView(this);

                        image.setX(cellSize*i);
                        image.setY(cellSize*i);

                        layout.addView(image);

                        image.getLayoutParams().width = cellSize;
                        image.getLayoutParams().height = cellSize;

                        image.setImageDrawable(loadDrawable("borders/border_blue.png"));

                    }

                    break;
            }

            layout.setOnClickListener(this);

            settingsLayout.addView(layout, layout.getLayoutParams());

        }

        addBackButton(settingsLayout, "back_settings");

        // Starts fully transparent and is added on top of everything, then fades to opaque over
        // one second.
        settingsLayout.setAlpha(0f);

        addContentView(settingsLayout, settingsLayout.getLayoutParams());

        ViewCompat.animate(settingsLayout)
                .setDuration(1000)
                .alpha(1f);

    }

    /**
     * Shrinks the two chooser buttons and the back button to nothing and shows the given string
     * array as a list in their place; the list is added only when the byTime shrink ends. Tapping
     * an entry saves a study id, then tilts the list away and restores the buttons.
     */
    public final void showStudyList(int type){

        ImageView gap = new ImageView(this);
        gap.setImageDrawable(loadDrawable("leipzig/wR.png"));
        ImageView footer = new ImageView(this);
        footer.setImageDrawable(loadDrawable("leipzig/wR.png"));

        ImageView byTime = findViewById(R.id.but_time);
        ImageView byAuthor = findViewById(R.id.but_author);
        ImageView back = findViewById(R.id.back_select);

        ListView list = new ListView(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, type, R.layout.user_list_1);
        list.setAdapter(adapter);

        // The header takes position 0, so real entries start at 1; the footer is added as not
        // selectable.
        list.addHeaderView(gap);
        list.addFooterView(footer, null, false);

        list.setDivider(loadDrawable("img/div2.png"));
        list.setDividerHeight(cellSize/3);
        list.setSelector(loadDrawable("board_structure/wood_e.png"));
        list.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*10));

        ViewCompat.animate(byTime)
                .withEndAction(() -> selectLayout.addView(list));

        ViewCompat.animate(byTime)
                .setDuration(1000)
                .scaleY(0);
        ViewCompat.animate(byAuthor)
                .setDuration(1000)
                .scaleY(0);
        ViewCompat.animate(back)
                .setDuration(1000)
                .scaleY(0);

        list.setOnItemClickListener((parent, view, position, id) -> {

            sound.play("ok");

            String studyId;

            // A tap on the header (position 0) opens chapter 1, as it opens the first author
            // below. The footer takes no taps.
            if(type == R.array.study_time)
               studyId = Math.max(position, 1) + "_1";

            else {

                if(position == 0) position = 1;

                // Positions start at 1 because of the header, so the array index is position - 1:
                // the second author (position 2) reads index 1 and gives "name_1".
                studyId = getResources().getStringArray(R.array.study_author)[position - 1] + "_1";
            }

            // For the time list the id is just the position plus "_1", so the third entry gives
            // "3_1".
            Prefs.putPref("data_study_id", studyId);

            // The list tilts edge-on, is removed, and only then do the three buttons grow back to
            // full height.
            ViewCompat.animate(list)
                    .withEndAction(() -> {
                        selectLayout.removeView(list);

                        ViewCompat.animate(byTime).setDuration(1000).scaleY(1);
                        ViewCompat.animate(byAuthor).setDuration(1000).scaleY(1);
                        ViewCompat.animate(back).setDuration(1000).scaleY(1);
                    });

            ViewCompat.animate(list)
                    .setDuration(1000)
                    .rotationX(90f);

        });

    }

    /**
     * Builds the study chooser panel, the same size and place as the settings panel, with two
     * image buttons and a back button, and fades it in.
     */
    public void showSelectMenu(){

        String[] ids = {"but_time", "but_author"};

        selectLayout = new RelativeLayout(this);

        selectLayout.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*10));
        selectLayout.setBackgroundResource(R.color.colorAccent);

        selectLayout.setX(cellSize + 8);
        selectLayout.setY(cellSize);

        int j = 0;

        for (String id : ids){

            ImageView button = new ImageView(this);

            button.setId(getResources().getIdentifier(id, "id", getPackageName()));
            // Buttons are four cells by two, one cell in from the left, at y = 0 and y = 3 cells.
            button.setX(cellSize);
            button.setY(cellSize*3*j);

            selectLayout.addView(button);

            button.getLayoutParams().width = cellSize*4;
            button.getLayoutParams().height = cellSize*2;

            button.setImageDrawable(loadDrawable("img/" + id + ".png"));

            j++;

            button.setOnClickListener(this);

        }

        addBackButton(selectLayout, "back_select");

        selectLayout.setAlpha(0f);

        addContentView(selectLayout, selectLayout.getLayoutParams());

        ViewCompat.animate(selectLayout)
                .setDuration(1000)
                .alpha(1f);

    }

    /**
     * Decodes an image from the app's assets; the stream is closed by try-with-resources, and a
     * missing or unreadable file gives null, not an exception.
     */
    public final Drawable loadDrawable(String path){
        Drawable d;

        try (InputStream in = getAssets().open(path)) {
            d = Drawable.createFromStream(in, null);
        } catch (IOException e) {
            return null;
        }

        return d;
    }

    /**
     * Fades the tapped sample over one second after a 300 ms delay. Then the sample panel tilts
     * away and is removed, and one second later the settings panel turns back from 90 to 0
     * degrees.
     */
    public void dismissView(View v){

        ViewCompat.animate(v)
                .withEndAction(() -> {
                    ViewCompat.animate(listScroll)
                            .withEndAction(() -> {
                                listScroll.removeAllViews();
                                ((ViewGroup) listScroll.getParent()).removeView(listScroll);
                            });

                    ViewCompat.animate(listScroll)
                            .setDuration(1000)
                            .rotationX(90f);

                    ViewCompat.animate(settingsLayout)
                            .setStartDelay(1000)
                            .setDuration(1000)
                            .rotationX(-0f);
                });

        ViewCompat.animate(v)
                .setStartDelay(300)
                .setDuration(1000)
                .alpha(0f);

    }

    /**
     * Lists one sample row per border: a twelve-square chequer with the border image on two of its
     * squares, in a scroll panel that fades in.
     */
    public void showBorderPanel(){

        initScrollView();

        RelativeLayout layout = new RelativeLayout(this);
        // Three cells of height per entry: two for the row and one gap.
        layout.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*3*borderNames.length));

        int j = 0;

        for (String id : borderNames) {

            RelativeLayout border_set = new RelativeLayout(this);

            border_set.setId(getResources().getIdentifier(id, "id", getPackageName()));

            border_set.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*2));

            // Rows sit at y = (3j + 1) cells, so 1, 4, 7 and so on, with a one-cell gap at the
            // top.
            border_set.setY((j*3 + 1)*cellSize);

            j++;

            for (int i = 0; i < 12; i++) {

                ImageView image = new ImageView(this);

                image.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));

                if (((i % 2) == 0 && i < 6) || ((i % 2) == 1 && i > 5))
                    image.setImageResource(R.color.sqWhite);

                else
                    image.setImageResource(R.color.sqBlack);

                image.setX(cellSize*(i%6));
                if(i > 5) image.setY(cellSize);

                border_set.addView(image);

                // Border images go at (i % 3, i % 7) cells: i = 0 gives (0, 0) and i = 8 gives (2,
                // 1), two squares in opposite rows.
                if(i == 0 || i == 8){

                    ImageView b = new ImageView(this);

                    b.setX(cellSize*(i%3));
                    b.setY(cellSize*(i%7));

                    border_set.addView(b);

                    b.getLayoutParams().width = cellSize;
                    b.getLayoutParams().height = cellSize;

                    b.setImageDrawable(loadDrawable("borders/" + id + ".png"));

                }
            }

            border_set.setOnClickListener(this);

            layout.addView(border_set, border_set.getLayoutParams());

        }

        listScroll.addView(layout, layout.getLayoutParams());

        listScroll.setAlpha(0f);

        addContentView(listScroll, listScroll.getLayoutParams());

        ViewCompat.animate(listScroll)
                .setDuration(1000)
                .alpha(1f);

    }

    /**
     * Lists the six plain colours and then the eleven textures as chequer samples, each tappable,
     * in one scroll panel; any exception leaves the panel unshown.
     */
    public void showBoardPanel(){

        initScrollView();

        try {

            RelativeLayout layout = new RelativeLayout(this);
            // 6 colours + 11 textures = 17 rows, so the content is 51 cells tall.
            int size = boardColorNames.length + structureNames.length;
            layout.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*3*size));

            int color = 0;
            int j = 0;

            for (String id : boardColorNames) {

                color = boardColors[Arrays.asList(boardColorNames).indexOf(id)];

                RelativeLayout board_set = new RelativeLayout(this);

                board_set.setId(getResources().getIdentifier(id, "id", getPackageName()));

                board_set.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*2));

                // j carries on into the texture loop, so the first texture row (j = 6) sits at 18
                // cells, just under the last colour row.
                board_set.setY(cellSize*3*j++);

                for (int i = 0; i < 12; i++) {

                    ImageView boardSquare = new ImageView(this);
                    boardSquare.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));

                    // Light squares stay white and only the dark squares take the sample's colour
                    // or texture.
                    if (((i % 2) == 0 && i < 6) || ((i % 2) == 1 && i > 5))
                        boardSquare.setImageResource(R.color.sqWhite);

                    else
                        boardSquare.setImageResource(color);

                    boardSquare.setX(cellSize*(i%6));
                    if(i > 5) boardSquare.setY(cellSize);
                    board_set.addView(boardSquare);

                }

                board_set.setOnClickListener(this);

                layout.addView(board_set, board_set.getLayoutParams());

            }

            for (String id : structureNames) {

                Drawable draw = loadDrawable("board_structure/" + id +".png");

                RelativeLayout board_set = new RelativeLayout(this);

                board_set.setId(getResources().getIdentifier(id, "id", getPackageName()));

                board_set.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*2));

                board_set.setY(cellSize*3*j++);

                for (int i = 0; i < 12; i++) {

                    ImageView boardSquare = new ImageView(this);

                    if (((i % 2) == 0 && i < 6) || ((i % 2) == 1 && i > 5)) {

                        boardSquare.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
                        boardSquare.setImageResource(R.color.sqWhite);
                        boardSquare.setX(cellSize*(i%6));
                        if(i > 5) boardSquare.setY(cellSize);

                        board_set.addView(boardSquare);

                    }

                    else {

                        boardSquare.setX(cellSize*(i%6));
                        if(i > 5) boardSquare.setY(cellSize);
                        board_set.addView(boardSquare);

                        // Size is set after addView because only then does the square have layout
                        // params.
                        boardSquare.getLayoutParams().width = cellSize;
                        boardSquare.getLayoutParams().height = cellSize;

                        // All six dark squares share the one decoded Drawable loaded for this
                        // texture.
                        boardSquare.setImageDrawable(draw);

                    }

                }

                board_set.setOnClickListener(this);

                layout.addView(board_set, board_set.getLayoutParams());

            }

            listScroll.addView(layout, layout.getLayoutParams());

            listScroll.setAlpha(0f);

            addContentView(listScroll, listScroll.getLayoutParams());

            ViewCompat.animate(listScroll)
                    .setDuration(1000)
                    .alpha(1f);

        } catch (Exception ignored){}
    }

    /**
     * Lists one row per piece set, showing all twelve pieces with no chequer under them, in a
     * scroll panel that fades in.
     */
    @SuppressLint("ResourceType")
    public void showFontPanel(){

        initScrollView();

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*3*fontNames.length));

        int j = 0;

        for (String font : fontNames) {

            RelativeLayout layout2 = new RelativeLayout(this);

            layout2.setId(getResources().getIdentifier(font, "id", getPackageName()));

            layout2.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*2));

            // Rows step three cells apart from y = 0, each two cells tall.
            layout2.setY(cellSize*3*(j++));

            for (int i = 0; i < 12; i++) {

                ImageView image = new ImageView(this);

                image.setX(cellSize*(i%6));
                if(i > 5) image.setY(cellSize);

                layout2.addView(image);

                image.getLayoutParams().width = cellSize;
                image.getLayoutParams().height = cellSize;

                // Path is the font folder plus piece name, for example "merida/wK.png".
                image.setImageDrawable(loadDrawable(font + "/" + pieceNames[i] + ".png"));

            }

            layout2.setOnClickListener(this);

            layout.addView(layout2, layout2.getLayoutParams());

        }

        listScroll.addView(layout, layout.getLayoutParams());

        listScroll.setAlpha(0f);

        addContentView(listScroll, listScroll.getLayoutParams());

        ViewCompat.animate(listScroll)
                .setDuration(1000)
                .alpha(1f);

    }

    /**
     * Moves the knight to the next square in logoOrder, then calls itself again from the end
     * action while animating is true. Errors are swallowed, so a missing logo just ends the loop.
     */
    public final void animateLogo(){

        try {

            ImageView img = findViewById(getResources().getIdentifier("logo_knight", "id", getPackageName()));
            // logoIndex is the hop being started now; it advances only once that hop ends.
            float[] pos = positions.get(logoOrder[logoIndex]);

            ViewCompat.animate(img)
                    .withEndAction(() -> {
                        // Wraps after the eighth hop, so the tour repeats from square 0.
                        logoIndex++;
                        if(logoIndex == logoOrder.length)
                            logoIndex = 0;

                        if(animating)
                            animateLogo();
                    });

            // Each hop waits 150 ms, then slides for 500 ms to the square's stored corner.
            ViewCompat.animate(img)
                    .setStartDelay(150)
                    .setDuration(500)
                    .x(pos[0])
                    .y(pos[1]);

        } catch (Exception ignored){}

    }

    /**
     * Adds a left-arrow button, one and a half cells wide, on the bottom cell row of a ten-cell
     * panel; its id sends taps to the matching back case in onClick.
     */
    public final void addBackButton(RelativeLayout layout, String id){

        ImageView button = new ImageButton(this);

        button.setId(getResources().getIdentifier(id, "id", getPackageName()));
        button.setY(cellSize*9);
        button.setBackgroundResource(R.color.colorAccent);

        layout.addView(button);

        button.getLayoutParams().width = cellSize + cellSize/2;
        button.getLayoutParams().height = cellSize;

        button.setImageDrawable(loadDrawable("img/left_d.png"));

        button.setOnClickListener(this);
    }

    /**
     * Tilts the panel edge-on over one second, then empties it, detaches it and turns the button
     * frame back from 90 to 0 degrees.
     */
    public void hidePanel(RelativeLayout layout){

        ViewCompat.animate(layout)
                .withEndAction(() -> {
                    layout.removeAllViews();
                    ((ViewGroup) layout.getParent()).removeView(layout);

                    ViewCompat.animate(buttonFrame)
                            .setDuration(1000)
                            .rotationX(-0f);

                });

        ViewCompat.animate(layout)
                .setDuration(1000)
                .rotationX(90f);
    }

    /**
     * Runs when the user comes back from the game: it removes the Continue banner, shows the
     * buttons again and restarts the knight loop.
     */
    @Override
    public void onRestart() {

        chefLayout.removeView(animImage);
        buttonFrame.setAlpha(1);
        animating = true;
        animateLogo();

        super.onRestart();
    }

    /**
     * Makes a new scroll panel, six by ten cells, one cell in from the top and left, and stores it
     * in listScroll for the show and dismiss steps.
     */
    public final void initScrollView(){

        listScroll = new ScrollView(this);
        listScroll.setLayoutParams(new LinearLayout.LayoutParams(cellSize*6, cellSize*10));
        listScroll.setBackgroundResource(R.color.colorAccent);
        listScroll.setX(cellSize);
        listScroll.setY(cellSize);

    }
}
