package com.welrilio.wfx.launch;

/**
 * One goods item (VIP plan) of the server's goods list, as PayUtil.parseOrderInfo reads it and
 * the VIP screens and PayManager show and buy it. Prices are decimal strings in yuan.
 */
public class GoodsInfo {

    private String goodsId;
    private String name;
    private String title;
    private String subTitle;
    private String description;
    private String price;
    private String originalPrice;
    private String futurePrice;
    private String days;
    /** The order type code: "102" VIP, "103" no-ad VIP, "104" multi-open, "110"/"111" cycle pay ... */
    private String goodsType;
    private String typeId;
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
    private String discount;
    private String tag;
    private boolean selected;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGoodsTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** The price shown on the goods card: the price to pay. */
    public String getDisplayPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setFuturePrice(String futurePrice) {
        this.futurePrice = futurePrice;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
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

    public void setTypeId(String typeId) {
        this.typeId = typeId;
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
