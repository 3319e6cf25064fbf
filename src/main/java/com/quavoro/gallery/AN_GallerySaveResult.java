/*
 * Save answer: either a saved path with code 0, or a code and a message.
 */
package com.quavoro.gallery;

public class AN_GallerySaveResult {
	private int m_code;
	private String m_message;
	private String m_path;

	public AN_GallerySaveResult(String path) {
		m_path = path;
	}

	public AN_GallerySaveResult(int code, String message) {
		m_code = code;
		m_message = message;
	}
}
