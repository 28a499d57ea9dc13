/*
 * Serializable holder for a movie's image url, title, description, id and pic.
 */
package com.torvenia.mobiletv.ui.interactive.model;

import java.io.Serializable;

public class MovieBean implements Serializable{
    public String imageUrl;
    public String title;
    public String description;
    public String id;
    public String pic;
}
