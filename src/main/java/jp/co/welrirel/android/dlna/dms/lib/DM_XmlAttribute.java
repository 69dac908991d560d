/*
 * Name/value attribute node; next links nodes into a singly linked chain.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_XmlAttribute {
	public String name;
	public String value;
	public DM_XmlAttribute next;
}
