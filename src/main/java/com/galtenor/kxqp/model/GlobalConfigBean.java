package com.galtenor.kxqp.model;

import java.util.List;

/**
 * The global config pulled from the server (parsed by gson); only the parts the app reads.
 */
public class GlobalConfigBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private AdToNoAdBean adDelBtn;
        private List<String> preStartPkgs;

        public AdToNoAdBean getAdDelBtn() {
            return adDelBtn;
        }

        public List<String> getPreStartPkgs() {
            return preStartPkgs;
        }
    }
}
