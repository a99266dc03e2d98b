package push;

import android.content.Context;

import java.util.List;

import record.RawMessage;

/**
 * Reads the stored push messages for the notice center and hands them to a callback.
 */
public class MessageLoader {

    private static final MessageLoader INSTANCE = new MessageLoader();

    public interface LoadCallback {
        void onLoaded(List<RawMessage> messages);
    }

    public static MessageLoader getInstance() {
        return INSTANCE;
    }

    /** Reads every stored message, newest first, and hands the list to callback at once. */
    public void load(Context context, LoadCallback callback) {
        callback.onLoaded(MessageManager.getInstance(context).queryAll());
    }
}
