package com.belrarix.newsApp.library.UIUtils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResizableImageViewTest {

	/** Size of a bitmap shown in a 720 px wide parent with 8 px margins (704 px left). */
	private String shown(Bitmap bitmap) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		ResizableImageView view = new ResizableImageView(activity, null);
		parent.addView(view);
		parent.layout(0, 0, 720, 1000);
		view.setImageBitmap(bitmap);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
	}

	@Test
	public void wideImagesShrinkToTheParentAndSmallOnesGrowByHalf() {
		assertEquals("704x352", shown(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888)));
		assertEquals("300x225", shown(Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)));
		assertEquals("704x352", shown(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
		assertEquals("0x0", shown(null));
	}

	@Test
	public void aWideImageSetBeforeLayoutTakesNinetyPercentOfTheParent() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		ResizableImageView view = new ResizableImageView(activity, null);
		parent.addView(view);
		view.setImageBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888));
		parent.layout(0, 0, 720, 1000);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals("633x316", view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
	}
}
