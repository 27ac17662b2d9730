/*
 * Turns each Gallery child about its vertical axis in proportion to its distance from the centre
 * of the padded content area, clamped to maxRotationAngle degrees in either direction.
 */
package com.minevel.CoverFlow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose children turn about the Y axis the further they are from the centre.
 */
public class CoverFlow extends Gallery {

	/**
	 * Distance unit for the rotation. When it is 0 or less, each child's own width is used
	 * instead.
	 */
	public int childWidth;
	private int maxRotationAngle = 60;
	private final Camera camera = new Camera();

	public CoverFlow(Context context) {
		super(context);
		// Without this, Gallery does not call getChildStaticTransformation for its children.
		setStaticTransformationsEnabled(true);
	}

	public void setMaxRotationAngle(int angle) {
		maxRotationAngle = angle;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Example: with maxRotationAngle 60 and unit 200, a child centred 100 px right of centre
		// gets -60*100/200 = -30 degrees. One 300 px right would get -90, which is clamped to -60.
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int unit = childWidth > 0 ? childWidth : child.getWidth();

		float angle = 0;
		if (unit > 0 && childCenter != center) {
			angle = -maxRotationAngle * (float) (childCenter - center) / unit;
			if (angle > maxRotationAngle)
				angle = maxRotationAngle;
			else if (angle < -maxRotationAngle)
				angle = -maxRotationAngle;
		}

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		if (angle != 0) {
			Matrix matrix = t.getMatrix();
			int w = child.getWidth() / 2;
			int h = child.getHeight() / 2;
			// save and restore keep the shared camera free of this child's rotation. The two
			// translations make the turn happen about the child's centre instead of its top-left
			// corner.
			camera.save();
			camera.rotateY(angle);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-w, -h);
			matrix.postTranslate(w, h);
		}
		return true;
	}
}
