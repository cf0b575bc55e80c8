// Stand-in for the host's map item as the capture code sees it (maps am): a MapItem with a title.
package com.galdetix.android.maps;

public class am extends MapItem {

    private String title;

    public am(String uid) {
        super(uid);
    }

    @Override
    public ak getGroup() {
        MapGroup g = super.getGroup();
        return g instanceof ak ? (ak) g : null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
