package com.galtenor.kxqp.model;

import java.util.List;

/**
 * The packages offered for backup, from the server or the built-in default list.
 */
public class BackupAppConfigBean {

    private List<String> data;

    public void setData(List<String> data) {
        this.data = data;
    }
}
