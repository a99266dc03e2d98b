package com.galtenor.kxqp.splash.bean;

/**
 * Identifies one parallel round (batch, probe, slot, ad type, tag); shared by the loads of the
 * round.
 */
public class ParellelAdLevelResultBean {

    private String batch_id;
    private String probe_id;
    private String pos;
    private String ty;
    private String tag;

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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "{batch_id=" + batch_id + ", probe_id=" + probe_id + ", pos=" + pos + ", ty=" + ty
                + ", tag=" + tag + "}";
    }
}
