package viewutil;

import android.view.View;

import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.welrilio.wfx.R;

/**
 * Finds views by resource name and tags click targets with a key that the click handler
 * switches on.
 */
public class ViewHelper {

    /** The view tag key under which {@link #setOnclick} keeps a view's click key. */
    public static int getKeyOnClick() {
        return R.id.view_helper_click_key;
    }

    /** The view with id name under root, or null. */
    public static View findViewById(String name, View root) {
        if (root == null) {
            return null;
        }
        int id = ResourceUtil.getId(root.getContext(), name);
        return id == 0 ? null : root.findViewById(id);
    }

    /** Makes listener handle clicks on view, which carries key under {@link #getKeyOnClick()}. */
    public static void setOnclick(View view, View.OnClickListener listener, String key) {
        if (view == null) {
            return;
        }
        view.setTag(getKeyOnClick(), key);
        view.setOnClickListener(listener);
    }
}
