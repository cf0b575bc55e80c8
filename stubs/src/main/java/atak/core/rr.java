// Stand-in for the map host's image-capture preview dialog base (atak.core.rr): inflates the
// dialog layout that the subclass names, shows the capture bitmap in its image view, and shows
// it all in an AlertDialog whose positive button runs the save action and whose negative button
// runs the redo action. m() asks for a redraw through the callback given to d(Runnable).
package atak.core;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdetix.android.maps.MapView;

public abstract class rr implements TextWatcher {

    /** UI context of the map view */
    protected Context a_3;
    /** Root of the inflated dialog layout */
    protected View b_3;
    /** Title view */
    protected View c_3;
    /** Image view */
    protected View d_2;
    /** Loading indicator */
    protected View e_3;
    /** Whether the views are bound */
    protected boolean k;
    /** UI handler */
    protected Handler l;
    /** The shown dialog, null before c() */
    public AlertDialog n;
    /** Container view */
    protected View p;
    /** The save action */
    public Runnable s;
    /** The redo-capture action */
    protected Runnable t;

    private Runnable redrawCallback;

    protected rr(MapView mapView) {
        this.a_3 = mapView.getContext();
    }

    /** Sets the save action. */
    protected void b(Runnable saveAction) {
        this.s = saveAction;
    }

    /** Sets the redo-capture action. */
    protected void c(Runnable redoAction) {
        this.t = redoAction;
    }

    /** Sets the callback that m() runs. */
    protected void d(Runnable redraw) {
        this.redrawCallback = redraw;
    }

    /** Asks for a redraw of the preview. */
    public void m() {
        Runnable r = redrawCallback;
        if (r != null)
            r.run();
    }

    /** Inflates the dialog layout and binds its views. */
    protected void a() {
        if (b_3 != null)
            return;
        b_3 = LayoutInflater.from(h()).inflate(g(), null);
        b();
        if (c_3 instanceof TextView)
            ((TextView) c_3).setText(f());
    }

    /** Shows the bitmap in the image view and hides the loading indicator. */
    protected void a(Bitmap bmp) {
        if (d_2 instanceof ImageView)
            ((ImageView) d_2).setImageBitmap(bmp);
        if (e_3 != null)
            e_3.setVisibility(View.GONE);
    }

    /** Binds the views of the inflated layout. */
    protected abstract void b();

    /** Shows the dialog. */
    public void c() {
        a();
        AlertDialog.Builder builder = new AlertDialog.Builder(a_3)
                .setTitle(f())
                .setView(b_3)
                .setPositiveButton("Save", (dialog, which) -> {
                    if (s != null)
                        s.run();
                })
                .setNegativeButton("Redo", (dialog, which) -> {
                    if (t != null)
                        t.run();
                });
        n = builder.create();
        n.setOnDismissListener(dialog -> e());
        n.show();
    }

    /** Closes the dialog. */
    public void e() {
        if (n != null && n.isShowing())
            n.dismiss();
    }

    /** The dialog title. */
    public abstract String f();

    /** The dialog layout resource. */
    protected abstract int g();

    /** The context the layout is inflated with. */
    protected Context h() {
        return a_3;
    }
}
