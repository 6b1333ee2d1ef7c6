package com.dalviria.swcindore.bean;

/**
 * One extra image of a receiver, as a data URI.
 */
public class SeeMoreImagesDTO {
    private String image;

    public String getImage() {
        return image;
    }
}
