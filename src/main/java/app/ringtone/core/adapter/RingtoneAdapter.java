/*
 * Binds each AudioItem's title, artist and type label into a ringtone_row view. A row tap sends
 * its position to RingtoneSelectActivity.onItemClick, and the row's more button sends itself and
 * the position to showPopupMenu. setData swaps the held list and redraws all rows.
 */
package app.ringtone.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ringtone.core.model.AudioItem;

import com.lantalio.ringtonemaker.R;
import com.lantalio.ringtonemaker.activity.RingtoneSelectActivity;

import java.util.List;

/** The sound list: a row's tap opens the editor, its more-button the popup menu. */
public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.Holder> {
    private final RingtoneSelectActivity activity;
    private List<AudioItem> items;

    public RingtoneAdapter(RingtoneSelectActivity activity, List<AudioItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setData(List<AudioItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AudioItem item = items.get(position);
        holder.title.setText(item.title);
        holder.artist.setText(item.artist);
        // type is the label getAudioFiles picked from the media-store flags, or "Audio" when none
        // was set.
        holder.type.setText(item.type);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView title, artist, type;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            artist = view.findViewById(R.id.row_artist);
            type = view.findViewById(R.id.row_type);
            view.setOnClickListener(v -> activity.onItemClick(getAdapterPosition()));
            // The button's own listener takes its taps, so they don't also reach the row's
            // listener that opens the editor; both listeners read the position at tap time.
            view.findViewById(R.id.row_more).setOnClickListener(v -> activity.showPopupMenu(v, getAdapterPosition()));
        }
    }
}
