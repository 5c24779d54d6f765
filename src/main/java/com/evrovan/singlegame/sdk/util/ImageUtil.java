/*
 * Loads drawables by resource name or id and wraps them in pressed-state selectors. Names are
 * resolved by reflection on the app's generated R classes through the static mContext, which holds
 * whichever context was passed in last. createSLD pairs the original drawable with a faded bitmap
 * copy of it for the pressed state.
 */
package com.evrovan.singlegame.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.lang.reflect.Field;

public class ImageUtil {
	/**
	 * Created when the class loads; the other members are static and need no instance.
	 */
	private static ImageUtil imageUtil = new ImageUtil();

	public static ImageUtil getInstance() {
		if (imageUtil == null) {
			imageUtil = new ImageUtil();
			return imageUtil;
		} else {
			return imageUtil;
		}
	}

	/**
	 * d may be any drawable; one without an intrinsic size (such as a plain shape) is drawn 1x1.
	 */
	private static Drawable createDrawable(Drawable d, Paint p) {
		Bitmap desc = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
				Math.max(d.getIntrinsicHeight(), 1), Config.ARGB_8888);
		Canvas canvas = new Canvas(desc);
		// The layer uses only the paint's alpha here. 0x40 is 64/255, about 25% opacity, so the
		// pressed image is a faded copy.
		canvas.saveLayer(null, p, Canvas.ALL_SAVE_FLAG);
		d.setBounds(0, 0, desc.getWidth(), desc.getHeight());
		d.draw(canvas);
		canvas.restore();
		return new BitmapDrawable(desc);
	}

	public static StateListDrawable createSLD(Drawable d) {
		StateListDrawable bg = new StateListDrawable();
		Paint p = new Paint();
		p.setColor(0x40222222);
		Drawable pressed = createDrawable(d, p);
		// Focused and normal reuse d itself, so only the pressed state looks different.
		Drawable focused = d;
		Drawable normal = d;
		// Order matters: a StateListDrawable uses the first entry whose states all match, so
		// pressed+enabled must come before enabled-only, and the empty set last catches every
		// remaining state, disabled included.
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled }, focused);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	public static Drawable getImageDrawable(String name, Context context) {
		mContext = context;
		int drawableId = getDrawableId(name);
		// Id 0 means the name did not resolve, so null is returned instead of asking Resources for
		// it.
		if (drawableId != 0) {
			return context.getResources().getDrawable(drawableId);
		} else {
			return null;
		}

	}

	public static Drawable getImageDrawable1(int drawableId, Context context) {
		if (drawableId != 0) {
			return context.getResources().getDrawable(drawableId);
		} else {
			return null;
		}

	}

	public static int getDrawableId(String drawableName) {
		return getResourceId("drawable", drawableName);
	}

	private static Context mContext;

	/**
	 * Reads R.<xmlFile>.<xmlName> from the app package by reflection and returns 0 on any failure.
	 * mContext must already be set; getImageDrawable and getStateListDrawable set it.
	 */
	private static int getResourceId(String xmlFile, String xmlName) {
		int i = 0;
		Class c = null;
		try {
			c = Class.forName(mContext.getPackageName() + ".R$" + xmlFile);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return i;
		}
		Field field = null;
		try {
			field = c.getField(xmlName);
		} catch (SecurityException e) {
			e.printStackTrace();
			return i;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return i;
		}
		try {
			// For a static field the argument to get is ignored; the value is turned into decimal
			// text and parsed back, and any failure leaves i at 0.
			i = Integer.parseInt(field.get(field.getName())
					.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return i;
	}

	public static StateListDrawable getStateListDrawable(int drawableId,
			Context context) {
		Drawable drawable = getImageDrawable1(drawableId, context);
		mContext = context;
		if (drawable != null) {
			return createSLD(drawable);
		}
		return null;
	}

}
