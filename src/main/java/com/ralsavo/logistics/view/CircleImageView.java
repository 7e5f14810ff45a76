/*
 * ImageView that paints its drawable clipped to a circle centred in the padded area, scaled to
 * cover the circle like centerCrop. An optional stroke border is read from border_width and
 * border_color. The drawable is turned into a bitmap shader once and reused until getDrawable
 * returns a different object. Only the two-argument constructor exists, so the view is built from
 * layout XML.
 */
package com.ralsavo.logistics.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralsavo.logistics.R;

/**
 * 圆形图片，可带边框（border_width、border_color）
 */
public class CircleImageView extends ImageView {

	private int borderWidth;//边框宽度
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	/**
	 * Compared by identity, so a resize alone does not rebuild the cached bitmap.
	 */
	private Drawable shaderDrawable;//shader对应的图片，图片换了才重建
	private BitmapShader shader;
	private Bitmap shaderBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		// The border width defaults to 0, meaning no border, and the colour defaults to white.
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn, not even the border, without a drawable or when the padding leaves no
		// room.
		if (d == null || w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = Math.min(w, h) / 2f;
		if (d != shaderDrawable) {
			shaderDrawable = d;
			shaderBitmap = toBitmap(d, w, h);
			shader = shaderBitmap == null ? null
					: new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		// The image circle sits inside the border; a border as wide as the radius leaves no image.
		float inner = radius - borderWidth;
		if (shader != null && inner > 0) {
			// 按centerCrop缩放到圆内
			int bw = shaderBitmap.getWidth();
			int bh = shaderBitmap.getHeight();
			// The larger factor makes the bitmap cover the diameter both ways. For example, inner
			// 50 and a 200x100 bitmap give max(0.5, 1.0) = 1. The height then fits exactly, and
			// the translate crops the width evenly on both sides.
			float scale = Math.max(2 * inner / bw, 2 * inner / bh);
			matrix.setScale(scale, scale);
			matrix.postTranslate(cx - bw * scale / 2f, cy - bh * scale / 2f);
			shader.setLocalMatrix(matrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, inner, bitmapPaint);
		}
		if (borderWidth > 0) {
			// A stroke is centred on its path. With radius 50 and width 4 it is drawn at 48 and
			// spans 46 to 50, so it ends at the circle's edge.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	// 图片转Bitmap，没有固有尺寸的按控件大小画
	private static Bitmap toBitmap(Drawable d, int w, int h) {
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables without an intrinsic size, such as a plain colour, are rendered at the view's
		// content size.
		int bw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
		int bh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		// The bounds are saved and restored so that rendering here does not change the drawable's
		// layout elsewhere.
		Rect old = d.copyBounds();
		d.setBounds(0, 0, bw, bh);
		d.draw(new Canvas(bitmap));
		d.setBounds(old);
		return bitmap;
	}
}
