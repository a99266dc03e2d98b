package com.welrilio.wfx.launch;

/**
 * One order as PayManager pays it: order id (goods id or pay flag), amount to pay, original amount,
 * title, order type, the product list sent with it (JSON array of {id, num}) and the A/B data that
 * goes with the order.
 */
public class PayOrderInfo {

    private final String orderId;
    private final String money;
    private final String originMoney;
    private final String title;
    private String orderType;
    private String productList;
    private String adUpgId;
    private String abGroupOne;
    private String abGroupTwo;

    public PayOrderInfo(String orderId, String money, String originMoney, String title) {
        this.orderId = orderId;
        this.money = money;
        this.originMoney = originMoney;
        this.title = title;
    }

    public String getOrderId() {
        return orderId;
    }

    /** The amount to pay, in yuan as a decimal string. */
    public String getMoney() {
        return money;
    }

    public String getOriginMoney() {
        return originMoney;
    }

    public String getTitle() {
        return title;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getProductList() {
        return productList;
    }

    public void setProductList(String productList) {
        this.productList = productList;
    }

    public String getAdUpgId() {
        return adUpgId;
    }

    public void setAdUpgId(String adUpgId) {
        this.adUpgId = adUpgId;
    }

    public String getAbGroupOne() {
        return abGroupOne;
    }

    public String getAbGroupTwo() {
        return abGroupTwo;
    }

    @Override
    public String toString() {
        return "PayOrderInfo{orderId=" + orderId + ", money=" + money + ", originMoney=" + originMoney
                + ", title=" + title + ", orderType=" + orderType + ", productList=" + productList
                + ", adUpgId=" + adUpgId + "}";
    }
}
