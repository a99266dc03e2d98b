package com.android.socket;

/**
 * A command (pass-through) message from the push server: its id and the command text.
 */
public class Command {

    private int id;
    private String command;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    @Override
    public String toString() {
        return "Command{id=" + id + ", command=" + command + "}";
    }
}
