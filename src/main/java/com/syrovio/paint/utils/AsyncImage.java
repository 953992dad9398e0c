/*
 * Read-only contract for an image item: its title, id, type, page URL and image URL.
 */
package com.syrovio.paint.utils;

public interface AsyncImage {

    public String getTitle();

    public String getId();

    public String getType();

    public String getUrl();

    public String getImageUrl();
}
