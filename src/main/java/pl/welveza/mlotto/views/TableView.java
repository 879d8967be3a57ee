/*
 * Renders a grid of strings on a canvas and asks a TableViewModel for each cell's look: alignment,
 * spans, bitmap, colours, borders, and which of two row heights and column layouts to use.
 * onMeasure and draw both sum row heights through getCellHeight, so the measured height matches
 * the drawn rows. Without hardware acceleration the whole table is painted once into a cached
 * bitmap, and later frames only copy it until a size change or forceRedrawCache asks for a
 * repaint. When rowsSelectable is set, a tap on a row marks it, and it is repainted with a grey
 * background.
 */
package pl.welveza.mlotto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pl.evtario.lib.Debug;

public class TableView extends View {
		
	private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
	
	/**
	 * Queried cell by cell during draw. Column -1 is passed when a whole row's height is needed,
	 * in onMeasure, draw and onTouchEvent. Rows and columns are indices into vals.
	 */
	public interface TableViewModel {
		public Paint.Align getCellAlign(int row, int col);
		public boolean isMultiline(int row, int col);
		public int getCellColSpan(int row, int col);
		public int getCellRowSpan(int row, int col);
		public Bitmap getBitmap(int row, int col);
		public boolean isCellFontBold(int row, int col);
		public float getTextScaleX(int row, int col);
		public int getTextColor(int row, int col);
		public int getCellBackground(int row, int col);
		public boolean isRightBorderDisabled(int row, int col);
		public boolean isBottomBorderDisabled(int row, int col);
		public boolean useSecondaryRowLayout(int row);
		public boolean useSecondaryCellHeight(int row, int col);
	}

	private TableViewModel tableModel;
	
	/**
	 * Set to make the next draw repaint the cached bitmap; draw clears it again.
	 */
	private boolean forceRedrawCache;
	/**
	 * Holds the last full rendering when drawing in software; it is released when the view leaves
	 * its window.
	 */
	private Bitmap bmpCache;

	private int cellSideMargin;
	private int commonCellHeight;
	private int secondaryCellHeight;
	/**
	 * Text size in pixels: fontSize scaled by screen density.
	 */
	private float fontHeight;

	private float downPosX;
	private float downPosY;
	
	
	/**
	 * Added to fontHeight to form the two row heights. Unlike fontSize, it is used as pixels
	 * without density scaling.
	 */
	private float padding = 0.0f;
	private float secondaryPadding = 0.0f;
	/**
	 * Column widths as percentages of the view width, for every column but the last, which takes
	 * whatever width is left. colSizesAlt plays the same role for rows whose model asks for the
	 * secondary layout.
	 */
	private float colSizes[];
	private float colSizesAlt[];
	private String[][] vals;
	
	private float fontSize = 12.0f;
	private boolean rowsSelectable = false;
	/**
	 * Index of the row picked by touch, or -1; that row is painted with a fixed grey background.
	 */
	private int rowSelected = -1;
	private int backgroundColor = 0xFFF6F6F6;
	private int borderColor = 0xFF000000;
	private boolean sideBorderEnabled = true;
	/**
	 * When non-null, replaces the model's text colour in every cell; set it to null to let
	 * getTextColor decide.
	 */
	private Integer fontStaticColor = DEFAULT_TEXT_COLOR;

	public TableView(Context context) {
		super(context);
		initCellAndFont();
	}
	
    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
		initCellAndFont();
    }
    
    public TableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		initCellAndFont();
    }
    
    /**
     * Recomputes the derived sizes after fontSize or padding changes. Example: fontSize 12 at
     * density 2 gives fontHeight 24 and a side margin of 12, and with padding 8 a common row
     * height of 32.
     */
    private void initCellAndFont() {
		fontHeight = fontSize*getResources().getDisplayMetrics().density;
		cellSideMargin = (int)((fontSize/2.0f)*getResources().getDisplayMetrics().density);
		commonCellHeight = (int)(padding+fontHeight);
		secondaryCellHeight = (int)(secondaryPadding+fontHeight);
    }
    
    /**
     * Rows of cell texts; the length of vals[0] sets how many main-layout columns are drawn. While
     * the bitmap cache is in use, new values appear only after a size change or
     * setForceRedrawCache(true).
     */
    public void setVals(String[][] vals) {
		this.vals = vals;
	}
	
	/**
	 * Frees the cached bitmap's pixels; the next software draw builds a fresh one.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(bmpCache != null) {
			bmpCache.recycle();
			bmpCache = null;
		}
	}

	public void setPadding(float padding) {
		this.padding = padding;
		this.secondaryPadding = padding;
		initCellAndFont();
	}

	public void setPadding(float padding, float secondaryPadding) {
		this.padding = padding;
		this.secondaryPadding = secondaryPadding;
		initCellAndFont();
	}

	public void setColSizes(float[] colSizes) {
		this.colSizes = colSizes;
	}

	public void setColSizesAlt(float[] colSizesAlt) {
		this.colSizesAlt = colSizesAlt;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		initCellAndFont();
	}

	public void setTableModel(TableViewModel tableModel) {
		this.tableModel = tableModel;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Debug.debug("NewTable.onMeasure="+MeasureSpec.getSize(widthMeasureSpec));
        // Height is the sum of the rows' heights, as draw lays them, so 5 rows of 32 give 160.
        // vals and the table model must be set before the first measure.
        int height = 0;
        for(int i = 0; i < vals.length; i++) {
            height += getCellHeight(i, -1);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),  height);
	}

	public void setForceRedrawCache(boolean forceRedrawCache) {
		this.forceRedrawCache = forceRedrawCache;
	}

	public void setRowsSelectable(boolean rowsSelectable) {
		this.rowsSelectable = rowsSelectable;
	}
	
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}
	
	public void setSideBorderEnabled(boolean sideBorderEnabled) {
		this.sideBorderEnabled = sideBorderEnabled;
	}

	public void setFontStaticColor(Integer fontStaticColor) {
		this.fontStaticColor = fontStaticColor;
	}

	/**
	 * Stores the colour for draw to paint as the table's background instead of passing it on to
	 * View. Its alpha also picks the cache bitmap format.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	private boolean isHardwareAcceleratedCompatible() {
        return isHardwareAccelerated();
	}
	
	/**
	 * Compares the view's width and height with GLES10.GL_MAX_TEXTURE_SIZE; the cache is used only
	 * when both are smaller.
	 */
	private boolean doesCacheSizeFitInMaxTextureSize() {
		return getWidth() < GLES10.GL_MAX_TEXTURE_SIZE && getHeight() < GLES10.GL_MAX_TEXTURE_SIZE;
	}
	
	/**
	 * canvasCache is whichever canvas receives the drawing, either a new cache bitmap's canvas or
	 * the given one. When they differ, the end of the method copies the bitmap over.
	 */
	@Override
	public void draw(Canvas canvas) {
		Canvas canvasCache = canvas;
		boolean isHardwareAccelerated = isHardwareAcceleratedCompatible();
		
		if(!isHardwareAccelerated && doesCacheSizeFitInMaxTextureSize()) {
			Debug.debug("using cache, isHardwareAccelerated: " + isHardwareAccelerated + ", GLES10.GL_MAX_TEXTURE_SIZE: " + GLES10.GL_MAX_TEXTURE_SIZE + ", size: " + getWidth() + " x " + getHeight());
			// A cache of another size (the view was resized) is drawn anew too.
			if(bmpCache == null || forceRedrawCache || bmpCache.getWidth() != getWidth() || bmpCache.getHeight() != getHeight()) {
				forceRedrawCache = false;
				Bitmap.Config config;
				// A fully opaque background covers every pixel, so the 16-bit RGB_565 format
				// without alpha is enough. Any translucent background keeps ARGB_8888 so the
				// transparency survives.
				if((backgroundColor & 0xff000000) == 0xff000000) {
					Debug.debug("using RGB_565");
					config = Bitmap.Config.RGB_565;
				} else {
					Debug.debug("using ARGB_8888");
					config = Bitmap.Config.ARGB_8888;
				}
				bmpCache = Bitmap.createBitmap(getWidth(), getHeight(), config);
				canvasCache = new Canvas(bmpCache);
			} else {
				// The cache is current, so the frame is just the stored bitmap and nothing is
				// recomputed.
				canvas.drawBitmap(bmpCache, 0, 0, null);
				return;
			}
		} else {
			Debug.debug("not using cache, isHardwareAccelerated: " + isHardwareAccelerated + ", GLES10.GL_MAX_TEXTURE_SIZE: " + GLES10.GL_MAX_TEXTURE_SIZE + ", size: " + getWidth() + " x " + getHeight());
		}
		
		Paint paint = new Paint();
		//////////////////////////////////////////////////
		// background
		paint.setColor(backgroundColor);
		paint.setStrokeWidth(1f);
		canvasCache.drawRect(0, 0, getWidth(), getHeight(), paint);
		//////////////////////////////////////////////////
		Paint textPaint = new Paint();
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontHeight);
		textPaint.setColor(DEFAULT_TEXT_COLOR);
		textPaint.setFilterBitmap(true);

		float[] colStarts = new float[vals[0].length];
		float[] colWidths = new float[vals[0].length];
		float s = 0;
		// Each column starts where the previous one ended, and the last takes the remaining width
		// so no gap is left at the right. Example: width 400 and colSizes {25, 50} with three
		// columns give widths 100, 200 and 100 at starts 0, 100 and 300.
		for(int i = 0; i < colStarts.length; i++) {
			if(i == colStarts.length - 1) {
				colWidths[i] = getWidth() - s;
			} else {
				colWidths[i] = (colSizes[i]*getWidth())/100;
			}
			colStarts[i] = s;
			s += colWidths[i];
		}
		
		float[] colStartsAlt = null;
		float[] colWidthsAlt = null;
		// The same layout for the secondary column sizes, used by rows where useSecondaryRowLayout
		// is true.
		if(colSizesAlt != null) {
			colStartsAlt = new float[colSizesAlt.length];
			colWidthsAlt = new float[colSizesAlt.length];
			s = 0;
			for(int i = 0; i < colStartsAlt.length; i++) {
				if(i == colStartsAlt.length - 1) {
					colWidthsAlt[i] = getWidth() - s;
				} else {
					colWidthsAlt[i] = (colSizesAlt[i]*getWidth())/100;
				}
				colStartsAlt[i] = s;
				s += colWidthsAlt[i];
			}
		}
		
		int colsCount = (colSizesAlt != null) ? Math.max(colSizes.length, colSizesAlt.length) : colSizes.length;
		// Marks cells covered by an earlier cell's column or row span, so they get no fill, text
		// or borders. It is sized for the wider of the two layouts.
		boolean[][] skipped = new boolean[vals.length][colsCount];
		
		int rowTop = 0;
		for(int i = 0; i < vals.length; i++) {
			boolean useAlt = tableModel.useSecondaryRowLayout(i);
			
			float[] columnWidths = (useAlt) ? colWidthsAlt : colWidths;
			float[] columnStarts = (useAlt) ? colStartsAlt : colStarts;

			for(int j = 0; j < columnWidths.length; j++) {
				if(!skipped[i][j]) {
					String text = null;
					// A row with fewer entries than the column count yields an empty string
					// instead of an exception.
					try {
						text = vals[i][j];
					} catch(Throwable tt) {
						
					} 
					if(text == null) {
						text = "";
					}
					int cellColSpan = tableModel.getCellColSpan(i, j);
					int cellRowSpan = tableModel.getCellRowSpan(i, j);
					float wi = columnWidths[j];
					float he = getCellHeight(i,j);
					// Widens this cell over the next cellColSpan-1 columns and marks those columns
					// as skipped, along with the cells under them when there is also a row span.
					if(cellColSpan > 1) {
						for(int i2 = 1; i2 < cellColSpan; i2++) {
							wi += columnWidths[j+i2];
							skipped[i][j+i2] = true;
							if(cellRowSpan > 1) {
								for(int j2 = 1; j2 < cellRowSpan; j2++) {
									skipped[i+j2][j+i2] = true;
								}
							}
						}
					}
					// Each extra spanned row adds this cell's own height, and the cells below it
					// in this column are marked skipped.
					if(cellRowSpan > 1) {
						for(int i2 = 1; i2 < cellRowSpan; i2++) {
							he += getCellHeight(i,j);
						}
						for(int i2 = 1; i2 < cellRowSpan; i2++) {
							skipped[i+i2][j] = true;
						}
					}
					// draw cell background
					int cellBackground = tableModel.getCellBackground(i, j);
					// A selected row overrides the model's colour. A background of -1 draws no
					// fill, so only the table background shows.
					if(rowSelected == i) {
						cellBackground = 0xFFD6D6D6;
					}
					if(cellBackground != -1) {
						paint.setColor(cellBackground);
						canvasCache.drawRect(columnStarts[j], rowTop, columnStarts[j]+wi, rowTop+(getCellHeight(i,j)*cellRowSpan), paint);
					}
					
					int fontColor;
					if(fontStaticColor != null) {
						fontColor = fontStaticColor;
					} else {
						fontColor = tableModel.getTextColor(i, j);
					}
					// text color
					textPaint.setColor(fontColor);
					// font bold
					if(tableModel.isCellFontBold(i, j)) {
						textPaint.setTypeface(Typeface.DEFAULT_BOLD);
					} else {
						textPaint.setTypeface(Typeface.DEFAULT);
					}

					float textScale = tableModel.getTextScaleX(i, j);
					Paint.Align align = tableModel.getCellAlign(i, j);
					textPaint.setTextAlign(align);
					textPaint.setTextScaleX(textScale);
					
					// Horizontal anchor for the text, matching the paint alignment: the centre of
					// the cell, or the side margin in from the left or right edge.
					float xOffSet = 0f;
					if(align == Paint.Align.CENTER) {
						xOffSet = wi/2f;
					} else if(align == Paint.Align.LEFT) {
						xOffSet = cellSideMargin;
					} else if(align == Paint.Align.RIGHT) {
						xOffSet = wi - (float)cellSideMargin;
					}
					
					Bitmap bmp = tableModel.getBitmap(i, j);
					if(bmp != null) {
						// Fits the bitmap into 90% of the cell in both directions, keeps its
						// aspect ratio, and centres it. Example: a 50x50 bitmap in a 100x40 cell
						// scales by min(1.8, 0.72) = 0.72 to 36x36, offset 32 across and 2 down.
						float scale = Math.min(((wi/bmp.getWidth())*0.9f), ((he/bmp.getHeight())*0.9f));
						float scaledWidth = (bmp.getWidth()*scale);
						float scaledHeight = (bmp.getHeight()*scale);
						float offsetX = (wi-scaledWidth)/2f;
						float offsetY = ((he-scaledHeight)/2f);
						canvasCache.drawBitmap(bmp, null, new Rect((int)(columnStarts[j]+offsetX), (int)(rowTop+offsetY), (int)(columnStarts[j]+offsetX+scaledWidth), (int)(rowTop+offsetY+scaledHeight)), textPaint);
					} else if(tableModel.isMultiline(i, j)) {
						// Lines sit 1.3 font heights apart, and the block is shifted up by half
						// its extra height. Example: fontHeight 24 gives a distance of 31, so
						// three lines move the first baseline up by 31.
						String[] texts = text.split("\n");
						int distance = (int)(fontHeight*1.3f);
						
						float offset = ((rowTop)+((85*fontHeight)/100f))+((fontHeight+getPadding(i, j))*(cellRowSpan-1)/2f) + ((getPadding(i, j)/2f))-(((texts.length-1)*distance)/2);
						
						for(int ii = 0; ii < texts.length; ii++) {
							canvasCache.drawText(texts[ii], columnStarts[j] + xOffSet, offset + (ii*distance), textPaint);
						}						
					} else {
						// The baseline sits at 85% of the font height below the row top, plus half
						// the padding, plus half the extra spanned rows' height so that spanned
						// text sits in the middle. Example: fontHeight 24, padding 8 and no span
						// give 20.4 + 4 = 24.4 below rowTop.
						canvasCache.drawText(text, columnStarts[j] + xOffSet, ((rowTop)+((85*fontHeight)/100f))+((fontHeight+getPadding(i, j))*(cellRowSpan-1)/2f) + ((getPadding(i, j)/2f)), textPaint);
					}
					paint.setColor(borderColor);
					if(!tableModel.isBottomBorderDisabled(i, j)) {
						// Borders are drawn one pixel inside the cell's bottom and right edges.
						// The outer top and left borders come only from the first row and the
						// first column, and only when sideBorderEnabled is set.
						canvasCache.drawLine(columnStarts[j], rowTop + he - 1f, columnStarts[j] + wi, rowTop + he - 1f, paint);
					}
					if(!tableModel.isRightBorderDisabled(i, j)) {
						canvasCache.drawLine(columnStarts[j] + wi - 1f, rowTop, columnStarts[j] + wi - 1f, rowTop + he, paint);
					}
					if(i == 0 && sideBorderEnabled) {
						canvasCache.drawLine(columnStarts[j], rowTop, columnStarts[j] + wi, rowTop, paint);
					}
					if(j == 0 && sideBorderEnabled) {
						canvasCache.drawLine(columnStarts[j], rowTop, columnStarts[j], rowTop + he, paint);
					}
				}
			}
			// Rows advance by the whole-row height taken with column -1, the same sum that
			// onMeasure used.
			rowTop += getCellHeight(i, -1);
		}
		if(canvas != canvasCache) {
			canvas.drawBitmap(bmpCache, 0, 0, null);
		}
	}
	
	private float getPadding(int row, int col) {
		return tableModel.useSecondaryCellHeight(row, col) == false ? padding : secondaryPadding;
	}

	/**
	 * Column -1 asks the model for a whole row's height, as onMeasure, draw and onTouchEvent do.
	 */
	private int getCellHeight(int row, int col) {
		return tableModel.useSecondaryCellHeight(row, col) == false ? commonCellHeight : secondaryCellHeight;
	}

	/**
	 * Consuming ACTION_DOWN lets the matching ACTION_UP reach this view. An up within 30 dp of the
	 * down point on both axes counts as a tap; at density 2 that means under 60 pixels. The tapped
	 * row is found by summing row heights from the top, and forceRedrawCache makes the cached
	 * bitmap show the new selection.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downPosX = event.getX();
			downPosY = event.getY();
	        return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP && rowsSelectable) {
			if(Math.abs(event.getX()-downPosX) < 30.0f * getResources().getDisplayMetrics().density && Math.abs(event.getY()-downPosY) < 30.0f * getResources().getDisplayMetrics().density) {
				float y = event.getY();
				int height = 0;
				for(int i = 0; i < vals.length; i++) {
					if(y >= height && y < height + getCellHeight(i, -1)) {
						rowSelected = i;
						forceRedrawCache = true;
						invalidate();
						return true;
					} else {
						height += getCellHeight(i, -1);
					}
				}
			}
		}
        return super.onTouchEvent(event);
	}

}
