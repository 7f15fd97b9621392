package com.pelrabex.Utils;

/**
 * Type of an unused field of CatagoryMainAdapter; the adapter loads its images through AQuery.
 */
public class LoadBitmapAsynktask {
}
