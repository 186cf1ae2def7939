/*
 * Decodes a raw GIF resource into a Movie and draws it by hand. Each frame is picked from the time
 * elapsed since the first draw, wrapped by the movie's duration. The frame is scaled to fit and
 * centred, and every draw requests the next one, so the animation runs while the view is shown.
 */
package br.com.syteto.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * An ImageView that plays a GIF resource (android.graphics.Movie), scaled by TYPE.
 */
public class AnimatedGifImageView extends ImageView {

	public enum TYPE {
		FIT_CENTER
	}

	private Movie movie;
	private TYPE type = TYPE.FIT_CENTER;
	/**
	 * Zero means the animation has not started; the first onDraw stores the start time here.
	 */
	private long inicio;

	public AnimatedGifImageView(Context context) {
		super(context);
	}

	public AnimatedGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimatedGif(int resourceId, TYPE type) {
		this.type = type;
		InputStream is = getResources().openRawResource(resourceId);
		movie = Movie.decodeStream(is);
		inicio = 0;
		// Switches the view to a software layer so Movie.draw renders on it. requestLayout and
		// invalidate then redraw with the new movie.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no movie, or one of zero size, the view draws like a plain ImageView, which also
		// avoids dividing by zero when scaling.
		if (movie == null || movie.width() == 0 || movie.height() == 0) {
			super.onDraw(canvas);
			return;
		}
		long agora = SystemClock.uptimeMillis();
		if (inicio == 0)
			inicio = agora;
		// A duration of 0, as in a single-frame GIF, is treated as 1000 ms so the modulo below
		// never divides by zero.
		int duracao = movie.duration() > 0 ? movie.duration() : 1000;
		// Wraps the elapsed time into the loop; 2500 ms elapsed with a 1000 ms duration shows the
		// frame at 500 ms.
		movie.setTime((int) ((agora - inicio) % duracao));
		float escala = 1f;
		if (type == TYPE.FIT_CENTER && getWidth() > 0 && getHeight() > 0)
			escala = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * escala) / 2f, (getHeight() - movie.height() * escala) / 2f);
		canvas.scale(escala, escala);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Requests another draw at once, so frames keep coming for as long as the view is drawn.
		invalidate();
	}
}
