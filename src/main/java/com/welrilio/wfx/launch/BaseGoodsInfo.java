package com.welrilio.wfx.launch;

/**
 * The fields a VIP plan has both as the server's goods list gives it ({@link GoodsInfo}) and as
 * the pay page lists it (com.quadatix.mirror.personal.bean.UserInfoBean), with the accessors both
 * share; each subclass names the rest of its accessors itself.
 */
public abstract class BaseGoodsInfo {

    protected String goodsId;
    protected String name;
    protected String title;
    protected String description;
    protected String price;
    protected String originalPrice;
    protected String days;
    /** The order type code: "102" VIP, "103" no-ad VIP, "104" multi-open, "110"/"111" cycle pay ... */
    protected String goodsType;
    protected String typeId;
    protected String discount;
    protected String tag;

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

    public void setTitle(String title) {
        this.title = title;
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

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
