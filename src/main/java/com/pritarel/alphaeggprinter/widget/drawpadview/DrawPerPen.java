/*
 * Holds one stroke as a type, width, point count, colour, point string and pressure maximum, the
 * form DrawPadView keeps on its undo stack. points() parses the string into x, y, pressure triples
 * for drawing and playback. scaled() builds a new pen with every point moved and its pressure
 * rescaled to another maximum.
 */
package com.pritarel.alphaeggprinter.widget.drawpadview;

/**
 * One recorded stroke of the draw pad. Kept as plain fields with getters and setters so fastjson
 * can write a list of pens and read it back.
 */
public class DrawPerPen {
    /** Stroke type: 1 ballpoint, 4 marker, 5 and 6 their erasers. */
    private int t;
    /** Stroke width in canvas pixels. */
    private float w;
    /** Number of points in the stroke. */
    private int s;
    /** Colour, ARGB. */
    private int c;
    /** Points as "x,y,p;x,y,p;..." in canvas pixels, p being the pressure from 0 to pm. */
    private String i;
    /** Pressure maximum the points were recorded with. */
    private int pm;

    public DrawPerPen() {
    }

    public DrawPerPen(int t, float w, int s, int c, String i, int pm) {
        this.t = t;
        this.w = w;
        this.s = s;
        this.c = c;
        this.i = i;
        this.pm = pm;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public int getPm() {
        return pm;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    /** The points as {x, y, p} triples. */
    float[][] points() {
        // A null or empty string gives no points, which the drawing code skips.
        if (i == null || i.isEmpty()) {
            return new float[0][];
        }
        String[] parts = i.split(";");
        float[][] out = new float[parts.length][];
        for (int k = 0; k < parts.length; k++) {
            String[] v = parts[k].split(",");
            // A point written without pressure counts as full pressure pm.
            out[k] = new float[]{Float.parseFloat(v[0]), Float.parseFloat(v[1]), v.length > 2 ? Float.parseFloat(v[2]) : pm};
        }
        return out;
    }

    /** A copy moved from a (srcW, srcH, srcPm) space into a (dstW, dstH, dstPm) one. */
    DrawPerPen scaled(float sx, float sy, int dstPm, float dx, float dy) {
        // Each point becomes (x·sx + dx, y·sy + dy), rounded; for example with sx = 0.5 and dx =
        // 10, x = 100 becomes 60. The width is multiplied by the smaller of the two factors.
        float[][] pts = points();
        StringBuilder sb = new StringBuilder();
        // A pm of 0 leaves pressures unchanged; otherwise, for example, 800 of 1000 becomes 400 of
        // 500.
        float pScale = pm > 0 ? (float) dstPm / pm : 1f;
        for (float[] p : pts) {
            if (sb.length() > 0) sb.append(';');
            sb.append(Math.round(p[0] * sx + dx)).append(',').append(Math.round(p[1] * sy + dy)).append(',').append(Math.round(p[2] * pScale));
        }
        // The point count is set from the parsed points, not copied from s.
        return new DrawPerPen(t, w * Math.min(sx, sy), pts.length, c, sb.toString(), dstPm);
    }
}
