/*
 * Holds one favorite row. An id of -1 marks a record not yet stored, which saveFavorite checks.
 */
package com.torberix.lbook;

public class FavoriteRecord {

    public int id = -1;

    public String name;

    public long position;

    public String path;
    public String imagePath;
    public String type;
    public String date;
    public String progress;

}
