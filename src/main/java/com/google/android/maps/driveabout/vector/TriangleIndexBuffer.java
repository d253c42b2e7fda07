package com.google.android.maps.driveabout.vector;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A growable list of 16-bit triangle indices.
 *
 */
public class TriangleIndexBuffer {

    private int indexCount;
    private short[] indices;
    private int capacity;
    private ShortBuffer indexBuffer;

    /**
     * Creates a new index buffer which initially can hold capacity indices.
     */
    public TriangleIndexBuffer(int capacity) {
        this.capacity = capacity;
        reset();
    }

    public int getIndexCount() {
        return indexCount;
    }

    /**
     * The buffer grows to at least double its capacity, so repeated small increases copy rarely.
     * Example: capacity 100 with a request of 120 grows to 200.
     */
    public void ensureCapacity(int newCapacity) {
        if (newCapacity > capacity) {
            newCapacity = Math.max(newCapacity, capacity * 2);
            short[] newIndices = new short[newCapacity];
            System.arraycopy(indices, 0, newIndices, 0, capacity);
            indices = newIndices;
            capacity = newCapacity;
        }
    }

    /**
     * Draws the contents of this buffer on the given GL instance.
     *
     * @param gl the GL to use
     * @param mode the drawing mode (triangles, etc.).
     */
    public void draw(GL10 gl, int mode) {
        int count = indexCount;
        if (indexBuffer == null) {
            // The first draw copies indices into a direct, native-order buffer of 2 bytes per
            // index and drops the array. addTriangle and ensureCapacity then need reset first.
            ByteBuffer buffer = ByteBuffer.allocateDirect(count * 2);
            buffer.order(ByteOrder.nativeOrder());
            indexBuffer = buffer.asShortBuffer();
            indexBuffer.put(indices, 0, count);
            indices = null;
        }
        ((Buffer) indexBuffer).position(0);
        gl.glDrawElements(mode, count, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }

    /**
     * This does not grow the array. The caller must reserve room for three more indices with
     * ensureCapacity.
     */
    public void addTriangle(short a, short b, short c) {
        indices[indexCount++] = a;
        indices[indexCount++] = b;
        indices[indexCount++] = c;
    }

    /**
     * Allocates a fresh array and drops the uploaded buffer, so the next draw uploads again.
     */
    public void reset() {
        indexCount = 0;
        indices = new short[capacity];
        indexBuffer = null;
    }
}
