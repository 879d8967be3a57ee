/*
 * XmlPullParser helper that advances to the next event of a given type with a given tag name. It
 * tracks the nesting depth so that the search can stop at the end of the element it started in.
 */
package pl.evtario.lib;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpful XML parsing functions
 *
 */
public class XmlParserLib {

	public static boolean xmlGoTo(XmlPullParser parser, int eventType, String tagName) throws XmlPullParserException, IOException {
		return xmlGoTo(parser, eventType, tagName, true);
	}
	
	/**
	 * Always advances at least once and returns true left on the match. With searchInsideOnly,
	 * starting at <a> in <a><b/></a> and looking for c goes start b to depth 1, end b to depth 0,
	 * end a to depth -1, and returns false.
	 */
	public static boolean xmlGoTo(XmlPullParser parser, int eventType, String tagName, boolean searchInsideOnly) throws XmlPullParserException, IOException {
		int currentLevel = 0;
		do
		{
			if (parser.next() == eventType)
			{
				if (parser.getName().equals(tagName))
				{
					Debug.debug("Currently at "+parser.getEventType()+" - "+parser.getName());
					return true;
				} else {
					Debug.debug("Level: "+currentLevel+"  Omitting. "+parser.getEventType()+" - "+parser.getName());
				}
			} else {
				Debug.debug("Level: "+currentLevel+"  Omitting. "+parser.getEventType()+" - "+parser.getName());
			}
			
			// Depth is counted after the name check, so start tags that don't match still deepen
			// the search.
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				currentLevel++;
			}
			
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				currentLevel--;
			}
			
			if (searchInsideOnly && currentLevel < 0) {
				return false; // not found - exiting from current level
			}
			
		} while (parser.getEventType() != XmlPullParser.END_DOCUMENT);
		
		return false;
	}
	
}
