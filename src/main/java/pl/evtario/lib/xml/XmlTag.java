/*
 * A node of the tree that XmlParser builds, holding the element name, its last text chunk, its
 * child elements in document order and its attributes by name. It also offers a recursive debug
 * dump and a lookup among direct children.
 */
package pl.evtario.lib.xml;

import java.util.Hashtable;
import java.util.Vector;

import pl.evtario.lib.Debug;

public class XmlTag {
	public String name;
	public String text;
	public Vector<XmlTag> tags=new Vector<XmlTag>();
	public Hashtable<String, String> attributes=new Hashtable<String, String>();
	
	public XmlTag(){
		
	}
	
	public XmlTag(String name){
		this.name = name;
	}
	
	public void dump(){
		dump(0);
	}
	/**
	 * Indents four spaces per depth level. It prints the text trimmed and without newlines, and
	 * only when that leaves something. It then prints the attributes, in Hashtable order, and
	 * dumps each child one level deeper.
	 */
	public void dump(int level){
		char[] spaces = new char[level*4];
		for(int i=0;i<spaces.length;i++){
			spaces[i] = ' ';
		}
		String prefix = new String(spaces);
		Debug.debugMore(prefix + this.name);
			
		String text = this.text;
		if(text!=null){
			text = text.trim().replace("\n", "");
		}
		if(text!=null && text.length()>0)
			Debug.debugMore(prefix + "- " + text);
		
		if(attributes.size()>0){
			for(String s:attributes.keySet()){
				String attrValue = attributes.get(s);
				Debug.debugMore(prefix + "- " + s + " = " + attrValue);
			}
		}
		
		if(tags.size()>0){
			for(XmlTag x:tags){
				x.dump(level+1);
			}
		}
	}
	
	/**
	 * Searches direct children only and returns the first child with that name, or null. tagName
	 * must not be null.
	 */
	public XmlTag findTagByName(String tagName){
		for(XmlTag t:this.tags){
			if(tagName.equals(t.name))
				return t;
		}
		return null;
	}
}
