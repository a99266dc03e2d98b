package push;

import org.json.JSONArray;

/**
 * A push message to store for the notice center: its time (epoch seconds), its data (a JSON
 * array whose first element holds "msg" {title, content} and the type's own fields) and its
 * type, one of the TYPE_ constants.
 */
public class PushMessage {

    /** Membership due: "memberShipDue". */
    public static final String TYPE_MEMBERSHIP = "membership";
    /** An activity page: "url", "targetActivity". */
    public static final String TYPE_ACTIVITY = "activity";
    /** A new version: "url", "size", "md5", "verCode", "verName". */
    public static final String TYPE_UPDATE = "update";
    /** A web link: "url". */
    public static final String TYPE_LINK = "link";
    /** Text with a tail line: msg "tail". */
    public static final String TYPE_TAIL = "tail";
    public static final String TYPE_TAIL_ALT = "tail2";
    /** Opens a page of the app: "targetActivity". */
    public static final String TYPE_TARGET = "target";
    /** Title and text only; always shown as read. */
    public static final String TYPE_PLAIN = "plain";
    /** Jumps to a page of the app: "targetActivity". */
    public static final String TYPE_JUMP = "jump";
    /** Stored but not listed. */
    public static final String TYPE_HIDDEN = "hidden";

    private final int time;
    private final JSONArray data;
    private final String type;

    public PushMessage(int time, JSONArray data, String type) {
        this.time = time;
        this.data = data;
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public JSONArray getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}
