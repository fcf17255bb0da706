package com.synemex.items.response;

/**
 * Reply of getTotalUnreadNotification. Primitive, so an absent key reads 0.
 */
public class TotalUnreadNotiDto {

    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
