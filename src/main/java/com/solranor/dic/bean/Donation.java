/*
 * Holds one donation as id, the donating User and an integer price; DonateMessage carries a page
 * of these.
 */
package com.solranor.dic.bean;

/**
 * 一笔捐赠.
 */
public class Donation {

    private int id;
    private User user;
    private int price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
