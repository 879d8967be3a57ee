/*
 * Builds an in-memory tree of XmlTag nodes from an XML string using a namespace-aware pull parser,
 * and returns the root element or null. A stack holds the elements that are currently open. Each
 * start tag pushes a new node carrying its attributes. Each end tag pops that node and attaches it
 * to the element now on top of the stack, and text goes to the top node.
 */
package pl.evtario.lib.xml;

import java.io.StringReader;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {

	public static XmlTag parseXml(String xmlQueryResult){

		Stack<XmlTag> stack = new Stack<XmlTag>();
		XmlTag firstTag = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader ( xmlQueryResult) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                 if(eventType == XmlPullParser.START_DOCUMENT) {
                 } else if(eventType == XmlPullParser.START_TAG) {
                	 XmlTag xt= new XmlTag(xpp.getName());
                	 for(int i=0;i<xpp.getAttributeCount();i++){
                		 xt.attributes.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                	 }
                	 stack.push(xt);
                 }else if(eventType == XmlPullParser.END_TAG) {
                		XmlTag xt= stack.pop();
                		// The tag closed with an empty stack is the root
                		if(stack.isEmpty()){
                			firstTag = xt;
                		}else{
                			stack.peek().tags.add(xt);
                		}
                } else if(eventType == XmlPullParser.TEXT) {
                	// Each text event replaces the previous one, so an element with text split
                	// around child elements keeps only its last chunk.
                	stack.peek().text = xpp.getText();
                }
                eventType = xpp.next();
            }
        } catch (Throwable e) {
			e.printStackTrace();
			return null;
        }
        return firstTag;
	}
}
