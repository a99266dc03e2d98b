package record;

/**
 * One stored push message as read from the message table: row id, type, time (epoch seconds as
 * text), data (a JSON array), and the read and shown flags (0/1).
 */
public class RawMessage {

    private int id;
    private String type;
    private String time;
    private String data;
    private int read;
    private int show;

    public RawMessage(int id, String type, String time, String data, int read, int show) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.data = data;
        this.read = read;
        this.show = show;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getData() {
        return data;
    }

    public int getRead() {
        return read;
    }

    public int getShow() {
        return show;
    }
}
