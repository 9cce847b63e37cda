/*
 * MIME type constants for the type argument of SharingDialog; the private constructor prevents
 * instances.
 */
package ru.elvitra.android.utils.share;

public final class SharingTypes {
	private SharingTypes() {
	};

	public static final String TYPE_AUDIO_MP3 = "audio/mpeg3";
	public static final String TYPE_IMAGE_PNG = "image/png";
	public static final String TYPE_TEXT = "text/plain";
}
