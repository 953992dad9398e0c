package com.syrovio.paint.model;

import java.io.Serializable;

/**
 * The cover record of an album (GalleryImg.coverimg). Nothing reads its fields, so it holds none;
 * it is Serializable because the album is.
 */
public class Image implements Serializable {

}
