package com.dalviria.swcindore.bean;

/**
 * A package as the volunteer's package list shows it; all values are text.
 */
public class PackagesDTO {
    private String name, kits, total_price, my_stock;

    public String getName() {
        return name;
    }

    public String getKits() {
        return kits;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getMy_stock() {
        return my_stock;
    }
}
