/*
 * Advances a pull parser until it reaches an event of the given type with the given name, and
 * returns whether it found one. By default the search stops once the parser leaves the element it
 * started in.
 */
package pl.evtario.lib.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.evtario.lib.Debug;

public class XmlPullHelper {

	public boolean xmlGoTo(XmlPullParser xpp, int xmlEventType, String pattern) throws XmlPullParserException, IOException{
		return xmlGoTo(xpp, xmlEventType, pattern, true);
	}
	public boolean xmlGoTo(XmlPullParser xpp, int xmlEventType, String pattern, boolean mustBeOnCurrentLevel) throws XmlPullParserException, IOException{
		// level counts the child elements opened since the start, and a match is tested before
		// counting. Example: starting on <a> and seeking start tag d in <a><b/></a>, start b gives
		// 1, end b gives 0 and end a gives -1, so it returns false with the parser on </a>.
		int level = 0;
		
		do {
			if (xpp.next() == xmlEventType && xpp.getName().equals(pattern) ){
				Debug.debugMore("XML parser currently at: " + xpp.getEventType() + " - " + xpp.getName());
				return true;
			}
			Debug.debugMore("Level: " + level + "  Omitting. " + xpp.getEventType() + " - " + xpp.getName());
			if(xpp.getEventType() == XmlPullParser.START_TAG)
				level++;
			if(xpp.getEventType() == XmlPullParser.END_TAG)
				level--;
			// Stop once the parser leaves the starting element
			if(mustBeOnCurrentLevel)
				if(level < 0)
					return false;
		} while (xpp.getEventType() != XmlPullParser.END_DOCUMENT);
		return false;
	}
}
