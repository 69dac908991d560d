/*
 * Tag node with name and value; child and next link tags into a tree of nested and sibling nodes,
 * and attrs holds its attribute chain.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_XmlTag {
	public String name;
	public String value;
	public DM_XmlTag child;
	public DM_XmlTag next;
	public DM_XmlAttribute attrs;
}
