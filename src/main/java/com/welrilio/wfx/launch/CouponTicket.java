package com.welrilio.wfx.launch;

/**
 * A trial coupon the user holds; its id is what the free-trial request sends.
 */
public class CouponTicket {

    private final int ticketId;

    public CouponTicket(int ticketId) {
        this.ticketId = ticketId;
    }

    public int getTicketId() {
        return ticketId;
    }
}
