package com.valvavo.flextutor.pojo;

/**
 * One slide of the home slider: its name and the URL of its image.
 */
public class HomeSlider {
    private String name;
    private String imageUrl;

    public HomeSlider(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
