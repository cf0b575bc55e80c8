/*
 * Backs a RecyclerView whose rows each show one entry's title and optional icon, and a tap toggles
 * that entry in the selection. The constructor copies locations and listed, so toggling changes
 * only the adapter's own lists. listed stays fixed as the baseline. getAddedMarkers and
 * getRemovedMarkers compare the selection against listed, and getSelectedMarkers returns a copy of
 * the whole selection. The size cap comes from the grg_point_list_max_size preference, which is
 * read once when the adapter is built.
 */
package talvator.GRGBuilder;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.android.grgbuilder.GrgBuilderPrefs;
import com.galdetix.android.grgbuilder.plugin.R;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the point list editor: one per marker with its icon, name and a toggle for whether
 * the marker is in the point list of the image.
 */
public class PointListAdapter extends RecyclerView.Adapter<PointListAdapter.ViewHolder> {

    private final Context context;
    private final List<am> rows;
    private final List<am> listed;
    private final List<am> drawn;
    private final List<am> selected;
    private final int maxSize;

    /**
     * @param context   plugin context
     * @param locations every marker that can be listed
     * @param listed    the markers in the point list now
     * @param drawn     the markers drawn on the image
     */
    public PointListAdapter(Context context, List<am> locations, List<am> listed,
            List<am> drawn) {
        this.context = context;
        // rows is a copy, so appending to it below leaves the caller's list unchanged.
        this.rows = new ArrayList<>(locations);
        this.listed = new ArrayList<>(listed);
        this.drawn = drawn;
        // An entry that is listed but not among locations is appended so it still gets a row and
        // can be deselected; the contains check keeps out a duplicate row.
        for (am m : listed)
            if (!rows.contains(m))
                rows.add(m);
        // selected starts equal to listed and is the only list that toggles change.
        this.selected = new ArrayList<>(listed);
        this.maxSize = (int) GrgBuilderPrefs.getPref("grg_point_list_max_size");
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final ImageView visibility;

        ViewHolder(View row) {
            super(row);
            icon = row.findViewById(R.Id.icon_image);
            name = row.findViewById(R.Id.tvName);
            visibility = row.findViewById(R.Id.visibility_control);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(
                R.Layout.grg_pointlist_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final am marker = rows.get(position);
        holder.name.setText(marker.getTitle());
        // Clearing the icon first keeps a recycled row from showing the previous row's icon when
        // this entry has none.
        holder.icon.setImageDrawable(null);
        if (marker instanceof ar && ((ar) marker).getIcon() != null) {
            String uri = ((ar) marker).getIcon().getImageUri(((ar) marker).getState());
            if (uri != null)
                holder.icon.setImageURI(Uri.parse(uri));
        }
        holder.visibility.setImageResource(selected.contains(marker)
                ? R.Drawable.pointlist_visible
                : R.Drawable.pointlist_not_visible);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(marker);
                // The holder's current position is used rather than the position it was bound at.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    private void toggle(am marker) {
        // remove returns true only when the entry was selected, so a tap on a selected row just
        // deselects it.
        if (selected.remove(marker))
            return;
        // With a cap of 10 and ten entries selected, an eleventh tap only shows the toast and adds
        // nothing.
        if (selected.size() >= maxSize) {
            Toast.makeText(context, context.getString(R.String.max_point_list_items_reached,
                    maxSize), Toast.LENGTH_SHORT).show();
            return;
        }
        // A marker added to the map after the capture is listed but not drawn
        if (!drawn.contains(marker))
            Toast.makeText(context, R.String.add_hidden_point_list_item,
                    Toast.LENGTH_SHORT).show();
        selected.add(marker);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public List<am> getAddedMarkers() {
        List<am> ret = new ArrayList<>(selected);
        // removeAll drops every entry equal to one in listed, which leaves only the newly selected
        // ones.
        ret.removeAll(listed);
        return ret;
    }

    public List<am> getRemovedMarkers() {
        List<am> ret = new ArrayList<>(listed);
        ret.removeAll(selected);
        return ret;
    }

    public List<am> getSelectedMarkers() {
        return new ArrayList<>(selected);
    }
}
