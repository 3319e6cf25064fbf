/*
 * Its public fields serialize as the JSON keys m_type, m_path and m_base64String.
 */
package com.quavoro.gallery;

/**
 * One picked or captured item: its type (AN_Gallery.IMAGE_TYPE or VIDEO_TYPE), its file and a
 * base64 PNG of the image or of the video's thumbnail.
 */
public class AN_Meida {
	public int m_type;
	public String m_path;
	public String m_base64String;
}
