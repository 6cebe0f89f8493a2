/*
 * Runs a chess study screen. setupBoard draws the squares, the coordinate labels, an info panel
 * with scrolling notation, a promotion panel and two navigation buttons, then loads the study's
 * start position and places the piece images. A 500 ms timer started by scheduleNextMove polls the
 * static pendingMove. When a user move appears, it is checked against the main line in
 * studyLoader: it is applied, played as a known variation, or slid back, and then the study's
 * reply is animated. The static squareViews map (square name to piece view id) is kept in step
 * with the static board by moveBorders, handleCastling and removeCaptured, which read the board
 * before board.doMove runs.
 */
package chess.endgame.chesscheese;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import app.board.BoardBuilder;
import app.board.DragListener;
import app.board.MoveNode;
import app.board.Prefs;
import app.board.SoundPlayer;
import app.board.SquareGrid;
import app.board.StudyLoader;
import app.board.TouchListener;

import app.core.game.util.GameHelper;

import app.util.PromotionUndoAction;
import app.util.UiUtils;

import com.github.bhlangonijr.chesslib.Board;
import com.github.bhlangonijr.chesslib.Constants;
import com.github.bhlangonijr.chesslib.Piece;
import com.github.bhlangonijr.chesslib.PieceType;
import com.github.bhlangonijr.chesslib.Square;
import com.github.bhlangonijr.chesslib.move.Move;
import com.github.bhlangonijr.chesslib.move.MoveConversionException;
import com.github.bhlangonijr.chesslib.move.MoveList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most play runs on Timer threads or a worker thread, which block with SystemClock.sleep and post
 * text changes through runOnUiThread. Static fields keep their values for as long as the process
 * lives, so setupBoard and onNextStudy reset them at the start of each study.
 */
public class PlayActivity extends AppCompatActivity {

    /**
     * Maps a lower-case square name such as "e4" to the id of the piece image on that square.
     * placePieces fills it, move handling moves entries from the from-square to the to-square, and
     * clearPieces empties it.
     */
    public static HashMap<String, Integer> squareViews = new HashMap<>();
    /**
     * The position that every move is applied to. It is reloaded from the study's "fen" header,
     * and from studyLoader.fens when a variation is rewound.
     */
    public static Board board = new Board();

    /**
     * True while a side line is playing. The loops in showVariant and playAlternative stop when it
     * turns false, and finishMove only advances moveIndex and regenerates legal moves while it is
     * false.
     */
    public boolean inVariant;

    /**
     * Pixel size of one square: screen width minus the 16-pixel board offset, divided by 8. For
     * example, a 1080-pixel-wide screen gives (1080 - 16) / 8 = 133.
     */
    public static int squareSize;

    /**
     * Ids of the piece views that placePieces added, so clearPieces can find and remove them
     * again.
     */
    public ArrayList<Integer> squareIds = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    public static SoundPlayer sounds;

    @SuppressLint("StaticFieldLeak")
    public static RelativeLayout promotionView;
    public RelativeLayout boardLayout;

    /**
     * A user move waiting to be judged by the move timer; null means none. Within this class it is
     * only ever reset to null.
     */
    public static Move pendingMove;

    @SuppressLint("StaticFieldLeak")
    public static ImageView moveIndicator;
    public ImageView fromBorder;
    public ImageView toBorder;
    public ImageView nextButton;
    public ImageView backButton;

    public StudyLoader studyLoader;

    /**
     * Index into studyLoader.games and studyLoader.nodes of the next main-line move. It advances
     * once for the user's move and once more in finishMove after the reply is animated.
     */
    public Integer moveIndex;
    /**
     * Counts wrong tries at the current move. The first wrong try is only slid back; the next one
     * makes the correct move play itself.
     */
    public Integer variantCount;
    public TextView notationView;
    public TextView infoView;

    public ScrollView notationScroll;

    /**
     * moveTimer polls pendingMove every 500 ms. checkTimer is recreated and cancelled straight
     * away on each hasPendingMove call.
     */
    public Timer moveTimer;
    public Timer checkTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Errors while reading the study are printed and not rethrown, so the activity stays open.
        try {
            setupBoard();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MoveConversionException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CommitPrefEdits")
    public final void setupBoard() throws IOException, MoveConversionException {

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.hide();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        // cellWidth is given the screen height. The info panel and the notation scroll take their
        // heights from it by subtracting the labels and the board.
        BoardBuilder.cellWidth = screenHeight;
        squareSize = (screenWidth - 16) / 8;

        // These are static and survive from an earlier screen, so no stale move or index may carry
        // into the new study.
        pendingMove = null;
        GameHelper.promotionPendingMove = null;
        moveIndex = variantCount = 0;
        sounds = new SoundPlayer(this);

        // The StudyLoader constructor reads the current study; the static getHeader and
        // generateLegalMoves calls below depend on it.
        studyLoader = new StudyLoader(this);

        // board squares
        SquareGrid grid = new SquareGrid(this);
        RelativeLayout squares = new RelativeLayout(grid.context);
        int boardSize = grid.cellSize * 8;
        squares.setLayoutParams(new LinearLayout.LayoutParams(boardSize, boardSize));
        // The board sits 16 pixels from the left edge, which is the same 16 pixels subtracted when
        // squareSize is worked out.
        squares.setX(16);
        squares.setY(0);
        squares.setBackgroundResource(R.color.colorBoard);
        // The preference chooses how dark squares are painted: by a color resource id
        // ("data_color"), by an asset image ("data_draw"), or by the default sqBlack color.
        String squareColor = Prefs.getPref("data_sq_color");
        switch (squareColor) {
            case "data_color": {
                // dark squares use the color resource id stored in the preferences
                String darkColor = Prefs.getPref("data_board_color");
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        ImageView cell = new ImageView(grid.context);
                        // Row 0 is rank 8, so the board is drawn with white at the bottom.
                        String square = SquareGrid.files[col] + (8 - row);
                        cell.setLayoutParams(new LinearLayout.LayoutParams(grid.cellSize, grid.cellSize));
                        // The cell's id is the "id" resource named after the square, looked up at
                        // run time.
                        cell.setId(grid.context.getResources().getIdentifier(square, "id", grid.context.getPackageName()));
                        // A square is light when its row and column have the same parity. For
                        // example, row 0, column 0 (rank 8, first file) is light, and row 0,
                        // column 1 is dark.
                        if (col % 2 == 0 && row % 2 == 0 || col % 2 == 1 && row % 2 == 1) {
                            cell.setImageResource(R.color.sqWhite);
                        } else {
                            // The preference holds a resource id written as decimal text. Text
                            // that is not a number throws NumberFormatException here.
                            cell.setImageResource(Integer.parseInt(darkColor));
                        }
                        cell.setX(grid.cellSize * col);
                        cell.setY(grid.cellSize * row);
                        // positions stores each square's top-left pixel offset inside the board.
                        // Piece placement, borders and animations all read their targets from it.
                        float[] position = {cell.getX(), cell.getY()};
                        SquareGrid.positions.put(square, position);
                        SquareGrid.squaresByPosition.put(position, square);
                        squares.addView(cell);
                    }
                }
                break;
            }
            case "data_draw": {
                // dark squares use a drawable from the assets
                Drawable darkDrawable = loadDrawable(Prefs.getPref("data_board_color"));
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        ImageView cell = new ImageView(grid.context);
                        String square = SquareGrid.files[col] + (8 - row);
                        cell.setId(grid.context.getResources().getIdentifier(square, "id", grid.context.getPackageName()));
                        if (col % 2 == 0 && row % 2 == 0 || col % 2 == 1 && row % 2 == 1) {
                            cell.setLayoutParams(new LinearLayout.LayoutParams(grid.cellSize, grid.cellSize));
                            cell.setImageResource(R.color.sqWhite);
                            cell.setX(grid.cellSize * col);
                            cell.setY(grid.cellSize * row);
                            float[] position = {cell.getX(), cell.getY()};
                            SquareGrid.positions.put(square, position);
                            SquareGrid.squaresByPosition.put(position, square);
                            squares.addView(cell);
                        } else {
                            // Dark cells are added before their size is set, because
                            // getLayoutParams only returns the parameters the parent gives once
                            // the view has been added.
                            cell.setX(grid.cellSize * col);
                            cell.setY(grid.cellSize * row);
                            float[] position = {cell.getX(), cell.getY()};
                            SquareGrid.positions.put(square, position);
                            SquareGrid.squaresByPosition.put(position, square);
                            squares.addView(cell);
                            cell.getLayoutParams().width = grid.cellSize;
                            cell.getLayoutParams().height = grid.cellSize;
                            cell.setImageDrawable(darkDrawable);
                        }
                    }
                }
                break;
            }
            default: {
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        ImageView cell = new ImageView(grid.context);
                        String square = SquareGrid.files[col] + (8 - row);
                        cell.setLayoutParams(new LinearLayout.LayoutParams(grid.cellSize, grid.cellSize));
                        cell.setId(grid.context.getResources().getIdentifier(square, "id", grid.context.getPackageName()));
                        if (col % 2 == 0 && row % 2 == 0 || col % 2 == 1 && row % 2 == 1) {
                            cell.setImageResource(R.color.sqWhite);
                        } else {
                            cell.setImageResource(R.color.sqBlack);
                        }
                        cell.setX(grid.cellSize * col);
                        cell.setY(grid.cellSize * row);
                        float[] position = {cell.getX(), cell.getY()};
                        SquareGrid.positions.put(square, position);
                        SquareGrid.squaresByPosition.put(position, square);
                        squares.addView(cell);
                    }
                }
                break;
            }
        }
        boardLayout = squares;

        // Drops of dragged pieces are handled by a DragListener on the whole board layout.
        boardLayout.setOnDragListener(new DragListener(this));
        addContentView(boardLayout, boardLayout.getLayoutParams());

        BoardBuilder builder = new BoardBuilder(this);
        ArrayList<RelativeLayout> panels = new ArrayList<>();

        // A column of rank numbers, as wide as the margin, runs to the left of the board. A black
        // line of borderWidth pixels sits at its right edge.
        RelativeLayout rankLabelsLayout = new RelativeLayout(builder.context);
        rankLabelsLayout.setLayoutParams(new LinearLayout.LayoutParams(builder.margin, builder.cellSize * 8));
        rankLabelsLayout.setX(0);
        rankLabelsLayout.setY(0);
        for (int i = 0; i < 8; i++) {
            TextView rankLabel = new TextView(builder.context);
            String label = "" + (8 - i);
            rankLabel.setGravity(Gravity.CENTER);
            // Label text is 0.7 of the margin in dip. For example, a 20-pixel margin gives 14 dip.
            rankLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, builder.margin * 0.7f);
            rankLabel.setText(label);
            rankLabel.setLayoutParams(new LinearLayout.LayoutParams(builder.margin, builder.cellSize));
            rankLabel.setY(builder.cellSize * i);
            rankLabelsLayout.addView(rankLabel);
        }
        ImageView rankBorder = new ImageView(builder.context);
        int width = builder.borderWidth;
        rankBorder.setLayoutParams(new LinearLayout.LayoutParams(width, builder.cellSize * 8));
        rankBorder.setX(builder.margin - width);
        rankBorder.setBackgroundColor(Color.BLACK);
        rankLabelsLayout.addView(rankBorder);

        panels.add(rankLabelsLayout);

        // The file letters sit directly below the eighth row, at y = cellSize * 8, and start after
        // the rank-label margin.
        RelativeLayout fileLabelsLayout = new RelativeLayout(builder.context);
        fileLabelsLayout.setLayoutParams(new LinearLayout.LayoutParams(builder.cellSize * 8, builder.margin * 2));
        fileLabelsLayout.setX(builder.margin);
        fileLabelsLayout.setY(builder.cellSize * 8);
        for (int i = 0; i < 8; i++) {
            TextView fileLabel = new TextView(builder.context);
            fileLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            fileLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, builder.margin * 0.7f);
            fileLabel.setText(builder.files[i]);
            fileLabel.setLayoutParams(new LinearLayout.LayoutParams(builder.cellSize, builder.margin * 2));
            fileLabel.setX(builder.cellSize * i);
            fileLabelsLayout.addView(fileLabel);
        }
        ImageView fileBorder = new ImageView(builder.context);
        width = builder.borderWidth;
        fileBorder.setLayoutParams(new LinearLayout.LayoutParams(builder.cellSize * 8, width));
        fileBorder.setBackgroundColor(Color.BLACK);
        fileLabelsLayout.addView(fileBorder);

        panels.add(fileLabelsLayout);

        RelativeLayout info = new RelativeLayout(builder.context);
        // The info panel takes the height left under the labels. For example, with a 2000-pixel
        // screen height, a 20-pixel margin and 133-pixel cells, it is 2000 - 40 - 1064 = 896
        // pixels.
        info.setLayoutParams(new LinearLayout.LayoutParams(builder.cellSize * 8 + builder.margin,
                BoardBuilder.cellWidth - builder.margin * 2 - builder.cellSize * 8));
        info.setY(builder.cellSize * 8 + builder.margin * 2);
        info.setBackgroundResource(R.color.sqWhite);

        // The status line, given the "info" id, becomes infoView. It sits two cells in from the
        // left and is four cells wide, centered between the two buttons.
        TextView infoTop = new TextView(builder.context);
        infoTop.setId(builder.context.getResources().getIdentifier("info", "id", builder.context.getPackageName()));
        infoTop.setBackgroundResource(R.color.colorAccent);
        infoTop.setX(builder.cellSize * 2 + builder.margin);
        infoTop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, builder.cellSize / 3f);
        infoTop.setGravity(Gravity.CENTER_HORIZONTAL);
        infoTop.setText("white move...");

        info.addView(infoTop);
        infoTop.getLayoutParams().width = builder.cellSize * 4;
        infoTop.getLayoutParams().height = builder.cellSize - builder.margin;

        // The buttons get the ids "back_to_main" and "next_study", and are looked up by those
        // names further down.
        builder.addButton(info, "back_to_main", builder.margin, "img/left_d.png");
        builder.addButton(info, "next_study", builder.cellSize * 6 + builder.margin, "img/right_d.png");

        // The study title line, given the "info_study" id, is filled by updateInfoText.
        TextView infoBelow = new TextView(builder.context);
        infoBelow.setId(builder.context.getResources().getIdentifier("info_study", "id", builder.context.getPackageName()));
        infoBelow.setLayoutParams(new LinearLayout.LayoutParams(builder.cellSize * 8, builder.cellSize / 2));
        infoBelow.setX(builder.margin);
        infoBelow.setY(builder.cellSize - builder.margin);
        infoBelow.setBackgroundResource(R.color.pink);
        infoBelow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, builder.cellSize * 0.2f);
        infoBelow.setGravity(Gravity.CENTER_HORIZONTAL);
        info.addView(infoBelow);

        ScrollView scrollNotation = new ScrollView(builder.context);
        scrollNotation.setId(builder.context.getResources().getIdentifier("scroll", "id", builder.context.getPackageName()));
        TextView notation = new TextView(builder.context);
        notation.setId(builder.context.getResources().getIdentifier("notation", "id", builder.context.getPackageName()));
        float cell = builder.cellSize;
        // The notation scroll starts below the status line and the study line, at 1.5 cells minus
        // the margin.
        scrollNotation.setY(cell / 2f + cell - builder.margin);
        notation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, builder.cellSize * 0.2f);
        notation.setTextColor(Color.BLUE);
        notation.setPadding(builder.margin, 0, 0, 0);
        notation.setScrollContainer(true);
        notation.setMovementMethod(new ScrollingMovementMethod());
        scrollNotation.addView(notation);

        info.addView(scrollNotation);
        scrollNotation.getLayoutParams().width = builder.cellSize * 8 + builder.margin;
        // The scroll height leaves room for the board plus one more cell and a half cell for the
        // two lines above it. With the example above: 2000 - 40 - 1197 - 66 = 697 pixels.
        scrollNotation.getLayoutParams().height = BoardBuilder.cellWidth - builder.margin * 2
                - builder.cellSize * 9 - builder.cellSize / 2;

        panels.add(info);

        for (RelativeLayout p : panels)
            addContentView(p, p.getLayoutParams());

        // These lookups only work after addContentView, because findViewById searches the views
        // already attached to the activity.
        notationView = findViewById(getResources().getIdentifier("notation", "id", getPackageName()));
        infoView = findViewById(getResources().getIdentifier("info", "id", getPackageName()));
        notationScroll = findViewById(getResources().getIdentifier("scroll", "id", getPackageName()));
        // cellHeight starts at the visible notation height; appendNotation raises it as the text
        // grows past it.
        BoardBuilder.cellHeight = notationScroll.getLayoutParams().height;

        // The two highlight frames are parked two squares left of the board, off screen, until
        // moveBorders places them.
        fromBorder = new ImageView(this);
        fromBorder.setX(-squareSize * 2);
        boardLayout.addView(fromBorder);
        fromBorder.getLayoutParams().width = squareSize;
        fromBorder.getLayoutParams().height = squareSize;
        // The border image named in the preferences is used, or the yellow border when the
        // preference is empty.
        Drawable db = !Prefs.getPref("data_border").equals("") ? loadDrawable(Prefs.getPref("data_border"))
                : loadDrawable("borders/border_yellow.png");
        fromBorder.setImageDrawable(db);

        toBorder = new ImageView(this);
        toBorder.setX(-squareSize * 2);
        boardLayout.addView(toBorder);
        toBorder.getLayoutParams().width = squareSize;
        toBorder.getLayoutParams().height = squareSize;
        db = !Prefs.getPref("data_border").equals("") ? loadDrawable(Prefs.getPref("data_border"))
                : loadDrawable("borders/border_yellow.png");
        toBorder.setImageDrawable(db);

        // The start position comes from the study's "fen" header; if the header is missing,
        // requireNonNull throws.
        board.loadFromFen(Objects.requireNonNull(StudyLoader.getHeader("fen")));
        // placePieces reads SquareGrid.positions, so it must follow the square-drawing loop above.
        placePieces(board);
        StudyLoader.generateLegalMoves();

        // promotion panel
        int squareSize = PlayActivity.squareSize;
        // The four choices form a cross inside a 3-by-3-square panel: queen top center, rook
        // middle left, bishop middle right, knight bottom center. The panel starts off screen at x
        // = -300.
        String[] promoPieces = new String[]{ "q", "r", "b", "n" };
        RelativeLayout promotionPanel = new RelativeLayout(this);
        promotionPanel.setLayoutParams(new LinearLayout.LayoutParams(squareSize * 3, squareSize * 3));
        promotionPanel.setX(-300);
        promotionPanel.setY(squareSize);
        promotionPanel.setBackgroundResource(R.color.colorAccent);
        for (int i = 0; i < 4; i++) {
            String p = promoPieces[i];
            ImageView movePiece = new ImageView(this);
            switch (p) {
                case "q":
                    movePiece.setX(squareSize);
                    break;
                case "r":
                    movePiece.setY(squareSize);
                    break;
                case "b":
                    movePiece.setX(squareSize * 2);
                    movePiece.setY(squareSize);
                    break;
                case "n":
                    movePiece.setX(squareSize);
                    movePiece.setY(squareSize * 2);
                    break;
            }
            promotionPanel.addView(movePiece);
            movePiece.getLayoutParams().width = squareSize;
            movePiece.getLayoutParams().height = squareSize;
            String font = Prefs.getPref("data_chess_font");
            if (font.equals("")) font = "alpha/";

            // Only white piece images are offered, for example "alpha/wQ.png" with the default
            // font folder.
            movePiece.setImageDrawable(loadDrawable(font + "w" + p.toUpperCase() + ".png"));

            movePiece.setClickable(true);
            // The click passes the panel, the lower-case piece letter and this activity to
            // UiUtils.
            movePiece.setOnClickListener(view -> UiUtils.onPromotionPieceClick(promotionPanel, p, this, view));
        }
        promotionView = promotionPanel;
        addContentView(promotionView, promotionView.getLayoutParams());

        // next study button
        nextButton = findViewById(getResources().getIdentifier("next_study", "id", getPackageName()));
        nextButton.setOnClickListener(this::onNextStudy);

        // back button
        backButton = findViewById(getResources().getIdentifier("back_to_main", "id", getPackageName()));
        backButton.setOnClickListener(view -> {
            // Clearing inVariant stops any variation loop that is running before the screen
            // closes.
            inVariant = false;
            board.clear();
            // A timer field is still null if no timer was started; the NullPointerException from
            // cancel is swallowed.
            try {
                moveTimer.cancel();
                checkTimer.cancel();
            } catch (Exception e) {
                // timers may not have been started
            }
            // ViewCompat.animate returns the same animator for a given view, so this end action
            // runs when the four-second flip set up below finishes. Only then are the sounds freed
            // and the screen closed.
            ViewCompat.animate(backButton).withEndAction(() -> {
                sounds.pool.release();
                clearPieces();
                try {
                    // The timers are cancelled again at the end of the flip, in case a timer
                    // thread started a new one during the four seconds.
                    moveTimer.cancel();
                    checkTimer.cancel();
                } catch (Exception e) {
                    // timers may not have been started
                }
                super.finish();
            });
            sounds.play("cancel");

            ViewPropertyAnimatorCompat animator = ViewCompat.animate(backButton);
            animator.setDuration(4000);
            animator.rotationX(720);
        });

        // Next stays dimmed until checkGameOver enables it at the end of the study.
        setNavEnabled(false);
        updateInfoText();
        SystemClock.sleep(300);
        // If placePieces recorded no piece views, the whole activity is rebuilt.
        if (squareViews.isEmpty()) {
            recreate();
        }
        // When the study starts with black to move, black's first main-line move is played before
        // the user is asked for one.
        if (board.getSideToMove().name().equals("BLACK")) {
            SystemClock.sleep(500);
            animateMove(studyLoader.games.get(moveIndex).get(0), studyLoader.nodes.get(moveIndex));
            SystemClock.sleep(2000);
        }
        sounds.play("load");
        // The move timer is started last, once the board, the panels and any opening black move
        // are in place.
        scheduleNextMove();
    }

    /**
     * Leaving by the system's back key stops the move timer and frees the sounds, as the back
     * button does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sounds.pool.release();
        try {
            moveTimer.cancel();
            checkTimer.cancel();
        } catch (Exception e) {
            // timers may not have been started
        }
    }

    /**
     * Returns 0 when the square holds no recorded piece. It also returns 0 when the stored value
     * is null, because unboxing it throws and the exception is caught.
     */
    public static int viewIdOf(String square) {
        try {
            if (PlayActivity.squareViews.containsKey(square)) {
                return PlayActivity.squareViews.get(square);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void clearPieces() {
        // Both lists are cleared only when at least one piece view was tracked.
        if (squareIds.size() > 0) {
            for (int id : squareIds) {
                ImageView view = findViewById(id);
                boardLayout.removeView(view);
            }
            squareIds.clear();
            PlayActivity.squareViews.clear();
        }
    }

    public void placePieces(Board position) {
        clearPieces();
        String folder = Prefs.getPref("data_chess_font");
        String code;
        if (folder.equals("")) folder = "alpha/";
        // piece on each square, indexed by square ordinal
        Piece[] pieces = new Piece[65];
        pieces[64] = Piece.NONE;
        for (Square boardSquare : Square.values()) {
            if (!Square.NONE.equals(boardSquare)) {
                pieces[boardSquare.ordinal()] = position.getPiece(boardSquare);
            }
        }
        for (int i = 0; i < 64; i++) {
            code = "NONE";
            // Empty squares get no view.
            if (pieces[i].name().equals("NONE")) continue;
            switch (pieces[i].name()) {
                case "WHITE_PAWN":
                    code = "wP";
                    break;
                case "WHITE_KNIGHT":
                    code = "wN";
                    break;
                case "WHITE_BISHOP":
                    code = "wB";
                    break;
                case "WHITE_ROOK":
                    code = "wR";
                    break;
                case "WHITE_QUEEN":
                    code = "wQ";
                    break;
                case "WHITE_KING":
                    code = "wK";
                    break;
                case "BLACK_PAWN":
                    code = "bP";
                    break;
                case "BLACK_KNIGHT":
                    code = "bN";
                    break;
                case "BLACK_BISHOP":
                    code = "bB";
                    break;
                case "BLACK_ROOK":
                    code = "bR";
                    break;
                case "BLACK_QUEEN":
                    code = "bQ";
                    break;
                case "BLACK_KING":
                    code = "bK";
                    break;
            }
            Integer index = i;
            // Ordinals run file by file from rank 1. For example, index 12 gives rank 12 / 8 + 1 =
            // 2 and column 12 % 8 = 4.
            int rank = (index / 8) + 1;
            int colIndex = index % 8;
            String square = SquareGrid.files[colIndex] + rank;
            float cx, cy;
            ImageView view = new ImageView(this);
            // The piece's id comes from the "string" resource named after the square, not the "id"
            // resource used by the square cells.
            view.setId(getResources().getIdentifier(square, "string", getPackageName()));
            PlayActivity.squareViews.put(square, view.getId());
            squareIds.add(view.getId());
            float[] position2 = SquareGrid.positions.get(square);
            cx = position2[0];
            cy = position2[1];
            view.setX(cx);
            view.setY(cy);
            boardLayout.addView(view);
            // The size is set after addView, because the layout parameters exist only once the
            // view is in the board layout.
            view.getLayoutParams().width = squareSize;
            view.getLayoutParams().height = squareSize;
            view.setImageDrawable(loadDrawable(folder + code + ".png"));
            // Only white pieces get a touch listener, so the user can only move white.
            if (code.contains("w")) {
                view.setOnTouchListener(new TouchListener());
            }
        }
    }

    /**
     * Reads an image from the app's assets and returns null if it cannot be opened. The stream is
     * closed whether or not the read succeeds.
     */
    public Drawable loadDrawable(String url) {
        try (InputStream inputs = getAssets().open(url)) {
            return Drawable.createFromStream(inputs, null);
        } catch (IOException i) {
            // missing asset: no drawable
        }
        return null;
    }

    /**
     * Study ids take the form "chapter_number". An empty preference counts as "1_1".
     */
    public void onNextStudy(View view) {
        String studyId = Prefs.getPref("data_study_id");
        if (studyId.equals("")) {
            studyId = "1_1";
        }
        // For example, "3_7" becomes "3_8". "3_20" first becomes "4_0" and then "4_1". "22_20"
        // wraps through (22 % 22) + 1 = 1 to "1_1". A chapter of three or more digits is not
        // rolled over, so "100_20" becomes "100_21".
        String endStudyCode = studyId.substring(studyId.indexOf("_") + 1);
        // after the last study of a chapter continue with the next chapter
        if (endStudyCode.equals("20")) {
            String ch = studyId.substring(0, studyId.indexOf("_"));
            if (ch.length() < 3) {
                studyId = String.valueOf((Integer.parseInt(ch) % 22) + 1) + "_0";
            }
        }
        int nextStudyCode = Integer.parseInt(studyId.substring(studyId.indexOf("_") + 1)) + 1;
        studyId = studyId.substring(0, studyId.indexOf("_") + 1) + nextStudyCode;
        Prefs.putPref("data_study_id", studyId);
        try {
            runOnUiThread(() -> notationView.setText(""));
            moveTimer.cancel();
            // hasPendingMove replaces checkTimer with a new, already cancelled timer, so cancel is
            // only reached while no user move is waiting.
            if(!hasPendingMove())
                checkTimer.cancel();
            // The new loader reads the study under the id just stored.
            studyLoader = new StudyLoader(this);
        } catch (IOException i) {
            i.printStackTrace();
        } catch (MoveConversionException e) {
            e.printStackTrace();
        }
        // The same reset as in setupBoard: borders off screen, the new start position, no waiting
        // move and no variation.
        fromBorder.setX(-squareSize * 2);
        toBorder.setX(-squareSize * 2);
        board.loadFromFen(Objects.requireNonNull(StudyLoader.getHeader("fen")));
        placePieces(board);
        StudyLoader.generateLegalMoves();
        pendingMove = null;
        GameHelper.promotionPendingMove = null;
        moveIndex = variantCount = 0;
        inVariant = false;
        ViewPropertyAnimatorCompat rotate = ViewCompat.animate(nextButton);
        rotate.setDuration(2000);
        rotate.rotationX(360);
        // The pauses and black's first move run on their own thread, as the move timer's do, so
        // the screen goes on drawing. Next takes no tap meanwhile, and a closed screen starts no
        // move timer.
        nextButton.setClickable(false);
        new Thread(() -> {
            SystemClock.sleep(1000);
            runOnUiThread(this::updateInfoText);
            if (board.getSideToMove().name().equals("BLACK")) {
                animateMove(studyLoader.games.get(moveIndex).get(0), studyLoader.nodes.get(moveIndex));
                SystemClock.sleep(2000);
            }
            runOnUiThread(() -> infoView.setText("white move..."));
            sounds.play("load");
            nextButton.setClickable(true);
            if (!isFinishing())
                scheduleNextMove();
        }).start();
    }

    /**
     * The timer's task does nothing and is cancelled at once, so the result depends only on
     * whether pendingMove is set. playAlternative calls this in a loop while waiting for the user.
     */
    public boolean hasPendingMove() {
        checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
            }
        }, 0, 500);
        checkTimer.cancel();
        return pendingMove != null;
    }

    public final void undoMove(Move moveInFail) {
        try {
            // chesslib writes moves as from-square, to-square and an optional promotion letter,
            // for example "e7e8q". So characters 0 to 1 are the start square and 2 to 3 are the
            // end square.
            String start = moveInFail.toString().substring(0, 2);
            ImageView movePiece = findViewById(viewIdOf(start));
            String end = moveInFail.toString().substring(2, 4);
            // A piece recorded on the end square is made visible again when its 200 ms animation
            // ends, after a 400 ms delay.
            if (PlayActivity.squareViews.containsKey(end)) {
                ImageView hide = findViewById(viewIdOf(end));
                ViewCompat.animate(hide).withEndAction(() -> hide.setVisibility(View.VISIBLE));
                ViewPropertyAnimatorCompat anim = ViewCompat.animate(hide);
                anim.setStartDelay(400);
                anim.setDuration(200);
                View view2 = anim.mView.get();
                if (view2 != null) {
                    view2.animate().rotation(0);
                }
            }
            // promotion
            if (moveInFail.toString().length() == 5) {
                ImageView promo = findViewById(viewIdOf(moveInFail.toString().substring(0, 2)));
                ViewCompat.animate(promo).withEndAction(new PromotionUndoAction(promo));
                ViewPropertyAnimatorCompat rotate = ViewCompat.animate(promo);
                rotate.setDuration(300);
                rotate.rotationX(360);
            }
            float[] origin = SquareGrid.positions.get(start);
            runOnUiThread(() -> sounds.play("cancel"));
            // The moved piece slides back to its start square over 500 ms after a 400 ms delay.
            ViewPropertyAnimatorCompat anim = ViewCompat.animate(movePiece);
            anim.setStartDelay(400);
            anim.setDuration(500);
            anim.x(origin[0]);
            anim.y(origin[1]);
        } catch (Exception e) {
            // piece view missing; nothing to undo
        }
        // The 1200 ms pause outlasts the 400 + 500 ms slide and blocks the calling thread until
        // the slide is done.
        SystemClock.sleep(1200);
    }

    @SuppressLint("SetTextI18n")
    public final void moveBorders(Move move, MoveNode node) {
        String start = move.toString().substring(0, 2);
        String end = move.toString().substring(2, 4);
        fromBorder.setX(Objects.requireNonNull(SquareGrid.positions.get(start))[0]);
        fromBorder.setY(Objects.requireNonNull(SquareGrid.positions.get(start))[1]);
        toBorder.setX(Objects.requireNonNull(SquareGrid.positions.get(end))[0]);
        toBorder.setY(Objects.requireNonNull(SquareGrid.positions.get(end))[1]);
        PlayActivity.squareViews.remove(end);
        PlayActivity.squareViews.put(end, PlayActivity.squareViews.get(start));
        PlayActivity.squareViews.remove(start);
        appendNotation(node.comment);
        SystemClock.sleep(100);
    }

    /**
     * Runs as the end action of animateMove's slide, after the piece view has reached its square.
     */
    public void finishMove(Move move, ImageView movePiece, MoveNode node) {
        String promo;
        if (move.toString().length() == 5) {
            // The side to move has not changed yet, so it gives the mover's color. For example,
            // "e7e8q" with white to move loads "wQ.png".
            promo = board.getSideToMove().name().equals("WHITE") ? "w" : "b";
            promo += move.toString().substring(4).toUpperCase();
            movePiece.setImageDrawable(loadDrawable(Prefs.getPref("data_chess_font").equals("") ? "alpha/" + promo + ".png"
                    : Prefs.getPref("data_chess_font") + promo + ".png"));

        }
        // moveBorders, removeCaptured and handleCastling read the board before the move is made,
        // so board.doMove must stay after them.
        moveBorders(move, node);
        removeCaptured(move);
        handleCastling(move);
        board.doMove(move, false);
        sounds.play("ok");
        // Inside a variation the main-line index stays put, so the variation can be rewound to
        // studyLoader.fens at moveIndex.
        if (!inVariant) {
            moveIndex += 1;
            pendingMove = null;
            StudyLoader.generateLegalMoves();
        }
    }

    public final void handleCastling(Move move) {
        Move a1 = Constants.DEFAULT_WHITE_OOO;
        Move h1 = Constants.DEFAULT_WHITE_OO;
        Move a8 = Constants.DEFAULT_BLACK_OOO;
        Move h8 = Constants.DEFAULT_BLACK_OO;
        Piece king = board.getPiece(move.getFrom());
        // A castle needs both a match with one of these four moves and a king on the move's from
        // square.
        boolean isCastle = move.equals(a1) || move.equals(h1) || move.equals(a8) || move.equals(h8);
        if (isCastle && PieceType.KING.equals(king.getPieceType())) {
            String rookFrom = "";
            String rookTo = "";
            String moveText = move.toString();
            try {
                switch (moveText) {
                    case "e1g1":
                        // white kingside
                        rookFrom = "h1";
                        rookTo = "f1";
                        break;
                    case "e1c1":
                        // white queenside
                        rookFrom = "a1";
                        rookTo = "d1";
                        break;
                    case "e8g8":
                        // black kingside
                        rookFrom = "h8";
                        rookTo = "f8";
                        break;
                    case "e8c8":
                        // black queenside
                        rookFrom = "a8";
                        rookTo = "d8";
                        break;
                    default:
                        return;
                }
                ViewPropertyAnimatorCompat rotate;
                float csx;
                float csy;
                // The rook's squareViews entry moves to its castled square, and the rook slides
                // there over 500 ms, alongside the king.
                ImageView rookView = findViewById(viewIdOf(rookFrom));
                squareViews.remove(rookFrom);
                squareViews.put(rookTo, rookView.getId());
                float[] target = SquareGrid.positions.get(rookTo);
                csx = target[0];
                csy = target[1];
                rotate = ViewCompat.animate(rookView);
                rotate.setDuration(500);
                rotate.x(csx);
                rotate.y(csy);
            } catch (Exception e) {
                // rook view missing; leave it in place
            }
        }
    }

    public final void removeCaptured(Move move) {
        // en passant: the captured pawn is not on the target square
        if (!board.getEnPassantTarget().equals(Square.NONE)) {
            String capture = move.toString().substring(2, 4);
            // Only when a pawn lands on the en passant square is the pawn on the en passant target
            // removed.
            if (board.getEnPassant().name().toLowerCase().equals(capture)
                    && PieceType.PAWN.equals(board.getPiece(move.getFrom()).getPieceType())) {
                // chesslib's square names are upper case, such as "E5", so they are lower-cased to
                // match the keys in squareViews.
                String captured = board.getEnPassantTarget().name().toLowerCase();
                ImageView remove = findViewById(viewIdOf(captured));
                // The captured pawn shrinks to zero width over 150 ms and is then removed from the
                // board layout and from squareViews.
                ViewCompat.animate(remove).withEndAction(() -> {
                    boardLayout.removeView(remove);
                    squareViews.remove(captured);
                });
                ViewPropertyAnimatorCompat anim = ViewCompat.animate(remove);
                anim.setDuration(150);
                View view = anim.mView.get();
                if (view != null) {
                    view.animate().scaleX(0);
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void showVariant(ArrayList<MoveNode> nodes) throws MoveConversionException {
        sounds.play("alter");
        MoveNode node = nodes.get(0);
        moveBorders(pendingMove, node);
        removeCaptured(pendingMove);
        handleCastling(pendingMove);
        board.doMove(pendingMove);
        SystemClock.sleep(500);
        int i = 1;
        while (i < nodes.size() && inVariant) {
            MoveList moveList = new MoveList(board.getFen());
            // SAN only makes sense for one position, so a new MoveList is built from the current
            // FEN for every node.
            moveList.loadFromSan(nodes.get(i).move);
            Move move = moveList.get(0);
            animateMove(move, nodes.get(i));
            SystemClock.sleep(2000);
            if (i == nodes.size() - 1) {
                endVariant(nodes);
            }
            i++;
        }
    }

    /**
     * Closes the variation in the notation and passes it to removeVariation. It then rewinds the
     * board to the position stored at moveIndex, redraws the pieces and restarts polling for the
     * user's move.
     */
    public void endVariant(ArrayList<MoveNode> nodes) {
        appendNotation(")\n");
        runOnUiThread(() -> infoView.setText("end variant"));
        sounds.play("cancel");
        SystemClock.sleep(2000);
        fromBorder.setX(-squareSize * 2);
        toBorder.setX(-squareSize * 2);
        studyLoader.removeVariation(nodes, moveIndex);
        board.loadFromFen(studyLoader.fens.get(moveIndex));
        runOnUiThread(() -> placePieces(board));
        pendingMove = null;
        runOnUiThread(() -> infoView.setText("white move"));

        inVariant = false;
        scheduleNextMove();
    }

    /**
     * Static so that code outside the UI thread can post a status text to a given activity.
     */
    public static void showInfo(PlayActivity activity, String status) {
        activity.runOnUiThread(() -> activity.infoView.setText(status));
    }

    /**
     * Plays each variation stored at the current node, after the user's move has been applied and
     * moveIndex advanced. After each one, the board is rewound to the position at moveIndex and
     * redrawn.
     */
    public static void playAlternatives(PlayActivity activity) {
        if (activity.studyLoader.nodes.get(activity.moveIndex).variations.size() != 0) {
            activity.appendNotation("...\n");
            ArrayList<ArrayList<MoveNode>> variations = activity.studyLoader.nodes.get(activity.moveIndex).variations;
            for (ArrayList<MoveNode> vars : variations) {
                activity.appendNotation("     ( ");
                activity.runOnUiThread(() -> activity.infoView.setText("alternative variant"));
                try {
                    activity.playAlternative(vars);
                } catch (MoveConversionException e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(() -> activity.infoView.setText("end alter var"));
                activity.appendNotation(" ) \n");
                sounds.play("cancel");
                SystemClock.sleep(1000);
                activity.runOnUiThread(() -> activity.infoView.setText("back position"));
                board.loadFromFen(activity.studyLoader.fens.get(activity.moveIndex));
                SystemClock.sleep(500);
                activity.runOnUiThread(() -> {
                    activity.placePieces(board);
                    // When the current node's prefix has no "...", the previous node's prefix is
                    // written followed by "..", so the notation goes on from the main line after
                    // the side line.
                    if (!activity.studyLoader.nodes.get(activity.moveIndex).prefix.contains("...")) {
                        activity.appendNotation(activity.studyLoader.nodes.get(activity.moveIndex - 1).prefix + "..");
                    }
                });
            }
        }
    }

    /**
     * Every SAN move is first converted on a scratch board, so a move that cannot be read throws
     * before anything is shown. Moves at even positions are then animated; for each move at an odd
     * position, the method waits for the user to play it.
     */
    public final void playAlternative(ArrayList<MoveNode> alternative) throws MoveConversionException {
        Move m1;
        ArrayList<MoveList> moves = new ArrayList<>();
        Board altBoard = new Board();
        altBoard.loadFromFen(Objects.requireNonNull(board.getFen()));
        for (int i = 0; i < alternative.size(); i++) {
            MoveList ml = new MoveList(altBoard.getFen());
            ml.loadFromSan(alternative.get(i).move);
            m1 = ml.get(0);
            altBoard.doMove(m1);
            moves.add(ml);
        }
        altBoard.clear();
        inVariant = true;
        runOnUiThread(() -> sounds.play("alter"));
        SystemClock.sleep(1000);
        int i = 0;
        // The loop also stops when inVariant is cleared, for example by the back button.
        while (i < alternative.size() && inVariant) {
            Move move = moves.get(i).get(0);
            animateMove(move, alternative.get(i));
            SystemClock.sleep(500);
            runOnUiThread(() -> infoView.setText("white move"));
            pendingMove = null;
            // black to move
            i++;
            if (i == alternative.size()) {
                break;
            }
            StudyLoader.generateLegalMoves();
            // Busy-waits on this thread until a user move is pending and inVariant is still true.
            while (!hasPendingMove() || !inVariant) {
                hasPendingMove();
            }
            // black move
            Move blackMove = moves.get(i).get(0);
            // The user's move matches the line and is applied as it lies. Otherwise it is slid
            // back and the line's own move is animated.
            if (blackMove.equals(pendingMove)) {
                sounds.play("ok");
                moveBorders(pendingMove, alternative.get(i));
                removeCaptured(pendingMove);
                handleCastling(pendingMove);
                board.doMove(pendingMove);
            } else {
                // deviation
                undoMove(pendingMove);
                runOnUiThread(() -> infoView.setText("true move"));
                animateMove(blackMove, alternative.get(i));
            }
            runOnUiThread(() -> infoView.setText("black move"));
            i++;
        }
        SystemClock.sleep(1000);
        // The variation is over; the frames are parked off screen until the next move.
        inVariant = false;
        fromBorder.setX(-squareSize * 2);
        toBorder.setX(-squareSize * 2);
    }

    /**
     * Slides the piece on the start square to the end square over 800 ms after a 200 ms delay. A
     * piece on the end square shrinks once the mover arrives (800 ms delay) and is then removed.
     * finishMove runs when the slide ends, and the 1500 ms pause blocks the calling thread until
     * then.
     */
    public final void animateMove(Move move, MoveNode node) {
        String start = move.toString().substring(0, 2);
        String end = move.toString().substring(2, 4);
        ImageView movePiece = findViewById(viewIdOf(start));
        float[] target = SquareGrid.positions.get(end);
        ViewCompat.animate(movePiece).withEndAction(() -> finishMove(move, movePiece, node));
        if (PlayActivity.squareViews.containsKey(end)) {
            ImageView remove = findViewById(viewIdOf(end));
            ViewCompat.animate(remove).withEndAction(() -> boardLayout.removeView(remove));
            ViewPropertyAnimatorCompat anim = ViewCompat.animate(remove);
            anim.setStartDelay(800);
            anim.setDuration(150);
            View view = anim.mView.get();
            if (view != null) {
                view.animate().scaleX(0);
            }
        }
        ViewPropertyAnimatorCompat anim = ViewCompat.animate(movePiece);
        anim.setStartDelay(200);
        anim.setDuration(800);
        anim.x(target[0]);
        anim.y(target[1]);
        SystemClock.sleep(1500);
    }

    @SuppressLint("SetTextI18n")
    public final void updateInfoText() {
        TextView studyInfo = findViewById(getResources().getIdentifier("info_study",
                "id", getPackageName()));
        String sp = StudyLoader.getHeader("white");
        // A "white" header containing "=" has its two parts swapped. For example, "A=B" becomes
        // "B.A"; without "=", it is used unchanged.
        String wh = (sp.contains("=")) ? sp.substring(sp.indexOf("=") + 1).concat(".")
                .concat(sp.substring(0, sp.indexOf("="))) : sp;

        String id = Prefs.getPref("data_study_id");
        // Only the part after the underscore is shown, so study "3_7" reads "#7".
        id = "#".concat(id.substring(id.indexOf("_") + 1));
        // The first four characters of the "date" header are shown; requireNonNull throws if the
        // header or "result" is missing.
        sp = "   ".concat(wh).concat(", ").concat(Objects.requireNonNull(StudyLoader.getHeader("date")).
                substring(0, 4)).concat(" * * * ").concat(Objects.requireNonNull(StudyLoader.getHeader("result"))).concat("\n");
        studyInfo.setText(id.concat(sp));
    }

    /**
     * Returns false once the index reaches the last node, after showing "game over!", adding the
     * result to the notation and enabling the buttons. For example, with 10 nodes, index 9 ends
     * the study. On exactly the last index with white to move, the final move's squares are framed
     * as well.
     */
    @SuppressLint("SetTextI18n")
    public boolean checkGameOver(int index) {
        int size = studyLoader.nodes.size() - 1;
        if (index >= size) {
            if (index == size) {
                if (board.getSideToMove().name().equals("WHITE")) {
                    moveBorders(studyLoader.games.get(size).get(0), studyLoader.nodes.get(size));
                }
            }
            runOnUiThread(() -> infoView.setText("game over!"));
            appendNotation(", ".concat(Objects.requireNonNull(StudyLoader.getHeader("result"))));
            sounds.play("salute");
            SystemClock.sleep(1000);
            setNavEnabled(true);
            return false;
        }
        return true;
    }

    /**
     * Does nothing once moveIndex is past the last node. Each poll that finds a user move cancels
     * this timer, and every branch that continues play ends by calling scheduleNextMove again.
     */
    public final void scheduleNextMove() {
        if (moveIndex < studyLoader.nodes.size()) {
            moveTimer = new Timer();
            moveTimer.schedule(new TimerTask() {
                @Override
                @SuppressLint("SetTextI18n")
                public void run() {
                    if (pendingMove != null) {
                        if (moveIndex == 0) {
                            setNavEnabled(false);
                        }
                        moveTimer.cancel();
                        // The expected main-line move at the current index, compared with the
                        // user's move.
                        Move move = studyLoader.games.get(moveIndex).get(0);
                        if(move.equals(pendingMove)) {
                            // Captures and castling are read before board.doMove applies the move.
                            removeCaptured(pendingMove);
                            handleCastling(pendingMove);
                            sounds.play("ok");
                            // The user's move matches. The board is updated, moveIndex advances,
                            // the stored alternatives play, and the reply at the new index is
                            // animated. finishMove then advances moveIndex again.
                            if (checkGameOver(moveIndex)) {
                                variantCount = 0;
                                inVariant = false;
                                moveBorders(pendingMove, studyLoader.nodes.get(moveIndex));
                                board.doMove(pendingMove);
                                showInfo(PlayActivity.this, "black move");
                                moveIndex += 1;
                                PlayActivity.playAlternatives(PlayActivity.this);
                                SystemClock.sleep(500);
                                animateMove(studyLoader.games.get(moveIndex).get(0), studyLoader.nodes.get(moveIndex));
                                if (checkGameOver(moveIndex)) {
                                    showInfo(PlayActivity.this, "white move");
                                    SystemClock.sleep(500);
                                    scheduleNextMove();
                                }
                            }
                        }else {
                            try {
                                // A wrong move that begins a known variation is played out as that
                                // variation. endVariant then rewinds the board and restarts
                                // polling.
                                ArrayList<MoveNode> toCheck = studyLoader.findVariation(moveIndex, pendingMove);
                                if (toCheck != null && !inVariant) {
                                    appendNotation("\n" + "     (");
                                    showInfo(PlayActivity.this, "show variant");
                                    inVariant = true;
                                    showVariant(studyLoader.findVariation(moveIndex, pendingMove));
                                    variantCount++;
                                } else {
                                    // On the first wrong try the piece is slid back and the user
                                    // tries again. On the next wrong try it is slid back, and the
                                    // main-line move and the reply are played for the user.
                                    if (variantCount < 1) {
                                        variantCount++;
                                        showInfo(PlayActivity.this, "white move");
                                        undoMove(pendingMove);
                                        pendingMove = null;
                                    } else {
                                        variantCount = 0;
                                        inVariant = false;
                                        showInfo(PlayActivity.this, "cancel move");
                                        undoMove(pendingMove);
                                        showInfo(PlayActivity.this, "true move");
                                        animateMove(move, studyLoader.nodes.get(moveIndex));
                                        // check if game over
                                        if (!checkGameOver(moveIndex)) {
                                            return;
                                        }
                                        // black move
                                        showInfo(PlayActivity.this, "black move");
                                        playAlternatives(PlayActivity.this);
                                        SystemClock.sleep(500);
                                        animateMove(studyLoader.games.get(moveIndex).get(0), studyLoader.nodes.get(moveIndex));
                                        if (!checkGameOver(moveIndex)) {
                                            return;
                                        }
                                        showInfo(PlayActivity.this, "white move");
                                    }
                                    scheduleNextMove();
                                }
                            } catch (MoveConversionException i) {
                                i.printStackTrace();
                            }
                        }
                    }
                }
            }, 0, 500);
        }
    }

    /**
     * Enabling turns both buttons on. Disabling only dims the next button to 10% and leaves the
     * back button as it is.
     */
    public final void setNavEnabled(boolean enabled) {
        if (enabled) {
            nextButton.setClickable(true);
            nextButton.setAlpha(1f);
            backButton.setClickable(true);
            backButton.setAlpha(1f);
        } else {
            nextButton.setClickable(false);
            nextButton.setAlpha(0.1f);
        }
    }

    public final void appendNotation(String text) {
        // The new text is the current notation plus a space and the given piece, posted to the UI
        // thread.
        StringBuilder notation = new StringBuilder(notationView.getText().toString());
        notation.append(" ").append(text);
        runOnUiThread(() -> notationView.setText(notation.toString()));
        // If the lines so far plus one more would pass cellHeight, the limit grows by one text
        // size and the view scrolls by two text sizes. For example, with 40-pixel lines and a
        // limit of 800, 20 lines give 840 and trigger a scroll.
        if (notationView.getLineCount() * (notationView.getLineHeight() + notationView.getLineSpacingExtra()) +
                notationView.getLineHeight() + notationView.getLineSpacingExtra() > BoardBuilder.cellHeight) {
            BoardBuilder.cellHeight += notationView.getTextSize();
            notationView.scrollBy(0, (int) (notationView.getTextSize() * 2));
        }
        // The 500 ms pause paces the notation and blocks the calling thread.
        SystemClock.sleep(500);
    }

}
