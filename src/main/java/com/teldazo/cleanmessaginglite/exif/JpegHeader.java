package com.teldazo.cleanmessaginglite.exif;

class JpegHeader {

	// SOF0..SOF15 markers (0xFFC0..0xFFCF), excluding DHT, JPG and DAC.
	public static final boolean isSofMarker(short marker) {
		// Markers are signed shorts, so 0xFFC0 is -64, 0xFFCF is -49, and the excluded 0xFFC4,
		// 0xFFC8, 0xFFCC are -60, -56, -52.
		return marker >= -64 && marker <= -49
				&& marker != -60 && marker != -56
				&& marker != -52;
	}

}
