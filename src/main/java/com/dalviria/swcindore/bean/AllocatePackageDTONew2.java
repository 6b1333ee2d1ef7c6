package com.dalviria.swcindore.bean;

import java.util.List;

/**
 * The allotted-packages reply: the three month names ("MMMM-yyyy") that the buttons show.
 */
public class AllocatePackageDTONew2 {
    private List<String> months;

    public List<String> getMonths() {
        return months;
    }
}
