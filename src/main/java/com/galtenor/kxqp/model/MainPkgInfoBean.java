package com.galtenor.kxqp.model;

/**
 * Server info about the main package for one ABI (parsed by gson): package name, version code
 * (a decimal string) and download address.
 */
public class MainPkgInfoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String pkgName;
        private String verCode;
        private String download;

        public String getPkgName() {
            return pkgName;
        }

        public String getVerCode() {
            return verCode;
        }

        public String getDownload() {
            return download;
        }
    }
}
