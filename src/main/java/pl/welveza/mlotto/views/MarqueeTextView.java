package pl.welveza.mlotto.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Always reports focus so that TextView keeps a marquee running even while another view holds the
 * real focus.
 */
public class MarqueeTextView extends TextView{

	/**
	 * Konstruktor inicjalizujący klass i ustawiający widok
	 */	

	public MarqueeTextView (Context context) { 
		super(context); 
	} 

	/**
	 * Konstruktor inicjalizujący klass i ustawiający widok
	 */	

	public MarqueeTextView (Context context, AttributeSet attrs) { 
		super(context, attrs); 
	} 

	/**
	 * Konstruktor inicjalizujący klass i ustawiający widok
	 */	

	public MarqueeTextView (Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
	} 

	/**
	 * Metoda rozpoczynająca scrollowanie tekstu
	 */	

	@Override 
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) { 
		// Focus loss is not passed to TextView, so losing focus never stops the scrolling.
		if(focused) super.onFocusChanged(focused, direction, previouslyFocusedRect); 
	} 

	/**
	 * Metoda rozpoczynająca scrollowanie tekstu
	 */	

	@Override 
	public void onWindowFocusChanged(boolean focused) { 
		if(focused) super.onWindowFocusChanged(focused); 
	} 
	
	/**
	 * Metoda zwraca wartość TRUE
	 */	


	@Override 
	public boolean isFocused() { 
		// This makes the view count as focused in every check TextView makes.
		return true; 
	} 

}
