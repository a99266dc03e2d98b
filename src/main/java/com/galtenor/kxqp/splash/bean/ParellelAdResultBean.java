package com.galtenor.kxqp.splash.bean;

import java.util.List;

/**
 * Outcome of a finished parallel round: one {@link AdResult} per logic platform and the id of the
 * winning ad.
 */
public class ParellelAdResultBean {

    private String batch_id;
    private String probe_id;
    private String tag;
    private String pos;
    private String ty;
    private String winId;
    /** 1 cold start, 2 warm start. */
    private int launchStatus;
    private List<AdResult> results;

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getProbe_id() {
        return probe_id;
    }

    public void setProbe_id(String probe_id) {
        this.probe_id = probe_id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getTy() {
        return ty;
    }

    public void setTy(String ty) {
        this.ty = ty;
    }

    public String getWinId() {
        return winId;
    }

    public void setWinId(String winId) {
        this.winId = winId;
    }

    public int getLaunchStatus() {
        return launchStatus;
    }

    public void setLaunchStatus(int launchStatus) {
        this.launchStatus = launchStatus;
    }

    public List<AdResult> getResults() {
        return results;
    }

    public void setResults(List<AdResult> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "{batch_id=" + batch_id + ", probe_id=" + probe_id + ", tag=" + tag + ", pos=" + pos
                + ", ty=" + ty + ", winId=" + winId + ", launchStatus=" + launchStatus
                + ", results=" + results + "}";
    }

    /**
     * What one logic platform brought to the round; the ad fields stay empty when it loaded
     * nothing.
     */
    public static class AdResult {
        private String logicPlat;
        private int adPlat;
        private String pos;
        private String ty;
        private String id;
        private int price;
        private String adId;

        public String getLogicPlat() {
            return logicPlat;
        }

        public void setLogicPlat(String logicPlat) {
            this.logicPlat = logicPlat;
        }

        public int getAdPlat() {
            return adPlat;
        }

        public void setAdPlat(int adPlat) {
            this.adPlat = adPlat;
        }

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public String getTy() {
            return ty;
        }

        public void setTy(String ty) {
            this.ty = ty;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        @Override
        public String toString() {
            return "{logicPlat=" + logicPlat + ", adPlat=" + adPlat + ", adId=" + adId
                    + ", price=" + price + "}";
        }
    }
}
