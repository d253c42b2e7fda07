/*
 * Draws the navigation position marker on the GL map as two quads at the same position: an arrow
 * kept at least a minimum size, and an indicator showing either a heading texture or a shrunken
 * compass texture. Setters store position, rotation, minimum size and heading-up mode, and draw
 * reads them at the start of each frame. It then applies the camera transform, a zoom multiplier
 * and, in heading-up mode, the rotation. Textures are created on the first draw that needs them,
 * because that requires the frame, and onAttach releases them so the next draw loads them again.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.maps.driveabout.vector.BlendState;
import com.google.android.maps.driveabout.vector.CameraTransforms;
import com.google.android.maps.driveabout.vector.ColorBuffer;
import com.google.android.maps.driveabout.vector.GlFrame;
import com.google.android.maps.driveabout.vector.MapCamera;
import com.google.android.maps.driveabout.vector.TexCoordArray;
import com.google.android.maps.driveabout.vector.Texture;

import app.geo.proj.Vector2;

import javax.microedition.khronos.opengles.GL10;

public class DirectionArrowOverlay extends NavigationOverlay {
    /** Fixed-point (16.16) scale of 0.25 applied to the compass texture. */
    private static final float SHAPE_CENTER = 16384;
    /**
     * Kept from the constructor's context so the drawables can be loaded later, during the first
     * draw.
     */
    private final Resources resources;
    /** Bitmap of the arrow icon. */
    private Texture arrowTexture;
    /** Half of the arrow size dimension, in pixels. */
    private final float iconSize;
    /** Texture drawn when the overlay is not in heading-up mode. */
    private Texture coneTexture;
    /** Texture drawn when the overlay is in heading-up mode. */
    private Texture headingTexture;
    /** The position the arrow is describing. When null, no arrow is shown. */
    private Vector2 position;
    /** Colors for the four vertices of the arrow quad. */
    private static ColorBuffer quadBuffer;

    /** The heading angle of the arrow. */
    private float rotation;
    /**
     * Used as the numerator of the arrow scale in draw; a stored zero is treated as 1 there.
     */
    private int minimumSize;
    /** Set if the overlay should be drawn in heading-up coordinates. */
    private volatile boolean headingUp;

    static {
        // Shared by all instances and filled once when the class loads, with the count matching
        // the four vertices of the strip drawn in drawArrow.
        quadBuffer = new ColorBuffer(4);
        quadBuffer.appendColor(1931574222, 4);
    }

    public DirectionArrowOverlay(Context context) {
        this.resources = context.getResources();
        // Half of the arrow_size dimension in pixels; draw converts it to meters at the marker's
        // distance from the eye to get the quad scale.
        iconSize = resources.getDimension(R.dimen.arrow_size) * 0.5f;
    }

    /**
     * Draws the arrow quad on top of the transform that draw set up, with per-vertex colors from
     * quadBuffer. The matrix push and pop keep the extra scaling away from drawIndicator, and
     * disabling the color array afterwards keeps later draws from using these colors.
     */
    private void drawArrow(GlFrame frame, float scale) {
        GL10 gl = frame.getGl();

        // Created here rather than in the constructor because a Texture needs the frame; it is
        // reused until onAttach releases it.
        if (arrowTexture == null) {
            arrowTexture = new Texture(frame);
            arrowTexture.setFiltered(true);
            arrowTexture.loadResourceWithAlpha(resources, R.drawable.arrow);
        }

        // The arrow uses the GL_BLEND texture mode and drawIndicator sets GL_REPLACE, so each
        // method sets its own modes rather than relying on the previous draw.
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        arrowTexture.bind(gl);
        gl.glPushMatrix();
        gl.glScalef(scale, scale, scale);
        frame.enableColorArray();
        quadBuffer.bindColors(gl);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        frame.disableColorArray();
        gl.glPopMatrix();
    }

    @Override
    public int getPriority() {
        return 410000;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setMinimumSize(int size) {
        this.minimumSize = size;
    }

    /**
     * Draws the heading-up texture or, otherwise, the scaled-down compass texture.
     */
    private void drawIndicator(GlFrame frame, MapCamera camera) {
        GL10 gl = frame.getGl();
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        if (headingUp) {
            if (headingTexture == null) {
                headingTexture = new Texture(frame);
                headingTexture.setFiltered(true);
                headingTexture.loadResource(resources, R.drawable.middle_layout);
            }
            headingTexture.bind(gl);
        } else {
            if (coneTexture == null) {
                coneTexture = new Texture(frame);
                coneTexture.setFiltered(true);
                coneTexture.loadResource(resources, R.drawable.compass);
            }
            gl.glScalex((int) SHAPE_CENTER, (int) SHAPE_CENTER, (int) SHAPE_CENTER);
            coneTexture.bind(gl);
        }
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void draw(GlFrame frame, MapCamera camera, int count, int pass) {
        // Only the first pass draws anything; every later pass returns at once.
        if (pass > 0) return;
        // A cheap unlocked check that skips the lock when nothing is shown; the copied value is
        // checked again below, because setPosition may clear the field in between.
        if (position == null) return;
        Vector2 position;
        int minSize;
        float rotation;
        // Copying under the lock pairs the position and rotation from one setPosition call, which
        // is also synchronized on this object.
        synchronized (this) {
            position = this.position;
            minSize = this.minimumSize;
            rotation = this.rotation;
        }
        if (position == null) return;

        // Forces a positive arrow scale, so a minimum size that was never set still draws the
        // arrow.
        if (minSize == 0) minSize = 1;

        float zoomLevel = camera.getZoom();
        float multiplier;
        // The multiplier is 0.75 below zoom 12, rises by 0.0625 per level between 12 and 16, and
        // is 1 from 16 up; for example, zoom 14 gives 0.75 + 0.125 = 0.875.
        if (zoomLevel < 16) {
            if (zoomLevel < 12) {
                multiplier = 0.75f;
            } else {
                multiplier = 0.75f + (0.0625f) * (zoomLevel - 12);
            }
        } else {
            multiplier = 1;
        }

        // The state push lets the marker draw without depth testing and with texturing on;
        // popState at the end restores the previous state.
        frame.pushState();
        frame.disableDepthTest();
        frame.enableTexturing();

        GL10 gl = frame.getGl();

        BlendState.alphaBlend.apply(gl);

        TexCoordArray.UNIT_TEXCOORDS.bindTexCoords(gl);

        gl.glPushMatrix();

        float distance = camera.getEyePosition().distanceTo(position);
        // Meters covered by iconSize pixels at the eye distance, times the multiplier, so the quad
        // keeps a similar screen size as the camera moves.
        float scale = multiplier * camera.pixelsToMeters(iconSize, distance);

        CameraTransforms.applyTransform(gl, camera, position, scale);

        if (headingUp) {
            // In heading-up mode the quads turn by the negated rotation about the z axis, after
            // the camera transform.
            gl.glRotatef(-rotation, 0, 0, 1);
        }

        // With minSize 1 and scale 50 this gives 0.02, and the arrow is drawn; any scale of 100 or
        // more gives 0.01 or less, and the arrow is skipped.
        float arrowScale = (float) minSize / scale;

        if (arrowScale > 0.01f) {
            drawArrow(frame, arrowScale);
        }

        // Drawn after the arrow; the compass scaling it applies is removed by the glPopMatrix that
        // follows.
        drawIndicator(frame, camera);

        gl.glPopMatrix();
        frame.popState();
    }

    /**
     * Sets the position and rotation of the arrows. Null position means to not draw the overlay
     * anymore. Thread-safe.
     */
    public synchronized void setPosition(Vector2 position, float rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    @Override
    public void onAttach() {
        if (coneTexture != null) {
            coneTexture.release();
            coneTexture = null;
        }
        if (headingTexture != null) {
            headingTexture.release();
            headingTexture = null;
        }
        if (arrowTexture != null) {
            arrowTexture.release();
            arrowTexture = null;
        }
    }

    public void setHeadingUp(boolean up) {
        // The field is volatile, so draw sees the new mode without taking the lock.
        this.headingUp = up;
    }
}
