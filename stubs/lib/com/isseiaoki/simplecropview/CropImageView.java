// Stand-in for SimpleCropView's CropImageView: a fixed crop frame (centred square or whole image) over an ImageView.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;

public class CropImageView extends ImageView
{
    public enum CropMode { SQUARE, FREE }

    public enum RotateDegrees
    {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int _value;

        RotateDegrees(int value) { _value = value; }

        public int getValue() { return _value; }
    }

    private Bitmap _bitmap;
    private CropMode _cropMode = CropMode.SQUARE;
    private int _outputWidth;
    private int _outputMaxWidth;
    private int _outputMaxHeight;
    private final Paint _framePaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _framePaint.setStyle(Paint.Style.STROKE);
        _framePaint.setStrokeWidth(3);
        _framePaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        // Only this setter records the bitmap; setImageResource or setImageDrawable leave _bitmap
        // as it was, so the frame and the crop use the earlier bitmap or throw on null, whereas
        // the library also takes images from those setters.
        _bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void rotateImage(RotateDegrees degrees)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.getValue());
        setImageBitmap(Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), matrix, true));
    }

    public void setCropMode(CropMode mode)
    {
        _cropMode = mode;
        invalidate();
    }

    public void setOutputWidth(int width)
    {
        _outputWidth = width;
        _outputMaxWidth = _outputMaxHeight = 0;
    }

    public void setOutputMaxSize(int maxWidth, int maxHeight)
    {
        _outputWidth = 0;
        _outputMaxWidth = maxWidth;
        _outputMaxHeight = maxHeight;
    }

    // Format and quality apply only to saving to a file, which this stand-in does not offer.
    public void setCompressFormat(Bitmap.CompressFormat format)
    {}

    public void setCompressQuality(int quality)
    {}

    /**
     * The crop frame in the bitmap's pixels.
     */
    public RectF getActualCropRect()
    {
        float w = _bitmap.getWidth(), h = _bitmap.getHeight();
        if(_cropMode == CropMode.FREE)
            return new RectF(0, 0, w, h);
        float side = Math.min(w, h);
        return new RectF((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
    }

    /**
     * Crops and scales off the main thread, then calls back on it.
     */
    public void cropAsync(final CropCallback callback)
    {
        final Bitmap source = _bitmap;
        final RectF rect = getActualCropRect();
        final int outputWidth = _outputWidth, maxWidth = _outputMaxWidth, maxHeight = _outputMaxHeight;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final Bitmap cropped = crop(source, rect, outputWidth, maxWidth, maxHeight);
                    main.post(new Runnable() { @Override public void run() { callback.onSuccess(cropped); } });
                }
                catch(final Exception e)
                {
                    main.post(new Runnable() { @Override public void run() { callback.onError(e); } });
                }
            }
        }).start();
    }

    private static Bitmap crop(Bitmap source, RectF rect, int outputWidth, int maxWidth, int maxHeight)
    {
        int w = Math.round(rect.width()), h = Math.round(rect.height());
        Bitmap cropped = Bitmap.createBitmap(source, Math.round(rect.left), Math.round(rect.top), w, h);
        float scale = 1;
        if(outputWidth > 0)
            scale = (float) outputWidth / w;
        else if(maxWidth > 0 && maxHeight > 0)
            scale = Math.min(1, Math.min((float) maxWidth / w, (float) maxHeight / h));
        if(scale == 1)
            return cropped;
        return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(_bitmap == null)
            return;
        RectF frame = getActualCropRect();
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        // The library also dims the image outside the frame, draws handles and guide lines, and
        // lets the user drag and resize the frame; this stub draws only the outline.
        canvas.drawRect(frame, _framePaint);
    }
}
