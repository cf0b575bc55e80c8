// Stand-in for the host's marker icon description (coremap maps.assets Icon): an image URI, a
// size (0 or less means "the image's own size") and a tint colour, the same in every state.
package com.galdetix.coremap.maps.assets;

public class Icon {

    private final String imageUri;
    private final int width;
    private final int height;
    private final int color;

    public Icon(String imageUri, int width, int height, int color) {
        this.imageUri = imageUri;
        this.width = width;
        this.height = height;
        this.color = color;
    }

    public String getImageUri(int state) {
        return imageUri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getColor(int state) {
        return color;
    }
}
