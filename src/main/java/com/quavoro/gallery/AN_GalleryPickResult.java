/*
 * Pick answer serialized by Gson: m_code stays 0 on success, and m_media collects the items in the
 * order they are added.
 */
package com.quavoro.gallery;

import java.util.ArrayList;

public class AN_GalleryPickResult {
	private int m_code;
	private String m_message;
	private final ArrayList<AN_Meida> m_media = new ArrayList<AN_Meida>();

	public AN_GalleryPickResult() {
	}

	public AN_GalleryPickResult(int code, String message) {
		m_code = code;
		m_message = message;
	}

	public void AddImage(AN_Meida media) {
		m_media.add(media);
	}
}
