/*
 * Shows each ContactInfo's name as a one-line row and passes a tapped row's position to
 * ChooseContactActivity.setContactRingtone. The list is held by reference, not copied; setContacts
 * swaps it and redraws every row.
 */
package app.ringtone.core.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ringtone.core.model.ContactInfo;

import com.lantalio.ringtonemaker.activity.ChooseContactActivity;

import java.util.List;

/** The contact list: a row's tap gives the contact the sound. */
public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.Holder> {
    private final ChooseContactActivity activity;
    private List<ContactInfo> contacts;

    public ContactListAdapter(ChooseContactActivity activity, List<ContactInfo> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    public void setContacts(List<ContactInfo> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of simple_list_item_1 is a TextView, so the cast holds and the row itself
        // serves as the name view.
        return new Holder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(contacts.get(position).name);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView view) {
            super(view);
            name = view;
            // The position is read at tap time so it matches the current list; it can be
            // RecyclerView.NO_POSITION while rows are being laid out.
            view.setOnClickListener(v -> activity.setContactRingtone(getAdapterPosition()));
        }
    }
}
