// Stand-in for Samsung's S Pen SDK (not served anywhere): a pen stroke.
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A polyline in page coordinates, with its own colour and pen width. */
public class SpenObjectStroke extends SpenObjectBase {
    private float[] points = new float[0];
    private int color = 0xFF000000;
    private float penSize = 10.0f;

    @Override
    public int getType() {
        return TYPE_STROKE;
    }

    /**
     * Takes positions only. The SDK's stroke also keeps a pressure and a timestamp for each point,
     * and this stub has nowhere to store them.
     */
    public void setPoints(PointF[] newPoints) {
        float[] values = new float[newPoints.length * 2];
        for (int i = 0; i < newPoints.length; i++) {
            values[i * 2] = newPoints[i].x;
            values[i * 2 + 1] = newPoints[i].y;
        }
        points = values;
        changed();
    }

    public PointF[] getPoints() {
        PointF[] result = new PointF[points.length / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = new PointF(points[i * 2], points[i * 2 + 1]);
        }
        return result;
    }

    public void setColor(int color) {
        this.color = color;
        changed();
    }

    public int getColor() {
        return color;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
        changed();
    }

    public float getPenSize() {
        return penSize;
    }

    @Override
    void copyData(SpenObjectBase source) {
        SpenObjectStroke stroke = (SpenObjectStroke) source;
        points = stroke.points.clone();
        color = stroke.color;
        penSize = stroke.penSize;
    }

    @Override
    void writeData(DataOutputStream out) throws IOException {
        out.writeInt(color);
        out.writeFloat(penSize);
        out.writeInt(points.length);
        for (float value : points) {
            out.writeFloat(value);
        }
    }

    @Override
    void readData(DataInputStream in) throws IOException {
        color = in.readInt();
        penSize = in.readFloat();
        int count = in.readInt();
        if (count < 0 || count % 2 != 0 || count > in.available() / 4) {
            throw new IOException("Bad stroke point count " + count);
        }
        points = new float[count];
        for (int i = 0; i < count; i++) {
            points[i] = in.readFloat();
        }
    }
}
