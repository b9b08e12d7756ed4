/*
 * Holds one ad's values as public fields with no checks. The constructor copies each of its
 * fifteen arguments into the field of the same name, so a caller must pass them in the declared
 * order.
 */
package cydelia.simtrader.data;

import org.json.JSONArray;

/**
 * One ad as the lists (getads.php, getFavAds.php, getMyAds.php) give it.
 */
public class ads {

    public int id;
    public String name;
    public String description;
    public String subcategory;
    public String views;
    public String logo;
    public String images;
    public int numberImages;
    public String date;
    public String author;
    public boolean liked;
    public String status;
    public String category;
    public String user;
    /**
     * imagesList keeps the JSONArray reference it is given. The constructor does not check it
     * against images or numberImages.
     */
    public JSONArray imagesList;

    public ads(int id, String name, String description, String subcategory, String views, String logo,
               String images, int numberImages, String date, String author, boolean liked, String status,
               String category, String user, JSONArray imagesList) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.subcategory = subcategory;
        this.views = views;
        this.logo = logo;
        this.images = images;
        this.numberImages = numberImages;
        this.date = date;
        this.author = author;
        this.liked = liked;
        this.status = status;
        this.category = category;
        this.user = user;
        this.imagesList = imagesList;
    }
}
