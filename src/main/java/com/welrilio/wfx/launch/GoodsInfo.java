package com.welrilio.wfx.launch;

/**
 * One goods item (VIP plan) of the server's goods list, as PayUtil.parseOrderInfo reads it and
 * the VIP screens and PayManager show and buy it. Prices are decimal strings in yuan.
 */
public class GoodsInfo extends BaseGoodsInfo {

    private String subTitle;
    private String futurePrice;
    private String payTest;
    private String orderContent;
    private String orderUnit;
    private String orderRule;
    private String firstOrderRule;
    private String firstOrderTime;
    private String textColor;
    private String bgColor;
    private String discountMsg;
    private boolean showDiscount;
    private String supportMulti;
    private String unionIcon;
    private boolean selected;

    public String getGoodsTitle() {
        return title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /** The price shown on the goods card: the price to pay. */
    public String getDisplayPrice() {
        return price;
    }

    public void setFuturePrice(String futurePrice) {
        this.futurePrice = futurePrice;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getPayTest() {
        return payTest;
    }

    public void setPayTest(String payTest) {
        this.payTest = payTest;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public void setOrderUnit(String orderUnit) {
        this.orderUnit = orderUnit;
    }

    public void setOrderRule(String orderRule) {
        this.orderRule = orderRule;
    }

    public void setFirstOrderRule(String firstOrderRule) {
        this.firstOrderRule = firstOrderRule;
    }

    public void setFirstOrderTime(String firstOrderTime) {
        this.firstOrderTime = firstOrderTime;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setDiscountMsg(String discountMsg) {
        this.discountMsg = discountMsg;
    }

    public void setShowDiscount(boolean showDiscount) {
        this.showDiscount = showDiscount;
    }

    public void setSupportMulti(String supportMulti) {
        this.supportMulti = supportMulti;
    }

    public void setUnionIcon(String unionIcon) {
        this.unionIcon = unionIcon;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Whether the goods can be bought: its price is a number above zero. */
    public boolean isPayable() {
        if (price == null) {
            return false;
        }
        try {
            return Double.parseDouble(price.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "GoodsInfo{goodsId=" + goodsId + ", name=" + name + ", type=" + goodsType
                + ", typeId=" + typeId + ", price=" + price + ", originalPrice=" + originalPrice
                + ", days=" + days + ", payTest=" + payTest + "}";
    }
}
