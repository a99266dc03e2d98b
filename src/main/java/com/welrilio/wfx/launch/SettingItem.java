/*
 * Holds a title, a summary and a checked state for one setting entry, with plain getters and
 * setters and no checks, so the two text fields may be null and any field may change at any time.
 */
package com.welrilio.wfx.launch;

public class SettingItem {

    private CharSequence title;
    private CharSequence summary;
    private boolean checked;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
