package com.galdetix.android.grgbuilder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

/**
 * Button showing a colour. Pressing it offers a list of colours to choose from. An optional
 * SeekBar holds the alpha of the colour.
 */
public class ColorButton extends Button implements View.OnClickListener {

    private static final String[] COLOR_NAMES = {
            "White", "Black", "Gray", "Red", "Orange", "Yellow",
            "Green", "Cyan", "Blue", "Magenta"
    };
    private static final int[] COLORS = {
            Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFF8000, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA
    };

    private int titleId;
    private int color = Color.WHITE;
    private SeekBar alphaSeek;

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0)
            setText("Color");
        setOnClickListener(this);
    }

    /**
     * @param titleId   string id of the chooser title
     * @param color     ARGB colour shown first
     * @param alphaSeek SeekBar for the alpha (0-255), or null
     */
    public void setup(int titleId, int color, SeekBar alphaSeek) {
        this.titleId = titleId;
        this.alphaSeek = alphaSeek;
        if (alphaSeek != null) {
            alphaSeek.setMax(255);
            alphaSeek.setProgress(Color.alpha(color));
        }
        setColor(color);
    }

    private void setColor(int color) {
        this.color = color;
        setBackgroundColor(color | 0xFF000000);
        // The word stays readable on light and dark colours
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587
                + Color.blue(color) * 114) / 1000;
        setTextColor(brightness > 128 ? Color.BLACK : Color.WHITE);
    }

    public int getColor() {
        return color;
    }

    /**
     * @param withAlpha true for the alpha of the SeekBar, false for an opaque colour
     */
    public int getColorWithAlpha(boolean withAlpha) {
        if (!withAlpha)
            return color | 0xFF000000;
        if (alphaSeek == null)
            return color;
        return (alphaSeek.getProgress() << 24) | (color & 0xFFFFFF);
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        if (titleId != 0)
            b.setTitle(getResources().getString(titleId));
        b.setItems(COLOR_NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen colour keeps the current alpha
                setColor((color & 0xFF000000) | (COLORS[which] & 0xFFFFFF));
            }
        });
        b.setNegativeButton(android.R.string.cancel, null);
        b.show();
    }
}
