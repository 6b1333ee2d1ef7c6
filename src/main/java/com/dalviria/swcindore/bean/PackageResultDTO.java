/*
 * Holds one group of the allotted-packages reply as a list of rows, each row one allotment. Every
 * value is read through a getter; status is the only one with a setter, so it is the only part of
 * a loaded row that can be changed in place. rows stays null when the reply did not fill it.
 */
package com.dalviria.swcindore.bean;

import java.util.List;

/**
 * One group of the allotted-packages reply; each row is an allotment of the volunteer.
 */
public class PackageResultDTO {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        private String sno, allotted_myID, month, receiver_id, receiver_firstname,
                receiver_lastname, package_name, status;
        /**
         * The only numeric value of a row; all the others are kept as text.
         */
        private int stock;

        public String getSno() {
            return sno;
        }

        public String getAllotted_myID() {
            return allotted_myID;
        }

        public String getMonth() {
            return month;
        }

        public String getReceiver_id() {
            return receiver_id;
        }

        public String getReceiver_firstname() {
            return receiver_firstname;
        }

        public String getReceiver_lastname() {
            return receiver_lastname;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getStock() {
            return stock;
        }
    }
}
