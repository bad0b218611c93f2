/*
 * Static helpers: converting dp to pixels, building a path under the SD card cache, masking a
 * square bitmap into a framed rounded square or a hexagon cut to a circle, showing a toast,
 * formatting milliseconds as mm:ss and looking up one user by id. Both image methods work in
 * passes. Each pass paints a white mask on a fresh photoLength square bitmap, then composites the
 * previous bitmap over it through a saveLayer whose paint carries a Porter-Duff mode, then
 * recycles that previous bitmap. The caller's source bitmap is recycled too, so it must not be
 * used after either call.
 */
package com.nd.android.backpacksystem.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.commonInterfaceImpl.BackpackCallOtherModel;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.utils.SdCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Utils {

	private Utils() {
	}


	/**
	 * Scales dipValue by the display density and truncates toward zero. For example, 10 dp at
	 * density 1.5 gives 15, and 3 dp at density 1.33 gives 3 (3.99 cut).
	 */
	public static int dipToPx(Context context, int dipValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, context.getResources().getDisplayMetrics());
	}

	/**
	 * Returns the absolute path of name + suffix inside a "backpack" folder of the cache
	 * directory, creating the folder when absent. The file itself is not created, and the result
	 * of mkdirs is ignored.
	 */
	public static String getStorePath(Context context, String name,
			String suffix) {
		String strCacheDir = SdCardUtils.getSDCardCacheDir(context);
		File dir = new File(strCacheDir, "backpack");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name + suffix);
		return file.getAbsolutePath();
	}

	/**
	 * Clips srcPhoto, scaled to a photoLength square, into a rounded square with a white frame.
	 * The corner radius is photoLength/20 in integer math and the frame is half of that. For 200
	 * px that is radius 10 and frame 5; for lengths under 20 both are 0.
	 */
	public static Bitmap createRoundRectangle(Resources res,
			final int photoLength, Bitmap srcPhoto) {

		final int roundPx = photoLength / 20;
		final int strokeWidth = roundPx / 2;

		Drawable drawable = new BitmapDrawable(res, srcPhoto);

		Bitmap output = Bitmap.createBitmap(photoLength, photoLength,
				Config.ARGB_8888);

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		Canvas canvas = new Canvas(output);

		// First pass: the white rounded mask is inset by strokeWidth, and SRC_IN on the layer
		// paint keeps the photo only where that mask is opaque.
		final RectF rect = new RectF(strokeWidth, strokeWidth, photoLength
				- strokeWidth, photoLength - strokeWidth);
		canvas.drawRoundRect(rect, roundPx, roundPx, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		drawable.setBounds(0, 0, photoLength, photoLength);
		canvas.saveLayer(rect, p, Canvas.ALL_SAVE_FLAG);
		drawable.draw(canvas);
		canvas.restore();
		p.reset();
		// The caller's bitmap is freed here; it is unusable after this call.
		srcPhoto.recycle();

		drawable = new BitmapDrawable(res, output);

		// Second pass: a full-size white rounded square is painted, and the clipped photo is laid
		// over it with SRC_OVER. The strokeWidth gap around the inset mask therefore shows as a
		// white frame with the same rounded corners.
		Bitmap output2 = Bitmap.createBitmap(photoLength, photoLength,
				Config.ARGB_8888);
		canvas = new Canvas(output2);

		final RectF r = new RectF(0, 0, photoLength, photoLength);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		final RectF rcf = new RectF(0, 0, photoLength, photoLength);
		canvas.drawRoundRect(rcf, roundPx, roundPx, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		drawable.setBounds(0, 0, photoLength, photoLength);
		canvas.saveLayer(r, p, Canvas.ALL_SAVE_FLAG);
		drawable.draw(canvas);
		canvas.restore();
		p.reset();
		output.recycle();

		return output2;
	}

	/**
	 * Turns srcPhoto into a pointy-top hexagon photo with a white edge, then trims it to a circle
	 * with a thin white ring, using four passes. mSideLength is half of photoLength (integer
	 * division) and serves as the hexagon's circumradius; the 30° angle places the side vertices.
	 */
	public static Bitmap createHexagonPhoto(Resources res, int photoLength,
			Bitmap srcPhoto) {
		final float mSideLength = photoLength / 2;
		final double looseDegree = Math.PI / 6;

		Drawable drawable = new BitmapDrawable(res, srcPhoto);

		Bitmap output = Bitmap.createBitmap(photoLength, photoLength,
				Config.ARGB_8888);

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		Path pathTemp = new Path();
		Canvas canvas = new Canvas(output);

		final RectF rect = new RectF(0, 0, photoLength, photoLength);
		// For photoLength 200, yFixValue = 100·sin30° = 50 and xFixValue ≈ 86.6, so the vertices
		// run (100,0), (13.4,50), (13.4,150), (100,200), (186.6,150), (186.6,50).
		float yFixValue = (float) (mSideLength * Math.sin(looseDegree));
		float xFixValue = (float) (mSideLength * Math.cos(looseDegree));

		float[] coor1 = new float[] { mSideLength, 0 };
		float[] coor2 = new float[] { mSideLength - xFixValue, yFixValue };
		float[] coor3 = new float[] { mSideLength - xFixValue,
				photoLength - yFixValue };
		float[] coor4 = new float[] { mSideLength, photoLength };
		float[] coor5 = new float[] { mSideLength + xFixValue,
				photoLength - yFixValue };
		float[] coor6 = new float[] { mSideLength + xFixValue, yFixValue };

		// First pass mask: each vertex is moved 2 px toward the centre, so SRC_IN clips the photo
		// to a slightly smaller hexagon.
		pathTemp.moveTo(coor1[0], coor1[1] + 2f);
		pathTemp.lineTo(coor2[0] + 2f, coor2[1] + 2f);
		pathTemp.lineTo(coor3[0] + 2f, coor3[1] - 2f);
		pathTemp.lineTo(coor4[0], coor4[1] - 2f);
		pathTemp.lineTo(coor5[0] - 2f, coor5[1] - 2f);
		pathTemp.lineTo(coor6[0] - 2f, coor6[1] + 2f);
		pathTemp.close();
		canvas.drawPath(pathTemp, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		drawable.setBounds(0, 0, photoLength, photoLength);
		canvas.saveLayer(rect, p, Canvas.ALL_SAVE_FLAG);
		drawable.draw(canvas);
		canvas.restore();
		p.reset();
		pathTemp.reset();
		srcPhoto.recycle();

		drawable = new BitmapDrawable(res, output);

		Bitmap output2 = Bitmap.createBitmap(photoLength, photoLength,
				Config.ARGB_8888);
		canvas = new Canvas(output2);

		final RectF r = new RectF(0, 0, photoLength, photoLength);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		// Second pass: the full hexagon is painted white and SRC_ATOP draws the clipped photo only
		// over it, leaving a 2 px white border.
		pathTemp.moveTo(coor1[0], coor1[1]);
		pathTemp.lineTo(coor2[0], coor2[1]);
		pathTemp.lineTo(coor3[0], coor3[1]);
		pathTemp.lineTo(coor4[0], coor4[1]);
		pathTemp.lineTo(coor5[0], coor5[1]);
		pathTemp.lineTo(coor6[0], coor6[1]);
		pathTemp.close();
		canvas.drawPath(pathTemp, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		drawable.setBounds(0, 0, photoLength, photoLength);
		canvas.saveLayer(r, p, Canvas.ALL_SAVE_FLAG);
		drawable.draw(canvas);
		canvas.restore();
		p.reset();
		pathTemp.reset();
		output.recycle();

		// photoLength/20 is integer division before halving, so 200 gives 5.0 and 30 gives 0.5.
		final float strokeWidth = photoLength / 20 / 2f;

		final RectF rect2 = new RectF(0, 0, photoLength, photoLength);
		drawable = new BitmapDrawable(res, output2);
		Bitmap output3 = Bitmap.createBitmap(photoLength, photoLength,
				Config.ARGB_8888);
		canvas = new Canvas(output3);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Style.STROKE);
		p.setColor(Color.WHITE);
		p.setStrokeWidth(strokeWidth);
		RectF rect0 = new RectF();
		rect0.left = strokeWidth;
		rect0.top = strokeWidth;
		rect0.right = photoLength - strokeWidth;
		rect0.bottom = photoLength - strokeWidth;
		// Third pass: two 180° arcs form a full circle inset by strokeWidth, stroked white.
		// DST_ATOP puts this ring over the hexagon image, and the result covers only the pixels
		// the hexagon bitmap has.
		pathTemp.arcTo(rect0, 0, 180);
		pathTemp.arcTo(rect0, 180, 180);
		pathTemp.close();
		canvas.drawPath(pathTemp, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		drawable.setBounds(0, 0, photoLength, photoLength);
		canvas.saveLayer(rect2, p, Canvas.ALL_SAVE_FLAG);
		drawable.draw(canvas);
		canvas.restore();
		p.reset();
		pathTemp.reset();
		output2.recycle();

		drawable = new BitmapDrawable(res, output3);

		Bitmap output4 = Bitmap.createBitmap(photoLength, photoLength,
				Config.ARGB_8888);
		canvas = new Canvas(output4);

		final RectF r2 = new RectF(0, 0, photoLength, photoLength);
		// The preceding reset restored the FILL style, so the next circle is painted solid rather
		// than as a ring.
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);

		// Fourth pass: a filled circle of the same inset size with SRC_IN cuts away the hexagon
		// tips lying beyond it. For 200 px the circle radius is 95 against a hexagon circumradius
		// of 100.
		RectF rect3 = new RectF();
		rect3.left = strokeWidth;
		rect3.top = strokeWidth;
		rect3.right = photoLength - strokeWidth;
		rect3.bottom = photoLength - strokeWidth;
		pathTemp.arcTo(rect3, 0, 180);
		pathTemp.arcTo(rect3, 180, 180);
		pathTemp.close();
		canvas.drawPath(pathTemp, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		drawable.setBounds(0, 0, photoLength, photoLength);
		canvas.saveLayer(r2, p, Canvas.ALL_SAVE_FLAG);
		drawable.draw(canvas);
		canvas.restore();
		p.reset();
		pathTemp.reset();
		output3.recycle();
		return output4;
	}

	/**
	 * Shows a short toast. With a null v it inflates the use_gifts_success_toast TextView and
	 * fills it from message: a String is shown as is, an Integer is read as a string resource id,
	 * and any other type leaves the layout's own text. The second setGravity call replaces the
	 * first, so the toast is placed with FILL_HORIZONTAL.
	 */
	public static void showCustomToast(Activity activity, Object message,
			View v) {
		Toast toast = new Toast(activity);
		if (v == null) {
			TextView layout = (TextView) activity.getLayoutInflater().inflate(
					R.layout.use_gifts_success_toast,
					(ViewGroup) activity.findViewById(R.id.tvUseGiftsSuccess));
			if (message instanceof String) {
				layout.setText((String) message);
			} else if (message instanceof Integer) {
				layout.setText(activity.getString((Integer) message));
			}
			v = layout;
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(v);
		toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
		toast.show();
	}

	/**
	 * Formats milliseconds as mm:ss; for example, 125500 gives 2 min and 5 s, "02:05". Minutes are
	 * not wrapped at 60, so 3600000 gives "60:00", and leftover milliseconds are dropped.
	 */
	public static String recordTimeToString(int recordTime) {
		int minute = recordTime / (1000 * 60);
		int second = recordTime % (1000 * 60) / 1000;
		return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
	}

	/**
	 * Looks up a single user through the batch lookup. The one-element list is built with an
	 * anonymous ArrayList subclass, which declares its own serialVersionUID because ArrayList is
	 * Serializable.
	 */
	public static OapUserSimple getOapUserSimpleById(final long id) {
		List<OapUserSimple> list = BackpackCallOtherModel
				.getUserSimpleList(new ArrayList<Long>() {
					private static final long serialVersionUID = 1L;
					{
						add(id);
					}
				});
		// An empty result yields a new, unfilled OapUserSimple instead of null.
		return list.isEmpty() ? new OapUserSimple() : list.get(0);
	}
}
