/*
 * Shows emergency contacts in a RecyclerView, one row per contact with relation, name, phone and
 * ID number. The row whose ID number equals selectedIdCard is styled as the default. Row buttons
 * forward to a ContactActionListener set through setListener. Choosing a default also saves the ID
 * number to the "sp" preferences under a key built from the current user id and updates
 * selectedIdCard, while edit and delete only report the contact. The adapter calls no notify
 * method itself, so the default highlight moves on screen only when rows are rebound.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.bean.ContactBean;

import app.login.UserPrefs;
import app.util.PrefsHelper;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes show after a notify call; null
     * means zero rows.
     */
    private ArrayList<ContactBean.EmergencyContactBean> contacts;
    private Context                                     context;
    /**
     * ID number of the default contact, compared with each row's getIdcardNo() during binding and
     * replaced when the user picks a new default.
     */
    private String                                      selectedIdCard;

    private ContactActionListener listener;

    public ContactAdapter(Context context, ArrayList<ContactBean.EmergencyContactBean> contacts, String selectedIdCard) {
        this.context = context;
        this.contacts = contacts;
        this.selectedIdCard = selectedIdCard;
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false));
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, final int position) {
        final ContactBean.EmergencyContactBean contact = contacts.get(position);
        holder.relationView.setText(getRelationText(contact.getRelationType()));
        holder.nameView.setText(contact.getName());
        holder.phoneView.setText(contact.getPhone());
        holder.idcardView.setText(contact.getIdcardNo());
        // Both branches set the colour and the left drawable because holders are recycled and
        // would otherwise keep the previous row's style. setBounds is needed because
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the drawable's
        // existing bounds.
        if (selectedIdCard.equals(contact.getIdcardNo())) {
            holder.defaultView.setTextColor(context.getResources().getColor(R.color.ee8031));
            Drawable drawable = context.getResources().getDrawable(R.drawable.select_contact);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.defaultView.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.defaultView.setTextColor(context.getResources().getColor(R.color._666));
            Drawable drawable = context.getResources().getDrawable(R.drawable.unselect_contact);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.defaultView.setCompoundDrawables(drawable, null, null, null);
        }
        holder.defaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, nothing is saved and selectedIdCard stays as it
                // was. The preference key is "defaultConta" followed by the user id, so user id 42
                // gives "defaultConta42".
                if (listener != null) {
                    PrefsHelper.getEditor("sp").putString("defaultConta" + new UserPrefs().getUserId(), contact.getIdcardNo()).apply();
                    selectedIdCard = contact.getIdcardNo();
                    listener.onDefaultSelected();
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Both values are turned into strings by concatenating them with "" before
                    // they are handed to the listener.
                    listener.onDeleteContact(contact.getId() + "", contact.getUserCode() + "");
                }
            }
        });

        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position captured when this row was bound and a fixed flag of 1.
                    listener.onEditContact(position, 1, contact);
                }
            }
        });
    }

    /**
     * Maps relation codes to labels: "0" is a generic relative label, "1" to "6" are father,
     * mother, son, daughter, husband and wife, and "7" is other. A null code or any other code
     * gives an empty string.
     */
    private String getRelationText(String relationType) {
        if (relationType == null) {
            return "";
        }
        switch (relationType) {
            case "0":
                return "亲属关系";
            case "1":
                return "父";
            case "2":
                return "母";
            case "3":
                return "子";
            case "4":
                return "女";
            case "5":
                return "丈夫";
            case "6":
                return "妻子";
            case "7":
                return "其他";
            default:
                return "";
        }
    }

    /**
     * Callbacks fired from the row buttons; none of them fires while no listener is set.
     */
    public interface ContactActionListener {
        void onDefaultSelected();

        void onEditContact(int position, int flag, ContactBean.EmergencyContactBean contact);

        void onDeleteContact(String id, String userCode);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        private TextView relationView;
        private TextView nameView;
        private TextView phoneView;
        private TextView idcardView;
        private TextView defaultView;
        private TextView deleteView;
        private TextView editView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.relationView = itemView.findViewById(R.id.item_contact_relat);
            this.nameView = itemView.findViewById(R.id.item_contact_name);
            this.phoneView = itemView.findViewById(R.id.item_contact_phone);
            this.idcardView = itemView.findViewById(R.id.item_contact_id);
            this.defaultView = itemView.findViewById(R.id.tv_default_contact);
            this.deleteView = itemView.findViewById(R.id.tv_delete_contact);
            this.editView = itemView.findViewById(R.id.tv_edit_contact);
        }
    }
}
