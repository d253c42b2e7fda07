/*
 * Creates path shapes and strokes them with a color and width.
 */
package app.map;

public interface PathRenderer {

	PathShape createPath();
	void drawPath(PathShape path, int color, int width);

}
