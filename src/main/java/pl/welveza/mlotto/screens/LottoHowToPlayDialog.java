/*
 * Shows a frameless how-to-play dialog for one lottery game, chosen by an index into GAMES_NAMES
 * that travels in the fragment arguments. onCreateView builds every game-specific resource name
 * from that game name, for layouts, drawables, the title string, the paragraph string array and
 * text colors. It then parses the string array into tagged paragraph objects, and fillParagraphs
 * renders them into a vertical layout inside the scroll view. Table paragraphs become TableView
 * instances built from hardcoded value grids, with TableViewModel callbacks that choose per-cell
 * colors, spans, borders and alignment. Padding keeps the dialog clear of MainActivity's top and
 * bottom bars, and that step is retried until the bars have been laid out.
 */
package pl.welveza.mlotto.screens;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import pl.welveza.mlotto.R;
import pl.welveza.mlotto.activities.MainActivity;
import pl.welveza.mlotto.views.TableView;

public class LottoHowToPlayDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Indexed by gameId, and each entry is used to build resource names such as
     * "view_list_view_<name>", "<name>_border_1" and "jak_grac_<name>". Valid ids run from 0 to 7.
     * Indexes 5 and 6 hold the same name, so those two ids resolve to identical resources. Any
     * other id throws ArrayIndexOutOfBoundsException in onCreateView.
     */
    public static final String GAMES_NAMES[] = new String[] {"lotto", "kaskada", "multi", "ep", "mini", "ss", "ss", "ej"};
    /**
     * Prefix tags recognised at the start of each string in the game's "jak_grac_<name>" array.
     * The tag is stripped and decides the paragraph type, and untagged strings become plain text
     * paragraphs.
     */
    private static final String LEAD_TAG = "[LEAD]";
    private static final String HEAD_TAG = "[*]";
    private static final String BOLD_TAG = "[B]";
    private static final String INDENT_TAG = "[>]";
    /**
     * Cells of the super-szansa prize table, listed row by row. Rows 1 and 3 are blank because the
     * model gives rows 0 and 2 a row span of 2, so the cells above cover them.
     */
    public static final String SUPER_SZANSA_VALS[][] = new String[][] {
            {"Stopień\nwygranych", "Wartość \nwygranych"},
            {"", ""},
            {"I", "2 000 000 zł"},
            {"", ""},
            {"II", "100 000 zł"},
            {"III", "10 000 zł"},
            {"IV", "1 000 zł"},
            {"V", "100 zł"},
            {"VI", "10 zł"},
            {"VII", "2 zł"}};
    /**
     * The table tag is followed by a key that createTable recognises, and the image tag by a
     * drawable name.
     */
    private static final String TABLE_TAG = "[TAB]";
    private static final String IMAGE_TAG = "[IMG]";
    /**
     * Set in onAttach. Its top and bottom bar sizes drive the padding in alignToClientArea.
     */
    private MainActivity theActivity;
    private int gameId;
    /**
     * res and pkg are filled in onCreateView before any getIdentifier lookup, and the rendering
     * helpers reuse them afterwards.
     */
    private Resources res;
    private String pkg;
    private ScrollView scrollView;
    private View rootView;

    /**
     * Stores the game index in the argument bundle rather than in a field. That way onCreateView
     * can read it back after the framework recreates the fragment through the no-argument
     * constructor.
     */
    public static LottoHowToPlayDialog newInstance(int gameId) {
        LottoHowToPlayDialog newFragment = new LottoHowToPlayDialog();
        Bundle args = new Bundle();
        args.putInt("gameId", gameId);
        newFragment.setArguments(args);
        return newFragment;
    }
    
    /**
     * Fragments are re-instantiated through this public no-argument constructor. Applying the
     * frameless style here gives it to every instance, whether new or recreated.
     */
    public LottoHowToPlayDialog() {
        super();
        setStyle(STYLE_NO_FRAME, R.style.how_to_play_dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any activity other than MainActivity.
        theActivity = (MainActivity) context; 
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned first, because the private findViewById helper searches it.
        rootView = inflater.inflate(R.layout.dialog_how_to_play, container, false);
        // Retrieve arguments
        gameId = getArguments().getInt("gameId");

        res = getResources();
        pkg = theActivity.getPackageName();

        LinearLayout bottom = (LinearLayout) findViewById(R.id.jak_grac_popup_bottom);
        // The game's own layout is attached to the bottom container, because the container is
        // passed as the parent.
        inflater.inflate(res.getIdentifier("view_list_view_" + GAMES_NAMES[gameId], "layout", pkg), bottom);

        // Needs res and rootView, which are both set at this point. If the bars are not laid out
        // yet, the method reposts itself.
        alignToClientArea();
        int border_1 = res.getIdentifier(GAMES_NAMES[gameId] + "_border_1", "drawable", pkg);
        int border_2 = res.getIdentifier(GAMES_NAMES[gameId] + "_border_2", "drawable", pkg);
        findViewById(R.id.jak_grac_popup_top).setBackgroundResource(border_1);
        bottom.setBackgroundResource(border_2);

        // getIdentifier returns 0 when no resource matches, and getString(0) then throws
        // Resources.NotFoundException. Every game name therefore needs a matching title string.
        int nameId = res.getIdentifier("jak_grac_" + GAMES_NAMES[gameId] + "_title", "string", pkg);
        String title = res.getString(nameId);
        ((TextView)findViewById(R.id.title_view)).setText(title);

        // scrollView must be looked up before fillParagraphs runs, because that method replaces
        // its content.
        ArrayList<LottoPopupParagraph> paragraphs = getGameParagraph(gameId);
        scrollView = (ScrollView) findViewById(R.id.list_view);
        fillParagraphs(paragraphs);

        findViewById(R.id.close_icon_view).setOnClickListener(this);
        return rootView;
	}

    /** Pads the root view to the client part of the screen (excluding top and bottom bars) */
    private void alignToClientArea() {
        if (theActivity.getTopBar().getHeight() == 0) {
            // Topbar's height is 0 when layout wasn't executed. Wait for layout to be performed
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Retries on each pass of the message queue until the top bar reports a
                    // non-zero height. The Handler is bound to the thread that built the dialog.
                    alignToClientArea();
                }
            });
            return;
        }

        int orientation = res.getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Main content is aligned vertically
            int marginTop = theActivity.getTopBar().getHeight() - (int) (theActivity.getResources().getDisplayMetrics().density * 10);
            int marginBottom = theActivity.getBottomBar().getHeight();
            int marginX = 0;
            if (res.getBoolean(R.bool.popup_additional_margin)) {
                marginX = res.getDisplayMetrics().widthPixels / 5;
            }

            rootView.setPadding(marginX, marginTop, marginX, marginBottom);
        } else {
            // Main content is aligned horizontally
            int marginLeft = theActivity.getTopBar().getWidth();
            // In landscape the bar widths become the left and right padding. The optional extra
            // margin is a sixth of the width, for example 1920 / 6 = 320 px added to each side.
            int marginRight = theActivity.getBottomBar().getWidth();
            if (res.getBoolean(R.bool.popup_additional_margin)) {
                int marginX = res.getDisplayMetrics().widthPixels / 6;
                marginLeft += marginX;
                marginRight += marginX;
            }

            rootView.setPadding(marginLeft, 0, marginRight, 0);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs again once the activity exists, because the call in onCreateView may have deferred
        // itself. requestLayout then applies the padding.
        alignToClientArea();
        rootView.requestLayout();
    }

    /**
     * Valid only after onCreateView has assigned rootView. It searches only the dialog's own view
     * tree.
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Reads the string array "jak_grac_<name>" and maps each entry to a paragraph object, keeping
     * array order. Tags are tested in a fixed order and only the first matching prefix is
     * consumed. For example, a string starting with "[B][>]" becomes bold with "[>]" left in its
     * text.
     */
    private ArrayList<LottoPopupParagraph> getGameParagraph(int g) {
        ArrayList<LottoPopupParagraph> ret = new ArrayList<LottoPopupParagraph>();
        String paragraphIdName = "jak_grac_" + GAMES_NAMES[g];

        int resId = res.getIdentifier(paragraphIdName, "array", pkg);
        String[] strArray = res.getStringArray(resId);

        // Header numbers start at 1 and count only header entries. For example, the third "[*]"
        // string gets 3, which fillParagraphs turns into the drawable "nr_3".
        int headerId = 1;
        for (String str : strArray) {
            if (str.startsWith(LEAD_TAG)) {
                ret.add(new LottoLeadParagraph(str.substring(LEAD_TAG.length())));
            } else if (str.startsWith(HEAD_TAG)) {
                ret.add(new LottoHeaderParagraph(headerId++, str.substring(HEAD_TAG.length())));
            } else if (str.startsWith(BOLD_TAG)) {
                ret.add(new LottoTextParagraph(str.substring(BOLD_TAG.length()), false, true));
            } else if (str.startsWith(INDENT_TAG)) {
                ret.add(new LottoTextParagraph(str.substring(INDENT_TAG.length()), true, false));
            } else if (str.startsWith(TABLE_TAG)) {
                String param = str.substring(TABLE_TAG.length());
                ret.add(new LottoTableParagraph(param));
            } else if (str.startsWith(IMAGE_TAG)) {
                String image = str.substring(IMAGE_TAG.length());
                ret.add(new LottoImageParagraph(image));
            } else {
                ret.add(new LottoTextParagraph(str));
            }
        }
        return ret;
    }

    /**
     * Common base for the paragraph kinds. bold and indented default to false, and only the
     * three-argument text constructor sets them. These are non-static inner classes, so each
     * instance holds a reference to the dialog.
     */
    public abstract class LottoPopupParagraph {
        private String text;
        protected boolean bold;
        protected boolean indented;

        public LottoPopupParagraph(String text) {
            this.text = text;
        }

        public boolean isBold() {
            return bold;
        }

        public boolean isIndented() {
            return indented;
        }

        public String getText() {
            return text;
        }
    }

    public class LottoLeadParagraph extends LottoPopupParagraph {
        public LottoLeadParagraph(String text) {
            super(text);
        }
    }

    /**
     * Carries the running header number assigned in getGameParagraph alongside its text.
     */
    public class LottoHeaderParagraph extends LottoPopupParagraph {
        private int headerId;
        public LottoHeaderParagraph(int headerId, String text) {
            super(text);
            this.headerId = headerId;
        }

        public int getHeaderId() {
            return headerId;
        }
    }

    public class LottoTextParagraph extends LottoPopupParagraph {
        public LottoTextParagraph(String text) {
            super(text);
        }
        /**
         * The argument order is indented, then bold. The bold tag passes (false, true) and the
         * indent tag passes (true, false).
         */
        public LottoTextParagraph(String text, boolean indented, boolean bold) {
            super(text);
            this.bold = bold;
            this.indented = indented;
        }
    }

    public class LottoTableParagraph extends LottoPopupParagraph {
        private String id;
        public LottoTableParagraph(String id) {
            // Table and image paragraphs carry no text. fillParagraphs adds their views and
            // continues before it reaches the text setup.
            super(null);
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public class LottoImageParagraph extends LottoPopupParagraph {
        private String imageId;
        public LottoImageParagraph(String imageId) {
            super(null);
            this.imageId = imageId;
        }

        public String getImageId() {
            return imageId;
        }
    }

    /**
     * Builds a fresh vertical layout, adds one view per paragraph in list order, then installs the
     * layout as the scroll view's only child. Lead, header and text paragraphs share the text
     * setup at the end of the loop. Their color resource is the game name plus a suffix, for
     * example "lotto_header_text".
     */
    private void fillParagraphs(ArrayList<LottoPopupParagraph> paragraphs) {
        LinearLayout linearLayout = new LinearLayout(theActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // This bottom padding and the zero-width spacer added after the loop each use the divider
        // size. Together they leave twice that gap below the last paragraph.
        linearLayout.setPadding(0, 0, 0, (int)res.getDimension(R.dimen.how_to_play_divider_size));
        for(LottoPopupParagraph paragraph : paragraphs) {
            View v = null;
            String colorIdName = null;
            if(paragraph instanceof LottoLeadParagraph) {
                v = LayoutInflater.from(theActivity).inflate(R.layout.view_popup_paragraph_lead, linearLayout, false);
                colorIdName = "_lead_text";
            } else if(paragraph instanceof LottoHeaderParagraph) {
                v = LayoutInflater.from(theActivity).inflate(R.layout.view_popup_paragraph_header, linearLayout, false);
                // The header badge is the game-specific background drawable shown behind the
                // numbered image "nr_<headerId>".
                int imageId = res.getIdentifier(GAMES_NAMES[gameId] + "_nr_bg", "drawable", pkg);
                int resourceNumberId = res.getIdentifier("nr_" + ((LottoHeaderParagraph)paragraph).getHeaderId(), "drawable", pkg);
                v.findViewById(R.id.number).setBackgroundResource(imageId);
                ((ImageView)v.findViewById(R.id.number)).setImageResource(resourceNumberId);
                colorIdName = "_header_text";
            } else if(paragraph instanceof LottoTextParagraph) {
                v = LayoutInflater.from(theActivity).inflate(R.layout.view_popup_paragraph_text, linearLayout, false);
                colorIdName = "_normal_text";
            } else if(paragraph instanceof LottoTableParagraph) {
                // createTable builds the table view completely, so the text setup below is
                // skipped.
                linearLayout.addView(createTable(linearLayout, ((LottoTableParagraph) paragraph).getId()));
                continue;
            } else if(paragraph instanceof LottoImageParagraph) {
                LottoImageParagraph imgParagraph = (LottoImageParagraph)paragraph;
                ImageView imageView = new ImageView(getContext());
                // The name that followed the image tag is resolved as a drawable in the app
                // package. adjustViewBounds lets the image keep its aspect ratio.
                imageView.setImageResource(getContext().getResources().getIdentifier(imgParagraph.getImageId(), "drawable", getContext().getPackageName()));
                imageView.setAdjustViewBounds(true);
                linearLayout.addView(imageView);
                continue;
            }

            TextView textView = (TextView)v.findViewById(R.id.text);
            textView.setText(paragraph.getText());
            if(paragraph.isBold()) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if(paragraph.isIndented()) {
                // Only the left padding is replaced. The top, right and bottom values are kept
                // from the inflated layout.
                textView.setPadding((int)res.getDimension(R.dimen.popup_paragraph_tabbed_padding), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
            }
            textView.setTextColor(res.getColor(res.getIdentifier(GAMES_NAMES[gameId] + colorIdName, "color", pkg)));
            linearLayout.addView(v);
        }
        linearLayout.addView(new View(theActivity), new LinearLayout.LayoutParams(0, (int)res.getDimension(R.dimen.how_to_play_divider_size)));
        // ScrollView accepts a single direct child, so any earlier content is removed before the
        // new layout is added.
        scrollView.removeAllViews();
        scrollView.addView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Maps the key that followed the table tag to a builder. Only "superszansa", "kaskada" and
     * "minilotto" produce a table.
     */
    private TableView createTable(ViewGroup vg, String param) {
        switch(param) {
            case "superszansa":
                return createSuperSzansaTable(vg);
            case "kaskada":
                return createKaskadaTable(vg);
            case "minilotto":
                return createMiniLottoTable(vg);
        }
        return null;
    }

    /**
     * Builds the mini lotto split table with four columns sized 61:12:12:12. Its two header rows
     * are drawn bold in the mini_header_text color. The first column is left-aligned and the rest
     * are centered.
     */
    private TableView createMiniLottoTable(ViewGroup vg) {
        TableView tableView = (TableView)LayoutInflater.from(theActivity).inflate(R.layout.view_popup_paragraph_table, vg, false);

        String[][] vals = new String[][] {
                {"W przypadku gdy", "Stopień wygranych", "", ""},
                {"", "I", "II", "III"},
                {"Występują wygrane wszystkich stopni", "50%", "20%", "30%"},
                {"Brak wygranej I stopnia", "", "40%", "60%"}};

        tableView.setVals(vals);
        tableView.setColSizes(new float[] {61, 12, 12, 12});
        tableView.setBackgroundColor(Color.TRANSPARENT);

        tableView.setBorderColor(0xffa8d9f4);
        tableView.setSideBorderEnabled(false);
        tableView.setFontStaticColor(null);

        final int headerFontColor = getResources().getColor(R.color.mini_header_text);
        // Converts the font dimension from pixels to dp. For example, 24 px at density 2.0 gives
        // 12, and the padding is then 12 * 1.3 * 2.0 = 31.2, truncated to 31 px.
        final float fontSize = getResources().getDimension(R.dimen.how_to_win_table_font_size) / getResources().getDisplayMetrics().density;
        tableView.setPadding((int)(fontSize * 1.3 * getResources().getDisplayMetrics().density));
        tableView.setFontSize(fontSize);
        tableView.setTableModel(new TableView.TableViewModel() {
            @Override
            public int getCellBackground(int row, int col) {
                return Color.WHITE;
            }

            @Override
            public Bitmap getBitmap(int row, int col) {
                return null;
            }

            @Override
            public boolean useSecondaryRowLayout(int i) {
                return false;
            }

            @Override
            public int getTextColor(int row, int col) {
                if (row == 0 || row == 1) {
                    return headerFontColor;
                }
                return Color.BLACK;
            }

            @Override
            public float getTextScaleX(int row, int col) {
                return 1;
            }

            public Paint.Align getCellAlign(int row, int col) {
                if(col == 0) {
                    return Paint.Align.LEFT;
                }
                return Paint.Align.CENTER;
            }

            @Override
            public boolean isCellFontBold(int row, int col) {
                return row == 0 || row == 1;
            }

            @Override
            public boolean isMultiline(int row, int col) {
                return false;
            }

            @Override
            public boolean useSecondaryCellHeight(int row, int col) {
                return false;
            }

            @Override
            public boolean isBottomBorderDisabled(int row, int col) {
                // In row 0, only column 0 draws a bottom border. That cell spans into row 1.
                return row == 0 && col > 0;
            }

            @Override
            public boolean isRightBorderDisabled(int row, int col) {
                return true;
            }

            @Override
            public int getCellRowSpan(int row, int col) {
                // The top-left label spans both header rows, and the heading in column 1 spans the
                // three prize columns. Cells (1,0), (0,2) and (0,3) hold empty strings because
                // they are covered.
                if(row == 0 && col == 0) {
                    return 2;
                }
                return 1;
            }

            @Override
            public int getCellColSpan(int row, int col) {
                if(row == 0 && col == 1) {
                    return 3;
                }
                return 1;
            }
        });
        return tableView;
    }

    /**
     * Two equal columns with side borders enabled. It uses the shared static value grid and the
     * shared static model.
     */
    private TableView createSuperSzansaTable(ViewGroup vg) {
        TableView tableView = (TableView)LayoutInflater.from(theActivity).inflate(R.layout.view_popup_paragraph_table, vg, false);

        tableView.setVals(SUPER_SZANSA_VALS);
        tableView.setColSizes(new float[] {25, 25});
        tableView.setBackgroundColor(Color.TRANSPARENT);

        tableView.setBorderColor(0xff9dcc3e);
        tableView.setSideBorderEnabled(true);
        tableView.setFontStaticColor(null);

        final float fontSize = getResources().getDimension(R.dimen.how_to_win_table_font_size) / getResources().getDisplayMetrics().density;
        // Uses the same pixel-to-dp font conversion as the other tables, with a padding factor of
        // 1.4 instead of 1.3.
        tableView.setPadding((int)(fontSize * 1.4 * getResources().getDisplayMetrics().density));
        tableView.setFontSize(fontSize);
        tableView.setTableModel(SUPER_SZANSA_TABLE_MODEL);
        return tableView;
    }

    /**
     * Static and without per-instance state, so one instance serves every super-szansa table. It
     * reads only SUPER_SZANSA_VALS.
     */
    public static final TableView.TableViewModel SUPER_SZANSA_TABLE_MODEL = new TableView.TableViewModel() {
        @Override
        public int getCellBackground(int row, int col) {
            return Color.WHITE;
        }

        @Override
        public Bitmap getBitmap(int row, int col) {
            return null;
        }

        @Override
        public int getCellRowSpan(int row, int col) {
            // Rows 0 and 2 each cover the blank row beneath them.
            if(row == 0 || row == 2) {
                return 2;
            }
            return 1;
        }

        @Override
        public int getCellColSpan(int row, int col) {
            return 1;
        }

        @Override
        public boolean useSecondaryRowLayout(int i) {
            return false;
        }

        @Override
        public int getTextColor(int row, int col) {
            // The header row uses the same color as the border set in createSuperSzansaTable, and
            // every other row is black.
            if (row == 0) {
                return 0xff9dcc3e;
            }
            return Color.BLACK;
        }

        @Override
        public float getTextScaleX(int row, int col) {
            return 1;
        }

        public Paint.Align getCellAlign(int row, int col) {
            return Paint.Align.CENTER;
        }

        @Override
        public boolean isCellFontBold(int row, int col) {
            return row == 0;
        }

        @Override
        public boolean isMultiline(int row, int col) {
            // Row 0 holds the line-broken headings, so it is drawn as multiline.
            if(row == 0) {
                return true;
            }
            if(row == 2 && col == 3) {
                return true;
            }
            return false;
        }

        @Override
        public boolean useSecondaryCellHeight(int row, int col) {
            return false;
        }

        @Override
        public boolean isBottomBorderDisabled(int row, int col) {
            return false;
        }

        @Override
        public boolean isRightBorderDisabled(int row, int col) {
            // The grid has two columns, so only column 1 draws a right border.
            return col != SUPER_SZANSA_VALS[0].length - 1;
        }
    };

    /**
     * Builds the five-tier kaskada table with four equal columns. vals is final so the anonymous
     * model can read its length.
     */
    private TableView createKaskadaTable(ViewGroup vg) {
        TableView tableView = (TableView)LayoutInflater.from(theActivity).inflate(R.layout.view_popup_paragraph_table, vg, false);

        final String[][] vals = new String[][] {
                {"Stopień\nwygranych", "Ilość\ntarfionych liczb", "Liczba\nwygranych", "Wartość \nwygranych"},
                {"", "", "", ""},
                {"I", "12", "1", "250 000 zł"},
                {"II", "11", "144", "1 000 zł"},
                {"III", "10", "4 350", "25 zł"},
                {"IV", "9", "48 400", "8 zł"},
                {"V", "8", "245 025", "2 zł"}};

        tableView.setVals(vals);
        tableView.setColSizes(new float[] {25, 25, 25, 25});
        tableView.setBackgroundColor(Color.TRANSPARENT);

        tableView.setBorderColor(0xff9dcc3e);
        tableView.setSideBorderEnabled(false);
        tableView.setFontStaticColor(null);

        final float fontSize = getResources().getDimension(R.dimen.how_to_win_table_font_size) / getResources().getDisplayMetrics().density;
        // Same conversion as the mini lotto table. For example, a 12 dp font at density 3.0 gives
        // 12 * 1.3 * 3.0 = 46.8, truncated to 46 px.
        tableView.setPadding((int)(fontSize * 1.3 * getResources().getDisplayMetrics().density));
        tableView.setFontSize(fontSize);
        tableView.setTableModel(new TableView.TableViewModel() {
            @Override
            public int getCellBackground(int row, int col) {
                return Color.WHITE;
            }

            @Override
            public Bitmap getBitmap(int row, int col) {
                return null;
            }

            @Override
            public boolean useSecondaryRowLayout(int i) {
                return false;
            }

            @Override
            public int getTextColor(int row, int col) {
                if (row == 0) {
                    return 0xff9dcc3e;
                }
                return Color.BLACK;
            }

            @Override
            public float getTextScaleX(int row, int col) {
                return 1;
            }

            public Paint.Align getCellAlign(int row, int col) {
                return Paint.Align.CENTER;
            }

            @Override
            public boolean isCellFontBold(int row, int col) {
                return row == 0;
            }

            @Override
            public boolean isMultiline(int row, int col) {
                return row == 0;
            }

            @Override
            public boolean useSecondaryCellHeight(int row, int col) {
                return false;
            }

            @Override
            public boolean isBottomBorderDisabled(int row, int col) {
                // vals has 7 rows, so only row 6, the last one, loses its bottom border.
                return row >= vals.length - 1;
            }

            @Override
            public boolean isRightBorderDisabled(int row, int col) {
                return true;
            }

            @Override
            public int getCellRowSpan(int row, int col) {
                // Every cell in row 0 spans row 1, whose cells are all empty strings.
                if(row == 0) {
                    return 2;
                }
                return 1;
            }

            @Override
            public int getCellColSpan(int row, int col) {
                return 1;
            }
        });
        return tableView;
    }

	@Override
	public void onClick(View view) {
		// onCreateView registers only the close icon with this listener.
		if (view.getId() == R.id.close_icon_view) {
            this.dismiss();
		}
	}

}
