package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welrilio.wfx.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import entity.NoticeItem;
import push.MessageManager;

/**
 * The notice center's list: one row per notice (checkbox for edit mode, unread dot, title, text,
 * date). Marking read and removing are saved to the message store.
 */
public class NoticeAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<NoticeItem> items;

    public NoticeAdapter(Activity activity, List<NoticeItem> items) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList<NoticeItem>();
    }

    public List<NoticeItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NoticeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /** Unchecks every row. */
    public void resetChecked() {
        for (NoticeItem item : items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    /** Deletes the checked rows, from the list and from the store. */
    public void removeChecked() {
        MessageManager manager = MessageManager.getInstance(activity);
        Iterator<NoticeItem> it = items.iterator();
        while (it.hasNext()) {
            NoticeItem item = it.next();
            if (item.isChecked()) {
                manager.delete(item.getId());
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void markAllRead() {
        for (NoticeItem item : items) {
            saveRead(item);
        }
        notifyDataSetChanged();
    }

    public void markCheckedRead() {
        for (NoticeItem item : items) {
            if (item.isChecked()) {
                saveRead(item);
            }
        }
        notifyDataSetChanged();
    }

    public void markRead(NoticeItem item) {
        saveRead(item);
        notifyDataSetChanged();
    }

    private void saveRead(NoticeItem item) {
        if (!item.isRead()) {
            item.setRead(true);
            MessageManager.getInstance(activity).update(item.getId(), "read", 1);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_notice, parent, false);
        }
        final NoticeItem item = items.get(position);
        CheckBox checkBox = view.findViewById(R.id.cb_box);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener((button, isChecked) -> item.setChecked(isChecked));
        view.findViewById(R.id.v_unread_dot).setVisibility(item.isRead() ? View.INVISIBLE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_content)).setText(item.getContent());
        ((TextView) view.findViewById(R.id.tv_date)).setText(item.getDate());
        return view;
    }
}
