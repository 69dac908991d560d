/*
 * Image resource entry that adds width, height, colour depth and an extra-attribute chain to
 * DM_ResBase.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_ResImage extends DM_ResBase {
	public short resolutionW;
	public short resolutionH;
	public int colorDepth;
	public DM_XmlAttribute exAttrs;
}
