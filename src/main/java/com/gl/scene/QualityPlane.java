/*
 * A 20 by 20 plane that is shown only at High quality, without storing the level.
 */
package com.gl.scene;

public final class QualityPlane extends Plane {

	public QualityPlane() {
		super(20.0f, 20.0f);
	}

	@Override
	public final void setQuality(final Quality quality) {
		if (quality == Quality.Low || quality == Quality.Medium) {
			setVisible(false);

		} else {
			setVisible(true);
		}
	}
}
