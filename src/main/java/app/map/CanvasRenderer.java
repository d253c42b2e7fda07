package app.map;

import android.graphics.AvoidXfermode;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CanvasRenderer implements PathRenderer {

	private Canvas canvas = null;
	private final Paint paint = new Paint();
	private final AvoidXfermode xfermode =
			new AvoidXfermode(0xFF404040, 0xFD, AvoidXfermode.Mode.AVOID);

	@Override
	public PathShape createPath() {
		return new CanvasPath();
	}

	public void setCanvas(Canvas c) {
		this.canvas = c;
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		// The xfermode is applied only while the lab is active.
		paint.setXfermode(labs.TrafficLabelsLab.INSTANCE.isActive() ? xfermode : null);
	}

	@Override
	public void drawPath(PathShape path, int argb, int width) {
		// The third argument shifted right by 8 is the stroke width, e.g. 0x300 gives 3.
		paint.setStrokeWidth(width >> 8);
		paint.setColor(argb);
		// setCanvas must have been called first, and the path must come from createPath, since it
		// is cast to CanvasPath.
		canvas.drawPath(((CanvasPath) path).getPath(), paint);
	}

}
