// Stand-in for the map host's image-capture text block (com.galdetix.android.imagecapture.TextRect):
// lines of text measured with a paint, as a rectangle that can be placed relative to a point and
// drawn with or without an outline. A line may hold colour tags, "<#RRGGBB>text</>".
package com.galdetix.android.imagecapture;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextRect extends RectF {

    private static final Pattern COLOR_TAG = Pattern.compile("<#([0-9A-Fa-f]{6})>(.*?)</>");

    private final Paint paint;
    private final float padding;
    private final float textSize;
    private final List<List<Segment>> lines = new ArrayList<>();
    private final List<Typeface> typefaces = new ArrayList<>();

    private static class Segment {
        final String text;
        final Integer color;

        Segment(String text, Integer color) {
            this.text = text;
            this.color = color;
        }
    }

    public TextRect(Paint p, float padding, String[] text) {
        this.paint = p;
        this.padding = padding;
        this.textSize = p.getTextSize();
        for (String entry : text) {
            for (String line : String.valueOf(entry).split("\n", -1)) {
                lines.add(parse(line));
                typefaces.add(p.getTypeface());
            }
        }
        measure();
    }

    private static List<Segment> parse(String line) {
        List<Segment> segments = new ArrayList<>();
        Matcher m = COLOR_TAG.matcher(line);
        int last = 0;
        while (m.find()) {
            if (m.start() > last)
                segments.add(new Segment(line.substring(last, m.start()), null));
            segments.add(new Segment(m.group(2),
                    0xFF000000 | Integer.parseInt(m.group(1), 16)));
            last = m.end();
        }
        if (last < line.length())
            segments.add(new Segment(line.substring(last), null));
        return segments;
    }

    private float lineWidth(int index) {
        Typeface saved = paint.getTypeface();
        float savedSize = paint.getTextSize();
        paint.setTypeface(typefaces.get(index));
        paint.setTextSize(textSize);
        float w = 0;
        for (Segment s : lines.get(index))
            w += paint.measureText(s.text);
        paint.setTypeface(saved);
        paint.setTextSize(savedSize);
        return w;
    }

    private float lineHeight() {
        float savedSize = paint.getTextSize();
        paint.setTextSize(textSize);
        float h = paint.getFontSpacing();
        paint.setTextSize(savedSize);
        return h;
    }

    /** Sizes the rectangle to the text, keeping its top-left corner. */
    private void measure() {
        float w = 0;
        for (int i = 0; i < lines.size(); i++)
            w = Math.max(w, lineWidth(i));
        set(left, top, left + w + 2 * padding,
                top + lines.size() * lineHeight() + 2 * padding);
    }

    /**
     * Places the rectangle by the anchor. Flags: 1 top, 2 vertical centre or 4 bottom edge at the
     * anchor's y; 8 left, 16 horizontal centre or 32 right edge at the anchor's x.
     */
    public void a(PointF anchor, int flags) {
        float w = width(), h = height();
        float x = anchor.x, y = anchor.y;
        if ((flags & 16) != 0)
            x -= w / 2;
        else if ((flags & 32) != 0 && (flags & 8) == 0)
            x -= w;
        if ((flags & 2) != 0 && (flags & 1) == 0)
            y -= h / 2;
        else if ((flags & 4) != 0 && (flags & 1) == 0)
            y -= h;
        offsetTo(x, y);
    }

    /** Places the rectangle by the point (0, 0). */
    public void a(int flags) {
        a(new PointF(0, 0), flags);
    }

    /** Sets the typeface of one line. */
    public void a(int line, Typeface tf) {
        if (line < 0 || line >= typefaces.size())
            return;
        typefaces.set(line, tf);
        measure();
    }

    /** The number of lines. */
    public int a() {
        return lines.size();
    }

    /** Draws the text with the paint's current colour and alignment. */
    public void a(Canvas c) {
        draw(c, false, 0, 0);
    }

    /** Draws the text outlined in the given colour and width. */
    public void a(Canvas c, float outlineWidth, int outlineColor) {
        draw(c, true, outlineWidth, outlineColor);
        draw(c, false, 0, 0);
    }

    private void draw(Canvas c, boolean outline, float outlineWidth, int outlineColor) {
        Paint.Align align = paint.getTextAlign();
        Paint.Style style = paint.getStyle();
        Typeface typeface = paint.getTypeface();
        float size = paint.getTextSize();
        float stroke = paint.getStrokeWidth();
        int color = paint.getColor();

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(outline ? Paint.Style.STROKE : Paint.Style.FILL);
        if (outline)
            paint.setStrokeWidth(outlineWidth);
        float lineHeight = paint.getFontSpacing();
        float baseline = top + padding - paint.getFontMetrics().ascent;
        for (int i = 0; i < lines.size(); i++) {
            paint.setTypeface(typefaces.get(i));
            float w = lineWidth(i);
            float x = left + padding;
            if (align == Paint.Align.CENTER)
                x = centerX() - w / 2;
            else if (align == Paint.Align.RIGHT)
                x = right - padding - w;
            for (Segment s : lines.get(i)) {
                if (outline)
                    paint.setColor(outlineColor);
                else
                    paint.setColor(s.color != null
                            ? Color.argb(Color.alpha(color), Color.red(s.color),
                                    Color.green(s.color), Color.blue(s.color))
                            : color);
                c.drawText(s.text, x, baseline + i * lineHeight, paint);
                x += paint.measureText(s.text);
            }
        }

        paint.setTextAlign(align);
        paint.setStyle(style);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
    }
}
