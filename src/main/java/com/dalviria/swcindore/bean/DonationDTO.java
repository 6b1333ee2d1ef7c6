package com.dalviria.swcindore.bean;

/**
 * One donation of the signed-in donor; receiver_name and receiver_id are absent until the
 * donation is allotted. sno is the row number that MyDonationActivity sets.
 */
public class DonationDTO {
    private String sno, donation_myID, package_name, amount, paid_amount, balance_amount,
            receiver_name, receiver_id;
    private float remaining_amount;

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getDonation_myID() {
        return donation_myID;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public String getBalance_amount() {
        return balance_amount;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public float getRemaining_amount() {
        return remaining_amount;
    }
}
