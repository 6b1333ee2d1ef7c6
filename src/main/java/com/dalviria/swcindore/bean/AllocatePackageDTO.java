package com.dalviria.swcindore.bean;

/**
 * An allotted package of the older list form; AllotedPackageActivity keeps an empty array of it.
 */
public class AllocatePackageDTO {
}
