package com.welrilio.wfx.request;

import android.os.Bundle;

/**
 * Tells the companion package of a style change: a style code and the flags F, J, K, L, M, N
 * (1 for the one that changed).
 */
public class StyleRequest extends BaseRequest {

    private int styleCode;
    private int flagF;
    private int flagJ;
    private int flagK;
    private int flagL;
    private int flagM;
    private int flagN;

    public void setStyleCode(int styleCode) {
        this.styleCode = styleCode;
    }

    public void setFlagF(int flagF) {
        this.flagF = flagF;
    }

    public void setFlagJ(int flagJ) {
        this.flagJ = flagJ;
    }

    public void setFlagK(int flagK) {
        this.flagK = flagK;
    }

    public void setFlagL(int flagL) {
        this.flagL = flagL;
    }

    public void setFlagM(int flagM) {
        this.flagM = flagM;
    }

    public void setFlagN(int flagN) {
        this.flagN = flagN;
    }

    @Override
    public String getType() {
        return "style";
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("styleCode", styleCode);
        bundle.putInt("flagF", flagF);
        bundle.putInt("flagJ", flagJ);
        bundle.putInt("flagK", flagK);
        bundle.putInt("flagL", flagL);
        bundle.putInt("flagM", flagM);
        bundle.putInt("flagN", flagN);
        return bundle;
    }
}
