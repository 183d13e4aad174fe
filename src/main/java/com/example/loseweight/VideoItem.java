package com.example.loseweight;

/**
 * One entry of the video list: the video's id on the site, its title and its thumbnail URI.
 */
public final class VideoItem {
    public String id;
    public String title;
    public String imageUrl;

    public VideoItem(String id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }
}
