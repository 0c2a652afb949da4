package com.sun.image.codec.jpeg;

/**
 * Stand-in for the old JDK JPEG codec's encoding settings: the quality, from 0 to 1.
 */
public class JPEGEncodeParam {
	float m_quality = 0.75f;

	/**
	 * @param inForceBaseline whether baseline tables are forced; javax.imageio writes baseline JPEG anyway.
	 */
	public void setQuality(float inQuality, boolean inForceBaseline) {
		m_quality = inQuality;
	}
}
