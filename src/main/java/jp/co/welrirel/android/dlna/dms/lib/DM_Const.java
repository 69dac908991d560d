/*
 * Constant tables for media handling: integer content-type codes, MIME type strings, UPnP
 * protocolInfo strings and DLNA profile names. The class holds only static final values and no
 * logic, so any code that compares against them depends on the exact numbers and spellings kept
 * here. The four groups line up by name, for example DM_CT_DLNA_MP3, DM_PI_DLNA_MP3 and
 * DM_DLNA_PN_MP3. Each DLNA protocolInfo string is a MIME type and a profile name written out in
 * one fixed layout.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_Const {

	//	Content Type
	public static final int 	DM_CT_UNKNOWN		= 0;
	/**
	 * Generic codes form three bands: video starts at 1, audio at 20 and image at 40. The first
	 * value of each band is the category itself and the values after it are specific formats, so
	 * code 23 (WAV) lies in the audio band that starts at 20.
	 */
	public static final int 	DM_CT_VIDEO			= 1;
	public static final int 	DM_CT_MPEG			= 2;
	public static final int 	DM_CT_WMV			= 3;
	public static final int 	DM_CT_MPEG4			= 4;
	public static final int 	DM_CT_MPEG4_ASF		= 5;
	public static final int 	DM_CT_AVI			= 6;
	public static final int 	DM_CT_3GPP			= 7;
	public static final int 	DM_CT_AUDIO			= 20;
	public static final int 	DM_CT_MP3			= 21;
	public static final int 	DM_CT_WMA			= 22;
	public static final int 	DM_CT_WAV			= 23;
	public static final int 	DM_CT_MPEG4_AUDIO	= 24;
	public static final int 	DM_CT_3GPP_AUDIO	= 25;
	public static final int 	DM_CT_AAC			= 26;
	public static final int 	DM_CT_LPCM			= 27;
	public static final int 	DM_CT_IMAGE			= 40;
	public static final int 	DM_CT_JPEG			= 41;
	public static final int 	DM_CT_PNG			= 42;
	public static final int 	DM_CT_BMP			= 43;
	
	/**
	 * DLNA profile codes use their own bands of hundreds. 100 is the DLNA video category and
	 * 101–118 are specific video profiles. Audio follows the same pattern from 200 and image from
	 * 300, so no DLNA code overlaps a generic one below 100.
	 */
	public static final int 	DM_CT_DLNA_VIDEO			= 100;
	public static final int 	DM_CT_DLNA_MPEG_PS_NTSC		= 101;
	public static final int 	DM_CT_DLNA_MPEG_PS_PAL		= 102;
	public static final int 	DM_CT_DLNA_MPEG_TS_SD_NA	= 103;
	public static final int 	DM_CT_DLNA_MPEG_TS_SD_NA_T	= 104;
	public static final int 	DM_CT_DLNA_MPEG_TS_HD_NA	= 105;
	public static final int 	DM_CT_DLNA_MPEG_TS_HD_NA_T	= 106;
	public static final int 	DM_CT_DLNA_MPEG_TS_SD_EU	= 107;
	public static final int 	DM_CT_DLNA_MPEG_TS_SD_EU_T	= 108;
	public static final int 	DM_CT_DLNA_MPEG_TS_SD_KO	= 109;
	public static final int 	DM_CT_DLNA_MPEG_TS_SD_KO_T	= 110;
	public static final int 	DM_CT_DLNA_MPEG_TS_HD_KO	= 111;
	public static final int 	DM_CT_DLNA_MPEG_TS_HD_KO_T	= 112;
	public static final int 	DM_CT_DLNA_WMVMED_BASE		= 113;
	public static final int 	DM_CT_DLNA_WMVMED_FULL		= 114;
	public static final int 	DM_CT_DLNA_WMVMED_PRO		= 115;
	public static final int 	DM_CT_DLNA_WMVHIGH_FULL		= 116;
	public static final int 	DM_CT_DLNA_WMVHIGH_PRO		= 117;
	public static final int 	DM_CT_DLNA_AVC_MP4_BL_CIF15_AAC_520	= 118;

	public static final int 	DM_CT_DLNA_AUDIO			= 200;
	public static final int 	DM_CT_DLNA_LPCM_M44			= 201;
	public static final int 	DM_CT_DLNA_LPCM_S44			= 202;
	public static final int 	DM_CT_DLNA_LPCM_M48			= 203;
	public static final int 	DM_CT_DLNA_LPCM_S48			= 204;
	public static final int 	DM_CT_DLNA_MP3				= 205;
	public static final int 	DM_CT_DLNA_WMABASE			= 206;
	public static final int 	DM_CT_DLNA_WMAFULL			= 207;
	public static final int 	DM_CT_DLNA_WMAPRO			= 208;
	public static final int 	DM_CT_DLNA_AAC_ADTS_320		= 209;
	public static final int 	DM_CT_DLNA_AAC_ISO_320_MP4	= 210;
	public static final int 	DM_CT_DLNA_AAC_ISO_320_3GPP	= 211;

	/**
	 * 301–310 are JPEG and PNG profiles, but their numeric order differs from the order of the
	 * matching DM_PI_DLNA_* and DM_DLNA_PN_* declarations below, so match them by name, not by
	 * position.
	 */
	public static final int 	DM_CT_DLNA_IMAGE			= 300;
	public static final int 	DM_CT_DLNA_JPEG_SM			= 301;
	public static final int 	DM_CT_DLNA_JPEG_MED			= 302;
	public static final int 	DM_CT_DLNA_JPEG_LRG			= 303;
	public static final int 	DM_CT_DLNA_JPEG_TN			= 304;
	public static final int 	DM_CT_DLNA_JPEG_SM_ICO		= 305;
	public static final int 	DM_CT_DLNA_JPEG_LRG_ICO		= 306;
	public static final int 	DM_CT_DLNA_PNG_TN			= 307;
	public static final int 	DM_CT_DLNA_PNG_SM_ICO		= 308;
	public static final int 	DM_CT_DLNA_PNG_LRG_ICO		= 309;
	public static final int 	DM_CT_DLNA_PNG_LRG			= 310;
	
	/**
	 * 999 is above every other code here, including the 900-range group values, so it cannot
	 * collide with a specific type or a group.
	 */
	public static final int 	DM_CT_OTHER			= 999;
	
	/**
	 * The 900-range values stand for whole groups rather than single formats: 900 and 901 are all
	 * content and all DLNA content, 902–904 are the generic image, audio and video bands, and
	 * 905–907 are the DLNA ones. 901 is declared last but is numerically second.
	 */
	public static final int 	DM_CT_ALL				= 900;
	public static final int 	DM_CT_IMAGE_ALL			= 902;
	public static final int 	DM_CT_AUDIO_ALL			= 903;
	public static final int 	DM_CT_VIDEO_ALL			= 904;
	public static final int 	DM_CT_DLNA_IMAGE_ALL	= 905;
	public static final int 	DM_CT_DLNA_AUDIO_ALL	= 906;
	public static final int 	DM_CT_DLNA_VIDEO_ALL	= 907;
	public static final int 	DM_CT_DLNA_ALL			= 901;
	
	// MIME TYPE
	public static final String DM_MIMETYPE_MPEG		= "video/mpeg";
	/**
	 * The constant named MPEG4_ASF holds video/x-ms-asf, not video/mp4, so go by the string and
	 * not the name when matching.
	 */
	public static final String DM_MIMETYPE_WMV		= "video/x-ms-wmv";
	public static final String DM_MIMETYPE_MPEG4	= "video/mp4";
	public static final String DM_MIMETYPE_MPEG4_ASF
													= "video/x-ms-asf";
	public static final String DM_MIMETYPE_AVI		= "video/avi";
	public static final String DM_MIMETYPE_3GPP		= "video/3gpp";
	public static final String DM_MIMETYPE_MP3		= "audio/mpeg";
	public static final String DM_MIMETYPE_WMA		= "audio/x-ms-wma";
	public static final String DM_MIMETYPE_WAV		= "audio/wav";
	public static final String DM_MIMETYPE_MPEG4_AUDIO
													= "audio/mp4";
	public static final String DM_MIMETYPE_3GPP_AUDIO
													= "audio/3gpp";
	/**
	 * The LPCM entries carry rate and channel parameters after semicolons: M and S give channels=1
	 * and 2, and 44 and 48 give rate=44100 and 48000. For example, DM_MIMETYPE_LPCM_S48 is 48000
	 * Hz with 2 channels. DM_MIMETYPE_LPCM is the bare audio/L16, so an exact string comparison
	 * with it equals none of the four parameterised forms.
	 */
	public static final String DM_MIMETYPE_LPCM_M44	= "audio/L16;rate=44100;channels=1";
	public static final String DM_MIMETYPE_LPCM_S44	= "audio/L16;rate=44100;channels=2";
	public static final String DM_MIMETYPE_LPCM_M48	= "audio/L16;rate=48000;channels=1";
	public static final String DM_MIMETYPE_LPCM_S48	= "audio/L16;rate=48000;channels=2";
	public static final String DM_MIMETYPE_LPCM		= "audio/L16";
	/**
	 * Every DM_PI_DLNA_MPEG_TS_* string below uses this DLNA-specific subtype as its content
	 * format.
	 */
	public static final String DM_MIMETYPE_MPEG2_TS	= "video/vnd.dlna.mpeg-tts";
	/**
	 * These three hold only the top-level type and a slash, not complete MIME types. Each is a
	 * prefix of every full MIME type of its kind in this class; for example, audio/ prefixes
	 * audio/L16;rate=44100;channels=1 as well as audio/mpeg.
	 */
	public static final String DM_MIMETYPE_IMAGE	= "image/";
	public static final String DM_MIMETYPE_AUDIO	= "audio/";
	public static final String DM_MIMETYPE_VIDEO	= "video/";
	public static final String DM_MIMETYPE_JPEG		= "image/jpeg";
	public static final String DM_MIMETYPE_PNG		= "image/png";
	public static final String DM_MIMETYPE_BMP		= "image/bmp";
	
	/**
	 * A second WAV type next to DM_MIMETYPE_WAV. DM_PI_WAV below uses this x-ms-wav form, not
	 * audio/wav.
	 */
	public static final String DM_MIMETYPE_MS_WAV		= "audio/x-ms-wav";
	
	// Protocol Info
	public static final String DM_PI_MPEG	= "http-get:*:video/mpeg:";
	/**
	 * protocolInfo follows the UPnP four-field layout
	 * protocol:network:contentFormat:additionalInfo. These plain entries give http-get, a wildcard
	 * network and the MIME type, and they end with a colon. Whatever text is appended becomes the
	 * fourth field; for example, DM_PI_MP3 followed by "*" reads http-get:*:audio/mpeg:*.
	 */
	public static final String DM_PI_WMV	= "http-get:*:video/x-ms-wmv:";
	public static final String DM_PI_MPEG4	= "http-get:*:video/mp4:";
	public static final String DM_PI_MPEG4_ASF
											= "http-get:*:video/x-ms-asf:";
	public static final String DM_PI_AVI	= "http-get:*:video/avi:";
	public static final String DM_PI_3GPP	= "http-get:*:video/3gpp:";
	public static final String DM_PI_MP3	= "http-get:*:audio/mpeg:";
	public static final String DM_PI_WMA	= "http-get:*:audio/x-ms-wma:";
	public static final String DM_PI_WAV	= "http-get:*:audio/x-ms-wav:";
	/**
	 * AAC uses the DLNA ADTS subtype here, which is not among the DM_MIMETYPE constants above.
	 */
	public static final String DM_PI_AAC	= "http-get:*:audio/vnd.dlna.adts:";
	public static final String DM_PI_MPEG4_AUDIO
												= "http-get:*:audio/mp4:";
	public static final String DM_PI_3GPP_AUDIO
												= "http-get:*:audio/3gpp:";
	public static final String DM_PI_JPEG	= "http-get:*:image/jpeg:";
	public static final String DM_PI_PNG	= "http-get:*:image/png:";
	public static final String DM_PI_BMP	= "http-get:*:image/bmp:";
	
	/**
	 * The DLNA entries fill the fourth field with DLNA.ORG_PN= and a profile name, so each one
	 * equals its plain counterpart plus that suffix. For example, DM_PI_DLNA_MP3 is DM_PI_MP3
	 * followed by DLNA.ORG_PN= and DM_DLNA_PN_MP3.
	 */
	public static final String DM_PI_DLNA_MP3				= "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3";
	/**
	 * All four LPCM variants share the profile name LPCM. Only the rate and channels in the third
	 * field tell them apart, so telling them apart needs the whole string.
	 */
	public static final String DM_PI_DLNA_LPCM_M44			= "http-get:*:audio/L16;rate=44100;channels=1:DLNA.ORG_PN=LPCM";
	public static final String DM_PI_DLNA_LPCM_S44			= "http-get:*:audio/L16;rate=44100;channels=2:DLNA.ORG_PN=LPCM";
	public static final String DM_PI_DLNA_LPCM_M48			= "http-get:*:audio/L16;rate=48000;channels=1:DLNA.ORG_PN=LPCM";
	public static final String DM_PI_DLNA_LPCM_S48			= "http-get:*:audio/L16;rate=48000;channels=2:DLNA.ORG_PN=LPCM";
	public static final String DM_PI_DLNA_WMABASE			= "http-get:*:audio/x-ms-wma:DLNA.ORG_PN=WMABASE";
	public static final String DM_PI_DLNA_WMAFULL			= "http-get:*:audio/x-ms-wma:DLNA.ORG_PN=WMAFULL";
	public static final String DM_PI_DLNA_WMAPRO			= "http-get:*:audio/x-ms-wma:DLNA.ORG_PN=WMAPRO";
	public static final String DM_PI_DLNA_AAC_ADTS_320		= "http-get:*:audio/vnd.dlna.adts:DLNA.ORG_PN=AAC_ADTS_320";
	/**
	 * AAC_ISO_320 appears twice, under audio/mp4 and under audio/3gpp, so the profile name alone
	 * does not say which container is meant.
	 */
	public static final String DM_PI_DLNA_AAC_ISO_320_MP4	= "http-get:*:audio/mp4:DLNA.ORG_PN=AAC_ISO_320";
	public static final String DM_PI_DLNA_AAC_ISO_320_3GPP	= "http-get:*:audio/3gpp:DLNA.ORG_PN=AAC_ISO_320";
	
	/**
	 * Every JPEG entry shares image/jpeg in the third field, so telling JPEG_SM from JPEG_LRG or
	 * JPEG_TN depends on the profile name in the fourth.
	 */
	public static final String DM_PI_DLNA_JPEG_SM			= "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM";
	public static final String DM_PI_DLNA_JPEG_TN			= "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN";
	public static final String DM_PI_DLNA_JPEG_LRG			= "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG";
	
	public static final String DM_PI_DLNA_JPEG_SM_ICO		= "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM_ICO";
	public static final String DM_PI_DLNA_JPEG_LRG_ICO		= "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG_ICO";
	public static final String DM_PI_DLNA_JPEG_MED			= "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_MED";
	
	public static final String DM_PI_DLNA_PNG_TN			= "http-get:*:image/png:DLNA.ORG_PN=PNG_TN";
	public static final String DM_PI_DLNA_PNG_LRG			= "http-get:*:image/png:DLNA.ORG_PN=PNG_LRG";
	
	public static final String DM_PI_DLNA_PNG_SM_ICO		= "http-get:*:image/png:DLNA.ORG_PN=PNG_SM_ICO";
	public static final String DM_PI_DLNA_PNG_LRG_ICO		= "http-get:*:image/png:DLNA.ORG_PN=PNG_LRG_ICO";
	
	/**
	 * The two program-stream profiles both use plain video/mpeg, the same content format as
	 * DM_PI_MPEG.
	 */
	public static final String DM_PI_DLNA_MPEG_PS_NTSC		= "http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_PS_NTSC";
	public static final String DM_PI_DLNA_MPEG_PS_PAL		= "http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_PS_PAL";
	/**
	 * The transport-stream entries differ only in the profile name. Each _T name is a separate
	 * string with its own DM_CT code (for example, HD_KO is 111 and HD_KO_T is 112), not an alias
	 * of the base name.
	 */
	public static final String DM_PI_DLNA_MPEG_TS_HD_KO		= "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_HD_KO";
	public static final String DM_PI_DLNA_MPEG_TS_HD_KO_T	= "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_HD_KO_T";
	public static final String DM_PI_DLNA_MPEG_TS_HD_NA		= "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_HD_NA";
	public static final String DM_PI_DLNA_MPEG_TS_HD_NA_T	= "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_HD_NA_T";
	public static final String DM_PI_DLNA_MPEG_TS_SD_KO		= "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_KO";
	public static final String DM_PI_DLNA_MPEG_TS_SD_KO_T	= "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_KO_T";
	public static final String DM_PI_DLNA_MPEG_TS_SD_NA		= "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_NA";
	public static final String DM_PI_DLNA_MPEG_TS_SD_NA_T	= "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_NA_T";
	public static final String DM_PI_DLNA_MPEG_TS_SD_EU		= "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_EU";
	public static final String DM_PI_DLNA_MPEG_TS_SD_EU_T	= "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_EU_T";
	
	/**
	 * The WMV profiles all use video/x-ms-wmv and match by name the DM_CT codes 113–117.
	 */
	public static final String DM_PI_DLNA_WMVMED_BASE		= "http-get:*:video/x-ms-wmv:DLNA.ORG_PN=WMVMED_BASE";
	public static final String DM_PI_DLNA_WMVMED_FULL		= "http-get:*:video/x-ms-wmv:DLNA.ORG_PN=WMVMED_FULL";
	public static final String DM_PI_DLNA_WMVMED_PRO		= "http-get:*:video/x-ms-wmv:DLNA.ORG_PN=WMVMED_PRO";
	public static final String DM_PI_DLNA_WMVHIGH_FULL		= "http-get:*:video/x-ms-wmv:DLNA.ORG_PN=WMVHIGH_FULL";
	public static final String DM_PI_DLNA_WMVHIGH_PRO		= "http-get:*:video/x-ms-wmv:DLNA.ORG_PN=WMVHIGH_PRO";
	
	/**
	 * The single AVC entry shares video/mp4 with the plain DM_PI_MPEG4 and matches by name the
	 * code 118.
	 */
	public static final String DM_PI_DLNA_AVC_MP4_BL_CIF15_AAC_520 = "http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520";
	
	/*	Dlna Profile name	*/
	public static final String DM_DLNA_PN_MP3				= "MP3";
	/**
	 * Each profile name is exactly the text after DLNA.ORG_PN= in its DM_PI_DLNA_* string; for
	 * example, DM_DLNA_PN_WMAFULL matches the suffix of DM_PI_DLNA_WMAFULL.
	 */
	public static final String DM_DLNA_PN_LPCM				= "LPCM";
	public static final String DM_DLNA_PN_WMABASE			= "WMABASE";
	public static final String DM_DLNA_PN_WMAFULL			= "WMAFULL";
	public static final String DM_DLNA_PN_WMAPRO			= "WMAPRO";
	/**
	 * This one name serves both AAC ISO protocolInfo strings, the MP4 one and the 3GPP one.
	 */
	public static final String DM_DLNA_PN_AAC_ISO_320		= "AAC_ISO_320";
	
	public static final String DM_DLNA_PN_JPEG_SM			= "JPEG_SM";
	public static final String DM_DLNA_PN_JPEG_TN			= "JPEG_TN";
	public static final String DM_DLNA_PN_JPEG_LRG			= "JPEG_LRG";
	
	public static final String DM_DLNA_PN_JPEG_SM_ICO		= "JPEG_SM_ICO";
	public static final String DM_DLNA_PN_JPEG_LRG_ICO		= "JPEG_LRG_ICO";
	public static final String DM_DLNA_PN_JPEG_MED			= "JPEG_MED";
	
	public static final String DM_DLNA_PN_PNG_TN			= "PNG_TN";
	public static final String DM_DLNA_PN_PNG_LRG			= "PNG_LRG";
	
	public static final String DM_DLNA_PN_PNG_SM_ICO		= "PNG_SM_ICO";
	public static final String DM_DLNA_PN_PNG_LRG_ICO		= "PNG_LRG_ICO";
	/**
	 * The MPEG profile names keep the _T suffix where the protocolInfo strings and codes have one,
	 * so a name compared against a parsed protocolInfo must include it.
	 */
	public static final String DM_DLNA_PN_MPEG_PS_NTSC		= "MPEG_PS_NTSC";
	public static final String DM_DLNA_PN_MPEG_PS_PAL		= "MPEG_PS_PAL";
	public static final String DM_DLNA_PN_MPEG_TS_HD_KO		= "MPEG_TS_HD_KO";
	public static final String DM_DLNA_PN_MPEG_TS_HD_KO_T	= "MPEG_TS_HD_KO_T";
	public static final String DM_DLNA_PN_MPEG_TS_HD_NA		= "MPEG_TS_HD_NA";
	public static final String DM_DLNA_PN_MPEG_TS_HD_NA_T	= "MPEG_TS_HD_NA_T";
	public static final String DM_DLNA_PN_MPEG_TS_SD_KO		= "MPEG_TS_SD_KO";
	public static final String DM_DLNA_PN_MPEG_TS_SD_KO_T	= "MPEG_TS_SD_KO_T";
	public static final String DM_DLNA_PN_MPEG_TS_SD_NA		= "MPEG_TS_SD_NA";
	public static final String DM_DLNA_PN_MPEG_TS_SD_NA_T	= "MPEG_TS_SD_NA_T";
	public static final String DM_DLNA_PN_MPEG_TS_SD_EU		= "MPEG_TS_SD_EU";
	public static final String DM_DLNA_PN_MPEG_TS_SD_EU_T	= "MPEG_TS_SD_EU_T";
	
	public static final String DM_DLNA_PN_WMVMED_BASE		= "WMVMED_BASE";
	public static final String DM_DLNA_PN_WMVMED_FULL		= "WMVMED_FULL";
	public static final String DM_DLNA_PN_WMVMED_PRO		= "WMVMED_PRO";
	public static final String DM_DLNA_PN_WMVHIGH_FULL		= "WMVHIGH_FULL";
	public static final String DM_DLNA_PN_WMVHIGH_PRO		= "WMVHIGH_PRO";
	
	/**
	 * This last name matches the suffix of DM_PI_DLNA_AVC_MP4_BL_CIF15_AAC_520 and the name of
	 * code 118.
	 */
	public static final String DM_DLNA_PN_AVC_MP4_BL_CIF15_AAC_520 = "AVC_MP4_BL_CIF15_AAC_520";
}
