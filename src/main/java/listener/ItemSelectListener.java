package listener;

import entity.NoticeItem;

/**
 * Told which notice the user tapped in the notice center.
 */
public interface ItemSelectListener {

    void onItemSelected(NoticeItem item);
}
